/*
 * Text view that overrides getCustomTypeface to return PN_CONDENSED_BLACK_ITALIC from
 * AbstractFontButton, the same constant PNCondensedBlackItalicButton returns; its constructors
 * only forward to AbstractFontTextView.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNCondensedItalicBlackTextView extends AbstractFontTextView {

    public PNCondensedItalicBlackTextView(Context context) {
        super(context);
    }

    public PNCondensedItalicBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNCondensedItalicBlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_CONDENSED_BLACK_ITALIC;
    }
}
