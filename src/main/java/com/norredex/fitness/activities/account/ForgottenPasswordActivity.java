/*
 * Sends a password reset request for an entered email address. login() checks that the field is
 * not empty, shows progress, and calls the web service on a worker thread.
 * completeForgottenPassword reports the result on the UI thread and closes the screen on success.
 * The key and editor listeners only hide the soft keyboard.
 */
package com.norredex.fitness.activities.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class ForgottenPasswordActivity extends BaseActivity implements View.OnClickListener,
        View.OnKeyListener, TextView.OnEditorActionListener {
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgotten_password);

        emailEditText = (EditText)findViewById(R.id.LoginEmail);

        emailEditText.setOnKeyListener(this);
        emailEditText.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL with a key-down event covers a hardware Enter key. The keyboard is hidden only
        // for the listed actions, but the method returns true for every action, so all of them
        // count as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter is consumed, after hiding the keyboard; any other key returns false and
        // reaches the field as usual.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    public void login(View view) {
        final String email = emailEditText.getText().toString();

        // Only a zero-length email is rejected here; any other text, spaces included, is sent to
        // the server.
        if (email.isEmpty()) {
            UserInterfaceUtils.showToastMessage(this, "Please enter your email and password");
            return;
        }

        showProgress("Sending...");

        new Thread(new Runnable() {
            public void run() {
                // A blocking network call on the worker thread; the result, which may be null, is
                // passed to completeForgottenPassword through runOnUiThread.
                final JSONObject response = WebService.getInstance().forgottenPassword(ForgottenPasswordActivity.this, email);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeForgottenPassword(response);
                    }
                });
            }
        }).start();
    }

    private void completeForgottenPassword(JSONObject response) {
        hideProgress();

        // A null response means no reply, and code 1 means the request was accepted. Every other
        // code gives the same message about the email, and the screen stays open.
        if (response == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (response.optInt("responseCode") == 1) {
            UserInterfaceUtils.showToastMessage(this, "Success, please check your email for instructions.");
            finish();
        } else {
            UserInterfaceUtils.showToastMessage(this, "Please check your email is correct.");
        }
    }
}
