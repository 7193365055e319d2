/*
 * A SeekBar whose track is assembled from two drawable resources named in XML. The first is a
 * background layer; the second is a progress layer clipped horizontally from the start edge.
 * readAttributes fixes the range at 0 to 100 with no padding. Every size change rebuilds the
 * layered track at full view size and removes the thumb.
 */
package com.melnotro.worldradio.skiner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.radio.ui.StyleableAttrs;

public class ratingSlider extends AppCompatSeekBar {
    public int backgroundResId;
    public Context context;
    public int progressResId;

    public ratingSlider(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ratingSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ratingSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Resource ids fall back to 0 when the attribute is absent or attrs is null.
     */
    public final void readAttributes(Context c, AttributeSet attrs){
        context = c;
        if (attrs != null && c != null) {
            TypedArray a = c.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ratingSlider, 0, 0);
            backgroundResId = a.getResourceId (0, 0);
            progressResId = a.getResourceId (1, 0);
            a.recycle();
        }

        setPadding (0, 0, 0, 0);
        setMax (100);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw (canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout (changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Drawable drawBG = getResources().getDrawable(backgroundResId);
        Drawable drawPG = getResources().getDrawable(progressResId);
        // The current progress drawable's bounds object is stretched to the whole view and then
        // handed to the new layer stack.
        Rect bounds = getProgressDrawable().getBounds();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();
        // The ClipDrawable shows a share of the progress image set by its level, which the SeekBar
        // drives from the progress. For example, 30 out of 100 reveals the left 30 percent. The
        // two ids let the SeekBar find each layer.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{drawBG, new ClipDrawable(drawPG, Gravity.START, ClipDrawable.HORIZONTAL)});
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.progress);
        ld.setBounds(bounds);
        setThumb (null);
        setProgressDrawable(ld);
    }
}
