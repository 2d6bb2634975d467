package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the text views fixed to one app face; the faces are the constants on
 * AbstractFontButton.
 */
public abstract class AbstractFontTextView extends TextView {

    public AbstractFontTextView(Context context) {
        super(context);
        setup(context);
    }

    public AbstractFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public AbstractFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        AbstractFontButton.loadTypefaces(context);
        setTypeface(getCustomTypeface());
    }

    protected abstract Typeface getCustomTypeface();
}
