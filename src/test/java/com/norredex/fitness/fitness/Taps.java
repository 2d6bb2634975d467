package com.norredex.fitness.fitness;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norredex.fitness.Screens;

/** Taps the programme's screens by the texts they show, as a user would. */
final class Taps {

    static final long WAIT = 5000;

    private Taps() {
    }

    /** Waits for a visible view showing the text and taps it: a list row through its list, else the nearest view that takes clicks. */
    static void tap(Activity activity, String text) throws InterruptedException {
        View view = waitForText(activity, text);
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Screens.idle();
    }

    /** Taps the text and opens the screen that the tap started. */
    static Activity open(Activity from, String text) throws InterruptedException {
        tap(from, text);
        return Screens.follow(from, WAIT);
    }

    /** The row of a list that shows the text. */
    static View row(Activity activity, String text) throws InterruptedException {
        View view = waitForText(activity, text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View waitForText(Activity activity, String text) throws InterruptedException {
        Screens.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null, WAIT);
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
