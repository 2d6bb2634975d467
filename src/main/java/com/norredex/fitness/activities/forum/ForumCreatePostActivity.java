/*
 * Runs the screen that creates a new forum post or edits one passed in the "editingPost" intent
 * extra. onCreate binds the views and, in edit mode, fills in the title, text, reply setting and
 * category, then shows the post's existing video or image. The base class delivers the chosen
 * media through setupImageBitmap and setupVideo. next validates the form and may take a detour
 * through muteVideo, whose videoMuted callback re-enters next. It then measures the video and
 * sends the request on a background thread. completeSend handles the reply on the UI thread, and
 * for new video posts uploadVideo sends the file to the returned endpoint before the screen
 * closes.
 */
package com.norredex.fitness.activities.forum;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.R;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForumCreatePostActivity extends ForumBaseVideoActivity {

    private EditText title;
    private EditText category;
    private EditText text;
    private CheckBox muteButton;
    private View uploadPhotoButton;
    private ImageView photoImageView;
    private Bitmap chosenImage;
    /**
     * The file that is sent; videoMuted replaces it with the muted output, while originalVideoUri
     * keeps the source so that muting always starts from the unmuted video.
     */
    private Uri videoUri;
    private Uri originalVideoUri;
    /**
     * Non-null means edit mode, which relaxes the media check in next, blocks photo capture and
     * selects editForumPost instead of createForumPost.
     */
    private ForumPost editingPost;
    private CheckBox allowCommentsButton;
    private View confirmPopup;
    /**
     * Set either by the category match in onCreate or by chooseCategory; next refuses to send
     * while it is null.
     */
    ForumCategory selectedCategory;
    /** Picasso holds its targets weakly, so the edited post's image target is kept here. */
    private Target editingImageTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_create_post);
        afterOnCreate();

        title = findViewById(R.id.ForumCreatePostTitle);
        category = findViewById(R.id.ForumCreatePostCategory);
        text = findViewById(R.id.ForumCreatePostText);

        title = findViewById(R.id.ForumCreatePostTitle);
        muteButton = findViewById(R.id.ForumCreatePostMuteButton);
        uploadPhotoButton = findViewById(R.id.ForumCreatePostUploadImage);

        photoImageView = findViewById(R.id.ForumCreatePostImage);
        allowCommentsButton = findViewById(R.id.ForumCreatePostLockOff);

        confirmPopup = findViewById(R.id.ForumCreatePostConfirmPopup);
        // Stays hidden until the server reports a post that is not yet approved.
        confirmPopup.setVisibility(View.GONE);

        // Nothing has been chosen yet, so this shows the upload button; edit mode hides it again
        // just below.
        setupImage();

        editingPost = (ForumPost) getIntent().getSerializableExtra("editingPost");
        if (editingPost != null) {
            // Edit mode never offers new media, and the edit request carries none.
            uploadPhotoButton.setVisibility(View.GONE);
            title.setText(editingPost.title);
            text.setText(editingPost.text);
            allowCommentsButton.setChecked(editingPost.acceptingReplies);
            // The category is matched by id; if none matches, selectedCategory stays null and the
            // user must pick one before sending.
            for (ForumCategory category : DataManager.getSharedInstance(this).forumCategories) {
                if (category.id.equals(editingPost.categoryId)) {
                    selectedCategory = category;
                    this.category.setText(selectedCategory.name);
                    break;
                }
            }

            String imageUrl = editingPost.image;
            if (UserInterfaceUtils.isNotBlank(editingPost.videoUrl)) {
                // show the video
                initializePlayer(editingPost.videoUrl);
                photoImageView.setAdjustViewBounds(false);
            } else if (UserInterfaceUtils.isNotBlank(imageUrl) && !"null".equalsIgnoreCase(imageUrl)) {
                Picasso.with(this).load(imageUrl).into(editingImageTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap != null) {
                            photoImageView.setImageBitmap(bitmap);
                            photoImageView.setAdjustViewBounds(true);
                            // chosenImage is still null here, so setupImage makes the upload
                            // button visible, and the next line hides it again.
                            setupImage();
                            uploadPhotoButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) { }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });
            }
        }
    }

    // Private Methods

    private void setupImage() {
        // Visible only when neither an image nor a video has been chosen.
        uploadPhotoButton.setVisibility(chosenImage == null && videoUri == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a worker thread after the server has accepted the post. Success toasts and closes
     * the screen; failure only toasts, leaving the form open.
     */
    private void uploadVideo(String uploadUrl) {
        showProgress("Sending...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebService ws = WebService.getInstance();

                final boolean success = ws.forumUploadVideoToVimeo(ForumCreatePostActivity.this, uploadUrl, videoUri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (success) {
                            UserInterfaceUtils.showToastMessage(ForumCreatePostActivity.this, "Thanks for posting, your video is being processed and will appear shortly.");
                            finish();
                        } else {
                            UserInterfaceUtils.showToastMessage(ForumCreatePostActivity.this, "Error, please try again.");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Always runs on the UI thread. A null result means no usable response, code 1 is success,
     * code 503 means the forum is disabled, and anything else is a generic error.
     */
    private void completeSend(JSONObject result) {
        hideProgress();
        if (result == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (result.optInt("code") == 1) {
            // Static flags tell the feed to reload and, after an edit, the open post screen to
            // close when they next resume.
            ForumFeedActivity.LOAD_POSTS = true;
            ForumPostActivity.FINISH_ON_RESUME = editingPost != null;

            // Only new posts upload a video; an edit never sends media, so any endpoint in its
            // reply is ignored.
            if (editingPost == null && result.has("video_upload_endpoint")) {
                // need to upload the video to Vimeo
                String uploadUrl = result.optString("video_upload_endpoint", "");
                uploadVideo(uploadUrl);
                return;
            }

            // An unapproved post shows the confirmation popup instead of closing; its button calls
            // closePopup, which finishes.
            if (result.optBoolean("approved", false)) {
                UserInterfaceUtils.showToastMessage(this, "Thanks for posting.");
                finish();
            } else {
                confirmPopup.setVisibility(View.VISIBLE);
            }
        } else if (result.optInt("code") == 503) {
            // Server-supplied text is preferred, and blank fields fall back to the built-in title
            // and message.
            String title = result.optString("message");
            String msg = result.optString("explanation");
            if (UserInterfaceUtils.isBlank(title)) {
                title = "Forum disabled";
            }
            if (UserInterfaceUtils.isBlank(msg)) {
                msg = "The forum is currently offline. Please check back later.";
            }
            UserInterfaceUtils.showAlertDialogMessage(this, title, msg, "OK");
        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
        }
    }

    // Public Methods

    @Override
    protected void videoMuted(Uri mutedVideoUri) {
        // Re-enters next with muted=true so that the mute step is skipped and the muted file is
        // sent.
        videoUri = mutedVideoUri;
        next(null, true);
    }

    public void next(View v) {
        next(v, false);
    }

    /**
     * Checks run in order (title, then media for new posts only, then category), and only the
     * first failure is shown.
     */
    public void next(View v, final boolean muted) {
        String error = null;
        if (UserInterfaceUtils.isBlank(title.getText().toString())) {
            error = "Please fill in your post title.";
        } else if (chosenImage == null && videoUri == null && editingPost == null) {
            error = "Please choose your image.";
        } else if (selectedCategory == null) {
            error = "Please choose a category.";
        }
        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
            return;
        }

        // The muted flag stops an infinite loop: after muteVideo reports back through videoMuted,
        // this branch is skipped.
        if (videoUri != null && muteButton.isChecked() && !muted) {
            muteVideo(originalVideoUri);
            return;
        }

        long fileSize;
        // The size comes from the provider's SIZE column. Without a cursor, the URI's path is
        // read as a file path. Any exception falls back to 10,000,000 bytes, and image posts
        // send 0.
        if (videoUri != null) {
            try {
                Cursor returnCursor = getContentResolver().query(videoUri, null, null, null, null);
                if (returnCursor != null) {
                    try {
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();
                        fileSize = returnCursor.getLong(sizeIndex);
                    } finally {
                        returnCursor.close();
                    }
                } else {
                    File file = new File(videoUri.getPath());
                    fileSize = file.length();
                }
            } catch (Exception e) {
                fileSize = 10 * 1000 * 1000; // 10MB
            }
        } else {
            fileSize = 0;
        }

        showProgress("Posting...");
        // Only the title and text go in the post object; the category and the reply flag are
        // passed separately.
        final ForumPost post = new ForumPost();
        post.text = text.getText().toString();
        post.title = title.getText().toString();

        showProgress("Sending...");

        if (editingPost == null) {
            final long finalFileSize = fileSize;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebService ws = WebService.getInstance();

                    // When a video is set, the image is dropped, so the video wins if both were
                    // chosen.
                    final JSONObject result = ws.createForumPost(
                            ForumCreatePostActivity.this,
                            post,
                            videoUri != null ? null : chosenImage,
                            videoUri,
                            finalFileSize,
                            selectedCategory,
                            allowCommentsButton.isChecked());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeSend(result);
                        }
                    });
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebService ws = WebService.getInstance();

                    // The edit request sends the text, title, category and reply flag only, with
                    // no image, video or size.
                    final JSONObject result = ws.editForumPost(ForumCreatePostActivity.this, editingPost.id, post, selectedCategory, allowCommentsButton.isChecked());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeSend(result);
                        }
                    });
                }
            }).start();
        }
    }

    public void closePopup(View v) {
        finish();
    }

    /**
     * Shows a non-cancelable single-choice list with nothing preselected (-1).
     */
    public void chooseCategory(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Category");
        // A snapshot copy keeps the list indices aligned with the options array while the dialog
        // is open.
        final List<ForumCategory> categories = new ArrayList<ForumCategory>(DataManager.getSharedInstance(this).forumCategories);
        final String[] options = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            options[i] = categories.get(i).name;
        }

        builder.setCancelable(false)
                .setSingleChoiceItems(options, -1, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        int selectedPosition = alert.getListView().getCheckedItemPosition();
                        // The bounds check also rejects -1, so pressing OK with nothing checked
                        // keeps the previous category.
                        if (selectedPosition >= 0 && selectedPosition < options.length) {
                            selectedCategory = categories.get(selectedPosition);
                            category.setText(selectedCategory.name);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears only the image; any chosen video and its player are left as they are.
     */
    public void removeImage(View v) {
        photoImageView.setImageDrawable(null);
        chosenImage = null;
        setupImage();
    }

    public void takePhoto(View v) {
        checkStoragePermissionAndTakePhoto(true);
    }

    @Override
    protected void takePhoto(boolean showAlert) {
        if (editingPost == null) {
            super.takePhoto(showAlert);
        }
    }

    @Override
    protected void setupImageBitmap(Bitmap bitmap) {
        chosenImage = bitmap;
        photoImageView.setImageBitmap(bitmap);
        photoImageView.setAdjustViewBounds(true);
        videoUri = null;
        originalVideoUri = null;
        muteButton.setVisibility(View.GONE);

        releasePlayer();

        setupImage();
    }

    @Override
    protected void setupVideo(Uri outputUri, Uri originalUri, Bitmap thumbnail) {
        photoImageView.setImageBitmap(null);
        photoImageView.setAdjustViewBounds(false);
        videoUri = outputUri;
        originalVideoUri = originalUri;
        muteButton.setVisibility(View.VISIBLE);

        initializePlayer(videoUri, false);

        setupImage();
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        // Marks this screen's navigation button as the current one.
        return nav6Button;
    }
}
