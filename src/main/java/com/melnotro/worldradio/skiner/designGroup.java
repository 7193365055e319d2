/*
 * A FrameLayout that restyles itself by an integer state, with a per-state corner radius, border
 * stroke and background, optional single-side border lines, and a rounded alpha mask over its
 * content. Style strings arrive either from an XML AttributeSet through readAttributes or from a
 * DOM attribute map, and they are only stored there. onSizeChanged converts them to pixels through
 * skinCache, builds the mask and border geometry, and applies the background. setState then picks
 * the entry at the state index from each parsed array. dispatchDraw paints the children, then the
 * borders, then blends the mask over everything.
 */
package com.melnotro.worldradio.skiner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.radio.ui.StyleableAttrs;
import app.ui.layout.DisplayScaler;
import app.ui.layout.StringUtils;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;

/**
 * The state field is a shared index into cornerRadii, borderStyles, backgroundColors and
 * stateDrawables. Each consumer checks the upper bound and falls back when the index is past the
 * end.
 */
public class designGroup extends FrameLayout {
    /**
     * Corner radii in pixels, one per state, parsed from radiusSpec in onSizeChanged. It stays
     * null until the first size change.
     */
    public float[] cornerRadii;
    public float cornerRadius = 0.0F;
    public RectF clipRect;
    public int[] backgroundColors;
    public int state = 0;
    /**
     * One {width in pixels, color} pair per state, parsed from borderSpec in onSizeChanged.
     */
    public int[][] borderStyles;
    public String borderSpec;
    public String borderLeft;
    public String borderBottom;
    public String borderRight;
    public String borderTop;
    public String radiusSpec;
    public String backgroundColorSpec;
    public ArrayList<Drawable> stateDrawables = new ArrayList<Drawable>();

    public final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int strokeColor = 0;
    /**
     * Kept equal to half of strokeWidth by updateStrokeStyle.
     */
    public float strokeHalfWidth = .0f;
    public float strokeWidth = .0f;
    public RectF boundsRect;
    /**
     * Holds the rounded mask only when cacheMask is false; otherwise the mask lives in
     * skinCache.bitmapCache under cacheKey.
     */
    public Bitmap maskBitmap;
    public DisplayScaler skinCache;
    public String skinPadding;
    public Context context;
    public Boolean cacheMask = false;
    public String imageMask;
    public final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskBlendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bottomBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint leftBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rightBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint topBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bottomBorderRect;
    public RectF leftBorderRect;
    public RectF rightBorderRect;
    public RectF topBorderRect;
    /**
     * Built from the view size, so a 200 by 50 view uses "200-50pcl" and every cached view of that
     * size shares one mask.
     */
    public String cacheKey = "";

