package d.c.b.c.w;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * At the end of an animation, sets field c of the view's reveal info to Float.MAX_VALUE.
 */
public class c_2 extends AnimatorListenerAdapter {

    public final d.c.b.c.o.d_2 a;

    public c_2(FabTransformationBehavior owner, d.c.b.c.o.d_2 view) {
        this.a = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        d.c.b.c.o.d_2.e revealInfo = a.getRevealInfo();
        revealInfo.c = Float.MAX_VALUE;
        // The edited info is passed back through setRevealInfo so the view gets the new value.
        a.setRevealInfo(revealInfo);
    }
}
