package com.norredex.fitness.realtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.PlayerView;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.activities.fitness.TrainerFullListActivity;
import com.norredex.fitness.model.IDNameObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Lists and dialogs of the real-time screens, driven as a user does. */
final class RealTime {

    private RealTime() {
    }

    /** A trainer's list, as the trainer's name on a workout opens it. */
    static Intent trainerList(String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), TrainerFullListActivity.class)
                .putExtra("trainerToLoad", new IDNameObject(id, name));
    }

    /** Starts a screen and keeps hold of it, to leave it and come back. */
    static ActivityController<Activity> start(Intent intent) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Screens.activityClass(intent), intent).setup();
        Screens.idle();
        return controller;
    }

    /** Leaves the screen for another and comes back to it. */
    static void comeBack(ActivityController<Activity> screen) {
        screen.pause().stop().restart().start().resume();
        Screens.idle();
    }

    /** Taps the view that shows the text (or the row or button that holds it). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + Screens.texts(activity));
        }
        view.performClick();
        Screens.idle();
    }

    /** Taps a list row by its title. */
    static void tapRow(Activity activity, String title) {
        View row = row(activity, title);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    /** The view with the id in the list row with the title. */
    static View inRow(Activity activity, String title, int id) {
        return row(activity, title).findViewById(id);
    }

    /** Scrolls a list to its end, as a fling that comes to rest there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.idle();
    }

    /** Picks the entry in the open choice dialog and confirms it. */
    static void choose(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                list.setItemChecked(i, true);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " to choose");
    }

    /** The address of what the screen's player plays. */
    static String playing(Activity activity) {
        PlayerView view = activity.findViewById(R.id.video_view);
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The address the stand-in serves a placeholder clip at. */
    static String media(String name) {
        return RuntimeEnvironment.getApplication().getString(R.string.web_service_url) + "media/" + name;
    }

    private static View row(Activity activity, String title) {
        View view = find(activity.getWindow().getDecorView(), title);
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row " + title + " in " + Screens.texts(activity));
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
