package com.norredex.fitness.activities;

import android.content.Intent;
import android.os.Bundle;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.account.LoginHomeActivity;
import com.norredex.fitness.activities.account.Purchase2Activity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    /**
     * The pending move to the next screen; a pause cancels it and the next resume schedules it
     * again, so only one runs.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check firebase token
        checkFirebaseToken();

        // After a 2000 ms splash, the task runs on the Timer's own thread, not the main thread. No
        // user goes to login. A user with no current subscription and no valid free trial goes to
        // purchase. Everyone else goes home.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MyApplication.user == null) {
                    // Login Home
                    startActivity(new Intent(SplashActivity.this, LoginHomeActivity.class));
                } else {
                    LoginHomeActivity.SHOW_INTRO_VIDEOS = false;

                    // Check expiry
                    if (!isPurchasedValid()) {

                        // When showTermsIfNeeded returns true, the terms screen is shown instead
                        // of the purchase or home screen.
                        if (!showTermsIfNeeded(false)) {
                            Intent intent = new Intent(SplashActivity.this, Purchase2Activity.class);
                            clearStackAndShowIntent(intent);
                        }

                    } else {
                        if (!showTermsIfNeeded(false)) {
                            // Start dashboard
                            goToHome();
                        }
                    }
                }
                // Finished in every branch, so Back never returns to the splash.
                finish();
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
    }
}
