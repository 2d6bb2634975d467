/*
 * Lets the user set one tracked quantity for each of the seven days of a diary week with seven
 * sliders, then writes the values back. onCreate binds the seven slider, value and unit views and
 * makes sure the shared static diary is loaded. onResume then reads the quantity's key, unit,
 * number format, slider maximum and titles from the launching intent, and seeds each slider from
 * that day's diary item. Every slider change rewrites all seven value labels. save stores each
 * slider value under the key for its day, persists all diaries and leaves the screen.
 */
package com.norredex.fitness.activities.tracking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.TrackingDiaryEntry;
import com.norredex.fitness.model.tracking.TrackingDiaryItem;
import com.norredex.fitness.utils.DataManager;
import com.google.android.material.slider.Slider;

public class EditTrackingActivity extends BaseNavBarActivity implements Slider.OnChangeListener {

    /**
     * The caller sets this before starting the activity. After the process ended it is null, and
     * onCreate reads the week of the "weekDate" extra from the stored diaries again.
     */
    public static TrackingDiaryEntry trackingDiary;
    /**
     * Key under which this screen's values are stored in each day's entries. It stays null until
     * the first onResume, and that null is what tells onResume the sliders still need seeding.
     */
    private String trackingKey;
    private String unit;
    /**
     * Upper bound shared by all seven sliders, replaced from the "maxValue" extra, which defaults
     * to 1 when absent.
     */
    private double maxValue = 0;
    /**
     * Pattern passed to String.format for the value labels; with "%.1f" a slider value of 2.5
     * shows as "2.5". onResume replaces it with the "format" extra.
     */
    private String format = "%.1f";

    private Slider slider1, slider2, slider3, slider4, slider5, slider6, slider7;
    private TextView value1, value2, value3, value4, value5, value6, value7;
    private Slider[] sliders;
    private TextView[] values;
    private TextView units1, units2, units3, units4, units5, units6, units7;
    private TextView myTitle;
    private TextView subtitle;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tracking);
        slider1 = findViewById(R.id.EditTrackingSlider1);
        value1 = findViewById(R.id.EditTrackingValue1);
        units1 = findViewById(R.id.EditTrackingUnits1);
        slider2 = findViewById(R.id.EditTrackingSlider2);
        value2 = findViewById(R.id.EditTrackingValue2);
        units2 = findViewById(R.id.EditTrackingUnits2);
        slider3 = findViewById(R.id.EditTrackingSlider3);
        value3 = findViewById(R.id.EditTrackingValue3);
        units3 = findViewById(R.id.EditTrackingUnits3);
        slider4 = findViewById(R.id.EditTrackingSlider4);
        value4 = findViewById(R.id.EditTrackingValue4);
        units4 = findViewById(R.id.EditTrackingUnits4);
        slider5 = findViewById(R.id.EditTrackingSlider5);
        value5 = findViewById(R.id.EditTrackingValue5);
        units5 = findViewById(R.id.EditTrackingUnits5);
        slider6 = findViewById(R.id.EditTrackingSlider6);
        value6 = findViewById(R.id.EditTrackingValue6);
        units6 = findViewById(R.id.EditTrackingUnits6);
        slider7 = findViewById(R.id.EditTrackingSlider7);
        value7 = findViewById(R.id.EditTrackingValue7);
        units7 = findViewById(R.id.EditTrackingUnits7);

        // The index in both arrays is the day index in the diary week, 0 to 6, used the same way
        // by onResume, setupValues and save, so slider k always pairs with label k and day k.
        sliders = new Slider[]{slider1, slider2, slider3, slider4, slider5, slider6, slider7};
        values = new TextView[]{value1, value2, value3, value4, value5, value6, value7};

        for(Slider slider : sliders) {
            slider.addOnChangeListener(this);
        }

        myTitle = findViewById(R.id.EditTrackingTitle);
        subtitle = findViewById(R.id.EditTrackingSubtitle);
        if (trackingDiary == null) trackingDiary = DataManager.getSharedInstance(this).getOrCreateTrackingDiary(this, getIntent().getStringExtra("weekDate"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sliders are set from the diary on the first resume only, so values moved before the
        // screen was left and resumed stay.
        if (trackingKey != null) return;
        trackingKey = getIntent().getStringExtra("trackingKey");
        unit = getIntent().getStringExtra("unit");
        format = getIntent().getStringExtra("format");
        maxValue = getIntent().getDoubleExtra("maxValue", 1);
        myTitle.setText(getIntent().getStringExtra("myTitleText"));
        subtitle.setText(getIntent().getStringExtra("subtitleText"));

        for(TextView textView : new TextView[]{units1, units2, units3, units4, units5, units6, units7}) {
            textView.setText(unit);
        }
        int i = 0;
        for(Slider slider : sliders) {
            slider.addOnChangeListener(this);
            // The upper end becomes maxValue for every day before that day's stored value is
            // applied.
            slider.setValueTo((float)maxValue);
            // A day with no item for this key gets 0, so an unlogged day starts at zero rather
            // than keeping whatever value the layout gave the slider.
            TrackingDiaryItem item = trackingDiary.getItemForDay(i, trackingKey);
            if(item != null) {
                slider.setValue((float)item.value);
            } else {
                slider.setValue(0f);
            }
            i++;
        }
        // Fills all seven labels once after seeding, whether or not any change listener fired
        // while the values were set.
        setupValues();
    }

    /**
     * Rewrites every label from its slider's current value using format; because it runs on every
     * slider change, one drag costs seven format calls per step.
     */
    private void setupValues() {
        for(int i = 0; i < 7; i++) {
            values[i].setText(String.format(format, sliders[i].getValue()));
        }
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        setupValues();
    }

    /**
     * Overwrites the item for trackingKey on each of the first seven days, including days that had
     * none, so after saving every day holds a value, 0 where the slider was left at zero. The
     * diary must hold at least seven days, indexed 0 to 6.
     */
    public void save(View view) {
        for(int i = 0; i < 7; i++) {
            trackingDiary.days.get(i).entries.put(trackingKey, new TrackingDiaryItem(sliders[i].getValue()));
        }
        DataManager.getSharedInstance(this).saveTrackingDiaries(this);
        back(null);
    }

}
