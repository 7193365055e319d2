package d.d.a.imageloader;

public class StreamItem {

  public String url;
  public String title;
  /**
   * True unless set through the three-argument constructor.
   */
  public boolean enabled=true;

  public  StreamItem(String url, String title) {
    this.title=title;
    this.url=url;
  }

  public  StreamItem(String url, String title,Boolean enabled) {
    this.title=title;
    this.enabled=enabled;
    this.url=url;
  }

}
