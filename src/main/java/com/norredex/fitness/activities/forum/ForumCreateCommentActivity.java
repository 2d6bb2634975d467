/*
 * Lets the user write a new comment on a forum post or edit an existing one. An editingComment
 * extra switches to edit mode and fills the box with its text; otherwise the post extra names the
 * post the comment is added to. send checks the text is not blank, then makes the edit or create
 * request on a worker thread and passes the reply to completeSend on the UI thread. completeSend
 * reports the outcome and closes the screen on success.
 */
package com.norredex.fitness.activities.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumPostComment;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class ForumCreateCommentActivity extends BaseNavBarActivity {

    private EditText text;
    private ForumPost post;
    private ForumPostComment editingComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_create_comment);
        text = (EditText)findViewById(R.id.ForumCreateCommentText);
        editingComment = (ForumPostComment)this.getIntent().getSerializableExtra("editingComment");
        if(editingComment != null)
        {
            text.setText(editingComment.text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In create mode the intent must carry a post, since send reads its id.
        post = (ForumPost)this.getIntent().getSerializableExtra("post");
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }


    /**
     * message stays null unless a check fails; any non-blank message is shown as a toast and
     * nothing is sent.
     */
    public void send(View button)
    {
        String message = null;

        if(UserInterfaceUtils.isBlank(text.getText().toString()))
        {
            message = "Please fill in your comment.";
        }

        if(UserInterfaceUtils.isNotBlank(message))
        {
            UserInterfaceUtils.showToastMessage(this, message);
        }
        else
        {
            showProgress("Sending...");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    if(editingComment != null) {

                        // The edit request uses the comment's id, the create request below the
                        // post's id; both send the current text.
                        final JSONObject results = WebService.getInstance().forumEditComment(
                                ForumCreateCommentActivity.this,
                                editingComment.id,
                                text.getText().toString());

                        ForumCreateCommentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completeSend(results);
                            }
                        });

                    }
                    else {

                        final JSONObject results = WebService.getInstance().forumCreateComment(
                                ForumCreateCommentActivity.this,
                                post.id,
                                text.getText().toString());

                        ForumCreateCommentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completeSend(results);
                            }
                        });

                    }
                }
            }).start();
        }
    }

    private void completeSend(JSONObject result)
    {
        hideProgress();
        // A null reply is reported as a connection problem; code 1 counts as success, and any
        // other code, including a missing one that optInt reads as 0, as an error.
        if(result == null)
        {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        }
        else if(result.optInt("code")==1)
        {
            // Set only on success, for ForumFeedActivity to read; the screen then finishes.
            ForumFeedActivity.LOAD_POSTS = true;
            UserInterfaceUtils.showToastMessage(this, "Thanks for your comment.");
            ForumCreateCommentActivity.this.finish();
        }
        else
        {
            UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
        }
    }

}
