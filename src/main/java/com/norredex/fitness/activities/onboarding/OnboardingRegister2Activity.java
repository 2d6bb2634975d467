/*
 * Second registration step, which collects first name, surname and a date of birth split across
 * day, month and year fields. Watchers on the date fields cap their length, move focus forward and
 * finally hide the keyboard. next joins the three fields into one date string, parses it,
 * validates, stores the result in the shared profile and opens the question activity. onCreate
 * refills the fields from the profile when a date was saved earlier.
 */
package com.norredex.fitness.activities.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norredex.fitness.R;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OnboardingRegister2Activity extends BaseOnboardingActivity {

    private EditText firstName, lastName;
    private EditText dobDay, dobMonth, dobYear;

    public void next(View v) {
        // Year, month and day are joined with dashes. For example, 1990, 7 and 3 give "1990-7-3".
        String dobString = dobYear.getText().toString() + "-" + dobMonth.getText().toString() + "-" + dobDay.getText().toString();
        SimpleDateFormat sdf = UserInterfaceUtils.getSimpleDateFormat("yyyy-MM-dd");
        Date dob = null;
        try {
            // If the string fails to parse, dob stays null, and the validation below reports that.
            // An empty field, as in "1990--3", is one such case.
            dob = sdf.parse(dobString);
        } catch (ParseException e) {
        }
        // The order of the checks is first name, then surname, then date, so a bad date is
        // reported only when both names are filled.
        String error = null;
        if (UserInterfaceUtils.isBlank(firstName.getText().toString())) {
            error = "Please fill in your first name";
        } else if (UserInterfaceUtils.isBlank(lastName.getText().toString())) {
            error = "Please fill in your surname";
        } else if (dob == null) {
            error = "Please enter a valid date of birth";
        }
        if (error != null) {
            UserInterfaceUtils.showToastMessage(this, error);
        } else {
            profile.setFirstName(firstName.getText().toString());
            profile.setLastName(lastName.getText().toString());
            profile.setDob(dob);
            // dobSet records that the user supplied the date; onCreate checks it before refilling
            // the date fields.
            profile.dobSet = true;

            // Unlike step three, no questionIndex extra is added here.
            Intent i = new Intent(this, OnboardingRegisterQuestionActivity.class);
            i.putExtra("profile", profile);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_register2);

        postSetContentView();
        firstName = findViewById(R.id.RegisterStep1FirstName);
        lastName = findViewById(R.id.RegisterStep1LastName);
        dobDay = findViewById(R.id.RegisterStep1DOBDay);
        dobMonth = findViewById(R.id.RegisterStep1DOBMonth);
        dobYear = findViewById(R.id.RegisterStep1DOBYear);

        dobDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the day holds two characters, focus moves to month; any extra is cut to the
                // first two, so pasting "123" leaves "12". The setText call fires this watcher
                // again with exactly two characters, which only requests focus again.
                if (dobDay.getText().toString().length() >= 2) {
                    if (dobDay.getText().toString().length() > 2)
                        dobDay.setText(dobDay.getText().toString().substring(0, 2));
                    dobMonth.requestFocus();
                }
            }
        });
        dobMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the month: keep two characters, then move to the year field.
                if (dobMonth.getText().toString().length() >= 2) {
                    if (dobMonth.getText().toString().length() > 2)
                        dobMonth.setText(dobMonth.getText().toString().substring(0, 2));
                    dobYear.requestFocus();
                }
            }
        });
        dobYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The year is capped at four characters. Because it is the last field, the
                // keyboard is hidden instead of moving focus.
                if (dobYear.getText().toString().length() >= 4) {
                    if (dobYear.getText().toString().length() > 4)
                        dobYear.setText(dobYear.getText().toString().substring(0, 4));
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dobYear.getWindowToken(), 0);
                }
            }
        });

        // Lights only the first header image.
        selectHeaderImage(1);
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
        Date dob = profile.getDob();
        // Setting these texts fires the watchers above, so focus moves along the fields and the
        // keyboard is hidden as the year is filled in.
        if (profile.dobSet && dob != null) {
            dobDay.setText(UserInterfaceUtils.getSimpleDateFormat("dd").format(dob));
            dobMonth.setText(UserInterfaceUtils.getSimpleDateFormat("MM").format(dob));
            dobYear.setText(UserInterfaceUtils.getSimpleDateFormat("yyyy").format(dob));
        }
    }
}
