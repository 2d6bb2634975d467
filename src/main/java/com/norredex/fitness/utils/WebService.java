/*
 * Every public method turns its arguments into a form-field map through fields or userFields and
 * hands it to post or cachedPost, which both end in postForText. post parses the answer as JSON,
 * and postForText alone holds the network code. cachedPost also stores good answers in the shared
 * cache, which only clearCache empties. forumUploadVideoToVimeo is the one call that skips this
 * path: it PUTs raw bytes to a URL that an earlier createForumPost or createForumStory answer
 * supplied, so it must run after one of those calls.
 */
package com.norredex.fitness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.fooddiary.FoodDiaryEntry;
import com.norredex.fitness.model.fooddiary.FoodDiaryIngredient;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Client of the app's backend. Every call is a blocking form-encoded POST to
 * web_service_url + method name, so callers run it off the UI thread. The logged-in user's
 * user_id and session_id go with every call. An answer is the parsed JSON body, or null when the
 * request fails, the status is not 2xx or the body does not parse.
 */
public class WebService {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the client and the
     * cache below are shared by every caller.
     */
    private static WebService sharedInstance;
    /**
     * One client serves every form POST and the video PUT, so all calls use the same timeouts.
     */
    private OkHttpClient client;

    /**
     * Answers of the programme reads, which depend on the user's profile, keyed by method and
     * fields. clearCache empties it after a profile change and at log-out.
     */
    private final Map<String, JSONObject> cache = Collections.synchronizedMap(new HashMap<String, JSONObject>());

