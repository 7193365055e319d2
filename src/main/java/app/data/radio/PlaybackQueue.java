/*
 * Keeps one Playlist per Mode and tracks which mode is active; setMode switches mode and index,
 * and currentStation reads the active playlist, pulling an out-of-range index back to 0.
 */
package app.data.radio;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackQueue {
	public HashMap<Mode, Playlist> modes;
	public Mode mode;
	public static enum Mode {FULL_SEARCH, FAVORITES, SEARCH};

	public PlaybackQueue() {
		modes = new HashMap<Mode, Playlist>();
		mode = Mode.FULL_SEARCH;
		modes.put(mode, new Playlist());
		modes.put(Mode.FAVORITES, new Playlist());
		modes.put(Mode.SEARCH, new Playlist());
	}

	public ArrayList<Station> getStations(Mode m) {
		return modes.get(m).stations;
	}

	public int getIndex() {
		return modes.get(mode).index;
	}

	/**
	 * Checks the playlist's stored index, not currentIndex: with 3 stations, a stored 5 resets to
	 * 0, while a stored 1 takes currentIndex even if it is 7.
	 */
	public void setMode(Mode newMode, int currentIndex) {
		mode = newMode;
		Playlist pl = modes.get(mode);
		if(pl.stations.size() - 1 < pl.index) pl.index = 0;
		else pl.index = currentIndex;
	}

	/**
	 * Returns null for an empty playlist; an index past the end is reset to 0 and the first
	 * station returned.
	 */
	public Station currentStation() {
		Station station = null;
		if(modes.get(mode).stations.size() == 0) return station;

		Playlist pl = modes.get(mode);
		if(pl.stations.size() > pl.index) {
			station =  pl.stations.get(pl.index);
		} else {
			if(pl.stations.size() == 0) station = null;
			else {
				pl.index = 0;
				station =  pl.stations.get(0);
			}
		}
		return station;
	}
}
