/*
 * First registration step, which collects email, password and newsletter opt-in. onCreate starts a
 * new shared profile, binds the views and turns the privacy phrase into a link. next validates the
 * inputs in order and, on success, copies them into the profile and starts step two with the
 * profile attached.
 */
package com.norredex.fitness.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class OnboardingRegister1Activity extends BaseOnboardingActivity {

    private EditText email;
    private EditText password;
    private CheckBox mailingList;

    /**
     * The phrase array and the span array are given in matching order, so clickText is paired with
     * linkSpan. A click calls showPrivacy with a null view, which showPrivacy does not use.
     * updateDrawState draws the phrase red and underlined.
     */
    private void setupPrivacyLink() {
        TextView textView = findViewById(R.id.NewsletterPopupTermsTextView);
        String clickText = "privacy policy";
        String text = "To find out how we use your data, please read our " + clickText + ".";

        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showPrivacy(null);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_courtney_red));
                ds.setUnderlineText(true);
            }
        };
        UserInterfaceUtils.createLinks(textView,
                text,
                new String[] {clickText},
                new ClickableSpan[] {linkSpan});
    }

    /**
     * The checks stop at the first failure, so the user sees one toast at a time. For example, a
     * 7-character password gets only the length message. The newsletter choice is stored as 1 or
     * 0, not as a boolean.
     */
    public void next(View v) {
        String error = null;
        if (UserInterfaceUtils.isBlank(email.getText().toString())) {
            error = "Please fill in your email";
        } else if (UserInterfaceUtils.isBlank(password.getText().toString())) {
            error = "Please fill in your password";
        } else if (password.getText().length() < 8) {
            error = "Please choose a password with at least 8 characters";
        }
        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
        } else {
            profile.setEmail(email.getText().toString());
            profile.setPassword(password.getText().toString());
            profile.setNewsletterSignedUp(mailingList.isChecked() ? 1 : 0);

            Intent i = new Intent(this, OnboardingRegister2Activity.class);
            i.putExtra("profile", profile);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_register1);
        // Each time this activity is created, onboarding starts from a fresh User, which discards
        // anything from an earlier pass. All six diet flags default to true.
        profile = new User();
        profile.setDietFish(true);
        profile.setDietMeat(true);
        profile.setDietDairy(true);
        profile.setDietFruit(true);
        profile.setDietNuts(true);
        profile.setDietGluten(true);

        // Binds the header views from the layout just set; it must follow setContentView.
        postSetContentView();
        email = findViewById(R.id.RegisterStep1Email);
        password = findViewById(R.id.RegisterStep1Password);
        mailingList = findViewById(R.id.NewsletterPopupCheckbox);

        setupPrivacyLink();
    }

    public void showPrivacy(View v) {
        showUrl("https://app.fitness-app.example/privacy-policy/79/");
    }
}
