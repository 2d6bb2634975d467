package com.norredex.fitness.activities.tracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.TrackingDiaryEntry;
import com.norredex.fitness.utils.DataManager;

/**
 * Edits three free-text gratitude lines on the shared diary, then hands the same diary to
 * MoodActivity.
 */
public class GratitudeActivity extends BaseNavBarActivity {

    private EditText gratitude1;
    private EditText gratitude2;
    private EditText gratitude3;
    public static TrackingDiaryEntry trackingDiary;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gratitude);
        // After the process ended the static diary is null; the week of the "weekDate" extra is
        // read from the stored diaries again.
        if (trackingDiary == null) trackingDiary = DataManager.getSharedInstance(this).getOrCreateTrackingDiary(this, getIntent().getStringExtra("weekDate"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views are looked up and filled from the diary on the first resume only, so text
        // typed before the screen was left and resumed stays.
        if (gratitude1 != null) return;
        gratitude1 = findViewById(R.id.Gratitude1);
        gratitude2 = findViewById(R.id.Gratitude2);
        gratitude3 = findViewById(R.id.Gratitude3);
        gratitude1.setText(trackingDiary.gratitude1);
        gratitude2.setText(trackingDiary.gratitude2);
        gratitude3.setText(trackingDiary.gratitude3);
    }

    public void save(View view) {
        trackingDiary.gratitude1 = gratitude1.getText().toString();
        trackingDiary.gratitude2 = gratitude2.getText().toString();
        trackingDiary.gratitude3 = gratitude3.getText().toString();
        DataManager.getSharedInstance(this).saveTrackingDiaries(this);

        // The diary is passed on before finishing, so back navigation from the mood screen skips
        // this one.
        MoodActivity.trackingDiary = trackingDiary;
        startActivity(new Intent(this, MoodActivity.class).putExtra("weekDate", trackingDiary.date));
        finish();
    }

    /**
     * Moves on without writing or persisting anything typed here.
     */
    public void skip(View view) {
        MoodActivity.trackingDiary = trackingDiary;
        startActivity(new Intent(this, MoodActivity.class).putExtra("weekDate", trackingDiary.date));
        finish();
    }
}
