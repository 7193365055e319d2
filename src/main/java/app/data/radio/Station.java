package app.data.radio;

/**
 * A station entry with public fields. Only the arguments assigned below are kept.
 */
public class Station {
	public int position;
	public int rating;
	public String url;
	public String title;
	public String genre;
	public boolean favorite;
	public int sortOrder;

	public Station(int sortOrder, int playlistId, int playlistDownloadTime, int playlistServerId, String title, String url, String genre, boolean favorite, int position, int rating) {
		this.sortOrder = sortOrder;
		this.favorite = favorite;
		this.position = position;
		this.rating = rating;
		this.title = title;
		this.url = url;
		this.genre = genre;
	}

}
