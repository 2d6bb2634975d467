/*
 * Lets the user set a forum display name and an optional photo, then sends them to the server and
 * applies the result. onCreate reads the "editingProfile" extra; in edit mode it fills in the
 * current display name and loads the existing picture. next() checks the name, builds the user to
 * send and posts it on a background thread. completeForumRegister handles the reply on the UI
 * thread. setupImageBitmap and removeImage change chosenImage, and setupImage then shows or hides
 * the photo views to match it.
 */
package com.norredex.fitness.activities.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.StorageUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

public class ForumRegisterActivity extends BaseNavBarActivity {

    /**
     * Read once in onCreate with a default of false. When true, the form is filled in from the
     * current user, and on success the activity only finishes instead of opening
     * ForumHomeActivity.
     */
    private boolean editingProfile;
    private EditText firstName;
    private EditText lastName;
    private EditText username;
    private EditText displayName;
    private View uploadPhotoButton, removeChangeView;
    private ImageView photoImageView;
    /**
     * Null means no new photo is chosen. This is the value passed to updateUserForum, so a picture
     * that was only loaded for display in edit mode is never kept here.
     */
    private Bitmap chosenImage;

    /**
     * Runs on the UI thread. A null reply is treated as a connection failure. A "responseCode" of
     * 1 is success and 6 means the display name is taken; any other code gives a generic error and
     * the form stays open.
     */
    private void completeForumRegister(JSONObject results) {
        hideProgress();
        if (results == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (results.optInt("responseCode") == 1) {
            // The web service cache is cleared, then the User built from "loginData" is logged in
            // as the current user.
            WebService.getInstance().clearCache();
            MyApplication.loginUser(new User(results.optJSONObject("loginData")), this);
            if (!editingProfile) {
                startActivity(new Intent(ForumRegisterActivity.this, ForumHomeActivity.class));
            }
            finish();
        } else if (results.optInt("responseCode") == 6) {
            UserInterfaceUtils.showToastMessage(this, "Error, forum display name already in use.");
        } else {
            UserInterfaceUtils.showToastMessage(this, "Unknown error, please try again.");
        }
    }

    /**
     * Toggles the photo views from chosenImage alone. With null, only the upload button shows;
     * with a bitmap, the preview and remove/change views show and the upload button hides.
     */
    private void setupImage() {
        removeChangeView.setVisibility(chosenImage == null ? View.GONE : View.VISIBLE);
        uploadPhotoButton.setVisibility(chosenImage != null ? View.GONE : View.VISIBLE);
        photoImageView.setVisibility(chosenImage != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    /**
     * Only the display name is required. When it is blank, a toast is shown and nothing is sent.
     */
    public void next(View btn) {
        String error = null;
        if (UserInterfaceUtils.isBlank(displayName.getText().toString())) {
            error = "Please fill in your display name";
        }

        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
            return;
        }

        // The current user is stored under "tempUser" and read back, and the new display name is
        // set on the object read back rather than on MyApplication.user. The server reply later
        // supplies the user that is logged in.
        StorageUtils.storeObjectOnThisThread(this, MyApplication.user, "tempUser");
        final User userToSave = (User) StorageUtils.retrieveObject(this, "tempUser");
        userToSave.forumDisplayName = displayName.getText().toString();
        showProgress("Updating...");
        // The request runs off the UI thread. Its result goes back through runOnUiThread because
        // completeForumRegister changes views and may start activities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().updateUserForum(ForumRegisterActivity.this, userToSave, chosenImage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeForumRegister(results);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_register);
        this.firstName = findViewById(R.id.ForumRegisterFirstName);
        this.lastName = findViewById(R.id.ForumRegisterLastName);
        this.username = findViewById(R.id.ForumRegisterUsername);
        this.displayName = findViewById(R.id.ForumRegisterDisplayName);
        this.uploadPhotoButton = findViewById(R.id.ForumRegisterUploadButton);
        photoImageView = findViewById(R.id.ForumRegisterImage);
        removeChangeView = findViewById(R.id.ForumRegisterRemoveChangeView);
        editingProfile = getIntent().getBooleanExtra("editingProfile", false);

        // chosenImage is still null at this point, so the upload button shows until a photo is
        // picked or loaded.
        setupImage();
        if (editingProfile) {
            displayName.setText(MyApplication.user.forumDisplayName);
            String imageUrl = MyApplication.user.forumProfilePicture;
            // Skips blank URLs and the literal text "null", which can come back as the stored
            // picture value.
            if (UserInterfaceUtils.isNotBlank(imageUrl) && !"null".equalsIgnoreCase(imageUrl)) {
                Picasso.with(this).load(imageUrl).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Shows the views directly rather than calling setupImage, because
                        // chosenImage stays null. A later setupImage call, for example from
                        // removeImage, therefore hides this preview again.
                        if (bitmap != null) {
                            photoImageView.setImageBitmap(bitmap);
                            removeChangeView.setVisibility(View.VISIBLE);
                            uploadPhotoButton.setVisibility(View.GONE);
                            photoImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }


    /**
     * Clears both the chosen bitmap and the preview, so the next update is sent without a new
     * photo.
     */
    public void removeImage(View btn) {
        chosenImage = null;
        photoImageView.setImageBitmap(chosenImage);
        setupImage();
    }

    /**
     * Receives the bitmap from the base class's photo flow and makes it the image sent by next().
     */
    @Override
    protected void setupImageBitmap(Bitmap capturedbitmap) {
        this.chosenImage = capturedbitmap;
        this.photoImageView.setImageBitmap(capturedbitmap);
        setupImage();
    }

    /**
     * The permission check and capture are left to the base class, which delivers the result
     * through setupImageBitmap.
     */
    public void takePhoto(View btn) {
        checkStoragePermissionAndTakePhoto();
    }
}
