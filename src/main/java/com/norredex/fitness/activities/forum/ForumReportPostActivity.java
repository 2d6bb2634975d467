/*
 * Reports a forum post, comment or story for one of four reasons and tells the user the outcome.
 * The item arrives as an intent extra and is read in onResume. report() picks the reason from the
 * radio buttons and sends it on a background thread. completeSend shows the reply on the UI thread
 * and closes the screen on success.
 */
package com.norredex.fitness.activities.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumPostComment;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class ForumReportPostActivity extends BaseNavBarActivity {

    private RadioButton spamButton, inappropriateButton, bullyingButton, harmfulButton;
    /**
     * post, comment and story come from the intent extras of the same names. The first non-null of
     * them, in that order, supplies the id that is reported.
     */
    private ForumPost post;
    private ForumPostComment comment;
    private ForumStory story;

    /**
     * Runs on the UI thread. Null means no reply; a "code" of 1 is success and closes the screen,
     * and any other code leaves the screen open so the user can retry.
     */
    private void completeSend(JSONObject results) {
        hideProgress();
        if (results == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (results.optInt("code") == 1) {
            UserInterfaceUtils.showToastMessage(this, "Thanks for reporting this post.");
            finish();
        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
        }
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_report_post);
        this.spamButton = findViewById(R.id.ForumReportPostSpam);
        this.inappropriateButton = findViewById(R.id.ForumReportPostInappropriate);
        this.bullyingButton = findViewById(R.id.ForumReportPostBullying);
        this.harmfulButton = findViewById(R.id.ForumReportPostHarmful);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again each time the activity resumes, so the fields are always set
        // before report() can be tapped.
        post = (ForumPost) getIntent().getSerializableExtra("post");
        comment = (ForumPostComment) getIntent().getSerializableExtra("comment");
        story = (ForumStory) getIntent().getSerializableExtra("story");
    }

    public void report(View btn) {
        // The first checked button wins, in the order spam, inappropriate, bullying, harmful. For
        // example, with only bullying checked the value is "bullying". With none checked it is "",
        // which the blank check below rejects.
        final String reportType = spamButton.isChecked() ? "spam" : (inappropriateButton.isChecked() ? "inappropriate" : (bullyingButton.isChecked() ? "bullying" : (harmfulButton.isChecked() ? "harmful_content" : "")));
        if (UserInterfaceUtils.isBlank(reportType)) {
            UserInterfaceUtils.showToastMessage(this, "Please choose why you are reporting this post.");
        } else {
            showProgress("Sending...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Falls back to an empty id when no extra was supplied, and the request is
                    // still sent.
                    String thePostId;
                    if (post != null) {
                        thePostId = post.id;
                    } else if (comment != null) {
                        thePostId = comment.id;
                    } else if (story != null) {
                        thePostId = story.id;
                    } else {
                        thePostId = "";
                    }

                    final JSONObject results = WebService.getInstance().reportForumPost(ForumReportPostActivity.this, thePostId, reportType);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeSend(results);
                        }
                    });
                }
            }).start();
        }
    }
}
