/*
 * Slides a view in or out at the top of its parent by moving its top margin between its original
 * value and minus its measured height plus bottom margin. It then leaves the view VISIBLE or GONE,
 * following the ShowHideAnimation lifecycle; callers start it through animateWithFactory with
 * their own factory.
 */
package app.res.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class SlideTopAnimation extends ShowHideAnimation {
    /**
     * Live margin params cast from the view, so they must be MarginLayoutParams; originalMargins
     * keeps the starting values.
     */
    public ViewGroup.MarginLayoutParams viewMargins;
    public ViewGroup.MarginLayoutParams originalMargins;
    public int extraHeight;

    public SlideTopAnimation(View view, boolean show) {
        super(view, show);
        setDuration(500);
        viewMargins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalMargins = new ViewGroup.MarginLayoutParams(viewMargins);
    }

    @Override
    public void applyProgress(float progress, Transformation t){
        // Progress is inverted when hiding, so 1 means fully shown. With an original top margin of
        // 10 and extraHeight 110, progress 0.5 gives 5 - 55 = -50, and progress 0 gives -110.
        if(!showing){
            progress = 1 - progress;
        }

        viewMargins.topMargin = (int) (originalMargins.topMargin * progress -
                extraHeight * (1 - progress));

        view.requestLayout();
    }

    @Override
    public void onFinish(){
        view.setVisibility(showing ? View.VISIBLE : View.GONE);
        view.requestLayout();
    }

    @Override
    public void restoreState(){
        viewMargins.topMargin = originalMargins.topMargin;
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
        int finalHeightSpec = viewHeight == 0 && parentHeight == 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(Math.max(viewHeight, parentHeight), View.MeasureSpec.AT_MOST);
        int finalWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(viewWidth, parentWidth), View.MeasureSpec.AT_MOST);
        view.measure(finalWidthSpec, finalHeightSpec);

        // Adding the bottom margin pushes the view together with its bottom margin fully above the
        // top edge when hidden.
        extraHeight = view.getMeasuredHeight() + originalMargins.bottomMargin;
    }
}
