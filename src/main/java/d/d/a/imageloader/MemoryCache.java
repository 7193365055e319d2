package d.d.a.imageloader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

  /**
   * With access order set to true, each get moves the entry to the end, so iteration starts at the
   * least recently used bitmap.
   */
  public Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
  public long trimTarget = 500000L;
  //Max memory in bytes
  public long maxSize = 10000000L;
  //Current allocated size
  public long currentSize = 0L;

  public MemoryCache() {
    maxSize = 10000000;
    Log.i("MemoryCache", "MemoryCache will use up to " + ((double)maxSize)/1024.0/1024.0 + "MB");
  }

  /**
   * This counts pixel bytes. For example, a 100×100 ARGB_8888 bitmap uses 400 bytes per row × 100
   * rows = 40,000.
   */
  public final long sizeOf(Bitmap bitmap) {
    if (bitmap == null) return 0;
    //Плотность сжатия изображения пока не учитываем (хотя она может быть разная).
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  public final void trimToSize() {
    //Если занято памяти больше максимального
    if(currentSize <= maxSize) return;
    Log.i("MemoryCache","Before cache. New size " + cache.size());
    //Чтобы удалить самый старый объект из кеша (LRU), нам нужно использовать итератор:
    //каждый раз при обращении к объекту он становится новым, поэтому самые старые находятся в начале.
    // Перебираем кеш изображений
    // A synchronized map must be held locked while it is iterated.
    synchronized (cache) {
      Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
      while (iterator.hasNext()) {
        //Уменьшаем размер на объем текущего bitmap в кеше
        currentSize -= sizeOf(iterator.next().getValue());
        //Удаляем изображение
        iterator.remove();
        //Идет до тех пор, пока кеш больше чем должно быть
        if (currentSize + trimTarget <= maxSize) break;
      }
    }
    Log.i("MemoryCache","Clean cache. New size "  + cache.size());
  }

}
