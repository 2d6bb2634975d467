/*
 * Text view whose getCustomTypeface override returns the PN_ITALIC constant kept on
 * AbstractFontButton; its three constructors only hand their arguments to AbstractFontTextView.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNItalicTextView extends AbstractFontTextView {

    public PNItalicTextView(Context context) {
        super(context);
    }

    public PNItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_ITALIC;
    }
}
