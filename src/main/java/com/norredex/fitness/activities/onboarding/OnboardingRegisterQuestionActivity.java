/*
 * Drives one step of a registration questionnaire, picked by the "questionIndex" intent extra: 0
 * workout location, 1 gender, 2 dietary exclusions, 3 goal, 4 activity level. onCreate fills the
 * option arrays for that step and preselects rows from the profile. The inner adapter draws
 * options one or two per row from those arrays and the shared selectedRows list.
 * clickRegisterQuestion edits that list using each tapped view's tag, and next copies the answer
 * into the profile. Steps 0, 2 and 3 reopen this activity with the next index, step 1 opens
 * OnboardingRegister3Activity, and step 4 registers the profile through the web service.
 */
package com.norredex.fitness.activities.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnboardingRegisterQuestionActivity extends BaseOnboardingActivity {

    private ListView listView;
    /**
     * Which question this instance shows, 0 to 4. It is read once from the intent in onCreate and
     * checked by the branches below.
     */
    private int questionIndex = 0;
    private OnboardingRegisterAdapter adapter;
    /**
     * Option labels for the current question; its length decides how many options the adapter
     * draws. It runs parallel to images (questions 0, 2, 3) and subtitles (question 4), which are
     * indexed by the same option number.
     */
    private String[] text = new String[] {};
    private String[] subtitles = new String[] {};
    private int[] images = new int[] {};
    /**
     * Option numbers the user has picked, as indexes into text rather than list positions. The
     * adapter colours rows from it and next reads it. It holds at most one entry for the
     * single-choice questions.
     */
    private List<Integer> selectedRows = new ArrayList<>();
    private boolean singleSelection = true;
    /**
     * Options per list row: 1 for questions 0, 1 and 4, set to 2 for questions 2 and 3. It is a
     * double so the division in getCount is not truncated to an integer.
     */
    private double perRow = 1;

    /**
     * Runs on the UI thread with the web service reply. A null reply is treated as a connection
     * failure; otherwise responseCode picks the outcome. A missing code reads as 0 through optInt
     * and so lands in the unknown-error branch.
     */
    private void completeRegister(JSONObject results) {
        hideProgress();
        if (results == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (results.optInt("responseCode") == 1) {
            JSONObject loginData = results.optJSONObject("loginData");
            User user = new User(loginData);
            // The user built from loginData is stored through MyApplication before any navigation
            // happens.
            MyApplication.loginUser(user, this);
            UserInterfaceUtils.logAppsFlyer(this, "af_complete_registration", "af_channel", "");
            HomeActivity.SHOW_POPUP = true;
            // When showTermsIfNeeded returns true, the next screen is left to it and this method
            // does nothing further.
            if (!showTermsIfNeeded(true)) {
                goToHomeOrPurchaseOrIntro();
            }
        } else if (results.optInt("responseCode") == 2) {
            UserInterfaceUtils.showToastMessage(this, "This email address is already in use.");
        } else if (results.optInt("responseCode") == 3) {
            UserInterfaceUtils.showToastMessage(this, "Password too weak.");
        } else {
            UserInterfaceUtils.showToastMessage(this, "Unknown error, please try again.");
        }
    }

    // public

    public void clickRegisterQuestion(View view) {
        // The tag is the option number that getView stored on the tapped container, so it is
        // correct for both row layouts and is not shifted by the list header. In a two-per-row
        // list, the right cell of position 1 carries tag 3.
        int position = (int) view.getTag();
        // Questions 0, 1, 3 and 4 are single-choice, so the new pick replaces the old one.
        // Question 2 (diet) falls to the else branch and toggles, which allows several exclusions.
        if (questionIndex == 0 || questionIndex == 1 || questionIndex == 4 || questionIndex == 3) {
            selectedRows.clear();
            selectedRows.add(position);
            adapter.notifyDataSetChanged();
        } else {
            if (selectedRows.contains(position)) {
                // Boxing to Integer makes this remove by value. remove(int) would treat the option
                // number as a list index and drop the wrong entry or throw.
                selectedRows.remove(Integer.valueOf(position));
            } else {
                selectedRows.add(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Validates the current answer and copies it into the profile, then either shows a toast and
     * stays or moves on. Every question except 2 needs a selection. Question 2 accepts none, which
     * keeps every food allowed.
     */
    public void next(View view) {
        String error = null;
        if (questionIndex == 0) {
            if (selectedRows.isEmpty()) {
                error = "Please choose a location";
            } else {
                // Option 0 is AT HOME; any other selection means gym.
                profile.setWorkoutLocation(selectedRows.contains(0) ? "home" : "gym");
            }
        } else if (questionIndex == 1) {
            if (selectedRows.isEmpty()) {
                error = "Please choose your gender";
            } else {
                // Option 2, PREFER NOT TO SAY, stores an empty string.
                profile.setGender(selectedRows.contains(0) ? "female" : selectedRows.contains(1) ? "male" : "");
            }
        } else if (questionIndex == 2) {
            // Rows are phrased as exclusions ("NO FISH"), so a selected row clears the matching
            // diet flag and an unselected one sets it. For example, selecting only row 3 leaves
            // fish, nuts, dairy, gluten and fruit true and meat false.
            profile.setDietFish(!selectedRows.contains(0));
            profile.setDietNuts(!selectedRows.contains(1));
            profile.setDietDairy(!selectedRows.contains(2));
            profile.setDietMeat(!selectedRows.contains(3));
            profile.setDietGluten(!selectedRows.contains(4));
            profile.setDietFruit(!selectedRows.contains(5));
        } else if (questionIndex == 3) {
            if (selectedRows.isEmpty()) {
                error = "Please choose your goal";
            } else {
                // The option order here must match the text array in onCreate; changing one
                // without the other stores the wrong goal code.
                if (selectedRows.contains(0)) {
                    profile.setFitnessGoal("lose_weight");
                } else if (selectedRows.contains(1)) {
                    profile.setFitnessGoal("tone_up");
                } else if (selectedRows.contains(2)) {
                    profile.setFitnessGoal("muscle_weight_gain");
                } else if (selectedRows.contains(3)) {
                    profile.setFitnessGoal("maintenance_improve_health");
                }
            }
        } else if (questionIndex == 4) {
            if (selectedRows.isEmpty()) {
                error = "Please choose your activity level";
            } else {
                if (selectedRows.contains(0)) {
                    profile.setFitnessActivity("not_active");
                } else if (selectedRows.contains(1)) {
                    profile.setFitnessActivity("lightly_active");
                } else if (selectedRows.contains(2)) {
                    profile.setFitnessActivity("active");
                } else if (selectedRows.contains(3)) {
                    profile.setFitnessActivity("very_active");
                }
            }
        }
        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
            return;
        }
        // Chooses the next screen. The profile travels as an intent extra, so each step adds to
        // what earlier steps set.
        if (questionIndex == 1) {
            Intent intent = new Intent(this, OnboardingRegister3Activity.class);
            intent.putExtra("profile", profile);
            startActivity(intent);
        } else if (questionIndex == 4) {
            // The network call runs off the UI thread. completeRegister is posted back with
            // runOnUiThread because it hides the progress dialog, shows toasts and starts
            // activities.
            showProgress("Registering...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject results = WebService.getInstance().register(OnboardingRegisterQuestionActivity.this, profile);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeRegister(results);
                        }
                    });
                }
            }).start();
        } else {
            // Reopens this activity for the following question; for example, index 2 leads to 3
            // and 3 leads to 4.
            Intent intent = new Intent(this, OnboardingRegisterQuestionActivity.class);
            intent.putExtra("questionIndex", questionIndex + 1);
            intent.putExtra("profile", profile);
            startActivity(intent);
        }
    }

    // lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_register_question);
        Intent intent = getIntent();
        // Defaults to 0, the location question, when no index was passed.
        questionIndex = intent.getIntExtra("questionIndex", 0);
        listView = findViewById(R.id.RegisterQuestionList);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_onboarding_register_question, null);
        // The header is added before setAdapter because on older Android versions adding a header
        // after the adapter is set throws.
        listView.addHeaderView(header);
        postSetContentView();
        adapter = new OnboardingRegisterAdapter(this) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Sets the labels, images and header text for each question. Questions 1 and 4 leave
        // images empty because their single-row branch never reads it.
        if (questionIndex == 0) {
            text = new String[] { "AT HOME", "AT THE GYM" };
            images = new int[] { R.drawable.athome, R.drawable.atgym };
            headerTitle.setText("Workout location");
            headerSubtitle.setText("Please tell us your workout location");
        } else if (questionIndex == 1) {
            text = new String[] { "FEMALE", "MALE", "PREFER NOT TO SAY" };
            headerTitle.setText("Gender");
            headerSubtitle.setText("This will help us judge your calorie requirements");
        } else if (questionIndex == 2) {
            // Two options per row for diet and goals, so getCount returns 3 rows for the six diet
            // options and 2 for the four goals.
            perRow = 2;
            text = new String[] { "NO FISH", "NO NUTS", "NO DAIRY", "NO MEAT", "NO GLUTEN", "NO FRUIT" };
            images = new int[] { R.drawable.fish, R.drawable.nuts, R.drawable.dairy, R.drawable.meat, R.drawable.gluten, R.drawable.fruit };
            headerTitle.setText("Dietary Requirements");
            headerSubtitle.setText("We will tailor our plans to your dietary requirements\n*you can change your details at any time\n*you can select multiple preferences");
        } else if (questionIndex == 3) {
            perRow = 2;
            text = new String[] { "LOSE WEIGHT", "TONE UP", "MUSCLE / WEIGHT GAIN", "MAINTENANCE / IMPROVE HEALTH" };
            images = new int[] { R.drawable.lose_weight, R.drawable.tone_up, R.drawable.muscle_gain, R.drawable.maintenance };
            headerTitle.setText("Goals");
            headerSubtitle.setText("Please tell us your workout goal\n*you can change your details at any time");
        } else if (questionIndex == 4) {
            text = new String[] { "NOT ACTIVE", "LIGHTLY ACTIVE", "ACTIVE", "VERY ACTIVE" };
            subtitles = new String[] {
                    "Desk job and 1-2 workouts per week, minimal steps",
                    "Desk job, 5-10k steps per day, 3-5 workouts per week",
                    "Desk job, 10k plus step OR active job with 5-10k steps and 5+ workouts per week",
                    "Desk job with 20k plus steps, 5+ workouts OR active job with 5+ workouts"
            };
            headerTitle.setText("Activity Level");
            headerSubtitle.setText("Please tell us your activity level\n*you can change your details at any time");
        }
        // Rebuilds the selection from the profile so values it already holds show as selected. An
        // unrecognised or unset value leaves nothing selected.
        selectedRows.clear();
        if (questionIndex == 0) {
            String location = profile.getWorkoutLocation();
            if ("home".equals(location)) {
                selectedRows.add(0);
            } else if ("gym".equals(location)) {
                selectedRows.add(1);
            }
        } else if (questionIndex == 1) {
            String gender = profile.getGender();
            if ("female".equals(gender)) {
                selectedRows.add(0);
            } else if ("male".equals(gender)) {
                selectedRows.add(1);
            }
        } else if (questionIndex == 2) {
            // The reverse of the mapping in next: a false diet flag shows its "NO ..." row as
            // selected.
            if (!profile.isDietFish()) {
                selectedRows.add(0);
            }
            if (!profile.isDietNuts()) {
                selectedRows.add(1);
            }
            if (!profile.isDietDairy()) {
                selectedRows.add(2);
            }
            if (!profile.isDietMeat()) {
                selectedRows.add(3);
            }
            if (!profile.isDietGluten()) {
                selectedRows.add(4);
            }
            if (!profile.isDietFruit()) {
                selectedRows.add(5);
            }
        } else if (questionIndex == 3) {
            String goal = profile.getFitnessGoal();
            if ("lose_weight".equals(goal)) {
                selectedRows.add(0);
            } else if ("tone_up".equals(goal)) {
                selectedRows.add(1);
            } else if ("muscle_weight_gain".equals(goal)) {
                selectedRows.add(2);
            } else if ("maintenance_improve_health".equals(goal)) {
                selectedRows.add(3);
            }
        } else if (questionIndex == 4) {
            String activity = profile.getFitnessActivity();
            if ("not_active".equals(activity)) {
                selectedRows.add(0);
            } else if ("lightly_active".equals(activity)) {
                selectedRows.add(1);
            } else if ("active".equals(activity)) {
                selectedRows.add(2);
            } else if ("very_active".equals(activity)) {
                selectedRows.add(3);
            }
        }
        // Redraws the list only after text, images, perRow and selectedRows have all been set,
        // since the adapter reads them directly.
        adapter.notifyDataSetChanged();
        // Header image index comes out as 2, 3, 5, 6 and 7 for questions 0 to 4.
        selectHeaderImage(questionIndex + 2 + (questionIndex > 1 ? 1 : 0));
    }

    /**
     * The adapter reads the activity's own arrays rather than copies, so changing text, perRow or
     * selectedRows and calling notifyDataSetChanged is enough to refresh. Each list position is a
     * row holding one option or, when perRow is 2, the options 2*position and 2*position+1.
     */
    private class OnboardingRegisterAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        protected LayoutInflater inflater;

        public OnboardingRegisterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rounds up so an odd count keeps its last option: five options at two per row give
            // ceil(2.5) = 3 rows.
            return (int) Math.ceil(text.length / perRow);
        }

        @Override
        public Object getItem(int position) {
            return text[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types stop ListView from recycling a single-option row into the double
            // layout or the other way round. getViewTypeCount must stay 2 to match.
            return perRow == 1 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A perRow of 2 picks the two-cell layout; any other value uses the single-cell one.
            if (perRow == 2) {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.row_register_question_double, parent, false);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.RegisterQuestionDoubleRowContainer).getLayoutParams();
                // Row height is 210 dp for question 0 and 160 dp otherwise, converted to pixels.
                params.height = convertDiptoPix(questionIndex == 0 ? 210 : 160);
                View container1 = view.findViewById(R.id.RegisterQuestionDoubleContainer1);
                ImageView bgImage1 = view.findViewById(R.id.RegisterQuestionDoubleBGImage1);
                ImageView image1 = view.findViewById(R.id.RegisterQuestionDoubleImage1);
                TextView text1 = view.findViewById(R.id.RegisterQuestionDoubleText1);
                View container2 = view.findViewById(R.id.RegisterQuestionDoubleContainer2);
                ImageView bgImage2 = view.findViewById(R.id.RegisterQuestionDoubleBGImage2);
                ImageView image2 = view.findViewById(R.id.RegisterQuestionDoubleImage2);
                TextView text2 = view.findViewById(R.id.RegisterQuestionDoubleText2);
                if (questionIndex == 3) {
                    text1.setTextSize(14);
                    text2.setTextSize(14);
                }
                // The left cell shows option 2*position. Selected cells get the red background and
                // black text; others get the grey background and grey text.
                text1.setText(text[position * 2]);
                container1.setBackgroundResource(selectedRows.contains(position * 2) ? R.drawable.rounded_red_5 : R.drawable.rounded_bg32_5);
                text1.setTextColor(selectedRows.contains(position * 2) ? 0xFF000000 : 0xFF666666);
                image1.setImageResource(images[position * 2]);
                // The tag carries the option number that clickRegisterQuestion reads back.
                container1.setTag(position * 2);
                // Hidden first because a recycled row may still show a right cell from earlier. It
                // is shown again only when option 2*position+1 exists, so it stays hidden on the
                // third row of five options.
                container2.setVisibility(View.INVISIBLE);
                if (text.length > position * 2 + 1) {
                    container2.setVisibility(View.VISIBLE);
                    text2.setText(text[position * 2 + 1]);
                    container2.setBackgroundResource(selectedRows.contains(position * 2 + 1) ? R.drawable.rounded_red_5 : R.drawable.rounded_bg32_5);
                    text2.setTextColor(selectedRows.contains(position * 2 + 1) ? 0xFF000000 : 0xFF666666);
                    image2.setImageResource(images[position * 2 + 1]);
                    container2.setTag(position * 2 + 1);
                }
                return view;
            } else {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.row_register_question_single, parent, false);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.RegisterQuestionSingleOuterContainer).getLayoutParams();
                params.height = convertDiptoPix(questionIndex == 0 ? 210 : 160);
                View container = view.findViewById(R.id.RegisterQuestionSingleContainer);
                ImageView image = view.findViewById(R.id.RegisterQuestionSingleBGImage);
                ImageView selected = view.findViewById(R.id.RegisterQuestionSingleSelected);
                TextView text = view.findViewById(R.id.RegisterQuestionSingleText);
                TextView title = view.findViewById(R.id.RegisterQuestionSingleTitle);
                TextView subtitle = view.findViewById(R.id.RegisterQuestionSingleSubtitle);
                // In the single layout, the list position equals the option number.
                container.setTag(position);
                // Cleared first because a recycled row may hold text from another position; each
                // question then fills only the fields it uses.
                title.setText("");
                text.setText("");
                subtitle.setText("");
                // Location rows mark the pick with the check image at full opacity and dim the
                // other rows to half.
                if (questionIndex == 0) {
                    text.setText(OnboardingRegisterQuestionActivity.this.text[position]);
                    selected.setVisibility(selectedRows.contains(position) ? View.VISIBLE : View.GONE);
                    image.setImageResource(images[position]);
                    container.setAlpha(selectedRows.contains(position) ? 1f : 0.5f);
                } else if (questionIndex == 1) {
                    text.setText(OnboardingRegisterQuestionActivity.this.text[position]);
                    selected.setVisibility(View.GONE);
                    // Gender and activity rows show selection through the background colour behind
                    // the text instead of the check image.
                    image.setBackgroundColor(selectedRows.contains(position) ? getResources().getColor(R.color.color_courtney_red) : 0xFF202020);
                    text.setTextColor(selectedRows.contains(position) ? 0xFF000000 : 0xFF666666);
                } else if (questionIndex == 4) {
                    // Activity rows use the title and subtitle fields instead of the main text,
                    // with subtitles indexed the same way as text.
                    title.setText(OnboardingRegisterQuestionActivity.this.text[position]);
                    subtitle.setText(OnboardingRegisterQuestionActivity.this.subtitles[position]);
                    selected.setVisibility(View.GONE);
                    image.setBackgroundColor(selectedRows.contains(position) ? getResources().getColor(R.color.color_courtney_red) : 0xFF202020);
                    title.setTextColor(selectedRows.contains(position) ? 0xFF000000 : 0xFF666666);
                    subtitle.setTextColor(selectedRows.contains(position) ? 0xFF000000 : 0xFF666666);
                }
                return view;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

}
