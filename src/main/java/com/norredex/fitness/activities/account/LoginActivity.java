/*
 * Login screen: login checks that both fields have text, shows progress and calls WebService.login
 * on a new thread, then hands the JSON reply to completeLogin on the UI thread. A reply with
 * responseCode 1 stores the user through MyApplication.loginUser, logs an AppsFlyer login event,
 * sets HomeActivity.SHOW_POPUP, uploads a HubSpot entry in the background and navigates on; any
 * other reply, or none, shows a toast. Both text fields share the same key and editor-action
 * listeners, which only hide the soft keyboard.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {
    private EditText emailEditText;
    private EditText passwordEditText;
    private View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = (EditText) findViewById(R.id.LoginEmail);
        passwordEditText = (EditText) findViewById(R.id.LoginPassword);
        emailEditText.setOnKeyListener(this);
        passwordEditText.setOnKeyListener(this);
        emailEditText.setOnEditorActionListener(this);
        passwordEditText.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on either field hides the keyboard and is consumed, so no newline reaches the
        // EditText; other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, search, or a hardware Enter (IME_NULL on key-down) hides the keyboard; returning
        // true for every action means the default IME handling, such as moving focus, never runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }

    public void forgottenPassword(View v) {
        Intent myIntent = new Intent(this, ForgottenPasswordActivity.class);
        startActivity(myIntent);
        // Finishing makes the forgotten-password screen replace login on the back stack.
        finish();
    }

    public void login(View v) {
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // No request is sent unless both fields have text; whitespace-only input still passes this
        // check.
        if(email.isEmpty() || password.isEmpty()) {
            UserInterfaceUtils.showToastMessage(this, "Please enter your email and password");
            return;
        }
        showProgress("Logging in...");
        // The network call runs off the UI thread, and runOnUiThread brings the reply back before
        // any view is touched.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().login(LoginActivity.this, email, password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLogin(results);
                    }
                });
            }
        });
        thread.start();
    }

    private void completeLogin(JSONObject results) {
        hideProgress();
        // A null reply is treated as a connection failure.
        if(results == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else {
            // optInt gives 0 when the key is missing, so a malformed reply falls into the failure
            // branch.
            int responseCode = results.optInt("responseCode");
            if(responseCode == 1) {
                MyApplication.loginUser(new User(results.optJSONObject("loginData")), this);
                UserInterfaceUtils.logAppsFlyer(this, "af_login");
                // Static flag read by the home screen, set before navigating away.
                HomeActivity.SHOW_POPUP = true;
                HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_log_in", "log_in");
                goToHomeOrPurchaseOrIntro();
            } else {
                UserInterfaceUtils.showToastMessage(this, "Please check your email and password.");
            }
        }
    }
}
