/*
 * Text view whose getCustomTypeface override returns PN_CONDENSED_BOLD, a constant held on
 * AbstractFontButton rather than on its own AbstractFontTextView base; its constructors only
 * forward their arguments.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNCondensedBoldTextView extends AbstractFontTextView {

    public PNCondensedBoldTextView(Context context) {
        super(context);
    }

    public PNCondensedBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNCondensedBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_CONDENSED_BOLD;
    }
}
