/*
 * Newsletter opt-in dialog: Continue writes the checkbox state onto the logged-in user, disables
 * itself, shows a loading view and sends that user through WebService.updateUserNewsletter on a
 * new thread. The reply returns on the UI thread to completeContinue, which on responseCode 1
 * replaces the cached user with the server's copy, stamps DataManager.lastUpdatedProfile and
 * dismisses. On failure the newsletter flag is set to -1, a toast is shown and the dialog stays
 * open. Skip, or a click on any other view, dismisses without saving.
 */
package com.norredex.fitness.activities.account;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.Date;

import org.json.JSONObject;

/**
 * Full-screen newsletter opt-in dialog. The activity supplies resources, UI-thread posting and
 * URL opening.
 */
public class NewsletterPopupDialog extends Dialog implements
        View.OnClickListener {

    public BaseNavBarActivity activity;
    public Dialog d;
    public Button skipButton, continueButton;
    private CheckBox checkbox;

    public TextView termsTextView;
    private View loadingView;

    public NewsletterPopupDialog(BaseNavBarActivity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_newsletter_popup);

        skipButton = (Button) findViewById(R.id.NewsletterPopupSkipButton);
        skipButton.setOnClickListener(this);
        continueButton = (Button) findViewById(R.id.NewsletterPopupContinueButton);
        continueButton.setOnClickListener(this);
        checkbox = (CheckBox) findViewById(R.id.NewsletterPopupCheckbox);
        termsTextView = (TextView) findViewById(R.id.NewsletterPopupTermsTextView);
        // Only the phrase "privacy policy" becomes a link; tapping it opens the policy page
        // through the activity.
        UserInterfaceUtils.createLinks(termsTextView, "To find out how we use your data, please read our privacy policy.", new String[] {"privacy policy"}, new ClickableSpan[] {new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                showPrivacy(null);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(R.color.color_courtney_red));
                ds.setUnderlineText(true);
            }
        }});

        loadingView = findViewById(R.id.NewsletterPopupLoadingView);
        // Hidden until a save request is running.
        loadingView.setVisibility(View.GONE);

        ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar1);
        int progressColor = activity.getResources().getColor(R.color.color_norredex_text);
        // SRC_IN recolours the spinner to the text colour while keeping its shape.
        progress.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        progress.setIndeterminate(true);
    }

    public void showPrivacy(View view) {
        activity.showUrl("https://app.fitnessapp.example/privacy-policy/79/");
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            dismiss();
        } else if (v == continueButton) {
            // With no logged-in user Continue does nothing and the dialog stays open.
            if(MyApplication.user != null) {
                // The checkbox is written into the in-memory user first, 1 when ticked and 0
                // otherwise, because that user object is what the request sends.
                MyApplication.user.setNewsletterSignedUp((checkbox.isChecked() ? 1 : 0));
                // Disabling the button blocks a second request while one is running.
                continueButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject results = WebService.getInstance().updateUserNewsletter(activity, MyApplication.user);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completeContinue(results);
                            }
                        });
                    }
                });
                thread.start();
            }
        } else {
            dismiss();
        }
    }

    private void completeContinue(JSONObject results) {
        // The loading view and button are reset before the result is checked, so a failed attempt
        // can be retried.
        loadingView.setVisibility(View.GONE);
        continueButton.setEnabled(true);
        boolean success = false;
        if(results != null) {
            if(results.optInt("responseCode") == 1) {
                User user = new User(results.optJSONObject("loginData"));
                // Marks when the profile was last refreshed, alongside storing the server's user.
                DataManager.lastUpdatedProfile = new Date();
                MyApplication.loginUser(user, activity);
                dismiss();
                success = true;
            }
        }
        if(!success) {
            // Reached on a null reply or any response code other than 1.
            MyApplication.user.setNewsletterSignedUp(-1);
            UserInterfaceUtils.showToastMessage(activity, "Error, please check your connection and try again.");
        }
    }
}
