/*
 * Shows the help text for a help id taken from the launching intent, fetching it again each time
 * the screen resumes. onCreate binds the two text views, onResume resets them from the intent
 * extras and calls loadHelp, which asks WebService for the text on a worker thread and hands the
 * reply back to completeLoadItems on the UI thread. A successful reply fills the text view, while
 * any failure shows a toast and closes the activity.
 */
package com.norredex.fitness.activities.help;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class HelpActivity extends BaseNavBarActivity {

    private String helpId;
    private TextView titleView;
    private TextView textView;

    private int buttonIndexToHighlight;

    @Override
    protected ImageButton getButtonToHighlight() {
        // Maps index 0 to 5 onto nav1Button to nav6Button, so the default 0 highlights nav1Button;
        // any other value, such as 6 or -1, returns null.
        if (buttonIndexToHighlight == 0) {
            return nav1Button;
        } else if (buttonIndexToHighlight == 1) {
            return nav2Button;
        } else if (buttonIndexToHighlight == 2) {
            return nav3Button;
        } else if (buttonIndexToHighlight == 3) {
            return nav4Button;
        } else if (buttonIndexToHighlight == 4) {
            return nav5Button;
        } else if (buttonIndexToHighlight == 5) {
            return nav6Button;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        titleView = (TextView)findViewById(R.id.HelpTitleView);
        textView = (TextView)findViewById(R.id.HelpTextView);

        // A missing extra yields 0, which highlights the first button.
        buttonIndexToHighlight = getIntent().getIntExtra("buttonIndexToHighlight", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        titleView.setText(getIntent().getStringExtra("title"));
        // Clears any earlier text so the previous help is not shown while the new request runs.
        textView.setText("");

        // Read again on every resume, together with helpId, so loadHelp uses the intent's current
        // values.
        buttonIndexToHighlight = getIntent().getIntExtra("buttonIndexToHighlight", 0);
        helpId = getIntent().getStringExtra("helpId");

        loadHelp();
    }

    private void loadHelp() {
        showProgress("Loading...");

        // The web call runs off the UI thread; its result is posted back with runOnUiThread
        // because completeLoadItems touches views.
        new Thread(new Runnable() {
            public void run() {
                final JSONObject results = WebService.getInstance().getHelp(helpId, HelpActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        completeLoadItems(results);
                    }
                });
            }
        }).start();
    }

    private void completeLoadItems(JSONObject results) {
        hideProgress();

        boolean success = false;
        if (results != null) {
            // optInt gives 0 for a missing key, so only an explicit responseCode of 1 counts as
            // success.
            if (results.optInt("responseCode") == 1) {

                textView.setText(results.optString("help_text"));

                success = true;
            }

            // A reply that arrived but did not succeed gets a retry message, while a null reply
            // gets the connection message below; both close the screen.
            if (! success) {
                UserInterfaceUtils.showToastMessage(this, "Error, please try again.");
                finish();
            }

        } else {
            UserInterfaceUtils.showToastMessage(this, "Error, please check your connection.");
            finish();
        }
    }
}
