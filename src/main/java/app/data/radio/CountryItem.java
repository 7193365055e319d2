/*
 * Holds a country's id, display name, code and size as listed in the country table.
 */
package app.data.radio;

public class CountryItem {
    public int id;
    public int size;
    public String name;
    public String code;

    public CountryItem( int id, String name, String code, int size) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.size = size;
    }
}
