/*
 * Text view that returns the PN_BOLD_ITALIC constant from AbstractFontButton through its
 * getCustomTypeface override; its three constructors do nothing beyond calling the
 * AbstractFontTextView ones.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNItalicBoldTextView extends AbstractFontTextView {

    public PNItalicBoldTextView(Context context) {
        super(context);
    }

    public PNItalicBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNItalicBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_BOLD_ITALIC;
    }
}
