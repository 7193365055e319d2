/*
 * Re-exports the generated R.styleable arrays of two skinned views under this package, for their
 * obtainStyledAttributes calls.
 */
package app.radio.ui;

import com.melnotro.worldradio.R;

/**
 * The styleable attribute arrays of the skinned views, for obtainStyledAttributes. The attr names
 * are numbered so that aapt's ids ascend in the order of the indices the views read.
 */
public class StyleableAttrs {
    public static final int[] designGroup = R.styleable.designGroup;
    public static final int[] ratingSlider = R.styleable.ratingSlider;
}
