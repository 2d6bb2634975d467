/*
 * Shows a mood selector for each of the seven days of a diary week, filled from each day's "mood"
 * item, and writes the selections back. onCreate binds the selectors and loads the shared diary if
 * the static field is empty. It then seeds each selector, using null for days without a mood. save
 * stores each selection as a "mood" item, or null where none is chosen, then persists all diaries
 * and leaves.
 */
package com.norredex.fitness.activities.tracking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.TrackingDiaryDay;
import com.norredex.fitness.model.tracking.TrackingDiaryEntry;
import com.norredex.fitness.model.tracking.TrackingDiaryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.views.MoodSelector;

public class MoodActivity extends BaseNavBarActivity {

    /**
     * Set before starting, for example by GratitudeActivity. After the process ended it is null,
     * and onCreate reads the week of the "weekDate" extra from the stored diaries again.
     */
    public static TrackingDiaryEntry trackingDiary;
    /**
     * The index is the day within the diary week, 0 to 6, in layout order, and is used the same
     * way when loading and saving.
     */
    private MoodSelector[] moods;
    private MoodSelector mood1, mood2, mood3, mood4, mood5, mood6, mood7;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);

        mood1 = findViewById(R.id.Mood1);
        mood2 = findViewById(R.id.Mood2);
        mood3 = findViewById(R.id.Mood3);
        mood4 = findViewById(R.id.Mood4);
        mood5 = findViewById(R.id.Mood5);
        mood6 = findViewById(R.id.Mood6);
        mood7 = findViewById(R.id.Mood7);

        moods = new MoodSelector[]{mood1, mood2, mood3, mood4, mood5, mood6, mood7};

        if (trackingDiary == null) trackingDiary = DataManager.getSharedInstance(this).getOrCreateTrackingDiary(this, getIntent().getStringExtra("weekDate"));
        int i = 0;
        for(MoodSelector moodSelector : moods) {
            TrackingDiaryItem item = trackingDiary.getItemForDay(i, "mood");
            Integer moodValue = null;
            if(item != null) {
                // The stored value is cast to int, dropping any fraction; 3.0 becomes 3.
                moodValue = (int)item.value;
            }
            moodSelector.setMoodValue(moodValue);
            i++;
        }
    }

    public void save(View view) {
        for(int i = 0; i < 7; i++) {
            TrackingDiaryDay day = trackingDiary.days.get(i);
            Integer moodValue = moods[i].getMoodValue();
            if(moodValue != null) {
                day.entries.put("mood", new TrackingDiaryItem(moodValue.intValue()));
            } else {
                // An unset selector puts null under "mood", which replaces any earlier mood saved
                // for that day.
                day.entries.put("mood", null);
            }
        }
        DataManager.getSharedInstance(this).saveTrackingDiaries(this);
        back(null);
    }

}
