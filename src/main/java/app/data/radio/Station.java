/*
 * Holds one radio station: id, stream address, name, genre, favourite flag and like/dislike
 * counts; the constructor stores title as name.
 */
package app.data.radio;

public class Station {
	public int likes;
	public int dislikes;
	public String name;
	public String stream;
	public String genre;
	public boolean favorite;
	public int id;

	public Station(int id, int country, int region, int city, String stream, String title, String genre, boolean favorite, int likes, int dislikes) {
		this.id = id;
		this.favorite = favorite;
		this.likes = likes;
		this.dislikes = dislikes;
		this.stream = stream;
		this.name = title;
		this.genre = genre;
	}

}
