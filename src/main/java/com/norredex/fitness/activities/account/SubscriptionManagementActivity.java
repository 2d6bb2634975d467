/*
 * Shows, each time the screen comes back, how long the user has access. A stored subscription
 * expiry still in the future comes first, then a valid free trial of the logged-in user, and
 * otherwise a line saying there is none. A button handler opens Play's subscriptions page through
 * showUrl.
 */
package com.norredex.fitness.activities.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows until when the subscription or free trial runs, and opens Google Play's subscriptions page,
 * where it is changed or cancelled.
 */
public class SubscriptionManagementActivity extends BaseNavBarActivity {

    private TextView expiryLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_management);
        expiryLabel = (TextView) findViewById(R.id.SubscriptionExpiryLabel);
    }

    @Override
    protected void onResume() {
        // The label is filled in onResume rather than onCreate, so an expiry stored while away,
        // for example by Purchase2Activity, shows on return.
        super.onResume();

        SimpleDateFormat formatter = UserInterfaceUtils.getSimpleDateFormat("dd MMMM yyyy");
        Date expiry = DataManager.getSharedInstance(this).getExpiry();
        // An expiry at or before now counts as none, so a lapsed subscription falls through to the
        // trial check.
        if (expiry != null && expiry.getTime() > System.currentTimeMillis()) {
            expiryLabel.setText("Your subscription runs until " + formatter.format(expiry) + ".");
        } else if (MyApplication.user != null && MyApplication.user.isFreeTrialValid()) {
            expiryLabel.setText("Your free trial runs until " + formatter.format(MyApplication.user.getFreeTrialDate()) + ".");
        } else {
            expiryLabel.setText("You have no active subscription.");
        }
    }

    public void manageSubscriptions(View view) {
        showUrl("https://play.google.com/store/account/subscriptions");
    }
}
