/*
 * Edit text built on AbstractFontEditText whose getCustomTypeface override returns the PN_BOLD
 * constant held on AbstractFontButton; its three constructors only pass their arguments through.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class ProximaNovaBoldEditText extends AbstractFontEditText {

    public ProximaNovaBoldEditText(Context context) {
        super(context);
    }

    public ProximaNovaBoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProximaNovaBoldEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_BOLD;
    }
}
