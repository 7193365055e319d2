/*
 * Holds a city's id, display name and size as read from the city table.
 */
package app.data.radio;

public class CityItem {
    public int id;
    public int size;
    public String name;

    public CityItem( int id,int country, int region, String name, int size) {
        this.name = name;
        this.size = size;
        this.id = id;
    }
}
