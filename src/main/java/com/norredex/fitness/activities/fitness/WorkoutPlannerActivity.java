/*
 * Shows a workout planner over nine weeks: a horizontal row of week buttons, seven day buttons and
 * a list of the entries stored for the chosen week and day. The choice lives in the static
 * selectedWeekIndex and dayIndex, so it carries over to later instances of the screen.
 * NEEDS_TO_SET_SELECTED_WEEK_INDEX lets only the first creation reset them to the current week and
 * today. Every week or day change goes through setTableData, which fetches or creates that week's
 * diary from DataManager and hands the day's entries to the inner adapter. Deleting a row edits
 * that day's entries, saves all diaries and rebuilds the list.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.workoutplanner.WorkoutDiaryEntry;
import com.norredex.fitness.model.workoutplanner.WorkoutEntryDay;
import com.norredex.fitness.model.workoutplanner.WorkoutEntryItem;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.views.PNButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkoutPlannerActivity extends BaseNavBarActivity {

    /**
     * Shared across instances and kept after leaving and reopening the screen. selectedWeekIndex
     * indexes dates (0 to 8), and dayIndex selects from the diary's day list, Monday 0 to Sunday
     * 6.
     */
    public static int selectedWeekIndex, dayIndex;
    /**
     * True until the first onResume finishes. While it is true, setupDates resets the week to the
     * current one and onCreate resets the day to today; afterwards the previous selection is kept.
     */
    public static boolean NEEDS_TO_SET_SELECTED_WEEK_INDEX = true;

    private WorkoutPlannerAdapter adapter;
    /**
     * Replaced on each setTableData call by the diary of the chosen week, whose date the add-from
     * handlers forward.
     */
    private WorkoutDiaryEntry workoutDiary = new WorkoutDiaryEntry("");
    /**
     * Week dates, latest first: index 0 is four weeks ahead, index 8 is four weeks back, and the
     * current week is at index 4.
     */
    private List<Date> dates = new ArrayList<Date>();
    private LinearLayout weeksScrollViewLL;
    /**
     * Parallel to dates: the button at position n shows dates.get(n) and carries n as its tag.
     */
    private List<Button> weeksButtons = new ArrayList<Button>();
    private ListView listView;

    private Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;

    /**
     * Rebuilds the week row from scratch. It clears both the layout and weeksButtons first, so
     * repeated calls from onCreate and onResume do not stack duplicate buttons. The selected week
     * is drawn white and the rest opaque grey (0xFFAAAAAA); each click goes to weekClickListener.
     */
    private void addDateButtons() {

        weeksScrollViewLL.removeAllViews();

        weeksButtons.clear();

        int index = 0;
        for (Date weekDate : dates) {
            Button button = new PNButton(new ContextThemeWrapper(this, R.style.My_Button));
            button.setBackgroundColor(Color.TRANSPARENT);

            button.setText("Week commencing: " + DataManager.WEEK_FORMATTER.format(weekDate));
            button.setTextColor(selectedWeekIndex == index ? Color.WHITE : 0xFFAAAAAA);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = 30;

            weeksScrollViewLL.addView(button,params);
            // The tag is the position in dates, which weekClickListener reads back to set
            // selectedWeekIndex.
            button.setTag(index);
            button.setOnClickListener(weekClickListener);

            weeksButtons.add(button);

            index++;
        }
    }

    /**
     * Records the day and reloads the list, then restyles the buttons: the selected day gets the
     * filled background with black text, and the other six get the bordered one with white text.
     * The seven day buttons must already be looked up, which onCreate does just before its call.
     */
    private void chooseDay(final int i) {
        WorkoutPlannerActivity.dayIndex = i;
        setTableData();

        mondayButton.setBackgroundResource(i == 0 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        mondayButton.setTextColor(i == 0 ? Color.BLACK : Color.WHITE);

        tuesdayButton.setBackgroundResource(i == 1 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        tuesdayButton.setTextColor(i == 1 ? Color.BLACK : Color.WHITE);

        wednesdayButton.setBackgroundResource(i == 2 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        wednesdayButton.setTextColor(i == 2 ? Color.BLACK : Color.WHITE);

        thursdayButton.setBackgroundResource(i == 3 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        thursdayButton.setTextColor(i == 3 ? Color.BLACK : Color.WHITE);

        fridayButton.setBackgroundResource(i == 4 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        fridayButton.setTextColor(i == 4 ? Color.BLACK : Color.WHITE);

        saturdayButton.setBackgroundResource(i == 5 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        saturdayButton.setTextColor(i == 5 ? Color.BLACK : Color.WHITE);

        sundayButton.setBackgroundResource(i == 6 ? R.drawable.rounded_yellow_22 : R.drawable.rounded_yellow_border_22);
        sundayButton.setTextColor(i == 6 ? Color.BLACK : Color.WHITE);
    }

    /**
     * Centres view within scroll: scrolling to (left + right - width) / 2 puts the view's midpoint
     * in the middle of the viewport. For example, left 600, right 800 and width 400 give 500, so
     * the midpoint 700 sits 200 px in, halfway across a 400 px viewport. HorizontalScrollView
     * clamps values past either end, such as the negative result for the first button. The work is
     * posted to the main thread queue, so positions are read later, not at call time.
     */
    private final void focusOnView(final HorizontalScrollView scroll, final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int vLeft = view.getLeft();
                int vRight = view.getRight();
                int sWidth = scroll.getWidth();
                scroll.scrollTo(((vLeft + vRight - sWidth) / 2), 0);
            }
        });
    }

    /**
     * Recolours the existing week buttons after a selection change without rebuilding them.
     */
    private void formatDateButtons() {
        for (int i = 0; i < weeksButtons.size(); i++) {
            weeksButtons.get(i).setTextColor(selectedWeekIndex == i ? Color.WHITE : 0xFFAAAAAA);
        }
    }

    /**
     * Formats the selected week's date into the key DataManager uses, fetches or creates that
     * week's diary, and feeds its day at dayIndex to the adapter. Needs adapter to exist and
     * selectedWeekIndex to be a valid index into dates.
     */
    private void setTableData() {
        Date weekDate = dates.get(selectedWeekIndex);
        String weekKey = DataManager.WEEK_FORMATTER.format(weekDate);
        workoutDiary = DataManager.getSharedInstance(this).getOrCreateWorkoutDiary(this, weekKey);
        adapter.setWorkoutDiaryEntryDay(workoutDiary.getDays().get(dayIndex));
    }

    /**
     * Builds nine dates, one for each step i from -4 to 4, each being now minus i weeks passed
     * through getMondayOfWeek; i = -4 comes first and lies four weeks ahead. The product i * 7 *
     * 24 * 3600 stays within int (at most 2,419,200) before the final multiply by 1000L widens it
     * to long milliseconds.
     */
    private void setupDates() {
        dates = new ArrayList<Date>();
        Date now = new Date();
        for (int i = -4; i < 5; i++) {
            Date weekDate = new Date();
            weekDate.setTime(weekDate.getTime() - i * 7 * 24 * 3600 * 1000L);
            weekDate = UserInterfaceUtils.getMondayOfWeek(weekDate);
            dates.add(weekDate);
        }

        if (NEEDS_TO_SET_SELECTED_WEEK_INDEX) {
            // Index 4 comes from i = 0, the current week.
            selectedWeekIndex = 4;
        }

        // Buttons are rebuilt before the diary loads, so their colours match selectedWeekIndex.
        addDateButtons();
        String weekKey = DataManager.WEEK_FORMATTER.format(dates.get(selectedWeekIndex));
        workoutDiary = DataManager.getSharedInstance(this).getOrCreateWorkoutDiary(this, weekKey);
        setTableData();
    }

    /**
     * Reads the tapped button's tag as the new week, recolours the row and reloads the list for
     * the same dayIndex.
     */
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedWeekIndex = (int) view.getTag();
            formatDateButtons();
            setTableData();

        }
    };
    
    /**
     * The three add-from handlers open another screen, passing the selected week's diary date and
     * dayIndex through setupIntent; they differ only in the target activity.
     */
    public void addFromAllWorkouts(View view) {
        Intent intent = new Intent(this, AllExercisesActivity.class);
        BaseNavBarWorkoutPlannerActivity.setupIntent(intent, workoutDiary.getDate(), dayIndex);
        startActivity(intent);
    }

    public void addFromRealTimeWorkouts(View view) {
        Intent intent = new Intent(this, RealTimeWorkoutsActivity.class);
        BaseNavBarWorkoutPlannerActivity.setupIntent(intent, workoutDiary.getDate(), dayIndex);
        startActivity(intent);
    }

    public void addFromYourPlan(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        BaseNavBarWorkoutPlannerActivity.setupIntent(intent, workoutDiary.getDate(), dayIndex);
        startActivity(intent);
    }

    /**
     * Day handlers map Monday to Sunday onto 0 to 6 for chooseDay.
     */
    public void chooseMonday(View view) { chooseDay(0); }

    public void chooseTuesday(View view) {
        chooseDay(1);
    }

    public void chooseWednesday(View view) {
        chooseDay(2);
    }

    public void chooseThursday(View view) {
        chooseDay(3);
    }

    public void chooseFriday(View view) {
        chooseDay(4);
    }

    public void chooseSaturday(View view) {
        chooseDay(5);
    }

    public void chooseSunday(View view) {
        chooseDay(6);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Workout Planner", "workout_planner"};
    }

    /**
     * Lists one WorkoutEntryDay. rows is copied from the day's entries in the same order, so a row
     * position is also that entry's index in day.getEntries(). Its own onItemClick does nothing;
     * onCreate supplies the handler that is used.
     */
    private class WorkoutPlannerAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

        protected LayoutInflater inflater;
        protected List<WorkoutEntryItem> rows = new ArrayList<WorkoutEntryItem>();
        private Context context;
        private WorkoutEntryDay day;

        /**
         * Removes the entry whose position the delete button carries, persists every diary through
         * DataManager, then rebuilds rows from the edited day.
         */
        private View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Casting to int unboxes the tag, so remove(int) deletes by position; an Integer
                // argument would call remove(Object) instead.
                int index = (int) view.getTag();
                day.getEntries().remove(index);
                DataManager.getSharedInstance(WorkoutPlannerActivity.this).saveWorkoutDiaries(WorkoutPlannerActivity.this);
                setWorkoutDiaryEntryDay(day);
            }
        };

        public WorkoutPlannerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int index) {
            return rows.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses convertView when one is given, then fills the row from whichever source the entry
         * holds, checking the real-time workout before the search options. Picasso loads the image
         * asynchronously using MyApplication.THIS as its context.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            WorkoutEntryItem entryItem = rows.get(index);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_workout_planner, parent, false);
            }

			ImageView imageView = (ImageView)convertView.findViewById(R.id.WorkoutPlannerImage);
			TextView title = (TextView)convertView.findViewById(R.id.WorkoutPlannerTitle);
			TextView subtitle = (TextView)convertView.findViewById(R.id.WorkoutPlannerSubtitle);

			RealTimeWorkout realtimeWorkout = entryItem.getRealTimeWorkout();
			SearchOptions searchOptions = entryItem.getSearchOptions();

            if (realtimeWorkout != null) {

                title.setText(realtimeWorkout.getName());
                subtitle.setText(realtimeWorkout.getDatePostedString().toUpperCase());
                Picasso.with(MyApplication.THIS).load(realtimeWorkout.getImageBanner()).into(imageView);

            } else if (searchOptions != null) {

                title.setText(searchOptions.getTitle());
                subtitle.setText(searchOptions.getSubTitle());
                Picasso.with(MyApplication.THIS).load(searchOptions.getImage()).into(imageView);
            }

			ImageButton deleteButton = (ImageButton)convertView.findViewById(R.id.WorkoutPlannerDeleteButton);
            // The tag is set again on every bind because a recycled row still carries its old
            // position.
            deleteButton.setTag(index);
            deleteButton.setOnClickListener(deleteListener);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
        }

        /**
         * Keeps day for later deletions, copies its entries into rows and tells the list to
         * redraw.
         */
        public void setWorkoutDiaryEntryDay(WorkoutEntryDay day) {
            this.day = day;

            this.rows.clear();
            for (WorkoutEntryItem entryItem : day.getEntries()) {
                rows.add(entryItem);
            }

            notifyDataSetChanged();
        }

        public WorkoutEntryDay getDay() {
            return day;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_planner);

        listView = (ListView)findViewById(R.id.WorkoutPlannerList);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.header_workout_planner, null);
        // The header takes list position 0, which shifts every row by one in onItemClick.
        listView.addHeaderView(headerView);

        weeksScrollViewLL = (LinearLayout)findViewById(R.id.WeeksScrollViewLinearLayout);

        // The adapter must exist before setupDates below, because setTableData hands it data. This
        // subclass supplies the click behaviour: a real-time workout opens through
        // showRealtimeWorkout, and an entry with search options opens ExerciseDayActivity with
        // them as the options extra.
        adapter = new WorkoutPlannerAdapter(this) {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

              // the list header takes position 0
              if (i == 0) return;
              WorkoutEntryItem entryItem = rows.get(i - 1);
              if (entryItem.getRealTimeWorkout() != null) {

                    showRealtimeWorkout(entryItem.getRealTimeWorkout());

              } else if (entryItem.getSearchOptions() != null) {

                  Intent intent = new Intent(WorkoutPlannerActivity.this, ExerciseDayActivity.class);
                  intent.putExtra("options", entryItem.getSearchOptions());
                  startActivity(intent);
              }
          }
        };

        //get the current day of week
        Calendar calendar = Calendar.getInstance();
        // setFirstDayOfWeek does not renumber DAY_OF_WEEK, which stays Sunday 1 to Saturday 7, so
        // the shift below does the mapping: Monday 2 gives (2 + 5) % 7 = 0 and Saturday 7 gives 12
        // % 7 = 5.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        if (NEEDS_TO_SET_SELECTED_WEEK_INDEX) {
            // Monday is 0, Sunday is 6
            dayIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        }

        setupDates();
        setTableData();

        listView.setAdapter(adapter);
        // The adapter is also the item click listener, so the onItemClick override above handles
        // taps.
        listView.setOnItemClickListener(adapter);

        mondayButton = (Button)findViewById(R.id.WorkoutPlannerDayMon);
        tuesdayButton = (Button)findViewById(R.id.WorkoutPlannerDayTue);
        wednesdayButton = (Button)findViewById(R.id.WorkoutPlannerDayWed);
        thursdayButton = (Button)findViewById(R.id.WorkoutPlannerDayThu);
        fridayButton = (Button)findViewById(R.id.WorkoutPlannerDayFri);
        saturdayButton = (Button)findViewById(R.id.WorkoutPlannerDaySat);
        sundayButton = (Button)findViewById(R.id.WorkoutPlannerDaySun);
        // Runs only after the seven lookups above, since chooseDay restyles all of them; it also
        // reloads the list.
        chooseDay(dayIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        // Rebuilds the weeks and fetches the diary again on every return, so the list reflects
        // DataManager's current data.
        setupDates();
        setTableData();

        // The cast requires the week row's parent to be a HorizontalScrollView. Centring is queued
        // rather than run at once, because setupDates has just recreated the buttons and they have
        // not been laid out.
        final HorizontalScrollView scrollView =  (HorizontalScrollView)weeksScrollViewLL.getParent();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                focusOnView(scrollView, weeksButtons.get(selectedWeekIndex));
            }
        });
        // From here on setupDates and onCreate keep the stored week and day instead of resetting
        // them.
        NEEDS_TO_SET_SELECTED_WEEK_INDEX = false;
    }
}