    public designGroup(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public designGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public designGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Values are stored as raw strings and parsed later in onSizeChanged. app:state goes through
     * Integer.valueOf, so non-numeric text throws NumberFormatException. app:cache_mask goes
     * through Boolean.valueOf, so any text other than "true" (ignoring case) gives false. The
     * final readAttributes call passes null attrs, so it only sets up imagePaint and context and
     * keeps the values read here.
     */
    public designGroup(Context context, NamedNodeMap attrs) {
        super(context);
        if (attrs.getNamedItem ("app:skin") != null) {
            attrs.getNamedItem ("app:skin").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:state") != null) {
            state = Integer.valueOf( attrs.getNamedItem ("app:state").getNodeValue () );
        }
        if (attrs.getNamedItem ("app:scale") != null) {
            attrs.getNamedItem ("app:scale").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:margins") != null) {
            attrs.getNamedItem ("app:margins").getNodeValue ();
        }
        // use border.
        if (attrs.getNamedItem ("app:border") != null) {// [Width; Color]
            borderSpec = attrs.getNamedItem ("app:border").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:border_left") != null) {// [Width; Color]
            borderLeft = attrs.getNamedItem ("app:border_left").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:border_top") != null) {// [Width; Color]
            borderTop = attrs.getNamedItem ("app:border_top").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:border_right") != null) {// [Width; Color]
            borderRight = attrs.getNamedItem ("app:border_right").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:border_bottom") != null) {// [Width; Color]
            borderBottom = attrs.getNamedItem ("app:border_bottom").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:radius") != null) {// Corner radius per state, semicolon list
            radiusSpec = attrs.getNamedItem ("app:radius").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:background_color") != null) {// Colors per state, semicolon list
            backgroundColorSpec = attrs.getNamedItem ("app:background_color").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:background_draws") != null) {
            attrs.getNamedItem ("app:background_draws").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:skin_padding") != null) {
            skinPadding = attrs.getNamedItem ("app:skin_padding").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:cache_mask") != null) {
            cacheMask = Boolean.valueOf( attrs.getNamedItem ("app:cache_mask").getNodeValue () );
        }
        if (attrs.getNamedItem ("app:image_over") != null) {
            attrs.getNamedItem ("app:image_over").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:image_mask") != null) {
            imageMask = attrs.getNamedItem ("app:image_mask").getNodeValue ();
        }
        if (attrs.getNamedItem ("app:skin_tile") != null) {
            attrs.getNamedItem ("app:skin_tile").getNodeValue ();
        }
        readAttributes(context, null);
    }

    /**
     * Draws a filled rounded rectangle into an ALPHA_8 bitmap the size of the measured view, using
     * clipPaint and the current cornerRadius. clipRect and cornerRadius must be set first, as
     * onSizeChanged does. It returns null when either measured dimension is 0.
     */
    public final Bitmap createMaskBitmap(){
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ALPHA_8); // ALPHA_8
            Canvas c = new Canvas(bmp);
            c.drawRoundRect(clipRect, cornerRadius, cornerRadius, clipPaint);
            return bmp;
        }
        return null;
    }

    /**
     * imagePaint is set up on every path. Styled values are read only when both attrs and the
     * context are present, and the TypedArray is recycled after the last read.
     */
    public final void readAttributes(Context c, AttributeSet attrs){
        imagePaint.setAntiAlias (true);
        imagePaint.setFilterBitmap (true);
        imagePaint.setDither (true);
        this.context = c;
        if (attrs != null && c != null) {
            TypedArray a = c.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.designGroup, 0, 0);

            a.getString (13);
            a.getString (10);
            state = a.getInt (16, 0);
            a.getString (14);
            radiusSpec = a.getString (12);
            skinPadding = a.getString (11);
            borderSpec = a.getString (6);
            backgroundColorSpec = a.getString (0);
            a.getString (1);
            borderLeft = a.getString (3);// [Width; Color]
            borderTop = a.getString (5);
            borderRight = a.getString (4);
            borderBottom = a.getString (2);
            cacheMask = a.getBoolean (7, false);
            a.getString (15);
            imageMask = a.getString (8);
            a.getString (9);
            a.recycle();
        }
    }
    @Override
    public void setActivated(boolean activated) {

    }

    /**
     * Returns to 0 (square corners) when cornerRadii is missing or the state is past its end. For
     * example, with radii {8, 0}, state 0 gives 8 and state 2 gives 0.
     */
    public final void updateCornerRadius(){
        cornerRadius = (cornerRadii != null && cornerRadii.length > 0 && cornerRadii.length-1 >= state) ?
                cornerRadii[state] : 0;
    }
    public final void applyBackground(Boolean animate){
        // Background colors take priority over stateDrawables, and the state must index into
        // whichever list is used. With neither list, a background set elsewhere (e.g. in XML) stays.
        if (backgroundColors != null && backgroundColors.length > 0 && backgroundColors.length-1 >= state){
            int newColor = backgroundColors[state];
            if (animate) {
                // When the current background is not a ColorDrawable, the fade starts from 0,
                // which is fully transparent.
                int oldColor = 0;
                if (getBackground() instanceof ColorDrawable)
                    oldColor = ((ColorDrawable)getBackground()).getColor();
                // ValueAnimator.ofArgb exists only from Lollipop on, so older devices switch
                // colors at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setBackgroundColor(newColor);
                    return;
                }
                ValueAnimator colorAnim = ValueAnimator.ofArgb(oldColor, newColor);
                colorAnim.setDuration(250);
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                colorAnim.start();
            } else setBackgroundColor(newColor);
        }
        else if (stateDrawables.size() > 0 && stateDrawables.size()-1 >= state){
            setBackground(stateDrawables.get(state));
        } else if (getBackground() == null) {
            if (animate && borderBottom != null) {
                borderBottom.contains("img_sound_item_broder");
            }
            if ((borderStyles != null || borderLeft != null || borderTop != null
                    || borderRight != null || borderBottom != null) && animate)
                invalidate();
        } else if (backgroundColors != null || stateDrawables.size() > 0) setBackground(null);
    }
    /**
     * When the state is past the end of borderStyles, strokeWidth becomes 0, which makes
     * dispatchDraw skip the rounded stroke. For example, {3, color} at state 0 gives a width of 3
     * and a half width of 1.5.
     */
    public final void updateStrokeStyle(){
        if (borderStyles != null && borderStyles.length > 0 && borderStyles.length-1 >= state) {
            strokeWidth = borderStyles[state][0];
            strokeColor = borderStyles[state][1];
            strokeHalfWidth = strokeWidth * 0.5f;
            borderPaint.setColor (strokeColor);
            borderPaint.setStrokeWidth (strokeWidth);
        } else strokeWidth = 0;
    }
    /**
     * Stroke and radius are refreshed before the background and the redraw. All of these read
     * arrays built in onSizeChanged, so before the first size change only state is stored, and
     * onSizeChanged applies it later.
     */
    public void setState(int newState){
        state = newState;
        updateStrokeStyle();
        updateCornerRadius();
        applyBackground(false);
        invalidate();
    }

    public void setBorderLeft(String borderLeft) {
        this.borderLeft = borderLeft;
    }
    public void setCacheMask(Boolean cacheMask) {
        this.cacheMask = cacheMask;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    /**
     * Draw order matters. Children come first, then the four side lines, then the rounded stroke,
     * and the mask last, so the mask trims the borders too.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw (canvas);
        if (leftBorderRect != null)
            canvas.drawLine (leftBorderRect.left, leftBorderRect.top, leftBorderRect.right, leftBorderRect.bottom, leftBorderPaint);
        if (topBorderRect != null)
            canvas.drawLine (topBorderRect.left, topBorderRect.top, topBorderRect.right, topBorderRect.bottom, topBorderPaint);
        if (rightBorderRect != null)
            canvas.drawLine (rightBorderRect.left, rightBorderRect.top, rightBorderRect.right, rightBorderRect.bottom, rightBorderPaint);
        if (bottomBorderRect != null)
            canvas.drawLine (bottomBorderRect.left, bottomBorderRect.top, bottomBorderRect.right, bottomBorderRect.bottom, bottomBorderPaint);
        // boundsRect is created in onSizeChanged, which also sets strokeWidth to a nonzero value,
        // so the stroke is never drawn before layout.
        if (strokeWidth != .0f)
            canvas.drawRoundRect (boundsRect, cornerRadius, cornerRadius, borderPaint);

        // With the DST_IN mode set in onSizeChanged, drawing the mask keeps only the pixels
        // already drawn under its opaque area, which gives the rounded shape.
        Bitmap m = maskBitmap;
        // skinCache and cacheKey are both set in onSizeChanged before any cached lookup can
        // matter.
        if (m == null && cacheMask)
            m = skinCache.bitmapCache.get(cacheKey);
        if (m != null)
            canvas.drawBitmap (m, 0, 0, maskBlendPaint);
    }

    /**
     * Rebuilds all pixel-based state from the stored spec strings on every size change, because
     * radii, masks and border positions depend on w and h.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Outside the layout editor the context must implement DisplayScaler.ScalerProvider;
        // otherwise the cast throws ClassCastException.
        if (skinCache == null)
            skinCache = isInEditMode() ? new DisplayScaler(context, true) : ((DisplayScaler.ScalerProvider)context).getScaler();
        // Resetting the list discards any drawables, so applyBackground below can only use colors
        // or clear the background.
        stateDrawables = new ArrayList<Drawable>();
        if (skinPadding != null) {
            String[] paddings = skinPadding.split(";");
            int p[] = new int[paddings.length];
            for (int i=0; i < paddings.length; i++) {
                p[i] = skinCache.toPixels(Float.valueOf(paddings[i]), 1);
            }
        }

        // DST_IN keeps the destination only where the source has alpha, which is how the mask
        // bitmap trims the drawn content.
        maskBlendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (radiusSpec != null) {
            if (clipRect == null)
                clipRect = new RectF();
            // One radius per state, separated by semicolons. For example, "4;0" gives two radii,
            // each converted to pixels by toPixels.
            final String[] radii = radiusSpec.split(";");
            float p[] = new float[radii.length];
            for (int i=0; i < radii.length; i++) {
                p[i] = skinCache.toPixels(Float.valueOf(radii[i]), 1);
            }
            cornerRadii = p;
            clipRect.set(0, 0, w, h);
            // The previous size's mask is released before a new one replaces it.
            if (maskBitmap != null && !maskBitmap.isRecycled())
                maskBitmap.recycle ();

            // A hardware layer makes the DST_IN blend act on this view's own pixels instead of on
            // what lies behind the view.
            setLayerType (View.LAYER_TYPE_HARDWARE, null);

            clipPaint.setColor(Color.BLACK);
            clipPaint.setStyle(Paint.Style.FILL);
            updateCornerRadius();

            if (cacheMask) {
                // The mask is built only on a cache miss. The alpha copy is stored mutable, so
                // later views of the same size reuse it.
                cacheKey = w + "-" + h + "pcl";
                if (!skinCache.bitmapCache.containsKey(cacheKey)) {
                    // A zero width or height gives no mask.
                    Bitmap mask = createMaskBitmap();
                    if (mask != null) {
                        Bitmap bmp = mask.extractAlpha();
                        bmp = skinCache.bitmapCache.put(cacheKey, bmp.copy(bmp.getConfig(), true));
                    }
                }
            } else {
                Bitmap mask = createMaskBitmap();
                maskBitmap = mask != null ? mask.extractAlpha() : null;
            }
        } else if (imageMask != null) {
            setLayerType (View.LAYER_TYPE_HARDWARE, null);
        }

        // Each semicolon-separated entry becomes one state's {width, color} through
        // parseDimension.
        if (borderSpec != null) {
            String[] styles = borderSpec.split(";");
            int[][] p = new int[styles.length][2];
            for (int i=0; i < styles.length; i++) {
                p[i] = StringUtils.parseDimension (styles[i], skinCache);
            }
            borderStyles = p;

            // Border
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeCap(Paint.Cap.ROUND);
            borderPaint.setStyle(Paint.Style.STROKE);
            updateStrokeStyle();
        }
        if (borderLeft != null) {
            leftBorderRect = new RectF();
            int p[] = StringUtils.parseDimension (borderLeft, skinCache);
            leftBorderPaint.setStrokeWidth (p[0]);
            leftBorderPaint.setColor (p[1]);
            // The line sits half a stroke inside the left edge so the whole stroke stays visible.
            // A width of 4 gives x = 2, covering 0 to 4; the shift floors odd widths, so 3 gives x
            // = 1.
            leftBorderRect.left = (float)(p[0] >> 1);
            leftBorderRect.top = 0;
            leftBorderRect.right = (float)(p[0] >> 1);
            leftBorderRect.bottom = h;
        }
        if (borderTop != null) {
            topBorderRect = new RectF();
            int p[] = StringUtils.parseDimension (borderTop, skinCache);
            topBorderPaint.setStrokeWidth (p[0]);
            topBorderPaint.setColor (p[1]);
            topBorderRect.left = (float)(00);
            topBorderRect.top = (float)(p[0] >> 1);
            topBorderRect.right = (float)(w);
            topBorderRect.bottom = (float)(p[0] >> 1);
        }
        if (borderRight != null) {
            rightBorderRect = new RectF();
            int p[] = StringUtils.parseDimension (borderRight, skinCache);
            rightBorderPaint.setStrokeWidth (p[0]);
            rightBorderPaint.setColor (p[1]);
            // Mirrors the left side. With w = 100 and a width of 4, x is 98, so the stroke covers
            // 96 to 100.
            rightBorderRect.left = (float)(w - (p[0] >> 1));
            rightBorderRect.top = 0;
            rightBorderRect.right = rightBorderRect.left;
            rightBorderRect.bottom = (float)h;
        }
        if (borderBottom != null) {
            bottomBorderRect = new RectF();
            int p[] = StringUtils.parseDimension (borderBottom, skinCache);
            bottomBorderPaint.setStrokeWidth (p[0]);
            bottomBorderPaint.setColor (p[1]);
            // With h = 50 and a width of 2, y is 49, so the line hugs the bottom edge.
            float y = (float)(h - (p[0] >> 1));
            bottomBorderRect.left = (float)(0);
            bottomBorderRect.top = y;
            bottomBorderRect.right = (float)(w);
            bottomBorderRect.bottom = y;
        }
        if (backgroundColorSpec != null) {
            String[] colors = backgroundColorSpec.split(";");
            int[] p = new int[colors.length];
            for (int i=0; i < colors.length; i++)
                p[i] = Color.parseColor(colors[i].substring(colors[i].indexOf("#")));
            backgroundColors = p;
        }
        // Runs after backgroundColors is rebuilt, so the current state's color reflects this size
        // change.
        applyBackground(false);
        boundsRect = new RectF(0, 0, w, h);
        new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
