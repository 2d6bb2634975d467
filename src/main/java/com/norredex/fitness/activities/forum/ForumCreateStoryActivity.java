/*
 * Runs the story composer. It asks for an image or video as soon as it opens, lets the user lay a
 * caption over it and then posts it. Three groups of image views (position, colour, size) act as
 * radio groups through their selected state. selectAlignment, selectColor and selectSize each
 * re-render the caption through setupTextView and swap the icons through setupButtons. next
 * validates the media, may mute the video through muteVideo and videoMuted, encodes the caption
 * settings as short codes and posts on a worker thread. completeSend then finishes or hands the
 * video to uploadVideo.
 */
package com.norredex.fitness.activities.forum;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.io.File;

import org.json.JSONObject;

public class ForumCreateStoryActivity extends ForumBaseVideoActivity {

    private View addTextContainer;
    private View textViewContainer;
    private EditText textView;
    /**
     * All three position labels hold the same caption; only the selected position's label is
     * visible, and next reads the caption from the top label.
     */
    private TextView textLabelTop;
    private TextView textLabelMiddle;
    private TextView textLabelBottom;
    private ImageView alignmentTop;
    private ImageView alignmentMiddle;
    private ImageView alignmentBottom;
    private ImageView colorRed;
    private ImageView colorBlack;
    private ImageView colorWhite;
    private ImageView textSizeSmall;
    private ImageView textSizeMedium;
    private ImageView textSizeLarge;
    private ImageView photoImageView;
    private Bitmap chosenImage;
    private Uri videoUri;
    private Uri originalVideoUri;
    /**
     * Its selected state is the mute flag that next reads; toggleMute flips it.
     */
    private ImageButton muteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_create_story);

        addTextContainer = findViewById(R.id.ForumCreateStoryAddTextContainer);
        textViewContainer = findViewById(R.id.ForumCreateStoryTextViewContainer);
        textView = findViewById(R.id.ForumCreateStoryTextView);
        textLabelTop = findViewById(R.id.ForumCreateStoryTextLabelTop);
        textLabelMiddle = findViewById(R.id.ForumCreateStoryTextLabelMiddle);
        textLabelBottom = findViewById(R.id.ForumCreateStoryTextLabelBottom);
        alignmentTop = findViewById(R.id.ForumCreateStoryImageViewAlignmentTop);
        alignmentMiddle = findViewById(R.id.ForumCreateStoryImageViewAlignmentMiddle);
        alignmentBottom = findViewById(R.id.ForumCreateStoryImageViewAlignmentBottom);
        colorRed = findViewById(R.id.ForumCreateStoryImageViewColourRed);
        colorBlack = findViewById(R.id.ForumCreateStoryImageViewColourBlack);
        colorWhite = findViewById(R.id.ForumCreateStoryImageViewColourWhite);
        textSizeSmall = findViewById(R.id.ForumCreateStoryImageViewSizeSmall);
        textSizeMedium = findViewById(R.id.ForumCreateStoryImageViewSizeMedium);
        textSizeLarge = findViewById(R.id.ForumCreateStoryImageViewSizeLarge);
        photoImageView = findViewById(R.id.ForumCreateStoryImageView);
        muteButton = findViewById(R.id.ForumCreateStoryMuteButton);

        // The caption editor stays hidden until editText opens it.
        textViewContainer.setVisibility(View.GONE);

        // Each call re-renders the caption, so after the third call the labels show the defaults:
        // middle position, red, medium size.
        selectAlignment(alignmentMiddle);
        selectColor(colorRed);
        selectSize(textSizeMedium);

        // The media picker opens straight away; if no bitmap comes back, setupImageBitmap leaves
        // the screen through back.
        checkStoragePermissionAndTakePhoto(true);

        afterOnCreate();
    }

    // Private Methods

    private void setupButtons() {
        // Each button shows its highlighted drawable when selected and its plain drawable
        // otherwise.
        alignmentTop.setImageResource(alignmentTop.isSelected() ? R.drawable.text_top : R.drawable.text_top_unselected);
        alignmentMiddle.setImageResource(alignmentMiddle.isSelected() ? R.drawable.text_middle : R.drawable.text_middle_unselected);
        alignmentBottom.setImageResource(alignmentBottom.isSelected() ? R.drawable.text_bottom : R.drawable.text_bottom_unselected);
        colorRed.setImageResource(colorRed.isSelected() ? R.drawable.red_selected : R.drawable.red);
        colorBlack.setImageResource(colorBlack.isSelected() ? R.drawable.black_selected : R.drawable.black);
        colorWhite.setImageResource(colorWhite.isSelected() ? R.drawable.white_selected : R.drawable.white);
        textSizeSmall.setImageResource(textSizeSmall.isSelected() ? R.drawable.small_text : R.drawable.small_text_unselected);
        textSizeMedium.setImageResource(textSizeMedium.isSelected() ? R.drawable.normal_text : R.drawable.normal_text_unselected);
        textSizeLarge.setImageResource(textSizeLarge.isSelected() ? R.drawable.large_text : R.drawable.large_text_unselected);
    }

    private void setupTextView() {
        // Small gives 16, medium 22 and large 28; TextView.setTextSize(float) treats these as sp.
        // For example, with large selected the labels are drawn at 28sp.
        int textSize = 16;
        if (textSizeMedium.isSelected()) {
            textSize = 22;
        } else if (textSizeLarge.isSelected()) {
            textSize = 28;
        }
        // Red is used unless black or white is selected.
        int textColor = Color.RED;
        if (colorBlack.isSelected()) {
            textColor = Color.BLACK;
        } else if (colorWhite.isSelected()) {
            textColor = Color.WHITE;
        }

        // All labels get the same text, colour and size, so changing the position only toggles
        // visibility.
        TextView[] labels = {textLabelTop, textLabelMiddle, textLabelBottom};
        for (TextView label : labels) {
            label.setText(textView.getText().toString());
            label.setTextColor(textColor);
            label.setTextSize(textSize);
        }

        // INVISIBLE rather than GONE keeps each label's layout space, so the visible one does not
        // move.
        textLabelTop.setVisibility(alignmentTop.isSelected() ? View.VISIBLE : View.INVISIBLE);
        textLabelMiddle.setVisibility(alignmentMiddle.isSelected() ? View.VISIBLE : View.INVISIBLE);
        textLabelBottom.setVisibility(alignmentBottom.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // The "add text" prompt shows only while the caption is blank.
        addTextContainer.setVisibility(UserInterfaceUtils.isBlank(textView.getText().toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same flow as the post screen: upload on a worker thread, then on success toast and finish,
     * or on failure toast and stay.
     */
    private void uploadVideo(String uploadUrl) {
        showProgress("Sending...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebService ws = WebService.getInstance();

                final boolean success = ws.forumUploadVideoToVimeo(ForumCreateStoryActivity.this, uploadUrl, videoUri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (success) {
                            UserInterfaceUtils.showToastMessage(ForumCreateStoryActivity.this, "Thanks for posting, your video is being processed and will appear shortly.");
                            finish();
                        } else {
                            UserInterfaceUtils.showToastMessage(ForumCreateStoryActivity.this, "Error, please try again.");
                        }
                    }
                });
            }
        }).start();
    }

    private void completeSend(JSONObject result) {
        hideProgress();
        if (result == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (result.optInt("code") == 1) {
            // A flag telling the home screen to reload stories.
            ForumHomeActivity.LOAD_STORIES = true;

            // Stories have no approval step, so success either starts the video upload or closes
            // the screen at once.
            if (result.has("video_upload_endpoint")) {
                // need to upload the video to Vimeo
                String uploadUrl = result.optString("video_upload_endpoint", "");
                uploadVideo(uploadUrl);
                return;
            }

            UserInterfaceUtils.showToastMessage(this, "Thanks for posting.");
            finish();
        } else if (result.optInt("code") == 503) {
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
        // Stores the muted file and re-enters next with muted=true, which skips the mute branch.
        videoUri = mutedVideoUri;
        next(null, true);
    }

    /**
     * The icon shows sound_off while muted (selected) and sound_on otherwise.
     */
    public void toggleMute(View v) {
        muteButton.setSelected(!muteButton.isSelected());
        muteButton.setImageResource(muteButton.isSelected() ? R.drawable.sound_off : R.drawable.sound_on);
    }

    public void next(View v) {
        next(v, false);
    }

    public void next(View v, final boolean muted) {
        String error = null;
        // A story needs only media; the caption may be empty.
        if (chosenImage == null && videoUri == null) {
            error = "Please choose your image or video.";
        }
        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
            return;
        }

        if (videoUri != null && muteButton.isSelected() && !muted) {
            muteVideo(originalVideoUri);
            return;
        }

        // Images send size 0. Videos start from a 10,000,000-byte estimate, which the provider's
        // SIZE column or the file length replaces when the query succeeds.
        long fileSize = 0;
        if (videoUri != null) {
            fileSize = 10 * 1000 * 1000; // 10MB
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
                // keep the estimated size
            }
        }

        // Holds the text from the last setupTextView call, not the live edit box, so edits that
        // were never confirmed are not sent.
        final String text = textLabelTop.getText().toString();
        // Short codes for the server: small gives "sml", medium "med", and anything else "lge".
        // The same first, second or otherwise pattern gives the position and colour codes.
        final String textSize = textSizeSmall.isSelected() ? "sml" : textSizeMedium.isSelected() ? "med" : "lge";
        final String textPosition = alignmentTop.isSelected() ? "top" : alignmentMiddle.isSelected() ? "mid" : "btm";
        final String textColor = colorRed.isSelected() ? "red" : colorBlack.isSelected() ? "black" : "white";

        showProgress("Posting...");
        final long finalFileSize = fileSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebService ws = WebService.getInstance();

                // The image is omitted whenever a video is set.
                final JSONObject result = ws.createForumStory(
                        ForumCreateStoryActivity.this,
                        videoUri != null ? null : chosenImage,
                        videoUri,
                        finalFileSize,
                        text,
                        textPosition,
                        textColor,
                        textSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeSend(result);
                    }
                });
            }
        }).start();

    }

    /**
     * Without any media, the picker opens again instead of the caption editor.
     */
    public void editText(View v) {
        if (chosenImage == null && videoUri == null) {
            checkStoragePermissionAndTakePhoto(true);
        } else {
            textViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public void confirmText(View v) {
        textViewContainer.setVisibility(View.GONE);
        setupTextView();
    }

    /**
     * Selection is by identity: only the view passed in stays selected in its group, and the
     * caption and icons are then redrawn. The same pattern applies to selectColor and selectSize.
     */
    public void selectAlignment(View v) {
        View[] views = {alignmentTop, alignmentMiddle, alignmentBottom};
        for (View view : views) {
            view.setSelected(v == view);
        }
        setupTextView();
        setupButtons();
    }

    public void selectColor(View v) {
        View[] views = {colorRed, colorBlack, colorWhite};
        for (View view : views) {
            view.setSelected(v == view);
        }
        setupTextView();
        setupButtons();
    }

    public void selectSize(View v) {
        View[] views = {textSizeSmall, textSizeMedium, textSizeLarge};
        for (View view : views) {
            view.setSelected(v == view);
        }
        setupTextView();
        setupButtons();
    }

    @Override
    protected void setupImageBitmap(Bitmap bitmap) {
        // Switches to image mode by dropping the video, releasing the player and hiding the mute
        // button.
        chosenImage = bitmap;
        photoImageView.setImageBitmap(bitmap);
        photoImageView.setAdjustViewBounds(true);
        videoUri = null;
        originalVideoUri = null;

        releasePlayer();
        muteButton.setVisibility(View.GONE);

        // A null bitmap means no image was obtained, so the composer is left instead of being
        // shown empty.
        if (bitmap == null) {
            back(null);
        }
    }

    @Override
    protected void setupVideo(Uri outputUri, Uri originalUri, Bitmap thumbnail) {
        // Clears the image so that the video is the only media.
        chosenImage = null;
        photoImageView.setImageBitmap(null);
        photoImageView.setAdjustViewBounds(false);
        videoUri = outputUri;
        originalVideoUri = originalUri;
        muteButton.setVisibility(View.VISIBLE);

        initializePlayer(videoUri, false);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        // Marks this screen's navigation button as the current one.
        return nav6Button;
    }
}
