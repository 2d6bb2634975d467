/*
 * Four-page feature introduction: the "index" extra picks one entry from the parallel titles, text
 * and images arrays, and next starts a fresh instance with index + 1 until the last page hands off
 * to the purchase flow or sign-up. Earlier pages are not finished, so Back steps through them in
 * reverse.
 */
package com.norredex.fitness.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class RegisterIntroActivity extends BaseActivity {

    private ImageView imageView;
    private TextView myTitleLabel;
    private TextView myTextLabel;

    private int index = 0;
    /**
     * titles, text and images are parallel: entry i of each belongs to page i, so all three must
     * keep the same length and order.
     */
    private String[] titles = {"Nutrition", "Real Time Workouts", "Fitness Plans", "Track Your Progress"};
    private String[] text = {"Explore hundreds of delicious and nutritious meals from our recipe library, which we add new meals to every week. Tracking, planning and ENJOYING nutrition has never been easier with our handy macro calculator, personal meal plan generator and shopping list feature.", "Transform your body and mind and train with Jordan in real time! Work towards a happier and healthier version of yourself. Choose from a huge range of daily, unique and bespoke workouts including HIIT, strength, bodyweight circuits, regular challenges, tutorials and more!", "Fitness for everyone! Choose from our wide range of training plans and programmes tailored to your specific goals with Jordan as your POCKET PT. Whether it is weight loss, muscle gain, toning up or simply maintaining fitness at home, in the gym or out and about - our fitness programmes have you covered.", "Keep motivated, track your fitness journey and focus on those all - important non scale victories by documenting your progress pictures and measurements."};
    private int[] images = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_intro);
        imageView = (ImageView) findViewById(R.id.RegisterIntroImageView);
        myTitleLabel = (TextView) findViewById(R.id.RegisterIntroTitle);
        myTextLabel = (TextView) findViewById(R.id.RegisterIntroText);
        // Must be 0 to 3; any other extra value throws ArrayIndexOutOfBoundsException on the lines
        // below.
        index = getIntent().getIntExtra("index", 0);
        myTitleLabel.setText(titles[index]);
        myTextLabel.setText(text[index]);
        imageView.setImageResource(images[index]);
    }

    public void next(View v) {
        // Index 3 is the last page; pages 0 to 2 chain forward.
        if(index < 3) {
            Intent myIntent = new Intent(this, RegisterIntroActivity.class);
            myIntent.putExtra("index", (index + 1));
            startActivity(myIntent);
        } else {
            // The same static switch as on the landing screen decides between the purchase flow
            // and sign-up.
            if(UserInterfaceUtils.SHOW_PURCHASE_FIRST) {
                goToPurchaseOrSignUp();
            } else {
                showSignup();
            }
        }
    }
}
