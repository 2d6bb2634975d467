/*
 * Plays a list of forum stories passed in the intent, starting at a given index. Each story is
 * shown either as an image or as a video, with its text styled and placed as the story sets. Once
 * the media is ready, the text is revealed and two timers start. A one-shot timer moves to the
 * next story, or leaves after the last one. A repeating timer fills the progress bar. index,
 * stories and both timers are shared by navigation, the timers and the lifecycle methods. onPause
 * stops the timers and onResume rebuilds the current story. The author of a story sees a delete
 * button, and anyone else sees a report button.
 */
package com.norredex.fitness.activities.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForumStoryActivity extends ForumBaseVideoActivity {

    private TextView userName;
    private TextView textLabelTop, textLabelMiddle, textLabelBottom;
    private ImageView postImage;
    private Button nextButton;
    private Button previousButton;
    private View reportButton, deleteButton;
    /**
     * One-shot timer that calls nextTimer when the current story's time is up. Null when no timer
     * is running.
     */
    private Timer timer;
    private ProgressBar progressBar;
    /**
     * Repeats every 25 ms to refresh the progress bar. It is cancelled and replaced together with
     * timer.
     */
    private Timer progressTimer;
    private TextView userInitials;
    private ImageView userImage;

    private List<ForumStory> stories = new ArrayList<>();
    /**
     * Position in stories of the story on screen. next, previous, nextTimer, delete and report all
     * act on stories.get(index).
     */
    private int index = 0;

    /**
     * Wall-clock milliseconds when setupTimer last ran, used as the zero point for the progress
     * bar.
     */
    private double timerStarted = 0D;
    /**
     * Length of the current story in seconds. It is reset to 15 for image stories and set from
     * playerStarted for videos.
     */
    private double timerDuration = 15D;

    /**
     * Fired by the one-shot timer. It does the same as next(), so the last story closes the viewer
     * through back(null).
     */
    private void nextTimer() {
        if (index < stories.size() - 1) {
            index += 1;
            setupStory();
        } else {
            back(null);
        }
    }

    /**
     * Rebuilds the screen for stories.get(index). Any running timers are stopped first, so a timer
     * from the previous story cannot skip the new one. The timers start again only once the image
     * loads or the video reports its duration.
     */
    private void setupStory() {
        // The previous button is dimmed on the first story, where previous() does nothing.
        previousButton.setAlpha(index > 0 ? 1 : 0.3F);
        nextButton.setAlpha(1);

        final ForumStory story = stories.get(index);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressBar.setProgress(0);

        // A video story keeps the old duration here until playerStarted replaces it with the real
        // one.
        if (UserInterfaceUtils.isBlank(story.videoUrl)) {
            timerDuration = 15;
        }

        this.reportButton.setVisibility(View.VISIBLE);
        this.deleteButton.setVisibility(View.GONE);
        //Check if author matches user, and show delete instead if so
        if (story.authorId != null && story.authorId.equals(MyApplication.user.getId())) {
            this.reportButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
        }

        // Records the story as read each time it is shown, including when returning to it.
        DataManager.getSharedInstance(this).addReadForumStory(this, story.id);

        // Clears the avatar before the new one loads, so the previous author's picture does not
        // remain while it loads.
        userImage.setImageBitmap(null);
        UserInterfaceUtils.safeSetImage(this, userImage, story.authorImage);
        userName.setText(story.authorUsername);
        userInitials.setText(UserInterfaceUtils.getInitials(story.authorUsername));

        this.postImage.setImageBitmap(null);
        this.playerView.setVisibility(View.GONE);
        // Any player from the previous story is released before a new video may be started below.
        releasePlayer();
        int size = 16;
        TextView theLabel = textLabelTop;
        int textColor = Color.RED;
        // "med" gives 22 and "lge" 28, as the story was previewed; anything else gives 16. The
        // colour is red unless black or white, and the position is top unless "mid" or "btm".
        if ("med".equals(story.textSize)) {
            size = 22;
        } else if ("lge".equals(story.textSize)) {
            size = 28;
        }
        if ("black".equals(story.textColor)) {
            textColor = Color.BLACK;
        } else if ("white".equals(story.textColor)) {
            textColor = Color.WHITE;
        }
        if ("mid".equals(story.textPosition)) {
            theLabel = textLabelMiddle;
        } else if ("btm".equals(story.textPosition)) {
            theLabel = textLabelBottom;
        }

        // All three labels get the same style and text, and the chosen label is marked visible.
        // hideAllText then hides all of them until showText runs once the media is ready.
        for (TextView label : new TextView[]{textLabelTop, textLabelMiddle, textLabelBottom}) {
            label.setTextColor(textColor);
            label.setTextSize(size);
            label.setVisibility(theLabel == label ? View.VISIBLE : View.GONE);
            label.setText(story.text);
        }
        hideAllText();

        // A video's timer starts from playerStarted. An image's timer starts in onBitmapLoaded. If
        // the image fails to load, no timer starts and the text stays hidden, so the story waits
        // for manual navigation.
        if (UserInterfaceUtils.isNotBlank(story.videoUrl)) {
            initializePlayer(story.videoUrl);
            this.postImage.setAdjustViewBounds(false);
        } else {
            this.postImage.setAdjustViewBounds(true);
            UserInterfaceUtils.safeSetImage(this, postImage, story.image, null, new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    showText();
                    setupTimer();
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

    /**
     * Restarts both timers from now. Any existing ones are cancelled first, so two auto-advance
     * timers never run at once.
     */
    private void setupTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        timerStarted = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextTimer();
                    }
                });
            }
        }, ((long) timerDuration) * 1000L);
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressTimer();
                    }
                });
            }
        }, 0L, 25);

    }

    /**
     * Gives elapsed time as a percentage of the story's length, clamped to 0–100. For example,
     * 7500 ms into a 15 s story gives 7500 × 100 / 15000 = 50.
     */
    private void updateProgressTimer() {
        double progress = System.currentTimeMillis() - timerStarted;
        double totalDuration = timerDuration * 1000D;
        double perc = progress * 100D / totalDuration;
        perc = Math.max(0, perc);
        perc = Math.min(100, perc);
        progressBar.setProgress((int) perc);
    }

    /**
     * Asks for confirmation, then deletes the current story on a background thread. On a reply
     * with code 1, it sets ForumHomeActivity.LOAD_STORIES and closes the viewer. Otherwise it
     * hides the progress indicator and shows an error.
     */
    public void deleteStory(View btn) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Are you sure you want to delete this story permanently?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress("Deleting...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject results = WebService.getInstance().forumDeletePost(ForumStoryActivity.this, stories.get(index).id);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (results != null && results.optInt("code") == 1) {
                                    ForumHomeActivity.LOAD_STORIES = true;
                                    finish();
                                } else {
                                    hideProgress();
                                    UserInterfaceUtils.showToastMessage(ForumStoryActivity.this, "Error, please try again.");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    /**
     * Hides every text label, whichever position is in use.
     */
    protected void hideAllText() {
        for (TextView label : new TextView[]{textLabelTop, textLabelMiddle, textLabelBottom}) {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * Moves forward one story, or calls back(null) when already at the last one.
     */
    public void next(View btn) {
        if (index < stories.size() - 1) {
            index += 1;
            setupStory();
        } else {
            back(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_story);

        postImage = findViewById(R.id.ForumStoryImage);
        nextButton = findViewById(R.id.ForumStoryNext);
        previousButton = findViewById(R.id.ForumStoryPrevious);
        // The starting index and the list come from the intent, replacing the empty list and zero
        // default. The index is used as given, without a range check.
        index = getIntent().getIntExtra("index", 0);
        stories = (List<ForumStory>) getIntent().getSerializableExtra("stories");
        textLabelTop = findViewById(R.id.ForumStoryTextLabelTop);
        textLabelMiddle = findViewById(R.id.ForumStoryTextLabelMiddle);
        textLabelBottom = findViewById(R.id.ForumStoryTextLabelBottom);
        userImage = findViewById(R.id.StoryAuthorImage);
        userInitials = findViewById(R.id.StoryAuthorInitials);
        userName = findViewById(R.id.ForumStoryAuthorName);
        deleteButton = findViewById(R.id.ForumStoryDeleteButton);
        reportButton = findViewById(R.id.ForumStoryReportButton);
        progressBar = findViewById(R.id.ForumStoryProgress);
        super.afterOnCreate();
    }

    /**
     * Stops both timers so nothing advances while paused. onResume calls setupStory, which
     * restarts the current story's timing from zero.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupStory();
    }

    /**
     * Called with the video's duration. It replaces the default, reveals the text and starts the
     * timers for the video story.
     */
    @Override
    protected void playerStarted(double duration) {
        timerDuration = duration;
        showText();
        setupTimer();
    }

    /**
     * Does nothing on the first story; otherwise it rebuilds the screen for the earlier story.
     */
    public void previous(View btn) {
        if (index > 0) {
            index -= 1;
            setupStory();
        }
    }

    /**
     * Passes the current story under the "story" key, which ForumReportPostActivity reads in
     * onResume.
     */
    public void reportStory(View btn) {
        Intent i = new Intent(this, ForumReportPostActivity.class);
        i.putExtra("story", stories.get(index));
        startActivity(i);
    }

    public void showStoryAuthor(View v) {
        Intent i = new Intent(this, ForumUserProfileActivity.class);
        i.putExtra("profile", stories.get(index).getProfile());
        startActivity(i);
    }

    /**
     * Reveals only the label chosen by textPosition, using the same rule as setupStory: top unless
     * "mid" or "btm".
     */
    protected void showText() {
        ForumStory story = stories.get(index);
        TextView theLabel = textLabelTop;
        if ("mid".equals(story.textPosition)) {
            theLabel = textLabelMiddle;
        } else if ("btm".equals(story.textPosition)) {
            theLabel = textLabelBottom;
        }
        theLabel.setVisibility(View.VISIBLE);
    }
}
