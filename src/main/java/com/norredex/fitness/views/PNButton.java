package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Button with the plain PN face, such as the week buttons built in code.
 */
public class PNButton extends AbstractFontButton {

    public PNButton(Context context) {
        super(context);
    }

    public PNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN;
    }
}
