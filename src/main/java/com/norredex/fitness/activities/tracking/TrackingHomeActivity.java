/*
 * Shows a weekly dashboard of sleep, hydration and mood entries, plus step counts read from Google
 * Fit. On each resume, setupDates builds nine Monday dates and a row of week buttons, and
 * setupData loads the diary for the selected week into three goal graphs and the weekly and
 * four-week averages. The selected week lives in static fields, so it survives a new instance of
 * the screen, and it is reset to the current week only on the first resume. The edit methods hand
 * the current diary to the editor screens through their static fields. Steps are shown only after
 * the Google Fit permission check in checkPermissionForSteps, then the ACTIVITY_RECOGNITION check
 * on newer Android versions, lead to getStepsData.
 */
package com.norredex.fitness.activities.tracking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.TrackingDiaryEntry;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.views.GoalGraph;
import com.norredex.fitness.views.PNButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrackingHomeActivity extends BaseNavBarActivity{

    private final int ACTIVITY = 2;
    private static final String TAG=TrackingHomeActivity.class.getSimpleName();
    /**
     * Replaced by setupData with the diary for the selected week; the edit methods hand over
     * whichever entry is current at the time of the tap.
     */
    private TrackingDiaryEntry trackingDiary = new TrackingDiaryEntry("");

    /**
     * Static, so the choice outlives this instance; it indexes both dates and weeksButtons and
     * must stay within 0..8 once setupDates has run.
     */
    public static int selectedWeekIndex;

    /**
     * True only until the first onResume, which clears it, so later calls to setupDates keep the
     * week the user picked instead of jumping back to the current one.
     */
    public static boolean NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;

    /**
     * Its parent must be a HorizontalScrollView, because onResume casts getParent() to that type
     * to scroll the row.
     */
    private LinearLayout weeksScrollViewLL;

    /**
     * Built fresh by setupDates, with dates and weeksButtons sharing the same index for the same
     * week.
     */
    private List<Date> dates = new ArrayList<>();
    private List<Button> weeksButtons = new ArrayList<>();


    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    // Week Buttons

    private void addDateButtons() {
        // setupDates runs on every resume, so the old buttons are cleared first; otherwise each
        // return to the screen would append nine more.
        weeksScrollViewLL.removeAllViews();
        weeksButtons.clear();

        int index = 0;

        for(Date d : dates) {
            Button button = new PNButton(new ContextThemeWrapper(this, R.style.My_Button));
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setText("Week commencing: " + DataManager.WEEK_FORMATTER.format(d));
            // The selected week is drawn in white and the others in opaque grey; formatDateButtons
            // repeats the same rule after a tap.
            button.setTextColor(selectedWeekIndex == index ? Color.WHITE : 0xffAAAAAA);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = 30;
            weeksScrollViewLL.addView(button, layoutParams);
            // The tag stores the list index, which weekClickListener reads back as an int to
            // select the week.
            button.setTag(index);
            button.setOnClickListener(weekClickListener);
            weeksButtons.add(button);
            index++;
        }
    }

    /**
     * Centres the view in the scroll view by setting the scroll offset to the view's centre minus
     * half the visible width. For example, with left 900, right 1300 and width 1000, the offset is
     * (2200 - 1000) / 2 = 600, which places the view's centre at 600 + 500 = 1100. The scroll is
     * posted so that it runs after the pending layout has given the view its position;
     * HorizontalScrollView keeps the offset within its scroll range.
     */
    private final void focusOnView(final HorizontalScrollView scrollView, final View view){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int vLeft = view.getLeft();
                int vRight = view.getRight();
                int sWidth = scrollView.getWidth();
                scrollView.scrollTo(((vLeft + vRight - sWidth) / 2), 0);
            }
        });
    }

    /**
     * Only recolours the existing buttons, so the row is not rebuilt and its scroll position is
     * kept.
     */
    private void formatDateButtons() {

        for(int i  = 0; i < weeksButtons.size(); i++){
            Button b = weeksButtons.get(i);
            b.setTextColor(selectedWeekIndex == i ? Color.WHITE : 0xffAAAAAA);
        }
    }
    /**
     * One listener is shared by every week button, and the tag tells it which week was tapped.
     */
    private View.OnClickListener weekClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectedWeekIndex = (int) v.getTag();
            formatDateButtons();
            setupData();
        }
    };

    /**
     * Needs dates filled by setupDates and a valid selectedWeekIndex; the diary is looked up by
     * the week's formatted Monday, the same string the week buttons show.
     */
    private void setupData() {

        String week = DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex));
        trackingDiary = DataManager.getSharedInstance(this).getOrCreateTrackingDiary(this, week);

        // sleep

        double[] valuesSleep = trackingDiary.getValuesForAllDays("sleep", 0.0);
        // The third argument differs per graph: 7.0 for sleep, 2000.0 for hydration and 4.0 for
        // mood. The sleep axis labels run from 0 to 8, which matches the 8.0 maximum editSleep
        // sends to the editor.
        sleepGoalGraph.setupData(new String[]{"0","2","4","6","8"}, null, 7.0, valuesSleep);

        // An average can be null, and it is then shown as "-" rather than a number.
        Double sleepAverage = trackingDiary.getAverageForAllDays("sleep");
        Double hydrationAverage = trackingDiary.getAverageForAllDays("hydration");
        Double moodAverage = trackingDiary.getAverageForAllDays("mood");

        // Shows one decimal place, so 7.25 is shown as "7.3"; the decimal mark follows the default
        // locale.
        sleepAverageWeek.setText(sleepAverage == null ? "-" : String.format("%.1f", sleepAverage));
        hydrationAverageWeek.setText(hydrationAverage == null ? "-" : String.format("%.1f", hydrationAverage));
        // The previous week's mood image is cleared first, so a week with no mood average shows
        // nothing.
        moodAverageWeek.setImageBitmap(null);

        Integer imageID = getMoodImage(moodAverage);
        if (imageID != null) moodAverageWeek.setImageResource(imageID);

        // These monthly figures are computed by TrackingDiaryEntry from the selected week's
        // Monday, not from the diary loaded above.
        Double sleepAverageMonth = TrackingDiaryEntry.getAverageForPrevious4Weeks(this,"sleep", dates.get(selectedWeekIndex));
        Double hydrationAverageMonth = TrackingDiaryEntry.getAverageForPrevious4Weeks(this,"hydration", dates.get(selectedWeekIndex));
        Double moodAverageMonth = TrackingDiaryEntry.getAverageForPrevious4Weeks(this,"mood", dates.get(selectedWeekIndex));
        // Qualified with TrackingHomeActivity.this because the local variables of the same name
        // hide these fields.
        TrackingHomeActivity.this.sleepAverageMonth.setText(sleepAverageMonth == null ? "-" : String.format("%.1f", sleepAverageMonth));
        TrackingHomeActivity.this.hydrationAverageMonth.setText(hydrationAverageMonth == null ? "-" : String.format("%.1f", hydrationAverageMonth));
        TrackingHomeActivity.this.moodAverageMonth.setImageBitmap(null);
        imageID = getMoodImage(moodAverageMonth);
        if (imageID != null) TrackingHomeActivity.this.moodAverageMonth.setImageResource(imageID);

        // Hydration

        double[] valuesHydration= trackingDiary.getValuesForAllDays("hydration", 0.0);
        hydrationGoalGraph.setupData(new String[]{"0","500","1000","1500","2000"}, null, 2000.0, valuesHydration);

        // mood
        double[] valuesMood = trackingDiary.getValuesForAllDays("mood", 0.0);
        // The mood graph gets five face images instead of text labels, one for each mood value
        // from 0 to 4.
        moodGoalGraph.setupData(null, new int[]{R.drawable.img_1_small, R.drawable.img_2_small, R.drawable.img_3_small,R.drawable.img_4_small,R.drawable.img_5_small}, 4.0, valuesMood);
    }

    /**
     * Rounds the average to the nearest whole mood value and maps 0..4 onto the five face images.
     * For example, 2.5 rounds to 3 and gives img_4_small. A null or out-of-range average returns
     * null, which callers treat as "show no image".
     */
    private Integer getMoodImage(Double moodAverage){
        Integer imageID = null;

        if (moodAverage != null){
            int index = (int)Math.round(moodAverage);

            switch (index) {
                case 0:
                    imageID = R.drawable.img_1_small;
                    break;
                case 1:
                    imageID = R.drawable.img_2_small;
                    break;
                case 2:
                    imageID = R.drawable.img_3_small;
                    break;
                case 3:
                    imageID = R.drawable.img_4_small;
                    break;
                case 4:
                    imageID = R.drawable.img_5_small;
                    break;
            }
        }
        return imageID;
    }

    /**
     * Builds nine weeks centred on the current one, then rebuilds the buttons and loads data for
     * the selected week.
     */
    private void setupDates() {

        dates = new ArrayList<>();
        Date now = new Date();

        for (int i = -4; i < 5; i++) {

            Date d = new Date();
            // Moves the date back by i weeks. i = -4 gives a date 28 days ahead and i = 4 one 28
            // days back, so index 0 is the furthest future week and index 8 the oldest. The
            // product is computed as a long because DAY_IN_MILLIS is a long.
            d.setTime(d.getTime()-(i*7*DateUtils.DAY_IN_MILLIS));
            Date monday = UserInterfaceUtils.getMondayOfWeek(d);
            dates.add(monday);
        }

        // Index 4 comes from i = 0, the week containing today.
        if (NEEDS_TO_SET_SELECTED_WEEK_INDEX) selectedWeekIndex = 4;
        addDateButtons();
        setupData();
    }

    private GoalGraph sleepGoalGraph;
    private TextView sleepAverageWeek, sleepAverageMonth;
    private GoalGraph hydrationGoalGraph;
    private TextView hydrationAverageWeek,hydrationAverageMonth;
    private GoalGraph moodGoalGraph;
    private ImageView moodAverageWeek,moodAverageMonth;
    private TextView stepsToday, stepsLast7Days;
    /**
     * Made visible by checkPermissionForSteps when Google Fit access has not been granted.
     */
    private View requestStepsView;


     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_home);

        weeksScrollViewLL = findViewById(R.id.WeeksScrollViewLinearLayout);

        sleepGoalGraph = findViewById(R.id.SleepGoalGraph);
         sleepAverageWeek= findViewById(R.id.TrackingHomeSleepAverageWeek);
         sleepAverageMonth= findViewById(R.id.TrackingHomeSleepAverageMonth);
        hydrationGoalGraph = findViewById(R.id.HydrationGoalGraph);
         hydrationAverageWeek= findViewById(R.id.TrackingHomeHydrationAverageWeek);
         hydrationAverageMonth= findViewById(R.id.TrackingHomeHydrationAverageMonth);
        moodGoalGraph = findViewById(R.id.MoodGoalGraph);
        moodAverageWeek= findViewById(R.id.TrackingHomeMoodAverageWeek);
        moodAverageMonth= findViewById(R.id.TrackingHomeMoodAverageMonth);

         stepsToday =  findViewById(R.id.TrackingHomeStepsToday);
         stepsLast7Days = findViewById(R.id.TrackingHomeStepsAverageThisWeek);

         requestStepsView = findViewById(R.id.RequestStepsView);

         final View content = findViewById(R.id.Content);

         // This listener runs setupData once, after the first layout pass has sized the graphs,
         // and then removes itself so it does not run on every later layout. The removal method
         // was renamed at API 16, which is why there are two branches.
         ViewTreeObserver vto = content.getViewTreeObserver();
         vto.addOnGlobalLayoutListener(
                 new ViewTreeObserver.OnGlobalLayoutListener() {
                     @Override
                     public void onGlobalLayout() {
                         setupData();

                         if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                             content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                         } else {
                             content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                         }
                     }

                 }
         );

         // Placeholders that stay until a step read succeeds.
         stepsToday.setText("-");
         stepsLast7Days.setText("-");
    }

    protected void onGlobalLayout() {
         setupData();
    }

    // General

    public void viewJournal(View view) {
        Intent intent = new Intent(this, JournalsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // The order matters here: setupDates rebuilds the buttons before the focus runnable looks
        // one up by selectedWeekIndex.
        super.onResume();
        setupDates();
        setupData();

        final HorizontalScrollView scrollView = (HorizontalScrollView) weeksScrollViewLL.getParent();
        // Posted so the scroll runs after the rebuilt button row has been laid out and has
        // positions to measure.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                focusOnView(scrollView, weeksButtons.get(selectedWeekIndex));
            }
        });

        // Cleared after the first resume so that later resumes keep the user's chosen week.
        NEEDS_TO_SET_SELECTED_WEEK_INDEX = false;
        // Checked on every resume, so granting access elsewhere is picked up the next time the
        // screen is shown.
        checkPermissionForSteps();
    }

    // Hydration

    public void editHydration(View view) {

        // Logs analytics events first, then opens the shared editor with hydration settings: a
        // maximum of 2000 ml, whole-number formatting, and the diary key "hydration".
        UserInterfaceUtils.logAppsFlyer(this, "af_hydration_entry");
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this,"pe25585202_add_hydration_goal", "add_hydration_goal");
        Intent intent = new Intent(this, EditTrackingActivity.class);
        intent.putExtra("maxValue",2000.0);
        intent.putExtra("myTitleText","HYDRATION");
        intent.putExtra("subtitleText","HOW MUCH WATER DID YOU DRINK?");
        intent.putExtra("trackingKey","hydration");
        // The diary is handed over through a static field, set before startActivity; its week
        // goes in the Intent too, for a screen started again after the process ended.
        EditTrackingActivity.trackingDiary = trackingDiary;
        intent.putExtra("weekDate", trackingDiary.date);
        intent.putExtra("format", "%.0f");
        intent.putExtra("unit", "ml");
        startActivity(intent);
    }

    // Mood

    public void editMood(View view) {
        // Mood is edited in GratitudeActivity, with the diary handed over the same way as in
        // editHydration.
        UserInterfaceUtils.logAppsFlyer(this, "af_mood_entry");
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this,"pe25585202_add_mood", "add_mood");
        Intent intent = new Intent(this, GratitudeActivity.class);
        GratitudeActivity.trackingDiary = trackingDiary;
        intent.putExtra("weekDate", trackingDiary.date);
        startActivity(intent);
    }


    // Sleep

    public void editSleep(View view) {
        // Same flow as editHydration, but with the "sleep" key and an 8-hour maximum.
        UserInterfaceUtils.logAppsFlyer(this, "af_sleep_entry");
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this,"pe25585202_add_sleep_goal", "add_sleep_goal");
        Intent intent = new Intent(this, EditTrackingActivity.class);
        intent.putExtra("maxValue",8.0);
        intent.putExtra("myTitleText","SLEEP");
        intent.putExtra("subtitleText","HOW MANY HOURS DID YOU SLEEP?");
        intent.putExtra("trackingKey","sleep");
        EditTrackingActivity.trackingDiary = trackingDiary;
        intent.putExtra("weekDate", trackingDiary.date);
        intent.putExtra("format", "%.0f");
        intent.putExtra("unit", "hours");
        startActivity(intent);
    }

     // Google Fit request

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google Fit consent result is handled. If it is not OK, nothing happens and
        // requestStepsView stays visible; any other request code simply falls out of the switch.
        switch (requestCode) {
            case GOOGLE_FIT_PERMISSIONS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A granted Fit consent still has to pass the ACTIVITY_RECOGNITION check
                    // before any steps are read.
                    checkPermissionAndGetSteps();
                    break;
                } else {
                    return;
                    // result wasn't ok
                }
        }
    }


    /**
     * Kept apart from the request code 2 used for the runtime ACTIVITY_RECOGNITION request.
     */
    private  static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1;


    protected void checkPermissionForSteps() {
        // Uses the same data types as startTrackingSteps, so this check tests exactly the access
        // that method asks for.
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA,0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);

        // Hidden first and shown again only while permission is missing, so a grant made since the
        // last resume removes it.
        requestStepsView.setVisibility(View.GONE);

        if (!GoogleSignIn.hasPermissions(account,fitnessOptions)) requestStepsView.setVisibility(View.VISIBLE);
        else checkPermissionAndGetSteps();
    }

    protected void checkPermissionAndGetSteps() {
        // ACTIVITY_RECOGNITION exists from API level Q; below it steps are read straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getStepsData();
        }

        else {
            List<String> permissions = new ArrayList<>();
            // On Q and later the list holds ACTIVITY_RECOGNITION only when it is not yet granted,
            // and a non-empty list is requested with code 2. If the permission is already granted,
            // the list is empty and steps are read at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
            }
            else {

                if (!permissions.isEmpty()) {
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
                }
                else {
                    getStepsData();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                List<String> missingPermissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
                }
                if (missingPermissions.isEmpty()) {
                    getStepsData();
                }
        }
    }

    /**
     * Opens the Google Fit consent flow for the step data types; its result comes back to
     * onActivityResult with GOOGLE_FIT_PERMISSIONS_REQUEST_CODE.
     */
    public void startTrackingSteps(View view) {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA,0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();

        GoogleSignIn.requestPermissions(this,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getAccountForExtension(this, fitnessOptions),
                fitnessOptions);
    }

    private void getStepsData() {

        // The window runs from this moment back to the same clock time seven days earlier.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        long startTime = cal.getTimeInMillis();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        // Groups the seven-day window into one-day buckets starting at startTime, so each bucket
        // spans 24 hours from that clock time rather than a calendar day.
        DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        // Without a signed-in account nothing is read, and both step labels keep "-".
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (googleSignInAccount != null) {
            // Today's total comes as a data set whose first data point carries the step count; an
            // empty set leaves the label unchanged.
            Fitness.getHistoryClient(this, googleSignInAccount)
                    .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                    .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(DataSet dataSet) {
                            if (dataSet.getDataPoints()!= null && dataSet.getDataPoints().size()>0) {
                                DataPoint dp = dataSet.getDataPoints().get(0);
                                int total = dp.getValue(Field.FIELD_STEPS).asInt();
                                stepsToday.setText(total+"");

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });

            // Adds up the first data point of each daily bucket. For example, buckets of 8000,
            // 6500 and 0 steps give 14500, and buckets with no data add nothing.
            Fitness.getHistoryClient(this, googleSignInAccount)
                    .readData(request)
                    .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(DataReadResponse dataReadResponse) {

                            int total = 0;

                            List<Bucket> buckets = dataReadResponse.getBuckets();
                            if (buckets != null) {
                                for (Bucket bucket : buckets) {
                                    DataSet dataSet = bucket.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);
                                    if (dataSet != null && dataSet.getDataPoints() != null && dataSet.getDataPoints().size()>0) {
                                        int steps = dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                        total += steps;

                                    }
                                }
                            }
                            // Written even when the sum is 0, which is what an empty or missing
                            // bucket list shows.
                            stepsLast7Days.setText(total+"");
                        }
                    });

        }
    }
}
