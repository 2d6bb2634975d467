/*
 * Entry screen of the forum. A signed-in user who is already forum-registered is sent straight to
 * ForumHomeActivity; anyone else sees the welcome page, whose button opens ForumRegisterActivity.
 * This screen finishes in both cases, so Back does not return to it.
 */
package com.norredex.fitness.activities.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;

public class ForumWelcomeActivity extends BaseNavBarActivity {

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forum_welcome);

        if (MyApplication.user.isForumRegistered()) {
            Intent intent = new Intent(this, ForumHomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void pressContinue(View view) {
        Intent intent = new Intent(this, ForumRegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
