/*
 * Text view that returns the PN_XBOLD_IT constant from AbstractFontButton through its
 * getCustomTypeface override; its three constructors only call the AbstractFontTextView ones.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNXBoldItTextView extends AbstractFontTextView {

    public PNXBoldItTextView(Context context) {
        super(context);
    }

    public PNXBoldItTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNXBoldItTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_XBOLD_IT;
    }
}
