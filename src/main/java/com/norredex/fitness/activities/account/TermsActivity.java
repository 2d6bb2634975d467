/*
 * Shows the terms page in a web view and asks the user to tick a checkbox before continuing.
 * onCreate binds the views once and uploads a view entry in the background. onResume reads the
 * launch flags from the intent and picks the footer and title for that entry point. next saves the
 * agreement only when the box is ticked and then hands navigation to the base activity.
 */
package com.norredex.fitness.activities.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class TermsActivity extends BaseNavBarActivity {
    /**
     * Set from intent extras in onResume and false when the extra is absent; if both flags are
     * true, the settings layout wins because it is checked first.
     */
    boolean showingFromSettings = false;
    boolean showingFromRegister = false;

    private TextView myTitleLabel;
    private TextView myTermsLabel;
    private View footerBar2;
    private View footerBar;
    private CheckBox checkBox;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        this.myTitleLabel = (TextView) this.findViewById(R.id.TermsTitle);
        this.myTermsLabel = (TextView) this.findViewById(R.id.TermsText);
        this.footerBar = this.findViewById(R.id.FooterBar);
        this.footerBar2 = this.findViewById(R.id.FooterBar2);
        this.checkBox = (CheckBox) this.findViewById(R.id.TermsCheckbox);
        this.webView = (WebView) this.findViewById(R.id.TermsWebView);

        HubSpot.getSharedInstance(TermsActivity.this).uploadHubSpotEntryInBackground(TermsActivity.this, "pe25585202_view_ts_and_cs", "view_ts_and_cs");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume rather than once in onCreate, so the footer and title are applied
        // again whenever the screen comes back to the front.
        this.showingFromSettings = this.getIntent().getBooleanExtra("showingFromSettings", false);
        this.showingFromRegister = this.getIntent().getBooleanExtra("showingFromRegister", false);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("https://app.fitnessapp.example/terms-of-use/80/");

        // The two footers exclude each other: arriving from settings shows footerBar and hides
        // footerBar2, and any other entry shows footerBar2 instead.
        this.footerBar2.setVisibility(this.showingFromSettings ? View.GONE : View.VISIBLE);
        this.footerBar.setVisibility(this.showingFromSettings ? View.VISIBLE: View.GONE);

        if(this.showingFromSettings){
            this.myTitleLabel.setText("Terms & Conditions");
        }else if (this.showingFromRegister) {
            // The string array lists the substrings to colour, here only the phrase that ends the
            // title.
            UserInterfaceUtils.addColour(this.myTitleLabel, "Please read our\nTerms & Conditions", new String[]{"Terms & Conditions"}, this.getResources().getColor(R.color.color_courtney_red));
        }else{
            UserInterfaceUtils.addColour(this.myTitleLabel, "We have updated our\nTerms & Conditions", new String[]{"Terms & Conditions"}, this.getResources().getColor(R.color.color_courtney_red));
        }
    }

    /**
     * Next button click
     */
    public void next(View view) {
        // Validate form
        if (!this.checkBox.isChecked()) {
            UserInterfaceUtils.showToastMessage(this, "Please agree to the terms.");
            return;
        }

        // Save agreement
        DataManager.getSharedInstance(TermsActivity.this).agreeToLatestTerms(TermsActivity.this);
        this.goToHomeOrPurchaseOrIntro();
    }
}
