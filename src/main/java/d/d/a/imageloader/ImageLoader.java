package d.d.a.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps into ImageViews on a pool of 5 threads and caches them in memory by URL. viewUrls
 * holds each view's latest URL, so results for older URLs are dropped. Its weak keys let views be
 * collected.
 */
public class ImageLoader {

  // Map to store all imageviews and their urls
  public Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
  // Cache
  public MemoryCache memoryCache = new MemoryCache();
  //error images
  public int placeholderResId=0;
  public Drawable placeholder;
  // Multi threaded executor service
  public ExecutorService executor;

  public ImageLoader(Context context) {
    // We always use a fixed pool of 5 threads to handle network connections
    executor = Executors.newFixedThreadPool(5);
  }

  /**
   * Start image loading process
   * @param placeholderResId image resource shown while loading or on error
   * @param url url of image, also used as cache key
   * @param imageView imageview to show
   */
  public void displayImage(int placeholderResId, String url, ImageView imageView) {
    // One field is shared by all views, so a later call changes the fallback for loads still
    // pending.
    this.placeholderResId = placeholderResId;
    // Recorded before the cache check, so a pending load of an earlier URL for this view is
    // discarded when it finishes.
    viewUrls.put(imageView, url);

    Bitmap bitmap = null;
    try {
      // On the access-ordered map, get also marks the entry most recently used. A cached null from
      // a failed load counts as a miss and is fetched again.
      if (memoryCache.cache.containsKey(url))
        bitmap = memoryCache.cache.get(url);
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
    if (bitmap!=null) {
      imageView.setImageBitmap(bitmap);
      return;
    }

    // Makes a request to load the bitmap at the specified URL
    // into the specified ImageView
    ImageRequest imageRequest = new ImageRequest(url, url, imageView);
    executor.submit(new BitmapLoadTask(imageRequest));

    // Shows a temporary placeholder while the bitmap loads
    imageView.setImageResource(placeholderResId);
  }

  /**
   * Грузим изображение из сети в фоновом потоке, сохраняем его в кеше
   * и передаём показ в UI поток.
   */
  public class BitmapLoadTask implements Runnable {

    public ImageRequest request;

    public BitmapLoadTask(ImageRequest request) {
      this.request = request;
    }

    @Override
    public void run() {

      //Если загрузка использованная в качестве кеша не совпадает с
      // последней запрошенной загрузкой (например у view быструю меняется изображение), то значит можно пропустить.
      if (isViewReused(ImageLoader.this, request)) return;

      // Грузим изображение из сети
      Bitmap bitmap;
      // Any failure, including OutOfMemoryError, yields a null bitmap. That null is still cached,
      // and the display step falls back to the placeholder.
      try {
        HttpURLConnection conn = (HttpURLConnection)new URL(request.url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        bitmap =  BitmapFactory.decodeStream(conn.getInputStream());
      } catch (Throwable e) {
        e.printStackTrace();
        //При OutOfMemory удаляем все данные из кеша
        if(e instanceof OutOfMemoryError) {
          try {
            // On OutOfMemoryError the whole cache is emptied and the counter reset to match.
            memoryCache.cache.clear();
            memoryCache.currentSize = 0;
          } catch (NullPointerException ex) {
            ex.printStackTrace();
          }
        }
        bitmap = null;
      }
      //Сохранить в кеше изображение
      // Loads finish on several pool threads, so the check, put and size update run under the
      // cache's lock.
      synchronized (memoryCache.cache) {
        try {
          // Subtracting the replaced entry first keeps currentSize equal to the sum of cached bitmap
          // sizes.
          if (memoryCache.cache.containsKey(request.key))
            memoryCache.currentSize -= memoryCache.sizeOf(memoryCache.cache.get(request.key));
          memoryCache.cache.put(request.key, bitmap);
          memoryCache.currentSize += memoryCache.sizeOf(bitmap);
          memoryCache.trimToSize();
        } catch (Throwable th) {
          th.printStackTrace();
        }
      }

      //Если загрузка использованная в качестве кеша не совпадает с
      // последней запрошенной загрузкой (например у view быструю меняется изображение), то значит можно пропустить.
      if (isViewReused(ImageLoader.this, request)) return;

      // The view's context must be an Activity.
      Activity a = (Activity) request.view.getContext();
      //Показ выполняем в UI потоке
      a.runOnUiThread(new BitmapDisplayTask(bitmap, request));
    }

  }

  /**
   * Показываем bitmap (должны вызываться в UI потоке)
   */
  public class BitmapDisplayTask implements Runnable {

    public ImageRequest request;
    public Bitmap bitmap;

    public BitmapDisplayTask(Bitmap bitmap, ImageRequest request) {
      this.bitmap = bitmap;
      this.request = request;
    }

    @Override
    public void run() {
      //Если в момент загрузки изображения из сети
      // для этого ImageView уже был запрошен другой адрес,
      // то не заменяем его текущим более старым изображением.
      if (isViewReused(ImageLoader.this, request)) return;

      // With no bitmap, the placeholder Drawable is preferred over placeholderResId.
      if(bitmap!=null)
        request.view.setImageBitmap(bitmap);
      else if(placeholder!=null)
        request.view.setImageDrawable(placeholder);
      else
        request.view.setImageResource(placeholderResId);
    }

  }

  // Is the view reused?
  public static boolean isViewReused(ImageLoader imageLoader, ImageRequest request) {
    // A view that was collected, or whose URL has changed, counts as reused, so its result is not
    // shown.
    String tag = imageLoader.viewUrls.get(request.view);
    //Если загрузка использованная в качестве кеша не совпадает с
    // последней запрошенной загрузкой (например у view быструю меняется изображение), то значит можно пропустить.
    return tag==null || !tag.equals(request.url);
  }


  public class ImageRequest {
    public String url;
    public String key;
    public ImageView view;

    /**
     * Key comes before url. displayImage passes the URL for both.
     */
    public ImageRequest(String key, String url, ImageView view) {
      this.url = url;
      this.key = key;
      this.view = view;
    }
  }

}