    /**
     * A call can wait up to ten seconds to connect, and up to two minutes for each read or write
     * to make progress, before it fails and returns null or false.
     */
    private WebService() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The method is synchronized so that two threads calling it at the same moment still get a
     * single instance.
     */
    public static synchronized WebService getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WebService();
        }
        return sharedInstance;
    }

    /**
     * Only answers stored by cachedPost are held here, so this call affects getExercises and
     * getExerciseDetails and no others.
     */
    public void clearCache() {
        cache.clear();
    }

    //---------------------------
    //  Account
    //---------------------------

    public JSONObject login(Context c, String email, String password) {
        // fields adds user_id and session_id whenever MyApplication.user is already set, so any
        // session held at that moment goes along with the login too.
        return post(c, "login", fields("email", email, "password", password));
    }

    public JSONObject forgottenPassword(Context c, String email) {
        return post(c, "forgottenPassword", fields("email", email));
    }

    public JSONObject register(Context c, User user) {
        return post(c, "register", userFields(user));
    }

    /**
     * Asks for the given user's current profile, identified by its own id and session.
     */
    public JSONObject retrieveUser(Context c, User user) {
        // fields already holds the logged-in user's ids. The two puts below replace those values
        // in place, since put on a LinkedHashMap keeps the key's position. With a null user, the
        // logged-in ids are sent unchanged.
        Map<String, String> fields = fields();
        if (user != null) {
            put(fields, "user_id", user.getId());
            put(fields, "session_id", user.getSessionId());
        }
        return post(c, "retrieveUser", fields);
    }

    public JSONObject updateUser(Context c, User user) {
        return post(c, "updateUser", userFields(user));
    }

    public JSONObject updateUserNewsletter(Context c, User user) {
        return post(c, "updateUserNewsletter", userFields(user));
    }

    /**
     * A null image leaves the forum picture as it is.
     */
    public JSONObject updateUserForum(Context c, User user, Bitmap image) {
        Map<String, String> fields = userFields(user);
        // When the image is null, encodeImage returns null and put drops the field, so no image
        // key reaches the server.
        put(fields, "image", encodeImage(image));
        return post(c, "updateUserForum", fields);
    }

    public JSONObject redeemCode(Context c, String code) {
        return post(c, "redeemCode", fields("code", code));
    }

    //---------------------------
    //  Fitness
    //---------------------------

    public JSONObject getExercises(Context c) {
        // The cache key includes user_id and session_id through fields, so a new session asks the
        // server again even without clearCache.
        return cachedPost(c, "getExercises", fields());
    }

    public JSONObject getExerciseDetails(Context c, SearchOptions options) {
        // Each null part of the options is left out, so every combination of category, phase, week
        // and day gets its own cache key.
        Map<String, String> fields = fields();
        if (options != null) {
            put(fields, "category_id", options.getCategory() != null ? options.getCategory().getId() : null);
            put(fields, "phase_id", options.getPhase() != null ? options.getPhase().getId() : null);
            put(fields, "week_id", options.getWeek() != null ? options.getWeek().getId() : null);
            put(fields, "day_id", options.getDay() != null ? options.getDay().getId() : null);
        }
        return cachedPost(c, "getExerciseDetails", fields);
    }

    public JSONObject searchExercises(Context c, String search) {
        return post(c, "searchExercises", fields("search", search));
    }

    public JSONObject getWorkoutCategory(Context c, String categoryId) {
        return post(c, "getWorkoutCategory", fields("category_id", categoryId));
    }

    public JSONObject getRealTimeWorkouts(Context c, int page, IDNameObject category, String workoutId, String trainerId) {
        // page is an int, so it is always sent, while a null category, workoutId or trainerId is
        // dropped.
        return post(c, "getRealTimeWorkouts", fields("page", page,
                "category_id", category != null ? category.getId() : null,
                "workout_id", workoutId, "trainer_id", trainerId));
    }

    public JSONObject getLiveRealTimeWorkout(Context c, String workoutId) {
        return post(c, "getLiveRealTimeWorkout", fields("workout_id", workoutId));
    }

    public JSONObject getRealtimeWorkoutCategories(Context c) {
        return post(c, "getRealtimeWorkoutCategories", fields());
    }

    /**
     * A null trainerId asks for every trainer.
     */
    public JSONObject getTrainerDetails(Context c, String trainerId) {
        return post(c, "getTrainerDetails", fields("trainer_id", trainerId));
    }

    public JSONObject getHomeTiles(Context c) {
        return post(c, "getHomeTiles", fields());
    }

    //---------------------------
    //  Nutrition
    //---------------------------

    public JSONObject getRecipes(Context c, String type, IDNameObject category, String search) {
        return post(c, "getRecipes", fields("type", type,
                "category_id", category != null ? category.getId() : null, "search", search));
    }

    public JSONObject getRecipeDetails(Context c, String recipeId) {
        return post(c, "getRecipeDetails", fields("recipe_id", recipeId));
    }

    public JSONObject getMealPlan(Context c) {
        return post(c, "getMealPlan", fields());
    }

    public JSONObject getMealCategories(Context c) {
        return post(c, "getMealCategories", fields());
    }

    public JSONObject getShoppingList(Context c, FoodDiaryEntry entry) {
        // entry must not be null. Its recipe ids are sent as their String.valueOf text.
        return post(c, "getShoppingList", fields("recipe_ids", entry.getRecipeIds()));
    }

    public JSONObject postFoodItem(Context c, FoodDiaryIngredient item) {
        // Each value is sent as its String.valueOf text. Any getter that returns null leaves that
        // field out.
        return post(c, "postFoodItem", fields("name", item.getName(), "amount", item.getAmount(),
                "calories", item.getCalories(), "carbs", item.getCarbs(), "fat", item.getFat(),
                "protein", item.getProtein()));
    }

    /**
     * Answers the food database as CSV text, not JSON.
     */
    public String getFoodData(Context c) {
        // The text skips JSON parsing, but it is still null on any network failure or non-2xx
        // status.
        return postForText(c, "getFoodData", fields());
    }

    //---------------------------
    //  Help
    //---------------------------

    public JSONObject getHelp(String helpId, Context c) {
        // Unlike the other methods, this one takes the Context as its second argument.
        return post(c, "getHelp", fields("help_id", helpId));
    }

    public JSONObject getHowToCategories(Context c) {
        return post(c, "getHowToCategories", fields());
    }

    public JSONObject getHelpVideos(Context c, String categoryId) {
        return post(c, "getHelpVideos", fields("category_id", categoryId));
    }

    //---------------------------
    //  Forum
    //---------------------------

    public JSONObject getForumCategories(Context c) {
        return post(c, "getForumCategories", fields());
    }

    public JSONObject getForumPost(Context c, String postId) {
        return post(c, "getForumPost", fields("post_id", postId));
    }

    /**
     * profileId picks the forum user whose posts are listed; null lists everyone's.
     */
    public JSONObject forumGetPosts(Context c, String categoryId, String profileId, String search, int page) {
        return post(c, "forumGetPosts", fields("category_id", categoryId, "profile_id", profileId,
                "search", search, "page", page));
    }

    public JSONObject forumGetStories(Context c, String categoryId, String profileId, String search, int page) {
        return post(c, "forumGetStories", fields("category_id", categoryId, "profile_id", profileId,
                "search", search, "page", page));
    }

    public JSONObject forumSearchUsers(Context c, String search, int page) {
        return post(c, "forumSearchUsers", fields("search", search, "page", page));
    }

    public JSONObject forumGetReplies(Context c, String postId, int page) {
        return post(c, "forumGetReplies", fields("post_id", postId, "page", page));
    }

    /**
     * currentlyLiked is the state before the tap, so the request asks for the opposite.
     */
    public JSONObject forumAddRemoveLike(Context c, String postId, boolean currentlyLiked) {
        // The boolean reaches the server as the text "true" or "false", through String.valueOf in
        // put.
        return post(c, "forumAddRemoveLike", fields("post_id", postId, "like", !currentlyLiked));
    }

    public JSONObject postLike(Context c, boolean like, String postId) {
        // Unlike forumAddRemoveLike, the like value is sent exactly as given, with no inversion.
        return post(c, "postLike", fields("post_id", postId, "like", like));
    }

    public JSONObject forumDeletePost(Context c, String postId) {
        return post(c, "forumDeletePost", fields("post_id", postId));
    }

    public JSONObject forumDeleteComment(Context c, String commentId) {
        return post(c, "forumDeleteComment", fields("comment_id", commentId));
    }

    public JSONObject forumCreateComment(Context c, String postId, String content) {
        return post(c, "forumCreateComment", fields("post_id", postId, "content", content));
    }

    public JSONObject forumEditComment(Context c, String commentId, String content) {
        return post(c, "forumEditComment", fields("comment_id", commentId, "content", content));
    }

    /**
     * With a video only its size is sent; the server answers the video_upload_endpoint that
     * forumUploadVideoToVimeo then sends the file to.
     */
    public JSONObject createForumPost(Context c, ForumPost post, Bitmap image, Uri video, long fileSize,
                                      ForumCategory category, boolean acceptingReplies) {
        // post must not be null. The ternary boxes fileSize to a Long, so with no video the value
        // is null and video_size is left out. With a video, the size is sent as a decimal string.
        return post(c, "createForumPost", fields("title", post.title, "content", post.text,
                "category_id", category != null ? category.id : null, "accepting_replies", acceptingReplies,
                "image", encodeImage(image), "video_size", video != null ? fileSize : null));
    }

    public JSONObject editForumPost(Context c, String postId, ForumPost post, ForumCategory category, boolean acceptingReplies) {
        return post(c, "editForumPost", fields("post_id", postId, "title", post.title, "content", post.text,
                "category_id", category != null ? category.id : null, "accepting_replies", acceptingReplies));
    }

    public JSONObject createForumStory(Context c, Bitmap image, Uri video, long fileSize, String text,
                                       String position, String colour, String size) {
        // As in createForumPost, video_size is present only when a video is given. Null text or
        // style values are dropped.
        return post(c, "createForumStory", fields("image", encodeImage(image),
                "video_size", video != null ? fileSize : null, "text_content", text,
                "text_vertical_position", position, "text_color", colour, "text_size", size));
    }

    /**
     * PUTs the video's bytes to the upload URL the server gave. The Uri is either a content Uri or
     * a plain file path without a scheme.
     */
    public boolean forumUploadVideoToVimeo(Context c, String uploadUrl, Uri video) {
        try {
            // A Uri with no scheme is taken as a bare path, so "/sdcard/clip.mp4" becomes a file
            // Uri, which openInputStream can read just like a content Uri.
            Uri uri = video.getScheme() == null ? Uri.fromFile(new File(video.toString())) : video;
            // The whole file is held in memory as one byte array before the request is built.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is closed even when reading fails. If openInputStream returns null, the
            // first read throws and the outer catch makes the result false.
            try (InputStream in = c.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            }
            // This request bypasses fields, so no user_id or session_id goes with the upload, and
            // the content type is always video/mp4.
            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .put(RequestBody.create(MediaType.parse("video/mp4"), bytes.toByteArray()))
                    .build();
            // Closing the response frees the connection. Only a 2xx status counts as success.
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONObject forumFollowUnfollowUser(Context c, String profileId, boolean follow) {
        return post(c, "forumFollowUnfollowUser", fields("profile_id", profileId, "follow", follow));
    }

    public JSONObject forumGetFollowers(Context c, String profileId, int page) {
        return post(c, "forumGetFollowers", fields("profile_id", profileId, "page", page));
    }

    public JSONObject forumGetFollowing(Context c, String profileId, int page) {
        return post(c, "forumGetFollowing", fields("profile_id", profileId, "page", page));
    }

    public JSONObject reportForumPost(Context c, String postId, String reportType) {
        return post(c, "reportForumPost", fields("post_id", postId, "report_type", reportType));
    }

    //---------------------------
    //  Request helpers
    //---------------------------

    /**
     * Starts with the logged-in user's user_id and session_id, then reads alternating names and
     * values; null values are left out.
     */
    private Map<String, String> fields(Object... keyValues) {
        // Insertion order is kept, so the form body lists fields in call order and the cache key
        // built from toString stays stable for the same arguments.
        Map<String, String> fields = new LinkedHashMap<>();
        if (MyApplication.user != null) {
            put(fields, "user_id", MyApplication.user.getId());
            put(fields, "session_id", MyApplication.user.getSessionId());
        }
        // A trailing name with no value is ignored: ("a", 1, "b") yields only a=1. Every name must
        // be a String, or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(fields, (String) keyValues[i], keyValues[i + 1]);
        }
        return fields;
    }

    /**
     * Null values are skipped. Others become their String.valueOf text, so Boolean true gives
     * "true" and the Double 1.5 gives "1.5".
     */
    private void put(Map<String, String> fields, String name, Object value) {
        if (value != null) {
            fields.put(name, String.valueOf(value));
        }
    }

    /**
     * The profile under the names the server's loginData uses. A blank password, an unknown
     * newsletter choice, a blank forum name or a missing date of birth is not sent, which leaves
     * the stored value unchanged.
     */
    private Map<String, String> userFields(User user) {
        // The diet flags, height and weight go out as String.valueOf text, and any null getter
        // result leaves that field out.
        Map<String, String> fields = fields("firstname", user.getFirstName(), "surname", user.getLastName(),
                "email", user.getEmail(), "gender", user.getGender(),
                "height_cm", user.getHeightDouble(), "weight_kg", user.getWeightDouble(),
                "diet_vegan", user.isDietVegan(), "diet_fish", user.isDietFish(), "diet_nuts", user.isDietNuts(),
                "diet_gluten", user.isDietGluten(), "diet_meat", user.isDietMeat(),
                "diet_dairy", user.isDietDairy(), "diet_fruit", user.isDietFruit(),
                "goal", user.getFitnessGoal(), "workout_location", user.getWorkoutLocation(),
                "exercise_level", user.getFitnessActivity());
        if (user.getDob() != null) {
            // The date is written as eight digits, day, month and then four-digit year, with no
            // separators.
            put(fields, "dob_ddmmyyyy", UserInterfaceUtils.getSimpleDateFormat("ddMMyyyy").format(user.getDob()));
        }
        // Any value other than 1 or 0 sends no newsletter field at all.
        if (user.getNewsletterSignedUp() == 1) {
            put(fields, "newsletter_subscription_preference", User.NEWSLETTER_SUBSCRIBED);
        } else if (user.getNewsletterSignedUp() == 0) {
            put(fields, "newsletter_subscription_preference", User.NEWSLETTER_UNSUBSCRIBED);
        }
        if (UserInterfaceUtils.isNotBlank(user.forumDisplayName)) {
            put(fields, "forum_display_name", user.forumDisplayName);
        }
        if (UserInterfaceUtils.isNotBlank(user.getPassword())) {
            put(fields, "password", user.getPassword());
        }
        return fields;
    }

    /**
     * A JPEG in base64, or null for no image.
     */
    private String encodeImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG quality is 90. NO_WRAP keeps the base64 text free of line breaks, so it is a single
        // form value.
        image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private JSONObject post(Context c, String method, Map<String, String> fields) {
        // A null here covers failure to send, a non-2xx status and a missing body alike.
        String text = postForText(c, method, fields);
        if (text == null) {
            return null;
        }
        try {
            // The body must be a JSON object. An array or non-JSON text throws and gives null.
            return new JSONObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only answers with responseCode 1 are kept, so a failed read is asked again next time.
     */
    private JSONObject cachedPost(Context c, String method, Map<String, String> fields) {
        // The key is the method name followed by the map's toString, for example
        // "getExercises{user_id=7, session_id=abc}".
        String key = method + fields;
        JSONObject result = cache.get(key);
        if (result == null) {
            result = post(c, method, fields);
            // optInt returns 0 when responseCode is missing or not a number, so such answers are
            // returned but never stored.
            if (result != null && result.optInt("responseCode") == 1) {
                cache.put(key, result);
            }
        }
        return result;
    }

    /**
     * The one POST: the body text of a 2xx answer, or null on any failure.
     */
    private String postForText(Context c, String method, Map<String, String> fields) {
        try {
            // When the caller passes no Context, the application object MyApplication.THIS
            // supplies the URL resource.
            Context context = c != null ? c : MyApplication.THIS;
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // FormBody URL-encodes each name and value, so values may hold spaces, ampersands
                // or base64 text.
                body.add(field.getKey(), field.getValue());
            }
            Request request = new Request.Builder()
                    .url(context.getString(R.string.web_service_url) + method)
                    .post(body.build())
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // The body is read in full before the try-with-resources closes the response.
                // Reading it after the close would fail.
                if (response.isSuccessful() && response.body() != null) {
                    return response.body().string();
                }
            }
        } catch (Exception e) {
            // Every exception, including a missing URL resource, is only logged, and the method
            // returns null.
            e.printStackTrace();
        }
        return null;
    }
}
