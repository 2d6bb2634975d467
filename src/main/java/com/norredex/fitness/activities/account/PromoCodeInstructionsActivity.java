/*
 * Shows the promo-code instructions layout; the screen has no behaviour beyond inflating it.
 */
package com.norredex.fitness.activities.account;

import android.os.Bundle;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;

public class PromoCodeInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_instructions);
    }
}
