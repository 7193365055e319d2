/*
 * Pairs a station list with the position of the current one.
 */
package app.data.radio;

import java.util.ArrayList;

public class Playlist {
    public  int index = 0;
    public ArrayList<Station> stations = new ArrayList<Station> ();
}
