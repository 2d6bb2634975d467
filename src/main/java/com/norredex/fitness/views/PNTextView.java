/*
 * Text view whose getCustomTypeface override returns the plain PN constant held on
 * AbstractFontButton; its three constructors only forward to AbstractFontTextView.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNTextView extends AbstractFontTextView {

    public PNTextView(Context context) {
        super(context);
    }

    public PNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN;
    }
}
