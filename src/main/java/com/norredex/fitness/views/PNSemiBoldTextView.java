/*
 * Text view that overrides getCustomTypeface to return the PN_SEMI_BOLD constant from
 * AbstractFontButton; its three constructors only pass their arguments through to
 * AbstractFontTextView.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNSemiBoldTextView extends AbstractFontTextView {

    public PNSemiBoldTextView(Context context) {
        super(context);
    }

    public PNSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_SEMI_BOLD;
    }
}
