/*
 * Settings screen in the bottom-nav shell. Each public method taking a View is a click handler
 * that opens another screen, a web page, or the system notification settings, and several first
 * log an analytics event through HubSpot or AppsFlyer. Logout clears the web-service cache and the
 * session, then restarts at the splash screen with the back stack cleared.
 */
package com.norredex.fitness.activities.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.SplashActivity;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

public class SettingsActivity extends BaseNavBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
    }

    /**
     * Tells BaseNavBarActivity which nav button to show as active while this screen is open.
     */
    @Override
    protected ImageButton getButtonToHighlight()
    {
        return nav1Button;
    }

    /**
     * Tracking is opened with the whole stack cleared, so back does not return here.
     */
    public void showTracking(View view)
    {
        clearStackFullyAndShowIntent(new Intent(this, TrackingHomeActivity.class));
    }

    public void editProfile(View view)
    {
        Intent intent = new Intent(SettingsActivity.this, EditProfileActivity.class);
        // The current logged-in user from MyApplication is passed as the "user" extra, the same
        // key the register screens use.
        intent.putExtra("user", MyApplication.user);
        startActivity(intent);
    }

    public void showStore(View view)
    {
        showUrl("https://www.fitnessapp.example/shop");
    }

    public void showVideos(View view)
    {
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_video_walkthrough", "view_video_walkthrough");

        Intent introVideoIntent = new Intent(this, IntroVideoActivity.class);
        // The flag tells IntroVideoActivity that it was opened from settings rather than from
        // onboarding.
        introVideoIntent.putExtra("fromSettings", true);
        startActivity(introVideoIntent);
    }

    public void showTerms(View view)
    {
        Intent termsIntent = new Intent(this, com.norredex.fitness.activities.account.TermsActivity.class);
        // The flag tells TermsActivity that it was opened from settings rather than from the
        // sign-up flow.
        termsIntent.putExtra("showingFromSettings", true);
        startActivity(termsIntent);
    }

    public void showVideoMessages(View view)
    {
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_video_message", "view_video_message");

        Intent achievementsIntent = new Intent(this, AchievementsActivity.class);
        startActivity(achievementsIntent);
    }

    /**
     * Opens the system notification page for this app. The intent's action and extras depend on
     * the API level, because each range of Android versions expects a different form.
     */
    public void showNotificationSettings(View view)
    {
        UserInterfaceUtils.logAppsFlyer(this, "af_view_notification");

        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_notifications", "view_notifications");

        Intent intent = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            //for Android 8 and above
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            //for Android 5-7
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On these versions the package and uid are passed under the literal keys
            // "app_package" and "app_uid".
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        else
        {
            //for Android 4 and below
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // On versions before Lollipop, this falls back to the general app-details screen,
            // addressed with a package: URI.
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    public void showFaq(View view)
    {
        showUrl("https://app.fitnessapp.example/faq/103/");
    }

    public void showSubscriptionManagement(View view)
    {
        startActivity(new Intent(this, SubscriptionManagementActivity.class));
    }

    /**
     * The HubSpot event is sent before the session is cleared. Clearing the web-service cache
     * stops cached responses from carrying over to the next login. The back stack is then cleared
     * so that back cannot reach logged-in screens.
     */
    public void logout(View view)
    {
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_log_out", "log_out");

        WebService.getInstance().clearCache();

        MyApplication.logoutUser(SettingsActivity.this);

        clearStackAndShowIntent(new Intent(this, SplashActivity.class));
    }
}
