/*
 * Base for animations that show or hide a view; subclasses supply the per-frame effect through
 * applyProgress and the hooks prepare, restoreState and onFinish. animateWithFactory looks at the
 * view's current animation and does one of four things: starts a new animation from the factory,
 * leaves one running in the same direction alone, reverses a running one in place, or, when not
 * animating, jumps straight to the end state. Every finishing path calls restoreState before
 * onFinish.
 */
package app.res.anim;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class ShowHideAnimation extends Animation {

    public View view;
    public boolean showing;

    public static void animateWithFactory(AnimationFactory animationFactory, View v, boolean show, boolean animate) {
        ShowHideAnimation newAnimation;
        Animation currentAnimation = v.getAnimation();
        boolean existingAnimationSameDirection = false;
        long restartOffset = 0;
        // Worked out for any ShowHideAnimation, but used only to reverse one that is still
        // running.
        if (currentAnimation != null && currentAnimation instanceof ShowHideAnimation) {
            ShowHideAnimation currentShowHideAnimation = (ShowHideAnimation) currentAnimation;
            existingAnimationSameDirection = currentShowHideAnimation.showing == show;
            long now = AnimationUtils.currentAnimationTimeMillis();
            long currentPlayTime = now - currentShowHideAnimation.getStartTime() - currentShowHideAnimation.getStartOffset();
            long timeLeft = currentShowHideAnimation.getDuration() - currentPlayTime;
            // With duration 500, start time 1000, offset 0 and now 1200: play time is 200, time
            // left is 300, and the offset is -100. The reversed run then reads 300 ms elapsed, or
            // 0.6, and the flipped direction maps that back onto the 0.4 position it had reached.
            restartOffset = now - currentShowHideAnimation.getStartTime() - timeLeft;
        }

        if (animate) {
            // An absent, foreign or already finished animation is replaced by a fresh one; if the
            // view already has the target visibility, nothing starts.
            if (currentAnimation == null || !(currentAnimation instanceof ShowHideAnimation) || currentAnimation.hasEnded()) {
                newAnimation = animationFactory.create();
                if (!newAnimation.needsTransition()) {
                    return;
                }
                newAnimation.start(v);
                return;
            } else if (existingAnimationSameDirection) {
                return;
            } else {
                ((ShowHideAnimation) currentAnimation).showing = show;
                currentAnimation.setStartOffset(restartOffset);
                return;
            }
        } else {
            // Without animation, a running one is cancelled and its layout changes undone, and
            // then a fresh instance is used only to apply the final state.
            if (currentAnimation instanceof ShowHideAnimation && !currentAnimation.hasEnded()) {
                v.clearAnimation();
                ((ShowHideAnimation) currentAnimation).restoreState();
            }
            newAnimation = animationFactory.create();
        }
        // Reached only when animate is false, because every animated branch returns.
        newAnimation.restoreState();
        newAnimation.onFinish();
    }

    public interface AnimationFactory {
        ShowHideAnimation create();
    }

    public ShowHideAnimation(View view, boolean show) {
        this.view = view;
        showing = show;
    }

    /**
     * Hook for subclasses; progress goes from 0 to 1 over the run, and the default does nothing.
     */
    public void applyProgress(float progress, Transformation t){ }

    public void start(View v){
        prepare();

        // Applies the starting state before startAnimation so the first drawn frame is already at
        // the start position. Releases before Android M start from 0.001 rather than 0.
        float initialProgress = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0.001f : 0f;
        applyProgress(initialProgress, new Transformation());

        v.startAnimation(this);
    }

    public boolean needsTransition(){
        // && binds tighter than ||, so this is true when showing a GONE view or hiding a VISIBLE
        // one. An INVISIBLE view never needs a transition.
        return showing && view.getVisibility() == View.GONE || !showing && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        applyProgress(interpolatedTime, t);

        // restoreState runs before onFinish, so the saved layout values are back in place when the
        // final visibility is set.
        if(interpolatedTime >= 1f) {
            // end
            restoreState();
            onFinish();
        }
    }

    public void onFinish(){}

    public void restoreState(){}

    /**
     * The view is made visible before the run, even when it is about to be hidden, so it is laid
     * out and drawn while animating.
     */
    public void prepare(){
        view.setVisibility(View.VISIBLE);
    }
}
