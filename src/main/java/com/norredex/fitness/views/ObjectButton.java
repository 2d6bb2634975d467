package com.norredex.fitness.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that carries the objects its click listener acts on, such as a delete button's
 * list and the item it removes.
 */
public class ObjectButton extends ImageButton {

    public Object object1;
    public Object object2;

    public ObjectButton(Context context) {
        super(context);
    }

    public ObjectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
