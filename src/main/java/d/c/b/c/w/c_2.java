package d.c.b.c.w;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * At the end of an animation, sets the radius of the view's reveal info to Float.MAX_VALUE.
 */
public class c_2 extends AnimatorListenerAdapter {

    public final CircularRevealWidget a;

    public c_2(FabTransformationBehavior owner, CircularRevealWidget view) {
        this.a = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo revealInfo = a.getRevealInfo();
        revealInfo.radius = Float.MAX_VALUE;
        // The edited info is passed back through setRevealInfo so the view gets the new value.
        a.setRevealInfo(revealInfo);
    }
}
