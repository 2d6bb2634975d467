/*
 * Second step of sign-up. It receives the partly filled User from step one and adds the fitness
 * goal, activity level and workout location chosen with radio buttons. It then sends the User to
 * the web service on a background thread. The JSON reply is handled back on the UI thread: on
 * success the user is logged in and sent on, and otherwise a toast explains the response code. The
 * title greets the user by first name, and the photo view shows whatever bitmap the base class's
 * photo flow supplies.
 */
package com.norredex.fitness.activities.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity
{
    private TextView titleTextView;
    private ImageView photoImageView;
    private RadioButton goalLoseWeight, goalToneUp, goalMuscleGain, goalMaintenance, activeNotActive, activeLightlyActive, activeActive, activeVeryActive,
        workoutLocationGym, workoutLocationHome;

    /**
     * This is the User deserialised from the "user" extra in onCreate. next fills it in further
     * and passes it to the register call.
     */
    private User user;

    /**
     * Runs on the UI thread with the register reply. A null reply is treated as a connection
     * failure. responseCode 1 means success, 2 means the email is taken, 3 means a weak password,
     * and any other value gives a generic error. optInt returns 0 when the key is missing, so a
     * missing code falls into the generic branch.
     */
    private void completeRegister(JSONObject result)
    {
        hideProgress();

        if (result == null)
        {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
        }
        else if (result.optInt("responseCode") == 1)
        {
            // The "loginData" object from the reply becomes the logged-in User. SHOW_POPUP is set
            // before navigating, so HomeActivity can read it when it opens.
            MyApplication.loginUser(new User(result.optJSONObject("loginData")), this);
            UserInterfaceUtils.logAppsFlyer(this, "af_complete_registration", "af_channel", "");
            HomeActivity.SHOW_POPUP = true;
            // If showTermsIfNeeded returns true, it has taken over navigation. Only when it
            // returns false does this screen route onward itself.
            if (!showTermsIfNeeded(true))
            {
                goToHomeOrPurchaseOrIntro();
            }
        }
        else if (result.optInt("responseCode") == 2)
        {
            UserInterfaceUtils.showToastMessage(this, "This email address is already in use.");
        }
        else if (result.optInt("responseCode") == 3)
        {
            UserInterfaceUtils.showToastMessage(this, "Password too weak.");
        }
        else
        {
            UserInterfaceUtils.showToastMessage(this, "Unknown error, please try again.");
        }
    }

    public void next(View view)
    {
        String errorMessage = null;
        // Each of the three groups must have at least one option checked. Only the first missing
        // group is reported.
        if (!goalLoseWeight.isChecked() && !goalToneUp.isChecked() && !goalMuscleGain.isChecked() && !goalMaintenance.isChecked())
        {
            errorMessage = "Please choose your goal";
        }
        else if (!activeNotActive.isChecked() && !activeLightlyActive.isChecked() && !activeActive.isChecked() && !activeVeryActive.isChecked())
        {
            errorMessage = "Please choose your activity level";
        }
        else if (!workoutLocationGym.isChecked() && !workoutLocationHome.isChecked())
        {
            errorMessage = "Please choose where you will workout";
        }

        if (errorMessage != null)
        {
            UserInterfaceUtils.showToastMessage(this, errorMessage);
            return;
        }

        // These are separate ifs rather than else-ifs, so if more than one option were checked,
        // the last one checked in this order would be the value kept.
        if (goalLoseWeight.isChecked())
        {
            user.setFitnessGoal("lose_weight");
        }
        if (goalToneUp.isChecked())
        {
            user.setFitnessGoal("tone_up");
        }
        if (goalMuscleGain.isChecked())
        {
            user.setFitnessGoal("muscle_weight_gain");
        }
        if (goalMaintenance.isChecked())
        {
            user.setFitnessGoal("maintenance_improve_health");
        }

        if (activeNotActive.isChecked())
        {
            user.setFitnessActivity("not_active");
        }
        if (activeLightlyActive.isChecked())
        {
            user.setFitnessActivity("lightly_active");
        }
        if (activeActive.isChecked())
        {
            user.setFitnessActivity("active");
        }
        if (activeVeryActive.isChecked())
        {
            user.setFitnessActivity("very_active");
        }

        if (workoutLocationGym.isChecked())
        {
            user.setWorkoutLocation("gym");
        }
        if (workoutLocationHome.isChecked())
        {
            user.setWorkoutLocation("home");
        }

        showProgress("Registering...");

        // The network call runs off the main thread. Its result is posted back with runOnUiThread,
        // because completeRegister changes views and starts activities.
        Thread registerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final JSONObject result = WebService.getInstance().register(RegisterStep2Activity.this, user);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        completeRegister(result);
                    }
                });
            }
        });
        registerThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The User must arrive from RegisterStep1Activity under the "user" key, and the User type
        // must be Serializable for getSerializable to return it.
        user = (User)extras.getSerializable("user");

        setContentView(R.layout.activity_register_step2);

        titleTextView = findViewById(R.id.SignUpTitle);
        photoImageView = findViewById(R.id.RegisterStep2ImageView);

        goalLoseWeight = findViewById(R.id.RegisterStep2GoalLoseWeight);
        goalToneUp = findViewById(R.id.RegisterStep2GoalToneUp);
        goalMuscleGain = findViewById(R.id.RegisterStep2GoalMuscleGain);
        goalMaintenance = findViewById(R.id.RegisterStep2GoalMaintenance);
        activeNotActive = findViewById(R.id.RegisterStep2ActiveNotActive);
        activeLightlyActive = findViewById(R.id.RegisterStep2ActiveLightlyActive);
        activeActive = findViewById(R.id.RegisterStep2ActiveActive);
        activeVeryActive = findViewById(R.id.RegisterStep2ActiveVeryActive);
        workoutLocationGym = findViewById(R.id.RegisterStep2WorkoutLocationGym);
        workoutLocationHome = findViewById(R.id.RegisterStep2WorkoutLocationHome);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The greeting is rebuilt on every resume. The first name is passed as the substring that
        // addColour highlights in the red colour resource.
        String name = user.getFirstName();
        String message = "Hi, " + name + "!\nNice to meet you.";

        UserInterfaceUtils.addColour(titleTextView, message, new String[] {name}, getResources().getColor(R.color.color_courtney_red));
    }

    /**
     * Called by the base activity's photo flow, which takePhoto starts through
     * checkStoragePermissionAndTakePhoto, to show the chosen bitmap.
     */
    @Override
    protected void setupImageBitmap(Bitmap bitmap)
    {
        photoImageView.setImageBitmap(bitmap);
    }

    public void takePhoto(View view)
    {
        checkStoragePermissionAndTakePhoto();
    }
}
