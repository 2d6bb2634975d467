package com.norredex.fitness.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norredex.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the five mood faces, worst to best, for one day. The value is the index of the chosen
 * face (0 to 4), or null when none is chosen; the chosen face is shown solid and the others
 * faded. Tapping the chosen face again clears it.
 */
public class MoodSelector extends LinearLayout {

    /**
     * Same order as the 0 to 4 mood values on the tracking screen.
     */
    private static final int[] MOOD_IMAGES = {R.drawable.img_1_small, R.drawable.img_2_small, R.drawable.img_3_small, R.drawable.img_4_small, R.drawable.img_5_small};
    private static final float UNSELECTED_ALPHA = 0.3f;

    private List<ImageView> faces = new ArrayList<>();
    private Integer moodValue;

    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int value = (Integer) view.getTag();
            setMoodValue(Integer.valueOf(value).equals(moodValue) ? null : value);
        }
    };

    public MoodSelector(Context context) {
        super(context);
        setup(context);
    }

    public MoodSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MoodSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(HORIZONTAL);

        for (int i = 0; i < MOOD_IMAGES.length; i++) {
            ImageView face = new ImageView(context);
            face.setImageResource(MOOD_IMAGES[i]);
            face.setScaleType(ImageView.ScaleType.FIT_CENTER);
            face.setTag(i);
            face.setOnClickListener(faceClickListener);
            addView(face, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            faces.add(face);
        }

        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < faces.size(); i++) {
            boolean selected = (moodValue != null) && (moodValue == i);
            faces.get(i).setAlpha(selected ? 1f : UNSELECTED_ALPHA);
            faces.get(i).setSelected(selected);
        }
    }

    public Integer getMoodValue() {
        return moodValue;
    }

    /**
     * A value outside 0 to 4 selects no face but is still returned by getMoodValue.
     */
    public void setMoodValue(Integer moodValue) {
        this.moodValue = moodValue;
        showSelection();
    }
}
