/*
 * Button that overrides the getCustomTypeface hook of AbstractFontButton to return its shared
 * PN_CONDENSED_BLACK_ITALIC constant; its three constructors only pass their arguments on to the
 * matching base constructors.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class PNCondensedBlackItalicButton extends AbstractFontButton {

    public PNCondensedBlackItalicButton(Context context) {
        super(context);
    }

    public PNCondensedBlackItalicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNCondensedBlackItalicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Typeface getCustomTypeface() {
        return AbstractFontButton.PN_CONDENSED_BLACK_ITALIC;
    }
}
