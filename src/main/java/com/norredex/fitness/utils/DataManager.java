/*
 * Keeps the app's saved user and content data in memory in one lazily created shared instance.
 * When that instance is built, every stored value is loaded once through StorageUtils, and
 * anything missing falls back to an empty container. Most mutating methods change the in-memory
 * collection and then write the whole collection back under its storage key. The plain getters
 * hand out the live collections, so edits made through them are saved only once a matching save or
 * store method runs. The update methods fetch catalogue data from WebService on a new thread, then
 * parse it and swap it in on the UI thread, notifying the calling screen when it has the expected
 * type.
 */
package com.norredex.fitness.utils;

import android.app.Activity;
import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import com.norredex.fitness.activities.fitness.HomeActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.activities.fitness.TrainerFullListActivity;
import com.norredex.fitness.activities.fitness.TrainersActivity;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.activities.help.HelpVideosActivity;
import com.norredex.fitness.model.Challenge;
import com.norredex.fitness.model.Equipment;
import com.norredex.fitness.model.Goal;
import com.norredex.fitness.model.HelpVideoCategory;
import com.norredex.fitness.model.HomeTile;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.MealPlan;
import com.norredex.fitness.model.Photo;
import com.norredex.fitness.model.PhotoProgress;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.Recipe;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.Trainer;
import com.norredex.fitness.model.WorkoutCategory;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutPhase;
import com.norredex.fitness.model.WorkoutRecord;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.model.fooddiary.ShoppingList;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.model.tracking.JournalEntry;
import com.norredex.fitness.model.tracking.TrackingDiaryEntry;
import com.norredex.fitness.model.workoutplanner.WorkoutDiaryEntry;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {
    /**
     * Null until the first getSharedInstance call builds it; from then on every caller shares the
     * same collections.
     */
    private static DataManager sharedInstance;
    public static HomeActivity currentHomeActivity = null;

    /**
     * Formats with the day, the full month name and a four-digit year. The default food diary made
     * in setup is keyed with this pattern, so getOrCreateFoodDiary finds it only when callers pass
     * a date string formatted the same way.
     */
    public static SimpleDateFormat WEEK_FORMATTER = UserInterfaceUtils.getSimpleDateFormat("dd MMMM yyyy");
    public static boolean loading = false;


    /**
     * Each *_KEY string below names the slot StorageUtils reads and writes for the field beside
     * it. Renaming one makes values saved under the old name invisible to setup, which then starts
     * from its empty default.
     */
    private String FOOD_DATA_KEY = "foodData3";
    private List<FoodDiaryIngredient> foodData = new ArrayList<>();

    private String CUSTOM_FOOD_KEY = "customFood";
    private List<FoodDiaryIngredient> customFood = new ArrayList<>();

    private String WORKOUTS_KEY = "workouts";
    private List<WorkoutCategory> workouts = new ArrayList<>();

    /**
     * Holds combined ids built by SearchOptions.getStaticCombinedId from a category and phase with
     * null trailing arguments. The methods here only ever add to this list; none remove from it.
     */
    private String UNLOCKED_PHASES_KEY = "unlockedPhases";
    private List<String> unlockedPhases = new ArrayList<>();

    private String GOALS_KEY = "goals";
    private List<Goal> goals = new ArrayList<>();

    private String COMPLETED_REALTIME_WORKOUTS_KEY = "completedRealtimeWorkouts";
    /**
     * Ids of completed real-time workouts. The add paths either remove before adding or check
     * before adding, so each id appears once and the most recently completed one is last.
     */
    private List<String> completedRealtimeWorkouts = new ArrayList<>();

    private String COMPLETED_RECIPES_KEY = "completedRecipes";
    private List<String> completedRecipes = new ArrayList<>();

    /**
     * Read only in setup, as the source for photoProgress when no photoProgress list has been
     * stored yet.
     */
    private String PHOTOS_KEY = "photos";
    private String PHOTO_PROGRESS_KEY = "photoProgress";
    private List<PhotoProgress> photoProgress = new ArrayList<>();

    private String EXPIRY_DATE_KEY = "expiryDate";
    private String FREE_TRIAL_EXPIRY_DATE_KEY = "freeTrialExpiryDate";

    private String MEAL_PLAN_KEY = "mealPlan";
    private MealPlan mealPlan;

    private String FOOD_DIARIES_KEY = "foodDiaries";
    private List<FoodDiaryEntry> foodDiaries = new ArrayList<>();

    private String WORKOUT_DIARIES_KEY = "workoutDiaries";
    private List<WorkoutDiaryEntry> workoutDiaries = new ArrayList<>();

    private String SHOPPING_LISTS_KEY = "shoppingLists";
    private List<ShoppingList> shoppingLists = new ArrayList<>();

    private String WORKOUT_RECORDS_KEY = "workoutRecords";
    /**
     * Keyed by the exercise id, or by the SearchOptions record id when search options apply; see
     * hasWorkoutRecord.
     */
    private Map<String, WorkoutRecord> workoutRecords = new HashMap<>();

    private String MEAL_CATEGORIES_KEY = "mealCategories";
    private List<IDNameObject> mealCategories = new ArrayList<>();

    private String WORKOUT_CATEGORIES_KEY = "workoutCategories";
    private List<IDNameObject> workoutCategories = new ArrayList<>();

    private String FORUM_CATEGORIES_KEY = "forumCategories";
    public List<ForumCategory> forumCategories = new ArrayList<>();

    private String FIREBASE_TOKEN_KEY = "firebaseToken";

    /**
     * resetWorkouts clears lastUpdated, so code that checks it sees the workouts as never fetched.
     */
    public static Date lastUpdated = null;
    public static Date lastUpdatedProfile = null;

    private String DOWNLOADED_VIDEOS_KEY = "downloadedVideosRTW";
    /**
     * Has no initializer; it is non-null only because setup assigns it, as are the other lists
     * declared without one.
     */
    private List<RealTimeWorkout> downloadedVideos;

    private String FAVOURITE_REAL_TIME_WORKOUTS_KEY = "favouriteRealTimeWorkouts";
    private List<RealTimeWorkout> favouriteRealTimeWorkouts;

    private String FAVOURITE_RECIPES_KEY = "favouriteRecipes";
    private List<Recipe> favouriteRecipes;

    private String EQUIPMENT_KEY = "equipment";
    private List<Equipment> equipment;

    public static boolean USE_LOCAL_CACHE_CONTROL = false;
    public static boolean USE_LOCAL_WORKOUT_CACHE_CONTROL = true;

    private String HELP_VIDEO_CATEGORIES = "helpVideoCategories";
    public List<HelpVideoCategory> helpVideoCategories;

    /**
     * Stays null when no challenge has been stored and no home feed has supplied one.
     */
    private Challenge currentChallenge;
    private String CURRENT_CHALLENGE_KEY = "currentChallenge";

    private String TRACKING_DIARY_KEY = "trackingDiaries";
    public List<TrackingDiaryEntry> trackingDiaries;

    private String JOURNAL_ENTRIES_KEY = "journalEntries";
    public List<JournalEntry> journalEntries;

    private String AGREED_TERMS_VERSION_KEY = "agreedTermsVersion";
    /**
     * Defaults to 0 when nothing is stored. hasAgreedToLatestTerms needs an exact match with
     * LATEST_TERMS_VERSION, so a stored 1 yields false when the latest is 2, and the user has to
     * agree again.
     */
    private int agreedTermsVersion = 0;
    private static int LATEST_TERMS_VERSION = 2;

    public String TRAINERS_KEY = "trainers";
    public List<Trainer> trainers = new ArrayList<>();

    public String HOME_TILES_KEY = "homeTiles";
    public List<HomeTile> homeTiles = new ArrayList<>();

    /**
     * Ids of read forum stories, oldest first. addReadForumStory caps the list at 1000.
     */
    public String READ_FORUM_STORIES = "readForumStories";
    public List<String> readForumStories = new ArrayList<>();

    private String firebaseToken;

    /**
     * Both expiry dates are null until a value has been stored through setExpiry or
     * setFreeTrialExpiryDate.
     */
    private Date expiryDate;
    private Date freeTrialExpiryDate;

    /**
     * Private so instances come only from getSharedInstance; all loading happens in setup.
     */
    private DataManager(Context context) {
        setup(context);
    }

    /**
     * Returns the stored list only when it really is a List whose first element is an instance of
     * classType, or when it is empty. Otherwise it returns defaultList. For example, a list of
     * Strings stored under TRAINERS_KEY and read with Trainer.class fails isInstance, so the empty
     * default is used. Only the first element is checked.
     */
    private <T> List<T> getListFromStorage(Context context, Class<T> classType, String key, List<T> defaultList) {
        List<T> result = defaultList;

        Serializable object = StorageUtils.retrieveObject(context, key);
        if ((object != null) && (object instanceof List)) {
            List list = (List) object;
            if (list.isEmpty() || classType.isInstance(list.get(0))) {
                result = (List<T>) object;
            }
        }

        return result;
    }

    /**
     * The first call constructs the instance, loading everything, and then recomputes unlocked
     * phases from the loaded workouts and stores them. Later calls return the existing instance
     * and do not use the context passed.
     */
    public static DataManager getSharedInstance(Context context) {
        if(sharedInstance == null) {
            sharedInstance = new DataManager(context);
            sharedInstance.setupUnlockedPhases(context);
        }
        return sharedInstance;
    }

    /**
     * Any parse failure, such as null, blank or non-numeric text, returns defaultValue widened to
     * a double. For example, "abc" with a default of 1 gives 1.0, while "12.5" gives 12.5.
     */
    private double safeParseDouble(String value, int defaultValue) {
        double result = defaultValue;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Casts each stored object directly to its expected type and replaces a null, meaning nothing
     * stored, with an empty container. mealPlan must be loaded before foodDiaries, because the
     * default diary entry is built from it.
     */
    private void setup(Context context) {
        // Completed real time workouts
        completedRealtimeWorkouts = (List<String>) StorageUtils.retrieveObject(context, COMPLETED_REALTIME_WORKOUTS_KEY);
        if (completedRealtimeWorkouts == null) {
            completedRealtimeWorkouts = new ArrayList<>();
        }

        // Completed recipes
        completedRecipes = (List<String>) StorageUtils.retrieveObject(context, COMPLETED_RECIPES_KEY);
        if (completedRecipes == null) {
            completedRecipes = new ArrayList<>();
        }

        // Workouts
        workouts = (List<WorkoutCategory>) StorageUtils.retrieveObject(context, WORKOUTS_KEY);
        if (workouts == null) {
            workouts = new ArrayList<>();
        }

        // Unlocked workout phases
        unlockedPhases = (List<String>) StorageUtils.retrieveObject(context, UNLOCKED_PHASES_KEY);
        if (unlockedPhases == null) {
            unlockedPhases = new ArrayList<>();
        }

        // Goals
        goals = (List<Goal>) StorageUtils.retrieveObject(context, GOALS_KEY);
        if (goals == null) {
            goals = new ArrayList<>();
        }

        // Older stored photos are turned into PhotoProgress entries only when no photoProgress
        // list exists. The converted list is written only by a later storePhotoProgress call.
        List<Photo> photos = (List<Photo>) StorageUtils.retrieveObject(context, PHOTOS_KEY);
        if (photos == null) {
            photos = new ArrayList<>();
        }

        photoProgress = (List<PhotoProgress>) StorageUtils.retrieveObject(context, PHOTO_PROGRESS_KEY);
        if (photoProgress == null) {
            photoProgress = new ArrayList<>();
            if (photos != null) {
                for (Photo photo : photos) {
                    photoProgress.add(new PhotoProgress(photo));
                }
            }
        }

        // Workout records
        workoutRecords = (Map<String,WorkoutRecord>) StorageUtils.retrieveObject(context, WORKOUT_RECORDS_KEY);
        if (workoutRecords == null) {
            workoutRecords = new HashMap<>();
        }

        // Workout categories
        workoutCategories = (List<IDNameObject>) StorageUtils.retrieveObject(context, WORKOUT_CATEGORIES_KEY);
        if (workoutCategories == null) {
            workoutCategories = new ArrayList<>();
        }

        forumCategories = (List<ForumCategory>) StorageUtils.retrieveObject(context, FORUM_CATEGORIES_KEY);
        if (forumCategories == null) {
            forumCategories = new ArrayList<>();
        }

        // Meal categories
        mealCategories = (List<IDNameObject>) StorageUtils.retrieveObject(context, MEAL_CATEGORIES_KEY);
        if (mealCategories == null) {
            mealCategories = new ArrayList<>();
        }

        // Meal plan
        mealPlan = (MealPlan) StorageUtils.retrieveObject(context, MEAL_PLAN_KEY);
        if (mealPlan == null) {
            mealPlan = new MealPlan();
        }

        // Custom food
        customFood = (List<FoodDiaryIngredient>) StorageUtils.retrieveObject(context, CUSTOM_FOOD_KEY);
        if (customFood == null) {
            customFood = new ArrayList<>();
        }

        // Food data
        foodData = (List<FoodDiaryIngredient>) StorageUtils.retrieveObject(context, FOOD_DATA_KEY);
        if (foodData == null) {
            foodData = new ArrayList<>();
        }
        // A missing or empty food list is seeded by parsing the bundled food_data.csv asset. The
        // seed is not stored here, so it is parsed again on each launch until setFoodData or
        // saveFoodData writes it.
        if (foodData.isEmpty()) {
            foodData = getFoodDataIngredients(UserInterfaceUtils.loadStringFromAsset(context, "food_data.csv"));
        }

        // Food diaries
        foodDiaries = (List<FoodDiaryEntry>) StorageUtils.retrieveObject(context, FOOD_DIARIES_KEY);
        if (foodDiaries == null) {
            foodDiaries = new ArrayList<>();
        }
        // With no stored diaries, a diary is created for the Monday of the current week, using the
        // loaded meal plan. It is kept in memory only until saveFoodDiaries runs.
        if (foodDiaries.isEmpty()) {
            Date monday = UserInterfaceUtils.getMondayOfWeek(new Date());
            String date = DataManager.WEEK_FORMATTER.format(monday);
            FoodDiaryEntry entry = new FoodDiaryEntry(date, mealPlan);
            foodDiaries.add(entry);
        }

        // Workout diaries
        workoutDiaries = (List<WorkoutDiaryEntry>) StorageUtils.retrieveObject(context, WORKOUT_DIARIES_KEY);
        if (workoutDiaries == null) {
            workoutDiaries = new ArrayList<>();
        }

        // Shopping lists
        shoppingLists = (List<ShoppingList>) StorageUtils.retrieveObject(context, SHOPPING_LISTS_KEY);
        if (shoppingLists == null) {
            shoppingLists = new ArrayList<>();
        }

        helpVideoCategories = (List<HelpVideoCategory>) StorageUtils.retrieveObject(context, HELP_VIDEO_CATEGORIES);
        if (helpVideoCategories == null) {
            helpVideoCategories = new ArrayList<>();
        }

        // Unlike the lists, these three values stay null when nothing is stored.
        expiryDate = (Date) StorageUtils.retrieveObject(context, EXPIRY_DATE_KEY);
        freeTrialExpiryDate = (Date) StorageUtils.retrieveObject(context, FREE_TRIAL_EXPIRY_DATE_KEY);

        firebaseToken = (String) StorageUtils.retrieveObject(context, FIREBASE_TOKEN_KEY);

        downloadedVideos = (List<RealTimeWorkout>) StorageUtils.retrieveObject(context, DOWNLOADED_VIDEOS_KEY);
        if (downloadedVideos == null) {
            downloadedVideos = new ArrayList<>();
        }

        favouriteRealTimeWorkouts = (List<RealTimeWorkout>) StorageUtils.retrieveObject(context, FAVOURITE_REAL_TIME_WORKOUTS_KEY);
        if (favouriteRealTimeWorkouts == null) {
            favouriteRealTimeWorkouts = new ArrayList<>();
        }

        favouriteRecipes = (List<Recipe>) StorageUtils.retrieveObject(context, FAVOURITE_RECIPES_KEY);
        if (favouriteRecipes == null) {
            favouriteRecipes = new ArrayList<>();
        }

        equipment = (List<Equipment>) StorageUtils.retrieveObject(context, EQUIPMENT_KEY);
        if (equipment == null) {
            equipment = new ArrayList<>();
        }

        // Tracking diaries
        trackingDiaries = (List<TrackingDiaryEntry>) StorageUtils.retrieveObject(context, TRACKING_DIARY_KEY);
        if (trackingDiaries == null) {
            trackingDiaries = new ArrayList<>();
        }

        // Journal entries
        journalEntries = (List<JournalEntry>) StorageUtils.retrieveObject(context, JOURNAL_ENTRIES_KEY);
        if (journalEntries == null) {
            journalEntries = new ArrayList<>();
        }

        currentChallenge = (Challenge) StorageUtils.retrieveObject(context, CURRENT_CHALLENGE_KEY);

        // agreeToLatestTerms stores the version as an autoboxed int, so the Integer cast matches
        // what is written.
        Serializable storedVersion = StorageUtils.retrieveObject(context, AGREED_TERMS_VERSION_KEY);
        if (storedVersion != null) {
            agreedTermsVersion = (Integer) storedVersion;
        }

        // Trainers and home tiles go through the type-checked loader, so a stored list whose first
        // element has the wrong type falls back to an empty list instead of being used as is.
        trainers = getListFromStorage(context, Trainer.class, TRAINERS_KEY, new ArrayList<Trainer>());
        homeTiles = getListFromStorage(context, HomeTile.class, HOME_TILES_KEY, new ArrayList<HomeTile>());
        readForumStories = (List<String>) StorageUtils.retrieveObject(context, READ_FORUM_STORIES);
        if (readForumStories == null) {
            readForumStories = new ArrayList<>();
        }
    }

    /**
     * Appends without checking for an equal item already present, then stores the whole custom
     * food list.
     */
    public void addCustomFoodItem(Context context, FoodDiaryIngredient foodDiaryIngredient) {
        customFood.add(foodDiaryIngredient);

        StorageUtils.storeObject(context, (Serializable) customFood, CUSTOM_FOOD_KEY);
    }

    /**
     * Appends even if a video with the same id is already listed; removeDownloadedVideo later
     * drops every entry with that id.
     */
    public void addDownloadedVideo(Context context, RealTimeWorkout video) {
        downloadedVideos.add(video);

        StorageUtils.storeObject(context, (Serializable) downloadedVideos, DOWNLOADED_VIDEOS_KEY);
    }

    /**
     * Reports the favourite to HubSpot first. It then removes any entry with the same id, which
     * stores the list, appends the workout and stores again, so the list holds one entry per id
     * with this one last.
     */
    public void addFavouriteRealTimeWorkout(Context context, RealTimeWorkout workout) {
        HubSpot.getSharedInstance(context).uploadHubSpotEntryInBackground(context, "peHUBSPOT_PORTAL_ID_favourite_real_time", "favourite_real_time", "favourite_real_time_id", workout.getId());

        removeFavouriteRealTimeWorkout(context, workout);
        favouriteRealTimeWorkouts.add(workout);

        storeFavouriteRealTimeWorkouts(context);
    }

    /**
     * Logs an AppsFlyer event and a HubSpot entry with the recipe id and title, then removes and
     * appends in the same way as real-time workouts, so each recipe id appears once.
     */
    public void addFavouriteRecipe(Context context, Recipe recipe) {
        Map<String, Object> params = new HashMap<>();
        params.put("af_meal_id", recipe.getId());
        params.put("af_meal_name", recipe.getTitle());

        UserInterfaceUtils.logAppsFlyer(context, "af_favourite_meal", params);

        HubSpot.getSharedInstance(context).uploadHubSpotEntryInBackground(context, "peHUBSPOT_PORTAL_ID_favourite_meal", "favourite_meal", "meal_id", recipe.getId(), "meal_name", recipe.getTitle());

        removeFavouriteRecipe(context, recipe);
        favouriteRecipes.add(recipe);

        storeFavouriteRecipes(context);
    }

    public void addPhotoProgress(Context context, PhotoProgress progress) {
        photoProgress.add(progress);
        storePhotoProgress(context);
    }

    /**
     * Removing first moves a re-read id to the end. Once the size passes 1000, index 0, the oldest
     * read, is dropped. For example, 1000 stored ids plus a new one gives 1001, and removing the
     * first brings it back to 1000.
     */
    public void addReadForumStory(Context context, String id) {
        readForumStories.remove(id);
        readForumStories.add(id);
        if (readForumStories.size() > 1000) {
            readForumStories.remove(0);
        }
        StorageUtils.storeObject(context, (Serializable) readForumStories, READ_FORUM_STORIES);
    }

    /**
     * put replaces any record already stored under the same id, then the whole map is written.
     */
    public void addWorkoutRecord(Context context, WorkoutRecord record, String id) {
        workoutRecords.put(id, record);
        saveWorkoutRecords(context);
    }

    /**
     * Stores LATEST_TERMS_VERSION, so hasAgreedToLatestTerms returns true until that constant is
     * raised.
     */
    public void agreeToLatestTerms(Context context) {
        agreedTermsVersion = LATEST_TERMS_VERSION;
        StorageUtils.storeObject(context, agreedTermsVersion, AGREED_TERMS_VERSION_KEY);
    }

    /**
     * Reports to HubSpot on every call, including repeats of an id already complete;
     * toggleRealtimeWorkout reports only when it adds. The remove-then-add keeps one entry per id,
     * with this id last.
     */
    public void completeRealtimeWorkout(Context context, String id) {
        HubSpot.getSharedInstance(context).uploadHubSpotEntryInBackground(context, "peHUBSPOT_PORTAL_ID_completed_real_time", "completed_real_time", "completed_real_time_id", id);

        completedRealtimeWorkouts.remove(id);
        completedRealtimeWorkouts.add(id);

        StorageUtils.storeObject(context, (Serializable) completedRealtimeWorkouts, COMPLETED_REALTIME_WORKOUTS_KEY);
    }

    /**
     * Remove-then-add keeps one entry per id, with the latest completion last. No analytics event
     * is sent here.
     */
    public void completeRecipe(Context context, String id) {
        completedRecipes.remove(id);
        completedRecipes.add(id);

        StorageUtils.storeObject(context, (Serializable) completedRecipes, COMPLETED_RECIPES_KEY);
    }

    /**
     * Removes the first item equal to the argument by FoodDiaryIngredient's equals, then stores
     * the list.
     */
    public void deleteCustomFoodItem(Context context, FoodDiaryIngredient foodDiaryIngredient) {
        customFood.remove(foodDiaryIngredient);

        StorageUtils.storeObject(context, (Serializable) customFood, CUSTOM_FOOD_KEY);
    }

    public void deletePhoto(Context context, PhotoProgress photo) {
        photoProgress.remove(photo);
        storePhotoProgress(context);
    }

    public Challenge getCurrentChallenge() {
        return currentChallenge;
    }

    public List<FoodDiaryIngredient> getCustomFood() {
        return customFood;
    }

    public List<RealTimeWorkout> getDownloadedVideos() { return downloadedVideos; }

    public List<Equipment> getEquipment() {
        return equipment;
    }

    /**
     * Output follows the order of equipmentIds, with every matching equipment item added once for
     * each time its id appears. For example, ids b, a, b give items b, a, b. Null ids and ids that
     * match nothing add no items. A null id list gives an empty list.
     */
    public List<Equipment> getEquipmentByIds(List<String> equipmentIds) {
        List<Equipment> equipmentList = new ArrayList<>();

        if (equipmentIds != null) {
            for (String equipmentId : equipmentIds) {
                for (Equipment e : equipment) {
                    if ((equipmentId != null) && (equipmentId.equals(e.getId()))) {
                        equipmentList.add(e);
                    }
                }
            }
        }

        return equipmentList;
    }

    public Date getExpiry() {
        return expiryDate;
    }

    public List<RealTimeWorkout> getFavouriteRealTimeWorkouts() {
        return favouriteRealTimeWorkouts;
    }

    public List<Recipe> getFavouriteRecipes() {
        return favouriteRecipes;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public List<FoodDiaryIngredient> getFoodData() {
        return foodData;
    }

    /**
     * For each CSV row, column 1 is the name and the weight is fixed at 100. Columns 2, 5, 4 and 3
     * are passed, in that order, as the next four constructor arguments, and a value that does not
     * parse becomes 1.0. If the reader throws an IOException, the rows parsed before it are
     * returned.
     */
    public List<FoodDiaryIngredient> getFoodDataIngredients(String csv){
        double foodDefaultWeight = 100.0;

        List<FoodDiaryIngredient> foodData = new ArrayList<>();

        try {
            CSVReader reader = new CSVReader(new StringReader(csv));

            String[] next;
            while ((next = reader.readNext()) != null) {
                FoodDiaryIngredient ingredient = new FoodDiaryIngredient(next[1], foodDefaultWeight, safeParseDouble(next[2], 1), safeParseDouble(next[5], 1), safeParseDouble(next[4], 1), safeParseDouble(next[3], 1));
                foodData.add(ingredient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return foodData;
    }

    public List<FoodDiaryEntry> getFoodDiaries() {
        return foodDiaries;
    }

    public Date getFreeTrialExpiryDate() {
        return freeTrialExpiryDate;
    }

    public List<Goal> getGoals() {
        return goals;
    }

    public List<IDNameObject> getMealCategories() {
        return mealCategories;
    }

    public MealPlan getMealPlan() {
        return mealPlan;
    }

    /**
     * Matches the date string exactly and returns the first match. When there is none, it adds an
     * entry built without a meal plan, unlike setup's default entry, and stores all diaries at
     * once.
     */
    public FoodDiaryEntry getOrCreateFoodDiary(Context context, String date) {
        FoodDiaryEntry result = null;

        for (FoodDiaryEntry entry : foodDiaries) {
            if (entry.getDate().equals(date)) {
                result = entry;
                break;
            }
        }

        if (result == null) {
            result = new FoodDiaryEntry(date);
            foodDiaries.add(result);

            saveFoodDiaries(context);
        }

        return result;
    }

    /**
     * Same lookup as the food diaries: exact date-string match, otherwise a new shopping list is
     * added and all lists are stored.
     */
    public ShoppingList getOrCreateShoppingList(Context context, String date) {
        ShoppingList result = null;

        for (ShoppingList list : shoppingLists) {
            if (list.getDate().equals(date)) {
                result = list;
                break;
            }
        }

        if (result == null) {
            result = new ShoppingList(date);
            shoppingLists.add(result);

            saveShoppingLists(context);
        }

        return result;
    }

    /**
     * Reuses getTrackingDiary for the lookup and stores the diaries only when it has to create a
     * new entry.
     */
    public TrackingDiaryEntry getOrCreateTrackingDiary(Context context, String date) {
        TrackingDiaryEntry result;

        result = getTrackingDiary(date);

        if (result == null) {
            result = new TrackingDiaryEntry(date);
            trackingDiaries.add(result);

            saveTrackingDiaries(context);
        }

        return result;
    }

    /**
     * Exact date-string match, otherwise a new workout diary is added and stored straight away.
     */
    public WorkoutDiaryEntry getOrCreateWorkoutDiary(Context context, String date) {
        WorkoutDiaryEntry result = null;

        for (WorkoutDiaryEntry entry : workoutDiaries) {
            if (entry.getDate().equals(date)) {
                result = entry;
                break;
            }
        }

        if (result == null) {
            result = new WorkoutDiaryEntry(date);
            workoutDiaries.add(result);

            saveWorkoutDiaries(context);
        }

        return result;
    }

    public List<PhotoProgress> getPhotoProgress() {
       return photoProgress;
    }

    /**
     * Read-only lookup that returns null when no entry has the exact date string; it never creates
     * or stores anything.
     */
    public TrackingDiaryEntry getTrackingDiary(String date) {
        TrackingDiaryEntry result = null;

        for (TrackingDiaryEntry entry : trackingDiaries) {
            if (entry.date.equals(date)) {
                result = entry;
                break;
            }
        }

        return result;
    }

    public List<IDNameObject> getWorkoutCategories() {
        return workoutCategories;
    }

    /**
     * Returns null when no record exists under that id.
     */
    public WorkoutRecord getWorkoutRecord(String id) {
        return workoutRecords.get(id);
    }

    public Map<String, WorkoutRecord> getWorkoutRecords() {
        return workoutRecords;
    }

    public List<WorkoutCategory> getWorkouts() {
        return workouts;
    }

    public boolean hasAgreedToLatestTerms() {
        return (agreedTermsVersion == LATEST_TERMS_VERSION);
    }

    /**
     * True only when both of two checks pass: a downloaded video's HLS URL equals downloadUrl
     * exactly, and the ExoPlayer SimpleCache holds the key UserInterfaceUtils derives from that
     * URL. If the cached data has gone, the result is false even though the video is still listed.
     */
    public boolean hasDownload(Context context, String downloadUrl) {
        SimpleCache simpleCache = TrainerFullListActivity.getCache(context);
        String videoCacheKey = UserInterfaceUtils.getCacheKey(downloadUrl);

        Set<String> keys = simpleCache.getKeys();
        boolean isDownloaded = false;
        for (RealTimeWorkout video : downloadedVideos) {
            if(video.getVideoHlsUrl().equals(downloadUrl)) {
                isDownloaded = true;
            }
        }
        return (isDownloaded && keys.contains(videoCacheKey));
    }

    /**
     * The lookup key must be built the same way it was when addWorkoutRecord stored the record.
     * With no search options, that key is the bare exercise id; otherwise it is the search
     * options' record id for the exercise.
     */
    public boolean hasWorkoutRecord(SearchOptions searchOptions, WorkoutExercise exercise) {
        boolean hasRecord = false;
        String combinedId = null;

        if (searchOptions == null) {
            combinedId = exercise.getId();
        } else {
            combinedId = searchOptions.getWorkoutRecordId(exercise);
        }

        hasRecord = workoutRecords.containsKey(combinedId);

        return hasRecord;
    }

    /**
     * Matches on getId rather than object identity, so a freshly parsed copy of a favourite
     * workout still counts.
     */
    public boolean isFavouriteRealTimeWorkout(Context context, RealTimeWorkout workout) {
        boolean isFavourite = false;

        for (RealTimeWorkout wo : favouriteRealTimeWorkouts) {
            if (wo.getId().equals(workout.getId())) {
                isFavourite = true;
                break;
            }
        }

        return isFavourite;
    }

    /**
     * Matches recipes on getId, so an equal-id copy loaded elsewhere is reported as a favourite.
     */
    public boolean isFavouriteRecipe(Context context, Recipe recipe) {
        boolean isFavourite = false;

        for (Recipe re : favouriteRecipes) {
            if (re.getId().equals(recipe.getId())) {
                isFavourite = true;
                break;
            }
        }

        return isFavourite;
    }

    public boolean isRead(ForumStory story) {
        return readForumStories.contains(story.id);
    }

    public boolean isRealtimeWorkoutComplete(String id) {
        return completedRealtimeWorkouts.contains(id);
    }

    public boolean isRecipeComplete(String id) {
        return completedRecipes.contains(id);
    }

    /**
     * Builds the same combined id as setupUnlockedPhases, with null trailing arguments, so a phase
     * marked there is found here.
     */
    public boolean isUnlockedPhase(WorkoutCategory category, WorkoutPhase phase) {
        String combinedId = SearchOptions.getStaticCombinedId(category, phase, null, null);

        return unlockedPhases.contains(combinedId);
    }

    public int realtimeWorkoutCount() {
        return (completedRealtimeWorkouts != null) ? completedRealtimeWorkouts.size() : 0;
    }

    /**
     * Matches are collected first and then removed with removeAll. Removing inside the for-each
     * loop would throw ConcurrentModificationException. Every entry with the same id goes, then
     * the list is stored.
     */
    public void removeDownloadedVideo(Context context, RealTimeWorkout video) {
        List<RealTimeWorkout> list = new ArrayList<>();

        for (RealTimeWorkout wo : downloadedVideos) {
            if (wo.getId().equals(video.getId())) {
                list.add(wo);
            }
        }

        downloadedVideos.removeAll(list);

        StorageUtils.storeObject(context, (Serializable) downloadedVideos, DOWNLOADED_VIDEOS_KEY);
    }

    /**
     * Removes every favourite with the same id, using the collect-then-removeAll pattern, and then
     * stores the list.
     */
    public void removeFavouriteRealTimeWorkout(Context context, RealTimeWorkout workout) {
        List<RealTimeWorkout> list = new ArrayList<>();

        for (RealTimeWorkout wo : favouriteRealTimeWorkouts) {
            if (wo.getId().equals(workout.getId())) {
                list.add(wo);
            }
        }

        favouriteRealTimeWorkouts.removeAll(list);

        storeFavouriteRealTimeWorkouts(context);
    }

    /**
     * Removes every favourite recipe with a matching id, collecting them first so the list is not
     * changed while being iterated.
     */
    public void removeFavouriteRecipe(Context context, Recipe recipe) {
        List<Recipe> list = new ArrayList<>();

        for (Recipe re : favouriteRecipes) {
            if (re.getId().equals(recipe.getId())) {
                list.add(re);
            }
        }

        favouriteRecipes.removeAll(list);

        storeFavouriteRecipes(context);
    }

    /**
     * setWorkouts computes unlocked phases from the current workouts before replacing them, so
     * completed phases survive the reset. Clearing lastUpdated marks the workouts as not fetched.
     */
    public void resetWorkouts(Context context) {
        List<WorkoutCategory> list = new ArrayList<>();
        setWorkouts(context, list);
        lastUpdated = null;
    }

    /**
     * The save methods each write the current in-memory object under its key. Call the matching
     * one after changing a collection obtained from a getter.
     */
    public void saveEquipment(Context context) {
        StorageUtils.storeObject(context, (Serializable) equipment, EQUIPMENT_KEY);
    }

    public void saveFoodData(Context context) {
        StorageUtils.storeObject(context, (Serializable) foodData, FOOD_DATA_KEY);
    }

    public void saveFoodDiaries(Context context) {
        StorageUtils.storeObject(context, (Serializable) foodDiaries, FOOD_DIARIES_KEY);
    }

    public void saveJournalEntries(Context context) {
        StorageUtils.storeObject(context, (Serializable) journalEntries, JOURNAL_ENTRIES_KEY);
    }

    public void saveMealPlan(Context context) {
        StorageUtils.storeObject(context, mealPlan, MEAL_PLAN_KEY);
    }

    public void saveShoppingLists(Context context) {
        StorageUtils.storeObject(context, (Serializable) shoppingLists, SHOPPING_LISTS_KEY);
    }

    public void saveTrackingDiaries(Context context) {
        StorageUtils.storeObject(context, (Serializable) trackingDiaries, TRACKING_DIARY_KEY);
    }

    public void saveWorkoutDiaries(Context context) {
        StorageUtils.storeObject(context, (Serializable) workoutDiaries, WORKOUT_DIARIES_KEY);
    }

    public void saveWorkoutRecords(Context context) {
        StorageUtils.storeObject(context, (Serializable) workoutRecords, WORKOUT_RECORDS_KEY);
    }

    /**
     * Replaces the challenge in memory and in storage; updateHomeTiles calls this when the feed
     * carries a challenge.
     */
    public void setCurrentChallenge(Context context, Challenge challenge) {
        currentChallenge = challenge;
        StorageUtils.storeObject(context, currentChallenge, CURRENT_CHALLENGE_KEY);
    }

    public void setEquipment(Context context, List<Equipment> list) {
        equipment = list;
        saveEquipment(context);
    }

    public void setExpiry(Context context, Date date) {
        expiryDate = date;
        StorageUtils.storeObject(context, expiryDate, EXPIRY_DATE_KEY);
    }

    public void setFirebaseToken(Context context, String token) {
        firebaseToken = token;

        StorageUtils.storeObject(context, firebaseToken, FIREBASE_TOKEN_KEY);
    }

    public void setFoodData(Context context, List<FoodDiaryIngredient> list) {
        foodData = list;
        saveFoodData(context);
    }

    /**
     * Changes memory only; the new list is stored only when saveFoodDiaries runs.
     */
    public void setFoodDiaries(List<FoodDiaryEntry> list) {
        foodDiaries = list;
    }

    public void setFreeTrialExpiryDate(Context context, Date date) {
        freeTrialExpiryDate = date;
        StorageUtils.storeObject(context, freeTrialExpiryDate, FREE_TRIAL_EXPIRY_DATE_KEY);
    }

    public void setGoals(Context context, List<Goal> list) {
        goals = list;
        StorageUtils.storeObject(context, (Serializable) goals, GOALS_KEY);
    }

    /**
     * Changes memory only; call saveMealPlan to store it.
     */
    public void setMealPlan(MealPlan mealPlan) {
        this.mealPlan = mealPlan;
    }

    /**
     * Unlocked phases are computed from the outgoing workouts first, so progress recorded in them
     * is captured before the list is replaced and stored.
     */
    public void setWorkouts(Context context, List<WorkoutCategory> list) {
        setupUnlockedPhases(context);

        workouts = list;
        StorageUtils.storeObject(context, (Serializable) workouts, WORKOUTS_KEY);
    }

    /**
     * Walks every phase of every category, skipping null workouts or phase lists. Each phase for
     * which isComplete(category) is true adds its combined id once. The list is stored even when
     * nothing was added.
     */
    public void setupUnlockedPhases(Context context){
        if(workouts != null) {
            for (WorkoutCategory category : workouts) {
                List<WorkoutPhase> phases = category.getPhases();
                if (phases != null) {
                    for (WorkoutPhase phase : phases) {
                        if (phase.isComplete(category)) {
                            String combinedId = SearchOptions.getStaticCombinedId(category, phase, null, null);
                            if (!unlockedPhases.contains(combinedId)) {
                                unlockedPhases.add(combinedId);
                            }
                        }
                    }
                }
            }
        }
        StorageUtils.storeObject(context, (Serializable) unlockedPhases, UNLOCKED_PHASES_KEY);
    }

    public void storeFavouriteRealTimeWorkouts(Context context) {
        StorageUtils.storeObject(context, (Serializable) favouriteRealTimeWorkouts, FAVOURITE_REAL_TIME_WORKOUTS_KEY);
    }

    public void storeFavouriteRecipes(Context context) {
        StorageUtils.storeObject(context, (Serializable) favouriteRecipes, FAVOURITE_RECIPES_KEY);
    }

    public void storePhotoProgress(Context context) {
        StorageUtils.storeObject(context, (Serializable) photoProgress, PHOTO_PROGRESS_KEY);
    }

    /**
     * Flips completion for the id: an id already present is removed silently, while a new id is
     * reported to HubSpot and appended. Either way, the list is then stored.
     */
    public void toggleRealtimeWorkout(Context context, String id) {
        if (completedRealtimeWorkouts.contains(id)) {
            completedRealtimeWorkouts.remove(id);
        } else {
            HubSpot.getSharedInstance(context).uploadHubSpotEntryInBackground(context, "peHUBSPOT_PORTAL_ID_completed_real_time", "completed_real_time", "completed_real_time_id", id);
            completedRealtimeWorkouts.add(id);
        }

        StorageUtils.storeObject(context, (Serializable) completedRealtimeWorkouts, COMPLETED_REALTIME_WORKOUTS_KEY);
    }

    /**
     * The web request runs on a new thread. Parsing and the field swap happen on the UI thread
     * through runOnUiThread. The status is read from the "code" field here, not "responseCode".
     */
    public void updateForumCategories(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getForumCategories(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<ForumCategory> cats = new ArrayList<>();
                            int responseCode = results.optInt("code");
                            if(responseCode == 1){
                                JSONArray categories = results.optJSONArray("categories");
                                // Each entry is parsed inside its own try, so one malformed
                                // category is skipped without losing the rest.
                                for(int i = 0 ; i < categories.length() ; i++){
                                    try {
                                        JSONObject categoryJson = categories.getJSONObject(i);
                                        ForumCategory category = new ForumCategory(categoryJson);

                                        cats.add(category);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // An empty result, from a non-1 status or entries that all failed to
                            // parse, keeps the cached categories. Only a replacement notifies
                            // ForumHomeActivity.
                            if (!cats.isEmpty()) {
                                forumCategories = cats;

                                StorageUtils.storeObject(activity, (Serializable) forumCategories, FORUM_CATEGORIES_KEY);
                                if (activity instanceof ForumHomeActivity) {
                                    ((ForumHomeActivity) activity).updated(DataManager.this);
                                }
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Unlike the category updates, a status of 1 with a present home_feed_buttons array replaces
     * the cache even when it yields no tiles. A missing feed_data object or array keeps the old
     * tiles. The dashboard is notified only after a replacement. The feed's daily challenge, when
     * it has one, replaces the stored one.
     */
    public void updateHomeTiles(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a new thread; every change below it happens on the UI
                // thread.
                final JSONObject results = WebService.getInstance().getHomeTiles(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<HomeTile> tiles = new ArrayList<>();
                            int responseCode = results.optInt("responseCode");
                            if(responseCode == 1){
                                JSONObject feedData = results.optJSONObject("feed_data");
                                // The challenge is stored before tiles are handled, so it updates
                                // even when the response has no tile array.
                                if(feedData != null && feedData.optJSONObject("challenge") != null) {
                                    setCurrentChallenge(activity, new Challenge(feedData.optJSONObject("challenge")));
                                }
                                if(feedData != null) {
                                    JSONArray tilesJson = feedData.optJSONArray("home_feed_buttons");
                                    if(tilesJson != null) {
                                        for (int i = 0; i < tilesJson.length(); i++) {
                                            try {
                                                JSONObject tileJson = tilesJson.getJSONObject(i);
                                                HomeTile tile = new HomeTile(tileJson);

                                                tiles.add(tile);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // This replacement sits inside the tilesJson null check,
                                        // which is why an absent tile array leaves the cached
                                        // tiles untouched.
                                        homeTiles = tiles;
                                        StorageUtils.storeObject(activity, (Serializable) homeTiles, HOME_TILES_KEY);

                                        if (activity instanceof HomeDashboardActivity) {
                                            ((HomeDashboardActivity) activity).updated(DataManager.this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Same fetch-then-apply pattern: a non-empty parsed list replaces and stores the help video
     * categories. HelpVideosActivity is notified whenever a response arrived, even when nothing
     * was replaced.
     */
    public void updateHowToCategories(Activity activity){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getHowToCategories(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<HelpVideoCategory> categories = new ArrayList<>();
                            int responseCode = results.optInt("responseCode");
                            if(responseCode == 1){
                                JSONArray categoriesJson = results.optJSONArray("how_to_categories");
                                for(int i = 0 ; i < categoriesJson.length() ; i++){
                                    try {
                                        JSONObject catJson = categoriesJson.getJSONObject(i);
                                        HelpVideoCategory cat = new HelpVideoCategory(catJson);

                                        categories.add(cat);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!categories.isEmpty()) {
                                helpVideoCategories = categories;

                                StorageUtils.storeObject(activity, (Serializable) helpVideoCategories, HELP_VIDEO_CATEGORIES);
                            }
                            if(activity instanceof HelpVideosActivity) {
                                ((HelpVideosActivity) activity).updated();
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * A non-empty parsed list replaces and stores the meal categories. No screen is notified, so
     * views pick up the new list the next time they read it.
     */
    public void updateMealCategories(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getMealCategories(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<IDNameObject> cats = new ArrayList<>();
                            int responseCode = results.optInt("responseCode");
                            if(responseCode == 1){
                                JSONArray categories = results.optJSONArray("meal_categories");
                                for(int i = 0 ; i < categories.length() ; i++){
                                    try {
                                        JSONObject categoryJson = categories.getJSONObject(i);
                                        IDNameObject category = new IDNameObject(categoryJson);

                                        cats.add(category);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!cats.isEmpty()) {
                                mealCategories = cats;

                                StorageUtils.storeObject(activity, (Serializable) mealCategories, MEAL_CATEGORIES_KEY);
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * With status 1, the parsed list replaces the cache even when it is empty. The local list has
     * the same name as the field, so DataManager.this is needed to reach the field and its key.
     * TrainersActivity is notified after the replacement.
     */
    public void updateTrainers(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getTrainerDetails(activity, null);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<Trainer> trainers = new ArrayList<>();
                            int responseCode = results.optInt("responseCode");
                            if(responseCode == 1){
                                JSONArray trainersJson = results.optJSONArray("trainers");
                                for(int i = 0 ; i < trainersJson.length() ; i++){
                                    try {
                                        JSONObject trainerJson = trainersJson.getJSONObject(i);
                                        Trainer trainer = new Trainer(trainerJson);

                                        trainers.add(trainer);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                DataManager.this.trainers = trainers;
                                StorageUtils.storeObject(activity, (Serializable) trainers, DataManager.this.TRAINERS_KEY);

                                if (activity instanceof TrainersActivity) {
                                    ((TrainersActivity) activity).updated(DataManager.this);
                                }
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * A non-empty parsed list replaces and stores the real-time workout categories. An empty list,
     * or any other status, keeps the cached ones, and no screen is notified.
     */
    public void updateWorkoutCategories(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject results = WebService.getInstance().getRealtimeWorkoutCategories(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null) {
                            List<IDNameObject> cats = new ArrayList<>();
                            int responseCode = results.optInt("responseCode");
                            if(responseCode == 1){
                                JSONArray categories = results.optJSONArray("realtime_workout_categories");
                                for(int i = 0 ; i < categories.length() ; i++){
                                    try {
                                        JSONObject categoryJson = categories.getJSONObject(i);
                                        IDNameObject category = new IDNameObject(categoryJson);

                                        cats.add(category);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!cats.isEmpty()) {
                                workoutCategories = cats;

                                StorageUtils.storeObject(activity, (Serializable) workoutCategories, WORKOUT_CATEGORIES_KEY);
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }
}
