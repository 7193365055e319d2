/*
 * Slides a view in or out at the bottom of its parent by moving its bottom margin between zero and
 * minus its measured height, then leaves it VISIBLE or GONE. animate is a shortcut that passes a
 * factory building this class to ShowHideAnimation.animateWithFactory.
 */
package app.res.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class SlideBottomAnimation extends ShowHideAnimation {
    /**
     * The view's live margin params, edited every frame. The constructor casts, so the view's
     * layout params must be MarginLayoutParams; originalMargins is a copy used by restoreState.
     */
    public ViewGroup.MarginLayoutParams viewMargins;
    public ViewGroup.MarginLayoutParams originalMargins;
    public int extraHeight;

    public static void animate(View v, boolean show, boolean animate) {
        animateWithFactory(new AnimationFactory() {
            @Override
            public ShowHideAnimation create() {
                return new SlideBottomAnimation(v, show);
            }
        }, v, show, animate);
    }

    public SlideBottomAnimation(View view, boolean show) {
        super(view, show);
        setDuration(500);
        viewMargins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalMargins = new ViewGroup.MarginLayoutParams(viewMargins);
    }

    @Override
    public void applyProgress(float progress, Transformation t){
        if(showing){
            // After inverting for showing, progress means how far hidden. With extraHeight 200, a
            // hide at 0.25 sets the margin to -50, and a show at 0.25 sets it to -150.
            progress = 1 - progress;
        }

        viewMargins.bottomMargin = (int) (-extraHeight * progress);

        view.requestLayout();
    }

    @Override
    public void onFinish(){
        view.setVisibility(showing ? View.VISIBLE : View.GONE);

        view.requestLayout();
    }

    @Override
    public void restoreState(){
        viewMargins.bottomMargin = originalMargins.bottomMargin;
    }

    @Override
    public void prepare(){
        super.prepare();

        // applying new height
        ViewGroup parent = (ViewGroup) view.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // If neither the view nor its parent has a height yet, an unspecified spec lets the view
        // report its natural height. Otherwise the measurement is capped by the larger of the two
        // current sizes.
        int finalHeightSpec = viewHeight == 0 && parentHeight == 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(Math.max(viewHeight, parentHeight), View.MeasureSpec.AT_MOST);
        int finalWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(viewWidth, parentWidth), View.MeasureSpec.AT_MOST);
        view.measure(finalWidthSpec, finalHeightSpec);

        // The distance the margin travels, so the view moves out by exactly its own measured
        // height.
        extraHeight = view.getMeasuredHeight();
    }
}
