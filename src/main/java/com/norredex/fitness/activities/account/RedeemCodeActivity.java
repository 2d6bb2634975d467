/*
 * Takes a code from one field and, if it is not empty, shows progress and sends it through
 * WebService.redeemCode on a new thread, passing the reply to completeRedeem on the UI thread.
 * responseCode 1 shows a success toast and finishes the screen; a null reply or any other code
 * shows an error toast and leaves it open for another try. Enter and the editor actions on the
 * field only hide the keyboard.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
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

public class RedeemCodeActivity extends BaseActivity implements View.OnKeyListener, TextView.OnEditorActionListener {
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        code = (EditText) findViewById(R.id.RedeemCode);
        code.setOnKeyListener(this);
        code.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter hides the keyboard and is consumed; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Matching actions hide the keyboard; returning true for every action stops the default
        // IME handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }

    public void redeem(View v) {
        final String enteredCode = code.getText().toString();
        // An empty code shows a toast and sends nothing.
        if(enteredCode.isEmpty()) {
            UserInterfaceUtils.showToastMessage(this, "Please enter your email and password");
        } else {
            showProgress("Sending...");

            // The request runs off the UI thread and the reply is handed back through
            // runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    final JSONObject results = WebService.getInstance().redeemCode(RedeemCodeActivity.this, enteredCode);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeRedeem(results);
                        }
                    });
                }
            }).start();
        }
    }

    private void completeRedeem(JSONObject results) {
        hideProgress();
        // A null reply is treated as a connection failure.
        if(results == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else {
            // optInt gives 0 for a missing key, so a malformed reply counts as a failure.
            int responseCode = results.optInt("responseCode");
            if(responseCode == 1) {
                UserInterfaceUtils.showToastMessage(this, "Success, please check your email for instructions.");
                finish();
            } else {
                UserInterfaceUtils.showToastMessage(this, "Please check your email is correct.");
            }
        }
    }

}
