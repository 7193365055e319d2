/*
 * Data holder for one media entry; the long constructor fills every field and marks the entry as
 * having details.
 */
package app.data.radio;

public class MediaItem {
    public String key;
    public String kind;
    public String name;
    public String artistName;
    public String previewUrl;
    /**
     * Empty-string defaults mean entries from the short constructor never hold null here.
     */
    public String releaseDate = "";
    public String artworkUrl;
    public String id = "";


    public String subtitle = "";
    public String label;
    public String largeArtworkUrl = "";
    public boolean hasDetails = false;

    /**
     * Short form sets only the name, artist and preview link, and hasDetails stays false.
     */
    public MediaItem(String name, String artistName, String previewUrl) {
        this.name = name;
        this.artistName = artistName;
        this.previewUrl = previewUrl;
    }
    
    public MediaItem(String key, String kind, String name, String artistName, 
    		String previewUrl, String releaseDate, String id, String artworkUrl, String label, String subTitle) {
    	this.key = key;
    	this.kind = kind;
    	this.name = name;
    	this.artistName = artistName;
    	this.previewUrl = previewUrl;
    	this.releaseDate = releaseDate;
    	this.id = id;
    	this.subtitle =subTitle;
    	this.artworkUrl = artworkUrl;
    	this.largeArtworkUrl = releaseDate.replace("60x60bb.jpg","800x800bb.jpg");
    	this.label = label;
    	// Marks entries built with the full field set.
    	hasDetails = true;
    }


}
