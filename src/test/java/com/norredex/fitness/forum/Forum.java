package com.norredex.fitness.forum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.activities.forum.ForumPostActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Forum members, pictures picked as the platform delivers them, and taps on views found by their text. */
final class Forum {

    private Forum() {
    }

    /** The forum's static state as a new process starts it. */
    static void freshProcess() {
        ForumHomeActivity.LOAD_STORIES = true;
        ForumHomeActivity.CACHED_LIST = null;
        ForumPostActivity.FINISH_ON_RESUME = false;
        ReflectionHelpers.setStaticField(DataManager.class, "sharedInstance", null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up and joins the forum under the name, through the app's client; the member is then logged in. */
    static User member(String email, String name) {
        User user = TestSession.signUp(email);
        user.forumDisplayName = name;
        JSONObject answer = WebService.getInstance().updateUserForum(context(), user, null);
        MyApplication.loginUser(new User(answer.optJSONObject("loginData")), context());
        return MyApplication.user;
    }

    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /** Answers the picker the screen opened, after the user chose the dialog's item, with the file. */
    static void pick(Activity activity, String item, Uri file) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        Screens.idle();
    }

    /** The user allows the storage and camera permissions the picker asks for. */
    static void allowPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** An image file in the app's cache, as a gallery hands it over. */
    static Uri imageFile() throws Exception {
        File file = new File(context().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A video file in the app's cache. Under Robolectric the platform's media classes read no
     * files: its MediaExtractor serves the tracks and its MediaMetadataRetriever the metadata
     * registered for a source, so the video's two tracks and its size are registered as a
     * device's media framework would read them from the file.
     */
    static Uri videoFile(byte[] video, byte[] sound) throws Exception {
        File file = new File(context().getCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
            out.write(sound);
        }
        Uri uri = Uri.fromFile(file);
        DataSource source = DataSource.toDataSource(context(), uri);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 1280, 720), video);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), sound);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return uri;
    }

    /**
     * Waits while the device's clock runs on, for work that other threads schedule for later (the
     * image loader hands its pictures over in batches).
     */
    static void waitWhileTimePasses(BooleanSupplier condition) throws InterruptedException {
        Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 5000);
    }

    /** Taps the visible view showing the text. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view showing " + text + " in " + Screens.texts(activity));
        }
        view.performClick();
        Screens.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /** The rows a list shows, headers and footers left out. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list's row (0 is the first after the headers). */
    static void tapRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    /** The view of the list's row (0 is the first after the headers), scrolled into sight. */
    static View row(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.setSelection(position);
        Screens.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The user scrolls the list to its end and lets go. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        Screens.idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.idle();
    }

    /** Starts the screen the given one started last, keeping its controller to leave and return to it. */
    static ActivityController<Activity> follow(Activity from) throws InterruptedException {
        Intent next = Screens.nextStarted(from, 5000);
        ActivityController<Activity> controller = Robolectric.buildActivity(Screens.activityClass(next), next).setup();
        Screens.idle();
        return controller;
    }

    /** The user leaves the screen for another and comes back to it. */
    static void comeBack(ActivityController<? extends Activity> controller) {
        controller.pause().stop().restart().start().resume();
        Screens.idle();
    }

    /** Answers the dialog shown last with its positive button. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Ticks the option of the single-choice dialog shown last and answers OK. */
    static void choose(String option) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (option.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        confirm();
    }

    /** A post of the logged-in member, with a picture, sent through the app's client. */
    static void post(String title, boolean acceptingReplies) {
        ForumPost post = new ForumPost();
        post.title = title;
        post.text = "About " + title;
        WebService.getInstance().createForumPost(context(), post, picture(), null, 0, category("fc1"), acceptingReplies);
    }

    static ForumCategory category(String id) {
        ForumCategory category = new ForumCategory();
        category.id = id;
        return category;
    }

    /** The posts the server lists for the search. */
    static JSONArray posts(String search) {
        return WebService.getInstance().forumGetPosts(context(), null, null, search, 0).optJSONArray("posts");
    }
}
