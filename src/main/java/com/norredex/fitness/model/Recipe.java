/*
 * Builds a recipe from a JSON object whose keys vary between two shapes. It tries a primary key
 * and falls back to an alternative for the id, title, calories, image and cooking time. The JSON
 * constructor is the only code here that derives values; the rest are plain getters and setters.
 * Category, imageBanner and images are filled only through setters. Macro amounts arrive both as
 * strings from nested objects and as gram doubles from flat keys, and calories stay a string with
 * an integer view through getCaloriesInt.
 */
package com.norredex.fitness.model;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe implements Serializable {

    private String title;
    private String id;
    private String recipeDescription;
    private String calories;
    private String fat;
    private String carbs;
    private String protein;
    /**
     * Starts as an empty list, so getIngredients returns null only if setIngredients is given
     * null; the JSON constructor replaces it only when an "ingredients" array is present.
     */
    private List<String> ingredients = new ArrayList<>();
    private String servings;
    private String image;
    private String mealType;
    private String mealTypeAll;
    private String category;
    private boolean freezable;
    private String time;
    private double gramsFat;
    private double gramsCarbs;
    private double gramsProtein;
    private Date dateCreated;
    private String imageBanner;
    private List<String> images = new ArrayList<>();

    public Recipe() {
    }

    /**
     * Any exception thrown while reading is printed and swallowed, so the caller sees no error and
     * gets an object holding only the fields set before the failure.
     */
    public Recipe(JSONObject object) {
        try {
            // org.json's optString gives an empty string for a missing key, so a record carrying
            // only "id" falls through to the second lookup; the same pattern covers title and
            // calories below.
            this.id = object.optString("meal_id");
            if (UserInterfaceUtils.isBlank(this.id)) {
                this.id = object.optString("id");
            }
            this.title = object.optString("meal_name");
            if (UserInterfaceUtils.isBlank(this.title)) {
                this.title = object.optString("name");
            }
            this.recipeDescription = object.optString("instructions");
            this.mealType = object.optString("meal_type");
            this.mealTypeAll = object.optString("meal_type_all");
            this.servings = object.optString("servings");
            this.calories = object.optString("calories");
            if (UserInterfaceUtils.isBlank(this.calories)) {
                this.calories = object.optString("kcal");
            }
            // Each macro amount sits in a nested object; without that object the field stays null
            // rather than becoming an empty string.
            if (object.optJSONObject("fat") != null) {
                this.fat = object.optJSONObject("fat").optString("amount");
            }
            if (object.optJSONObject("carbs") != null) {
                this.carbs = object.optJSONObject("carbs").optString("amount");
            }
            if (object.optJSONObject("protein") != null) {
                this.protein = object.optJSONObject("protein").optString("amount");
            }
            // The nested image object wins; only if it is absent or its "@2x" entry is blank is
            // the first element of the "images" array consulted, and an empty or missing array
            // leaves the blank value in place.
            if (object.optJSONObject("image") != null) {
                this.image = object.optJSONObject("image").optString("@2x");
            }
            if (UserInterfaceUtils.isBlank(this.image)) {
                JSONArray images = object.optJSONArray("images");
                if (images != null && images.length() > 0) {
                    JSONObject jsonObject = images.optJSONObject(0);
                    if (jsonObject != null) {
                        this.image = jsonObject.optString("@2x");
                    }
                }
            }
            JSONArray ingredients = object.optJSONArray("ingredients");
            if (ingredients != null) {
                this.ingredients = new ArrayList<>();
                // Every element is read with optString, so each becomes a string entry and the
                // list keeps the array's order and length.
                for (int i = 0; i < ingredients.length(); i++) {
                    this.ingredients.add(ingredients.optString(i));
                }
            }
            // optDouble without a default returns NaN when the key is missing or not numeric, so
            // these gram values can be NaN rather than zero.
            this.gramsFat = object.optDouble("grams_fat");
            this.gramsCarbs = object.optDouble("grams_carbs");
            this.gramsProtein = object.optDouble("grams_protein");
            this.time = object.optString("time");
            if (UserInterfaceUtils.isBlank(this.time)) {
                // The -1 default marks a missing or non-numeric cooking_time, which leaves time as
                // the empty string read above; a value of 25 becomes "25 mins" and 0 becomes "0
                // mins".
                final int mins = object.optInt("cooking_time", -1);
                if (mins >= 0) {
                    this.time = mins + " mins";
                }
            }
            this.freezable = object.optBoolean("freezable");
            // The published value is taken as seconds and multiplied by 1000 into the milliseconds
            // Date expects; without the key dateCreated stays null.
            if (object.has("date_published")) {
                this.dateCreated = new Date(object.optLong("date_published") * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final SimpleDateFormat dateFormat = UserInterfaceUtils.getSimpleDateFormat("ddMMyyyy");

    public String getCalories() {
        return this.calories;
    }

    /**
     * Parses the calorie string exactly, so "250" gives 250, while null, "", "250.5" or "250 kcal"
     * all give 0, and callers can't tell an unknown value from zero.
     */
    public int getCaloriesInt() {
        try {
            return Integer.parseInt(this.calories);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getCarbs() {
        return this.carbs;
    }

    public String getCategory() {
        return this.category;
    }

    public Date getDateCreated() {
        return this.dateCreated;
    }

    public String getFat() {
        return this.fat;
    }

    public double getGramsCarbs() {
        return this.gramsCarbs;
    }

    public double getGramsFat() {
        return this.gramsFat;
    }

    public double getGramsProtein() {
        return this.gramsProtein;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getImageBanner() {
        return this.imageBanner;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this recipe; the same
     * holds for getIngredients.
     */
    public List<String> getImages() {
        return this.images;
    }

    public List<String> getIngredients() {
        return this.ingredients;
    }

    public String getMealType() {
        return this.mealType;
    }

    public String getMealTypeAll() {
        return this.mealTypeAll;
    }

    public String getProtein() {
        return this.protein;
    }

    public String getRecipeDescription() {
        return this.recipeDescription;
    }

    public String getServings() {
        return this.servings;
    }

    public String getTime() {
        return this.time;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isFreezable() {
        return this.freezable;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setCarbs(String carbs) {
        this.carbs = carbs;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public void setFreezable(boolean freezable) {
        this.freezable = freezable;
    }

    public void setGramsCarbs(double gramsCarbs) {
        this.gramsCarbs = gramsCarbs;
    }

    public void setGramsFat(double gramsFat) {
        this.gramsFat = gramsFat;
    }

    public void setGramsProtein(double gramsProtein) {
        this.gramsProtein = gramsProtein;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageBanner(String imageBanner) {
        this.imageBanner = imageBanner;
    }

    /**
     * Keeps the caller's list by reference; passing null makes getImages return null.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIngredients(List<String> ingredients) {
        this.ingredients = ingredients;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public void setMealTypeAll(String mealTypeAll) {
        this.mealTypeAll = mealTypeAll;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public void setRecipeDescription(String recipeDescription) {
        this.recipeDescription = recipeDescription;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
