/*
 * Models a user's profile as parsed from a JSON object, covering identity, body measures, diet
 * flags, daily nutrition targets, trial and newsletter state, and forum details. Dates arrive
 * either as ddMMyyyy text or as seconds since the epoch and become Date objects. The class
 * supports Java serialization, and readObject fills the double height and weight from the int
 * fields when the doubles hold zero. Apart from the constructor and readObject, members are plain
 * accessors plus two checks, one for forum registration and one for a live free trial.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class User implements Serializable {

    /**
     * Compared by equals against the newsletter preference in the constructor; these are non-final
     * public statics, so reassigning one changes what the constructor matches.
     */
    public static String NEWSLETTER_SUBSCRIBED = "subscribed";

    public static String NEWSLETTER_UNKNOWN = "unknown";

    public static String NEWSLETTER_UNSUBSCRIBED = "not-subscribed";

    /**
     * Changing this value makes previously serialized User instances fail to deserialize, because
     * the stream's serialVersionUID must match the class.
     */
    private static final long serialVersionUID = -6712851856454178047L;

    private String id;

    private String sessionId;

    private String firstName;

    private String lastName;

    private String email;

    private String gender;

    /**
     * Whole-number height and weight, kept next to the doubles so readObject can rebuild the
     * doubles from them.
     */
    private int height;

    private int weight;

    private double heightDouble;

    private double weightDouble;

    private boolean dietVegan;

    private boolean dietFish;

    private boolean dietNuts;

    private boolean dietGluten;

    private boolean dietMeat;

    private boolean dietDairy;

    private boolean dietFruit;

    private String fitnessGoal;

    private String workoutLocation;

    private Date dob;

    public Date memberSince;

    private Date dateCreated;

    private Date freeTrialDate;

    private String fitnessActivity;

    private String password;

    /**
     * -1 marks no daily kcal target; the constructor uses the same default when the key is
     * missing.
     */
    private int totalKcal = -1;

    private double totalFat = 0;

    private double totalCarbs = 0;

    private double totalProtein = 0;

    private String subscription;

    /**
     * Tri-state: 1 subscribed, 0 not subscribed, -1 unknown, derived from the newsletter
     * preference string in the constructor.
     */
    private int newsletterSignedUp = -1;

    public String forumFirstName = "";

    public String forumLastName = "";

    public String forumUsername = "";

    public String forumDisplayName = "";

    public boolean forumFollowing = false;

    public String forumProfilePicture = "";

    public int forumPostCount = 0;

    public boolean dobSet = false;

    public User() {
    }

    public User(JSONObject object) {
        this.id = object.optString("id");
        this.sessionId = object.optString("session_id");
        this.firstName = object.optString("firstname");
        this.lastName = object.optString("surname");
        this.email = object.optString("email");
        this.gender = object.optString("gender");
        // optInt truncates, so a height_cm of 175.5 gives height 175 and heightDouble 175.5; a
        // missing key gives 0 for the int and NaN for the double.
        this.height = object.optInt("height_cm");
        this.weight = object.optInt("weight_kg");
        this.heightDouble = object.optDouble("height_cm");
        this.weightDouble = object.optDouble("weight_kg");
        this.dietVegan = object.optBoolean("diet_vegan");
        this.dietFish = object.optBoolean("diet_fish");
        this.dietNuts = object.optBoolean("diet_nuts");
        this.dietGluten = object.optBoolean("diet_gluten");
        this.dietMeat = object.optBoolean("diet_meat");
        this.dietDairy = object.optBoolean("diet_dairy");
        this.dietFruit = object.optBoolean("diet_fruit");
        this.fitnessGoal = object.optString("goal");
        this.workoutLocation = object.optString("workout_location");
        this.totalKcal = object.optInt("daily_target_kcal", -1);
        this.totalFat = object.optDouble("daily_target_grams_fat", 0);
        this.totalCarbs = object.optDouble("daily_target_grams_carbs", 0);
        this.totalProtein = object.optDouble("daily_target_grams_protein", 0);
        // A new format is created on each constructor call; the same pattern is reused for
        // free_trial_date below.
        final SimpleDateFormat dobFormat = UserInterfaceUtils.getSimpleDateFormat("ddMMyyyy");
        try {
            // Text in the ddMMyyyy pattern is parsed directly; anything that fails to parse is
            // read as seconds and scaled to milliseconds, so a missing key becomes Date(0).
            this.dob = dobFormat.parse(object.optString("dob_ddmmyyyy"));
        } catch (Exception e) {
            this.dob = new Date(object.optLong("dob_ddmmyyyy") * 1000);
        }

        if (object.has("date_created")) {
            try {
                // memberSince and dateCreated end up referring to the same Date instance, so
                // mutating one changes the other.
                this.memberSince = this.dateCreated = new Date(object.optLong("date_created") * 1000);
            } catch (Exception ignored) {
            }
        }

        try {
            // Uses the same two-step reading as dob; a missing key gives Date(0), which
            // isFreeTrialValid treats as expired.
            this.freeTrialDate = dobFormat.parse(object.optString("free_trial_date"));
        } catch (Exception e) {
            this.freeTrialDate = new Date(object.optLong("free_trial_date") * 1000);
        }
        this.fitnessActivity = object.optString("exercise_level");

        // Only the two exact strings change the value; any other preference, including a missing
        // one, leaves -1.
        this.newsletterSignedUp = -1;
        final String subscriptionPreference = object.optString("newsletter_subscription_preference");
        if (User.NEWSLETTER_SUBSCRIBED.equals(subscriptionPreference)) {
            this.newsletterSignedUp = 1;
        }
        if (User.NEWSLETTER_UNSUBSCRIBED.equals(subscriptionPreference)) {
            this.newsletterSignedUp = 0;
        }

        // isNull is true for both a missing key and JSON null, so these fields become null in
        // either case, replacing the "" defaults; forumPostCount falls back to -1.
        this.forumDisplayName = object.isNull("forum_display_name") ? null : object.optString("forum_display_name", null);
        this.forumProfilePicture = object.isNull("forum_profile_picture") ? null : object.optString("forum_profile_picture", null);
        this.forumPostCount = object.optInt("forum_post_count", -1);
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        ois.defaultReadObject();
        // If either double is 0 while its int counterpart is not, both doubles are copied from the
        // ints, even one that was already nonzero; height 180, weight 75 and heightDouble 0 give
        // 180.0 and 75.0.
        if ((this.heightDouble == 0 && this.height != 0) || (this.weightDouble == 0 && this.weight != 0)) {
            this.heightDouble = this.height;
            this.weightDouble = this.weight;
        }
    }

    public Date getDateCreated() {
        return this.dateCreated;
    }

    public Date getDob() {
        return this.dob;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getFitnessActivity() {
        return this.fitnessActivity;
    }

    public String getFitnessGoal() {
        return this.fitnessGoal;
    }

    public Date getFreeTrialDate() {
        return this.freeTrialDate;
    }

    public String getGender() {
        return this.gender;
    }

    public double getHeightDouble() {
        return this.heightDouble;
    }

    public String getId() {
        return this.id;
    }

    public String getLastName() {
        return this.lastName;
    }

    public int getNewsletterSignedUp() {
        return this.newsletterSignedUp;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getSubscription() {
        return this.subscription;
    }

    public double getTotalCarbs() {
        return this.totalCarbs;
    }

    public double getTotalFat() {
        return this.totalFat;
    }

    public int getTotalKcal() {
        return this.totalKcal;
    }

    public double getTotalProtein() {
        return this.totalProtein;
    }

    public double getWeightDouble() {
        return this.weightDouble;
    }

    public String getWorkoutLocation() {
        return this.workoutLocation;
    }

    public boolean isDietDairy() {
        return this.dietDairy;
    }

    public boolean isDietFish() {
        return this.dietFish;
    }

    public boolean isDietFruit() {
        return this.dietFruit;
    }

    public boolean isDietGluten() {
        return this.dietGluten;
    }

    public boolean isDietMeat() {
        return this.dietMeat;
    }

    public boolean isDietNuts() {
        return this.dietNuts;
    }

    public boolean isDietVegan() {
        return this.dietVegan;
    }

    /**
     * A null or blank display name means not registered; the constructor leaves it null when the
     * forum key is missing or null.
     */
    public boolean isForumRegistered() {
        return UserInterfaceUtils.isNotBlank(this.forumDisplayName);
    }

    /**
     * True only when the trial end lies strictly after the current clock time; a null date counts
     * as no trial.
     */
    public boolean isFreeTrialValid() {
        return this.freeTrialDate != null && this.freeTrialDate.getTime() > System.currentTimeMillis();
    }

    public void setDietDairy(boolean dietDairy) {
        this.dietDairy = dietDairy;
    }

    public void setDietFish(boolean dietFish) {
        this.dietFish = dietFish;
    }

    public void setDietFruit(boolean dietFruit) {
        this.dietFruit = dietFruit;
    }

    public void setDietGluten(boolean dietGluten) {
        this.dietGluten = dietGluten;
    }

    public void setDietMeat(boolean dietMeat) {
        this.dietMeat = dietMeat;
    }

    public void setDietNuts(boolean dietNuts) {
        this.dietNuts = dietNuts;
    }

    public void setDietVegan(boolean dietVegan) {
        this.dietVegan = dietVegan;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFitnessActivity(String fitnessActivity) {
        this.fitnessActivity = fitnessActivity;
    }

    public void setFitnessGoal(String fitnessGoal) {
        this.fitnessGoal = fitnessGoal;
    }

    public void setFreeTrialDate(Date freeTrialDate) {
        this.freeTrialDate = freeTrialDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeightDouble(double heightDouble) {
        this.heightDouble = heightDouble;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNewsletterSignedUp(int newsletterSignedUp) {
        this.newsletterSignedUp = newsletterSignedUp;
    }

    /**
     * The JSON constructor does not read password or subscription, so they are set only through
     * these setters.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setTotalFat(double totalFat) {
        this.totalFat = totalFat;
    }

    public void setWeightDouble(double weightDouble) {
        this.weightDouble = weightDouble;
    }

    public void setWorkoutLocation(String workoutLocation) {
        this.workoutLocation = workoutLocation;
    }
}
