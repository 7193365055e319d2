/*
 * A plain holder for one artist and title pair, with an enabled flag that stays true unless the
 * three-argument constructor sets it.
 */
package d.d.a.imageloader;

public class StreamItem {

  public String artist;
  public String title;
  public boolean enabled=true;

  public  StreamItem(String artist, String title) {
    this.title=title;
    this.artist=artist;
  }

  public  StreamItem(String artist, String title,Boolean enabled) {
    this.title=title;
    this.enabled=enabled;
    this.artist=artist;
  }

}
