package com.norredex.fitness.activities.fitness;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast framework's full-screen controls for the real-time workout being cast.
 */
public class RealTimeWorkoutExpandedControlsActivity extends ExpandedControllerActivity {
}
