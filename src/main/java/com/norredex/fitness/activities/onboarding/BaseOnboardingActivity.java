/*
 * Shared base for the onboarding screens. It keeps one static User profile that every step reads
 * and writes, and a header of seven images plus a title and subtitle. A subclass calls
 * setContentView, then postSetContentView to bind the header views, and only after that
 * selectHeaderImage. Before postSetContentView runs, the image fields are still null.
 */
package com.norredex.fitness.activities.onboarding;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.model.User;

public class BaseOnboardingActivity extends BaseActivity {

    private ImageView headerImage1;
    private ImageView headerImage2;
    private ImageView headerImage3;
    private ImageView headerImage4;
    private ImageView headerImage5;
    private ImageView headerImage6;
    private ImageView headerImage7;

    /**
     * Static, so every onboarding activity in the process shares this one object. A step's changes
     * stay visible to later steps even though the steps also pass it as an intent extra.
     */
    public static User profile = new User();

    protected TextView headerTitle;
    protected TextView headerSubtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must come after setContentView, because findViewById searches only the layout currently set.
     */
    protected void postSetContentView() {
        headerImage1 = (ImageView)findViewById(R.id.HeaderImage1);
        headerImage2 = (ImageView)findViewById(R.id.HeaderImage2);
        headerImage3 = (ImageView)findViewById(R.id.HeaderImage3);
        headerImage4 = (ImageView)findViewById(R.id.HeaderImage4);
        headerImage5 = (ImageView)findViewById(R.id.HeaderImage5);
        headerImage6 = (ImageView)findViewById(R.id.HeaderImage6);
        headerImage7 = (ImageView)findViewById(R.id.HeaderImage7);

        headerTitle = (TextView)findViewById(R.id.HeaderTitle);
        headerSubtitle = (TextView)findViewById(R.id.HeaderSubtitle);
    }

    /**
     * Lights the first index images and dims the rest to 0.2 alpha. For example, index 2 leaves
     * images 1 and 2 at 1.0 and images 3 to 7 dimmed. Index 0 dims all seven, and 7 or more lights
     * all seven.
     */
    public void selectHeaderImage(int index) {
        headerImage1.setAlpha(index > 0 ? 1.0f : 0.2f);
        headerImage2.setAlpha(index > 1 ? 1.0f : 0.2f);
        headerImage3.setAlpha(index > 2 ? 1.0f : 0.2f);
        headerImage4.setAlpha(index > 3 ? 1.0f : 0.2f);
        headerImage5.setAlpha(index > 4 ? 1.0f : 0.2f);
        headerImage6.setAlpha(index > 5 ? 1.0f : 0.2f);
        headerImage7.setAlpha(index > 6 ? 1.0f : 0.2f);
    }

}
