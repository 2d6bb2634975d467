/*
 * Third step, which reads height and weight from two sliders and shows each value as a label.
 * Every slider change refreshes both labels through onValueChange. next saves both values into the
 * shared profile and opens the question activity at question index 2.
 */
package com.norredex.fitness.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.google.android.material.slider.Slider;

public class OnboardingRegister3Activity extends BaseOnboardingActivity implements Slider.OnChangeListener {

    private Slider heightSlider;
    private TextView heightText;
    private Slider weightSlider;
    private TextView weightText;
    /**
     * One decimal place in the default locale, so 160 shows as "160.0".
     */
    private String format = "%.1f";

    /**
     * Rewrites both labels from the sliders' current values.
     */
    private void setupValues() {
        heightText.setText(String.format(format, heightSlider.getValue()));
        weightText.setText(String.format(format, weightSlider.getValue()));
    }

    /**
     * Stores the slider values as doubles and sends questionIndex 2 with the profile.
     */
    public void next(View v) {
        profile.setHeightDouble(heightSlider.getValue());
        profile.setWeightDouble(weightSlider.getValue());
        Intent i = new Intent(this, OnboardingRegisterQuestionActivity.class);
        i.putExtra("questionIndex", 2);
        i.putExtra("profile", profile);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_register3);

        postSetContentView();
        heightSlider = findViewById(R.id.RegisterQuestionHeightSlider);
        heightText = findViewById(R.id.RegisterQuestionHeightText);
        weightSlider = findViewById(R.id.RegisterQuestionWeightSlider);
        weightText = findViewById(R.id.RegisterQuestionWeightText);

        // The listeners are attached before the values are set below, so those settings can drive
        // the first label update.
        heightSlider.addOnChangeListener(this);
        weightSlider.addOnChangeListener(this);

        // The ranges end up 60 to 300 for height and 30 to 500 for weight, starting at 160 and 70.
        heightSlider.setValueTo(300);
        heightSlider.setValue(160);
        heightSlider.setValueFrom(60);
        weightSlider.setValueTo(500);
        weightSlider.setValue(70);
        weightSlider.setValueFrom(30);

        // Lights the first four header images.
        selectHeaderImage(4);
        // Earlier values are restored only when in range; a new User's zero keeps the defaults.
        if (profile.getWeightDouble() >= 30 && profile.getWeightDouble() <= 500)
            weightSlider.setValue((float)profile.getWeightDouble());
        if (profile.getHeightDouble() >= 60 && profile.getHeightDouble() <= 300)
            heightSlider.setValue((float)profile.getHeightDouble());
    }

    /**
     * fromUser is ignored, so both labels are rewritten on every change, whether it comes from the
     * user or from code.
     */
    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        setupValues();
    }
}
