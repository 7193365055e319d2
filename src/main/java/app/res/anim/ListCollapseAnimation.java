/*
 * Collapses one view in two timed phases. First it fades the view out while sliding it sideways,
 * then it shrinks its layout height to zero so the views after it move up. Each phase reads its
 * progress from the animation clock, not from the interpolated time the framework passes in. On
 * the final frame it restores the saved height, hides the view and posts an optional end action
 * once. cancelAndRestore undoes a collapse that is still running.
 */
package app.res.anim;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;

public class ListCollapseAnimation extends Animation {

    public View targetView;
    /**
     * Both sizes are captured in the constructor, so the view must already be laid out; a view not
     * yet measured gives 0 and the collapse has nothing to shrink.
     */
    public int startHeight;
    public int startWidth;
    public ViewGroup.LayoutParams originalParams;
    /**
     * The view's own layout params object, edited in place to shrink it. originalParams is a copy
     * taken before any change and supplies the height to restore.
     */
    public ViewGroup.LayoutParams currentParams;
    /**
     * The phase fields derive from collapseDuration in initializer order. With 500 ms, alpha runs
     * 0–300 ms and scale runs 300–500 ms (0.6 and 0.4 of 500). Changing collapseDuration after
     * construction updates neither these fields nor the duration already set.
     */
    public int collapseDuration = 500;
    public int alphaStart = 0;
    public int alphaDuration = (int) (collapseDuration * 0.6);
    public int scaleStart = alphaDuration;
    public int scaleDuration = (int) (collapseDuration * 0.4);
    public ListView listView;
    public Runnable endAction;
    public float pivotX;
    /**
     * Created on the constructing thread, which therefore needs a Looper; endAction runs on that
     * thread.
     */
    public Handler handler;

    /**
     * Initialize the animation
     * @param targetView The view to animate
     */
    public ListCollapseAnimation(ListView list, View targetView, Runnable endAction) {
        this.targetView = targetView;
        this.listView = list;
        this.endAction = endAction;
        this.handler = new Handler();

        setInterpolator(new AccelerateInterpolator());
        setDuration(collapseDuration);

        startHeight = targetView.getHeight();
        startWidth = targetView.getWidth();
        currentParams = targetView.getLayoutParams();
        originalParams = new ViewGroup.LayoutParams(currentParams);
    }

    /**
     * Calculates the stage of a phase
     * @param phaseStart Start of the phase in milliseconds from the animation start
     * @param phaseDuration Duration of the phase in milliseconds
     * @return -1 if the phase hasn't started, the stage of a phase (0 to 1) if it has started or 1
     *         if it has finished
     */
    public float phaseProgress(int phaseStart, int phaseDuration){
        long time = AnimationUtils.currentAnimationTimeMillis();
        long startTime = getStartTime();
        // Before the first frame the start time is still the START_ON_FIRST_FRAME marker, so
        // elapsed time counts as zero.
        startTime = startTime == Animation.START_ON_FIRST_FRAME ? time : startTime;
        long timeElapsed = time - startTime;
        long timeToStart = phaseStart - timeElapsed;
        long phaseEnd = timeToStart + phaseDuration;
        // With phaseStart 300 and phaseDuration 200, 250 ms elapsed gives timeToStart 50 and
        // returns -1. At 400 ms, phaseEnd is 100, so the fraction is (200-100)/200 = 0.5, which
        // the AccelerateInterpolator set in the constructor squares to 0.25. At 550 ms, phaseEnd
        // is -50 and the result is 1.
        if(timeToStart > 0){
            return -1;
        } else if(phaseEnd < 0){
            return 1;
        } else {
            return getInterpolator().getInterpolation((float)(phaseDuration - phaseEnd) / phaseDuration);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Makes the view visible so the animation has something drawn to act on.
        targetView.setVisibility(View.VISIBLE);

        // Half the view's width, used as the horizontal pivot of the scale phase.
        pivotX = resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, width, parentWidth);
        resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, height, parentHeight);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        float alphaProgress = phaseProgress(alphaStart, alphaDuration);
        // Once the alpha phase is over, phaseProgress keeps returning 1, so the view stays fully
        // transparent for the rest of the run.
        if(alphaProgress >= 0){
            t.setAlpha(1 - alphaProgress);

            // Translate animation
            t.getMatrix().setTranslate(startWidth * alphaProgress, 0);
        }

        float scaleProgress = phaseProgress(scaleStart, scaleDuration);
        // The layout height shrinks together with the drawn scale. With startHeight 120 and
        // scaleProgress 0.25 the height becomes 90, and requestLayout makes the parent move the
        // following views up.
        if(scaleProgress >= 0){
            float delta = 1 - scaleProgress;
            t.getMatrix().setScale(delta, delta, pivotX, 0);

            // Scale animation
            currentParams.height = (int) (startHeight * delta);
            targetView.requestLayout();
        }

        // Restoring the height before hiding leaves the view at its normal size when it is shown
        // again. Nulling endAction stops it being posted twice if another final frame is applied,
        // and posting runs it after this frame rather than inside it.
        if(interpolatedTime >= 1f) {
            // finishing
            currentParams.height = originalParams.height;
            targetView.requestLayout();
            targetView.setVisibility(View.GONE);

            if (endAction != null) {
                handler.post(endAction);
                endAction = null;
            }
        }
    }

    /**
     * Stops a running collapse on v and puts its height back, without posting its end action. Any
     * other kind of animation on v keeps running. In every case v is made visible.
     */
    public static void cancelAndRestore(View v) {
        Animation a = v.getAnimation();
        if (a != null && (a instanceof ListCollapseAnimation)) {
            v.clearAnimation();
            ListCollapseAnimation anim = (ListCollapseAnimation) a;
            anim.currentParams.height = anim.originalParams.height;
            anim.targetView.requestLayout();
        }

        v.setVisibility(View.VISIBLE);
    }
}
