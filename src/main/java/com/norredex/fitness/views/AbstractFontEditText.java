package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Base of the edit texts fixed to one app face; the faces are the constants on
 * AbstractFontButton.
 */
public abstract class AbstractFontEditText extends EditText {

    public AbstractFontEditText(Context context) {
        super(context);
        setup(context);
    }

    public AbstractFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public AbstractFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        AbstractFontButton.loadTypefaces(context);
        setTypeface(getCustomTypeface());
    }

    protected abstract Typeface getCustomTypeface();
}
