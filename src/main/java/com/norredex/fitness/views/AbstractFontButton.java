package com.norredex.fitness.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base of the buttons fixed to one app face. The faces are read once from assets/fonts into the
 * static constants below, which the font text views and edit texts share.
 */
public abstract class AbstractFontButton extends Button {

    public static Typeface PN;
    public static Typeface PN_BOLD;
    public static Typeface PN_BOLD_ITALIC;
    public static Typeface PN_CONDENSED_BLACK_ITALIC;
    public static Typeface PN_CONDENSED_BOLD;
    public static Typeface PN_ITALIC;
    public static Typeface PN_SEMI_BOLD;
    public static Typeface PN_XBOLD_IT;

    /**
     * Values a click listener reads back, such as a section and a day index.
     */
    public Object object1;
    public Object object2;

    public AbstractFontButton(Context context) {
        super(context);
        setup(context);
    }

    public AbstractFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public AbstractFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Loads every face on the first call only. The font text views call this too, since one of
     * them may be created before any button. PN is assigned last, so a failed load is retried.
     */
    static void loadTypefaces(Context context) {
        if (PN != null) {
            return;
        }

        AssetManager assets = context.getAssets();
        PN_BOLD = Typeface.createFromAsset(assets, "fonts/pn_bold.otf");
        PN_BOLD_ITALIC = Typeface.createFromAsset(assets, "fonts/pn_bold_italic.otf");
        PN_CONDENSED_BLACK_ITALIC = Typeface.createFromAsset(assets, "fonts/pn_condensed_black_italic.otf");
        PN_CONDENSED_BOLD = Typeface.createFromAsset(assets, "fonts/pn_condensed_bold.otf");
        PN_ITALIC = Typeface.createFromAsset(assets, "fonts/pn_italic.otf");
        PN_SEMI_BOLD = Typeface.createFromAsset(assets, "fonts/pn_s_bold.otf");
        PN_XBOLD_IT = Typeface.createFromAsset(assets, "fonts/pn_xbold_italic.otf");
        PN = Typeface.createFromAsset(assets, "fonts/pn_regular.ttf");
    }

    private void setup(Context context) {
        loadTypefaces(context);
        setTypeface(getCustomTypeface());
    }

    protected abstract Typeface getCustomTypeface();
}
