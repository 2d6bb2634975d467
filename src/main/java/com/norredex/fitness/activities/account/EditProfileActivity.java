/*
 * Lets a signed-in user view and change their profile, then saves it to the server. onCreate binds
 * the form and reads the User passed in the intent. onResume fills the form from that User, then
 * fetches the current profile on a worker thread; completeLoadUser refills the form once and sets
 * loaded so later resumes keep unsaved edits. next() validates the form, builds a fresh User and
 * posts it on another worker thread. completeUpdateUser then stores the returned user, resets
 * workouts if the workout location changed, and opens the dashboard. The screen also offers
 * account deletion and a profile photo.
 */
package com.norredex.fitness.activities.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.SplashActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The User the form was last filled from: first the one in the intent, then the one built from
     * the fetch response. next() never writes into it and builds a separate User instead.
     */
    private User user;
    /**
     * Becomes true only when a fetch returns responseCode 1; onResume tests it so the fill and
     * fetch stop after that.
     */
    private boolean loaded;

    private EditText email;
    private EditText password;
    private EditText firstName;
    private EditText lastName;
    private EditText dobDay;
    private EditText dobMonth;
    private EditText dobYear;

    private EditText weight;
    private EditText height;
    private RadioButton genderFemale;
    private RadioButton genderMale;
    private RadioButton genderOther;

    private CheckBox dietaryVegan;
    private CheckBox dietaryNoFish;
    private CheckBox dietaryNoNuts;
    private CheckBox dietaryNoGluten;
    private CheckBox dietaryNoMeat;
    private CheckBox dietaryNoDairy;
    private CheckBox dietaryNoFruit;

    private TextView titleTextView;
    private RadioButton goalLoseWeight;
    private RadioButton goalToneUp;
    private RadioButton goalMuscleGain;
    private RadioButton goalMaintenance;

    private RadioButton activeNotActive;
    private RadioButton activeLightlyActive;
    private RadioButton activeActive;
    private RadioButton activeVeryActive;

    private RadioButton workoutLocationGym;
    private RadioButton workoutLocationHome;

    private ImageView photoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        email = (EditText)findViewById(R.id.RegisterStep1Email);
        password = (EditText)findViewById(R.id.RegisterStep1Password);
        firstName = (EditText)findViewById(R.id.RegisterStep1FirstName);
        lastName = (EditText)findViewById(R.id.RegisterStep1LastName);
        dobDay = (EditText)findViewById(R.id.RegisterStep1DOBDay);
        dobMonth = (EditText)findViewById(R.id.RegisterStep1DOBMonth);
        dobYear = (EditText)findViewById(R.id.RegisterStep1DOBYear);

        weight = (EditText)findViewById(R.id.RegisterStep1Weight);
        height = (EditText)findViewById(R.id.RegisterStep1Height);
        genderFemale = (RadioButton)findViewById(R.id.RegisterStep1GenderFemale);
        genderMale = (RadioButton)findViewById(R.id.RegisterStep1GenderMale);
        genderOther = (RadioButton)findViewById(R.id.RegisterStep1GenderOther);

        dietaryVegan = (CheckBox)findViewById(R.id.RegisterStep1DietVegan);
        dietaryNoFish = (CheckBox)findViewById(R.id.RegisterStep1DietNoFish);
        dietaryNoNuts = (CheckBox)findViewById(R.id.RegisterStep1DietNoNuts);
        dietaryNoGluten = (CheckBox)findViewById(R.id.RegisterStep1DietNoGluten);
        dietaryNoMeat = (CheckBox)findViewById(R.id.RegisterStep1DietNoMeat);
        dietaryNoDairy = (CheckBox)findViewById(R.id.RegisterStep1DietNoDairy);
        dietaryNoFruit = (CheckBox)findViewById(R.id.RegisterStep1DietNoFruit);

        // Six of the seven diet boxes feed onCheckedChanged, which ties vegan to no-meat, no-fish
        // and no-dairy. No-fruit has no listener and is not linked to vegan.
        dietaryVegan.setOnCheckedChangeListener(this);
        dietaryNoFish.setOnCheckedChangeListener(this);
        dietaryNoNuts.setOnCheckedChangeListener(this);
        dietaryNoGluten.setOnCheckedChangeListener(this);
        dietaryNoMeat.setOnCheckedChangeListener(this);
        dietaryNoDairy.setOnCheckedChangeListener(this);

        // The caller must put a serializable User in the extras under the key "user"; onResume
        // fills the form from it before the fetch returns.
        Bundle bundle = getIntent().getExtras();
        user = (User)bundle.getSerializable("user");

        titleTextView = (TextView)findViewById(R.id.SignUpTitle);
        photoImageView = findViewById(R.id.RegisterStep2ImageView);

        goalLoseWeight = (RadioButton)findViewById(R.id.RegisterStep2GoalLoseWeight);
        goalToneUp = (RadioButton)findViewById(R.id.RegisterStep2GoalToneUp);
        goalMuscleGain = (RadioButton)findViewById(R.id.RegisterStep2GoalMuscleGain);
        goalMaintenance = (RadioButton)findViewById(R.id.RegisterStep2GoalMaintenance);

        activeNotActive = (RadioButton)findViewById(R.id.RegisterStep2ActiveNotActive);
        activeLightlyActive = (RadioButton)findViewById(R.id.RegisterStep2ActiveLightlyActive);
        activeActive = (RadioButton)findViewById(R.id.RegisterStep2ActiveActive);
        activeVeryActive = (RadioButton)findViewById(R.id.RegisterStep2ActiveVeryActive);

        workoutLocationGym = (RadioButton)findViewById(R.id.RegisterStep2WorkoutLocationGym);
        workoutLocationHome = (RadioButton)findViewById(R.id.RegisterStep2WorkoutLocationHome);

        // Records a view event each time the screen is created; the edit event is sent separately,
        // only after a successful load.
        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe00000000_view_profile", "view_profile");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A failed fetch finishes the screen, so loaded never needs resetting. Fields are filled
        // only until the fetch succeeds, so a later resume (for example after taking a photo)
        // keeps any text typed but not yet submitted.
        if (!loaded) {
            setupUser(user);
            showProgress("Loading...");
            updateUser();
        }
    }

    @Override
    protected void setupImageBitmap(Bitmap bitmap) {
        photoImageView.setImageBitmap(bitmap);
    }

    /**
     * Runs on the UI thread with the fetch result. Any failure closes the screen, so the form is
     * never left showing data the server rejected.
     */
    private void completeLoadUser(JSONObject response) {
        hideProgress();

        // A null response and any responseCode other than 1 both count as failure, for example a
        // code of 0 or a missing code, since optInt returns 0 then.
        if (response == null || response.optInt("responseCode") != 1) {
            UserInterfaceUtils.showToastMessage(this, "Error loading profile information.");

            finish();
        } else {
            HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe00000000_edit_profile", "edit_profile");

            loaded = true;

            // Two separate User objects are built from the same loginData, so the one handed to
            // MyApplication.loginUser is not the instance this screen keeps in the user field.
            User loginUser = new User(response.optJSONObject("loginData"));
            user = new User(response.optJSONObject("loginData"));

            MyApplication.loginUser(loginUser, this);

            setupUser(user);
        }
    }

    /**
     * Copies each User value into its widget, so calling it twice with different users leaves only
     * the second user's values on screen.
     */
    private void setupUser(User editUser) {
        user = editUser;

        email.setText(user.getEmail());
        firstName.setText(user.getFirstName());
        lastName.setText(user.getLastName());

        // With no date of birth the three date fields are left as they were, which is empty on the
        // first fill.
        if (user.getDob() != null) {
            dobDay.setText(UserInterfaceUtils.getSimpleDateFormat("dd").format(user.getDob()));
            dobMonth.setText(UserInterfaceUtils.getSimpleDateFormat("MM").format(user.getDob()));
            dobYear.setText(UserInterfaceUtils.getSimpleDateFormat("yyyy").format(user.getDob()));
        }

        // At most one decimal place and no trailing zero: 72.0 shows as "72", and 72.46 as "72.5".
        // The decimal point is always ".", whatever the device's locale, as next() parses it.
        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.UK));

        weight.setText(decimalFormat.format(user.getWeightDouble()));
        height.setText(decimalFormat.format(user.getHeightDouble()));

        // "female" and "male" check their own buttons and a blank gender checks the third. Any
        // other non-blank value leaves all three unchecked, and next() then asks the user to
        // choose.
        genderFemale.setChecked("female".equals(user.getGender()));
        genderMale.setChecked("male".equals(user.getGender()));
        genderOther.setChecked(UserInterfaceUtils.isBlank(user.getGender()));

        // The User stores what the user eats, and the boxes show what they avoid, so every value
        // except vegan is inverted. Because the listeners are already attached, checking vegan
        // first also checks no-meat, no-fish and no-dairy. The lines after it then overwrite those
        // boxes with the stored values, and clearing any of the three also clears vegan.
        dietaryVegan.setChecked(user.isDietVegan());
        dietaryNoFish.setChecked(!user.isDietFish());
        dietaryNoNuts.setChecked(!user.isDietNuts());
        dietaryNoGluten.setChecked(!user.isDietGluten());
        dietaryNoMeat.setChecked(!user.isDietMeat());
        dietaryNoDairy.setChecked(!user.isDietDairy());
        dietaryNoFruit.setChecked(!user.isDietFruit());

        // A goal, activity or location string that matches none of these values leaves its whole
        // group unchecked.
        goalLoseWeight.setChecked("lose_weight".equals(user.getFitnessGoal()));
        goalToneUp.setChecked("tone_up".equals(user.getFitnessGoal()));
        goalMuscleGain.setChecked("muscle_weight_gain".equals(user.getFitnessGoal()));
        goalMaintenance.setChecked("maintenance_improve_health".equals(user.getFitnessGoal()));

        activeNotActive.setChecked("not_active".equals(user.getFitnessActivity()));
        activeLightlyActive.setChecked("lightly_active".equals(user.getFitnessActivity()));
        activeActive.setChecked("active".equals(user.getFitnessActivity()));
        activeVeryActive.setChecked("very_active".equals(user.getFitnessActivity()));

        workoutLocationGym.setChecked("gym".equals(user.getWorkoutLocation()));
        workoutLocationHome.setChecked("home".equals(user.getWorkoutLocation()));
    }

    public void takePhoto(View view) {
        checkStoragePermissionAndTakePhoto();
    }

    /**
     * Does nothing when MyApplication.user is null; otherwise fetches the profile for that user
     * off the UI thread.
     */
    public void updateUser() {
        if (MyApplication.user != null) {
            new Thread(new Runnable() {
                public void run() {
                    // This blocking network call runs on the worker thread, and the result, which
                    // may be null, is passed back through runOnUiThread, since completeLoadUser
                    // changes views.
                    final JSONObject response = WebService.getInstance().retrieveUser(EditProfileActivity.this, MyApplication.user);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeLoadUser(response);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Asks for confirmation first. Cancel only dismisses the dialog; Yes runs the logout steps
     * below.
     */
    public void deleteAccount(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Are you sure you want to delete this account permanently?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The static flag is set before the stack is cleared, so it is already in place
                // when the splash screen starts.
                LoginHomeActivity.SHOW_DELETE_ACCOUNT = true;

                HubSpot.getSharedInstance(EditProfileActivity.this)
                        .uploadHubSpotEntryInBackground(EditProfileActivity.this, "pe00000000_log_out", "log_out");

                WebService.getInstance().clearCache();

                // Signs out locally after the web service cache is cleared, then replaces the
                // whole activity stack with the splash screen, so Back cannot return here.
                MyApplication.logoutUser(EditProfileActivity.this);
                clearStackAndShowIntent(new Intent(EditProfileActivity.this, SplashActivity.class));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public String[] getHelpDetails() {
        // Returns a title and a key for the help feature in BaseActivity.
        return new String[]{"Edit Profile", "edit_profile"};
    }

    /**
     * Validates, then saves. Nothing is sent until every check passes, and only the first failing
     * check is reported.
     */
    public void next(View view) {
        final User newUser = new User();

        // Joins the three fields as year-month-day: 1990, 07 and 04 give "1990-07-04". Empty
        // fields give "--", which fails to parse and leaves dob null.
        String dobString = dobYear.getText().toString() + "-" + dobMonth.getText().toString() + "-" +
                dobDay.getText().toString();
        SimpleDateFormat formatter = UserInterfaceUtils.getSimpleDateFormat("yyyy-MM-dd");
        String validationError = null;
        Date dob = null;
        try {
            dob = formatter.parse(dobString);
        } catch (ParseException parseError) {
            // an unparsable date leaves dob null and is reported below
        }
        // A blank password is accepted here and sent as it is; a non-blank one must be at least 8
        // characters, so "abc1234" is rejected and "abc12345" passes.
        boolean blankPassword = UserInterfaceUtils.isBlank(password.getText().toString());

        // The checks run in the order the messages appear. With an empty email and an empty date,
        // for example, only the email message is shown.
        if (UserInterfaceUtils.isBlank(email.getText().toString())) {
            validationError = "Please fill in your email";
        } else if (!blankPassword && password.getText().length() < 8) {
            validationError = "Please choose a password with at least 8 characters";
        } else if (UserInterfaceUtils.isBlank(firstName.getText().toString())) {
            validationError = "Please fill in your first name";
        } else if (UserInterfaceUtils.isBlank(lastName.getText().toString())) {
            validationError = "Please fill in your surname";
        } else if (!genderMale.isChecked() && !genderFemale.isChecked() && !genderOther.isChecked()) {
            validationError = "Please choose your gender";
        } else if (UserInterfaceUtils.isBlank(height.getText().toString())) {
            validationError = "Please choose your height";
        } else if (UserInterfaceUtils.isBlank(weight.getText().toString())) {
            validationError = "Please choose your weight";
        } else if (dob == null) {
            validationError = "Please enter a valid date of birth";
        } else if (!goalLoseWeight.isChecked() && !goalToneUp.isChecked() && !goalMuscleGain.isChecked() &&
                !goalMaintenance.isChecked()) {
            validationError = "Please choose your goal";
        } else if (!activeNotActive.isChecked() && !activeLightlyActive.isChecked() && !activeActive.isChecked() &&
                !activeVeryActive.isChecked()) {
            validationError = "Please choose your activity level";
        } else if (!workoutLocationGym.isChecked() && !workoutLocationHome.isChecked()) {
            validationError = "Please choose where you will workout";
        }

        if (validationError != null) {
            UserInterfaceUtils.showToastMessage(this, validationError);
            return;
        }

        newUser.setEmail(email.getText().toString());
        newUser.setPassword(password.getText().toString());
        newUser.setFirstName(firstName.getText().toString());
        newUser.setLastName(lastName.getText().toString());
        newUser.setDob(dob);

        // The non-blank checks above do not guarantee a number. "72,5" or "abc" throws here and
        // stops the save with a toast, while "72.5" parses.
        try {
            newUser.setWeightDouble(Double.parseDouble(weight.getText().toString()));
        } catch (NumberFormatException nfe) {
            UserInterfaceUtils.showToastMessage(this, "Please enter a valid weight.");
            return;
        }

        try {
            newUser.setHeightDouble(Double.parseDouble(height.getText().toString()));
        } catch (NumberFormatException nfe) {
            UserInterfaceUtils.showToastMessage(this, "Please enter a valid height.");
            return;
        }

        // The third gender option is sent as an empty string, which setupUser reads back as that
        // option.
        newUser.setGender(genderFemale.isChecked() ? "female" : genderMale.isChecked() ? "male" : "");

        // Maps the boxes back to the stored values, using the inversion that setupUser applies.
        newUser.setDietVegan(dietaryVegan.isChecked());
        newUser.setDietDairy(!dietaryNoDairy.isChecked());
        newUser.setDietFish(!dietaryNoFish.isChecked());
        newUser.setDietNuts(!dietaryNoNuts.isChecked());
        newUser.setDietGluten(!dietaryNoGluten.isChecked());
        newUser.setDietFruit(!dietaryNoFruit.isChecked());
        newUser.setDietMeat(!dietaryNoMeat.isChecked());

        // Each group is tested with separate ifs, so if more than one box in a group were checked,
        // the last one in this order would win.
        if (goalLoseWeight.isChecked()) {
            newUser.setFitnessGoal("lose_weight");
        }
        if (goalToneUp.isChecked()) {
            newUser.setFitnessGoal("tone_up");
        }
        if (goalMuscleGain.isChecked()) {
            newUser.setFitnessGoal("muscle_weight_gain");
        }
        if (goalMaintenance.isChecked()) {
            newUser.setFitnessGoal("maintenance_improve_health");
        }

        if (activeNotActive.isChecked()) {
            newUser.setFitnessActivity("not_active");
        }
        if (activeLightlyActive.isChecked()) {
            newUser.setFitnessActivity("lightly_active");
        }
        if (activeActive.isChecked()) {
            newUser.setFitnessActivity("active");
        }
        if (activeVeryActive.isChecked()) {
            newUser.setFitnessActivity("very_active");
        }

        if (workoutLocationGym.isChecked()) {
            newUser.setWorkoutLocation("gym");
        }
        if (workoutLocationHome.isChecked()) {
            newUser.setWorkoutLocation("home");
        }

        // completeUpdateUser hides this indicator on every path, so it stays up until the worker
        // thread reports back.
        showProgress("Updating...");

        // completeUpdateUser must run on the UI thread because it hides the progress and may start
        // an activity.
        new Thread(new Runnable() {
            public void run() {
                final JSONObject response = WebService.getInstance().updateUser(EditProfileActivity.this, newUser);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeUpdateUser(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Success is responseCode 1; codes 2 and 3 have their own messages, and a null response is
     * treated as a connection problem. On every failure the screen stays open with the user's
     * edits in place.
     */
    private void completeUpdateUser(JSONObject response) {
        hideProgress();

        if (response == null) {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        } else if (response.optInt("responseCode") == 1) {
            WebService.getInstance().clearCache();

            User loginUser = new User(response.optJSONObject("loginData"));

            // The new location is compared with MyApplication.user before loginUser is called with
            // the returned data, so a change from "gym" to "home" resets the stored workouts.
            // Leaving the location the same keeps them.
            if (MyApplication.user != null && !TextUtils.equals(MyApplication.user.getWorkoutLocation(), loginUser.getWorkoutLocation())) {
                DataManager.getSharedInstance(this).resetWorkouts(this);
                "home".equalsIgnoreCase(loginUser.getWorkoutLocation());
            }

            // The returned user is stored, and the stack is replaced with the dashboard, so Back
            // cannot reopen this form.
            MyApplication.loginUser(loginUser, this);

            clearStackAndShowIntent(new Intent(EditProfileActivity.this, HomeDashboardActivity.class));
        } else if (response.optInt("responseCode") == 2) {
            UserInterfaceUtils.showToastMessage(this, "This email address is already in use.");
        } else if (response.optInt("responseCode") == 3) {
            UserInterfaceUtils.showToastMessage(this, "Password too weak.");
        } else {
            UserInterfaceUtils.showToastMessage(this, "Unknown error, please try again.");
        }
    }

    /**
     * The setChecked calls below fire this method again, but those calls match neither branch.
     * Checking a no-meat box to true is not vegan, and clearing vegan is not one of the three
     * avoid boxes, so the calls cannot loop.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked && compoundButton == dietaryVegan) {
            dietaryNoMeat.setChecked(true);
            dietaryNoFish.setChecked(true);
            dietaryNoDairy.setChecked(true);
        } else if (!isChecked && (compoundButton == dietaryNoMeat || compoundButton == dietaryNoFish || compoundButton == dietaryNoDairy)) {
            dietaryVegan.setChecked(false);
        }
    }
}
