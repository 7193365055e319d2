/*
 * Converts dp values to pixels using the display density, and carries a bitmap cache keyed by
 * string.
 */
package app.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class DisplayScaler {
    public float density = 2.0f;
    public Context context;
    public HashMap<String, Bitmap> bitmapCache;

    public DisplayScaler(Context context, Boolean isSecondary) {
        this.context = context;
        this.bitmapCache = new HashMap<String, Bitmap>();
        // Replaces the default of 2.0 with the device's actual density.
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Truncates toward zero: density 2, scale 1, dp 22 gives 44.
     */
    public int toPixels(float dp, float scale) {
        return (int) ((double) (this.density * scale) * dp + 0.0);
    }

    /**
     * Lets components hand out a shared scaler.
     */
    public interface ScalerProvider {
        DisplayScaler getScaler();
    }
}
