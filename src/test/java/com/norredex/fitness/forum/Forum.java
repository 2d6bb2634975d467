package com.norredex.fitness.forum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Forum members, pictures picked as the platform delivers them, and taps on views found by their text. */
final class Forum {

    private Forum() {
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
}
