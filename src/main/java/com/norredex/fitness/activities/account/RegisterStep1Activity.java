/*
 * First step of account sign-up. It reads the personal details, date of birth, body measurements
 * and dietary restrictions from the form and checks them in a fixed order, showing a toast for the
 * first problem it finds. When every check passes, it copies the values into a new User and passes
 * that User to RegisterStep2Activity as the "user" extra. The checkbox listener keeps the vegan
 * box consistent with the no-meat, no-fish and no-dairy boxes. Text watchers cap the date-of-birth
 * fields at 2, 2 and 4 characters and move focus forward as each one fills.
 */
package com.norredex.fitness.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity registers itself as the checkbox listener, so onCheckedChanged gets events from
 * every dietary box wired up in onCreate.
 */
public class RegisterStep1Activity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Form widgets. They are looked up once in onCreate, and next and the listeners read them
     * directly, so they are null until setContentView has run.
     */
    private EditText
        email, password, firstName, lastName, dobDay, dobMonth, dobYear, weight, height;
    private RadioButton
        genderFemale, genderMale, genderOther;
    private CheckBox
        dietaryVegan, dietaryNoFish, dietaryNoNuts, dietaryNoGluten, dietaryNoMeat, dietaryNoDairy, dietaryNoFruit;

    /**
     * Button handler. It validates the form, builds the User and starts step two. On any
     * validation or number-parsing failure it shows a toast and returns, so nothing is passed on.
     */
    public void next(View view)
    {
        User user = new User();

        // The date fields are joined without zero-padding. For example, day "5", month "3" and
        // year "1990" give "1990-3-5", which is then parsed with the yyyy-MM-dd pattern.
        String
            errorMessage = null,
            dobString = dobYear.getText().toString() + "-" + dobMonth.getText().toString() + "-" + dobDay.getText().toString();
        SimpleDateFormat formatter = UserInterfaceUtils.getSimpleDateFormat("yyyy-MM-dd");
        Date dob = null;
        // If parsing fails, dob stays null. The dob == null check further down reports that as an
        // invalid date of birth, but only once every earlier field has passed.
        try
        {
            dob = formatter.parse(dobString);
        }
        catch (ParseException pe)
        {

        }

        // The checks form an else-if chain, so only the first failing field is reported, in this
        // order: email, password, first name, surname, gender, height, weight, date of birth.
        if (UserInterfaceUtils.isBlank(email.getText().toString()))
        {
            errorMessage = "Please fill in your email";
        }
        else if (UserInterfaceUtils.isBlank(password.getText().toString()))
        {
            errorMessage = "Please fill in your password";
        }
        else if (password.getText().length() < 8)
        {
            errorMessage = "Please choose a password with at least 8 characters";
        }
        else if (UserInterfaceUtils.isBlank(firstName.getText().toString()))
        {
            errorMessage = "Please fill in your first name";
        }
        else if (UserInterfaceUtils.isBlank(lastName.getText().toString()))
        {
            errorMessage = "Please fill in your surname";
        }
        else if (!genderMale.isChecked() && !genderFemale.isChecked() && !genderOther.isChecked())
        {
            errorMessage = "Please choose your gender";
        }
        else if (UserInterfaceUtils.isBlank(height.getText().toString()))
        {
            errorMessage = "Please choose your height";
        }
        else if (UserInterfaceUtils.isBlank(weight.getText().toString()))
        {
            errorMessage = "Please choose your weight";
        }
        else if (dob == null)
        {
            errorMessage = "Please enter a valid date of birth";
        }

        if (errorMessage != null)
        {
            UserInterfaceUtils.showToastMessage(this, errorMessage);
            return;
        }

        user.setEmail(email.getText().toString());
        user.setPassword(password.getText().toString());
        user.setFirstName(firstName.getText().toString());
        user.setLastName(lastName.getText().toString());
        user.setDob(dob);

        // The blank checks only reject empty input. Text such as "abc" gets past them and is
        // caught here, where the toast is shown and no User is forwarded.
        try
        {
            user.setWeightDouble(Double.parseDouble(weight.getText().toString()));
        }
        catch (NumberFormatException nfe)
        {
            UserInterfaceUtils.showToastMessage(this, "Please enter a valid weight.");

            return;
        }
        try
        {
            user.setHeightDouble(Double.parseDouble(height.getText().toString()));
        }
        catch (NumberFormatException nfe)
        {
            UserInterfaceUtils.showToastMessage(this, "Please enter a valid height.");

            return;
        }

        // Female maps to "female" and male to "male". The "other" option, and any state with
        // neither of the first two checked, stores an empty string.
        user.setGender(genderFemale.isChecked() ? "female" : (genderMale.isChecked() ? "male" : ""));
        user.setDietVegan(dietaryVegan.isChecked());
        // The form asks about exclusions but the User stores what is allowed, so each "no" box is
        // inverted. Ticking "no dairy" stores dairy as false.
        user.setDietDairy(!dietaryNoDairy.isChecked());
        user.setDietFish(!dietaryNoFish.isChecked());
        user.setDietNuts(!dietaryNoNuts.isChecked());
        user.setDietGluten(!dietaryNoGluten.isChecked());
        user.setDietFruit(!dietaryNoFruit.isChecked());
        user.setDietMeat(!dietaryNoMeat.isChecked());

        Intent nextActivityIntent = new Intent(this, RegisterStep2Activity.class);
        nextActivityIntent.putExtra("user", user);
        startActivity(nextActivityIntent);
    }

    /**
     * Ticking vegan also ticks no-meat, no-fish and no-dairy. Unticking any of those three clears
     * vegan. The setChecked calls fire this method again, but those events are either checked
     * events on non-vegan boxes or an unchecked event on the vegan box, which match neither
     * branch, so the calls do not loop. Unticking vegan itself leaves the other boxes as they are.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked && buttonView == dietaryVegan)
        {
            dietaryNoMeat.setChecked(true);
            dietaryNoFish.setChecked(true);
            dietaryNoDairy.setChecked(true);
        }
        else if (!isChecked && (buttonView == dietaryNoMeat || buttonView == dietaryNoFish || buttonView == dietaryNoDairy))
        {
            dietaryVegan.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_step1);

        email = findViewById(R.id.RegisterStep1Email);
        password = findViewById(R.id.RegisterStep1Password);
        firstName = findViewById(R.id.RegisterStep1FirstName);
        lastName = findViewById(R.id.RegisterStep1LastName);
        dobDay = findViewById(R.id.RegisterStep1DOBDay);
        dobMonth = findViewById(R.id.RegisterStep1DOBMonth);
        dobYear = findViewById(R.id.RegisterStep1DOBYear);
        weight = findViewById(R.id.RegisterStep1Weight);
        height = findViewById(R.id.RegisterStep1Height);
        genderFemale = findViewById(R.id.RegisterStep1GenderFemale);
        genderMale = findViewById(R.id.RegisterStep1GenderMale);
        genderOther = findViewById(R.id.RegisterStep1GenderOther);
        dietaryVegan = findViewById(R.id.RegisterStep1DietVegan);
        dietaryNoFish = findViewById(R.id.RegisterStep1DietNoFish);
        dietaryNoNuts = findViewById(R.id.RegisterStep1DietNoNuts);
        dietaryNoGluten = findViewById(R.id.RegisterStep1DietNoGluten);
        dietaryNoMeat = findViewById(R.id.RegisterStep1DietNoMeat);
        dietaryNoDairy = findViewById(R.id.RegisterStep1DietNoDairy);
        dietaryNoFruit = findViewById(R.id.RegisterStep1DietNoFruit);

        // No-nuts and no-gluten are registered but no branch reacts to them. No-fruit is not
        // registered.
        dietaryVegan.setOnCheckedChangeListener(this);
        dietaryNoFish.setOnCheckedChangeListener(this);
        dietaryNoNuts.setOnCheckedChangeListener(this);
        dietaryNoGluten.setOnCheckedChangeListener(this);
        dietaryNoMeat.setOnCheckedChangeListener(this);
        dietaryNoDairy.setOnCheckedChangeListener(this);

        // After two characters, focus moves to the month field. Pasting "123" truncates the text
        // to "12". That setText fires this watcher again with length 2, which only requests focus
        // again.
        dobDay.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s)
            {
                if (dobDay.getText().toString().length() >= 2)
                {
                    if (dobDay.getText().toString().length() > 2)
                    {
                        dobDay.setText(dobDay.getText().toString().substring(0, 2));
                    }
                    dobMonth.requestFocus();
                }
            }
        });
        dobMonth.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s)
            {
                if (dobMonth.getText().toString().length() >= 2)
                {
                    if (dobMonth.getText().toString().length() > 2)
                    {
                        // The month field works like the day field: it is cut to 2 characters,
                        // then focus moves on to the year.
                        dobMonth.setText(dobMonth.getText().toString().substring(0, 2));
                    }
                    dobYear.requestFocus();
                }
            }
        });
        dobYear.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s)
            {
                // The year allows 4 digits. Once the year is complete, the soft keyboard is hidden
                // instead of moving focus, because the year is the last date field.
                if (dobYear.getText().toString().length() >= 4)
                {
                    if (dobYear.getText().toString().length() > 4)
                    {
                        dobYear.setText(dobYear.getText().toString().substring(0, 4));
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dobYear.getWindowToken(), 0);
                }
            }
        });
    }
}
