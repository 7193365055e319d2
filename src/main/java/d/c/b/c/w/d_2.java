package d.c.b.c.w;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

/**
 * Adds no members to CircularRevealCardView; it is only a separate subclass type.
 */
public class d_2 extends CircularRevealCardView {
    public d_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
