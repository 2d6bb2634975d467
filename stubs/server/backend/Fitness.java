// Stand-in for the app's absent backend: the workout programme, real-time workouts and their
// trainers, the live class and the home tiles, all from the seed data. The programme leaves out
// what needs gym equipment for a user who trains at home.
package backend;

import static backend.Backend.CLIP_HLS;
import static backend.Backend.CLIP_MP4;
import static backend.Backend.NO_MORE;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.OK;
import static backend.Backend.PICTURE;
import static backend.Backend.WORKOUT_MEDIA;
import static backend.Backend.byId;
import static backend.Backend.isFilter;
import static backend.Backend.json;
import static backend.Backend.matches;
import static backend.Backend.objects;
import static backend.Backend.put;
import static backend.Backend.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Fitness {

    static final int REALTIME_PAGE_SIZE = 10;
    private static final String[] LEVELS = {"phases", "weeks", "days"};
    private static final String[] EXERCISE_KEYS = {"method", "sets", "reps", "rest", "time", "weight",
            "superset_group", "circuit_group", "pyramidset_group", "stretch_group", "dropset_group"};

    /** Set by a test through Backend.setLiveClassStatus; null follows the clock. */
    String liveStatus;
    private final Backend backend;
    private final JSONObject seed;

    Fitness(Backend backend) {
        this.backend = backend;
        this.seed = backend.seed;
    }

    void register(Map<String, Backend.Handler> endpoints) {
        endpoints.put("getExercises", this::getExercises);
        endpoints.put("getExerciseDetails", this::getExerciseDetails);
        endpoints.put("searchExercises", this::searchExercises);
        endpoints.put("getWorkoutCategory", this::getWorkoutCategory);
        endpoints.put("getRealTimeWorkouts", this::getRealTimeWorkouts);
        endpoints.put("getLiveRealTimeWorkout", this::getLiveRealTimeWorkout);
        endpoints.put("getRealtimeWorkoutCategories", r -> json("responseCode", OK,
                "realtime_workout_categories", seed.optJSONArray("realtime_categories")));
        endpoints.put("getTrainerDetails", this::getTrainerDetails);
        endpoints.put("getHomeTiles", this::getHomeTiles);
    }

    //---------------------------
    //  Programme
    //---------------------------

    private JSONObject getExercises(Backend.Request r) {
        List<JSONObject> goals = objects(seed.optJSONArray("goals"));
        List<JSONObject> equipment = new ArrayList<>();
        for (JSONObject item : objects(seed.optJSONArray("equipment"))) {
            equipment.add(json("id", item.optString("id"), "title", item.optString("title"), "image_banner", backend.image(PICTURE)));
        }
        return json("responseCode", OK, "categories", categories(r, null), "all_goals", goals, "all_equipment", equipment);
    }

    private JSONObject getWorkoutCategory(Backend.Request r) {
        List<JSONObject> categories = categories(r, r.get("category_id"));
        return categories.isEmpty() ? status(NOT_FOUND) : json("responseCode", OK, "categories", categories);
    }

    /** The categories (all, or the one with the id) as the user may train them. */
    private List<JSONObject> categories(Backend.Request r, String id) {
        boolean homeOnly = r.user != null && "home".equals(r.user.get("workout_location"));
        List<JSONObject> categories = new ArrayList<>();
        for (JSONObject category : objects(seed.optJSONArray("workout_categories"))) {
            if ((id == null || id.equals(category.optString("id"))) && !(homeOnly && category.optBoolean("requires_gym_equipment"))) {
                categories.add(node(category, homeOnly));
            }
        }
        return categories;
    }

    /** A category, phase, week or day with its levels below; its own exercises as exercises_partial. */
    private JSONObject node(JSONObject source, boolean homeOnly) {
        JSONObject node = json("id", source.optString("id"), "name", source.optString("name"),
                "image_banner", backend.image(PICTURE), "requires_gym_equipment", source.optBoolean("requires_gym_equipment"),
                "goal_ids", source.optJSONArray("goal_ids"));
        for (String level : LEVELS) {
            if (source.has(level)) {
                List<JSONObject> children = new ArrayList<>();
                for (JSONObject child : objects(source.optJSONArray(level))) {
                    if (!(homeOnly && child.optBoolean("requires_gym_equipment"))) {
                        children.add(node(child, homeOnly));
                    }
                }
                put(node, level, children);
            }
        }
        if (source.has("exercises")) {
            put(node, "exercises_partial", exercises(source, false));
        }
        return node;
    }

    /** A node's exercises: the library entry with the node's sets, reps, rest, time and groups. */
    private List<JSONObject> exercises(JSONObject node, boolean full) {
        List<JSONObject> exercises = new ArrayList<>();
        for (JSONObject entry : objects(node.optJSONArray("exercises"))) {
            JSONObject library = seed.optJSONObject("exercises").optJSONObject(entry.optString("id"));
            JSONObject exercise = json("id", entry.optString("id"), "name", library.optString("name"),
                    "image_video_thumbnail", backend.image(PICTURE),
                    "equipment_ids", library.has("equipment_ids") ? library.optJSONArray("equipment_ids") : new JSONArray());
            if (full) {
                for (String key : EXERCISE_KEYS) {
                    put(exercise, key, entry.has(key) ? entry.optString(key) : library.optString(key));
                }
                put(exercise, "image_banner", backend.image(PICTURE));
                put(exercise, "video_mp4_url", backend.media(CLIP_MP4));
                put(exercise, "video_hls_url", backend.media(CLIP_HLS));
            }
            exercises.add(exercise);
        }
        return exercises;
    }

    /** The exercises of the deepest level the ids name. */
    private JSONObject getExerciseDetails(Backend.Request r) {
        JSONObject node = byId(seed.optJSONArray("workout_categories"), r.get("category_id"));
        String[] ids = {r.get("phase_id"), r.get("week_id"), r.get("day_id")};
        for (int level = 0; level < LEVELS.length && node != null && !Backend.isBlank(ids[level]); level++) {
            node = byId(node.optJSONArray(LEVELS[level]), ids[level]);
        }
        return node == null ? status(NOT_FOUND) : json("responseCode", OK, "exercises", exercises(node, true));
    }

    /** Exercises whose name holds the text, each once, as first met in the programme. */
    private JSONObject searchExercises(Backend.Request r) {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        collect(objects(seed.optJSONArray("workout_categories")), r.get("search"), found);
        return json("responseCode", OK, "exercises", new ArrayList<>(found.values()));
    }

    private void collect(List<JSONObject> nodes, String search, Map<String, JSONObject> found) {
        for (JSONObject node : nodes) {
            for (JSONObject exercise : exercises(node, true)) {
                if (matches(exercise.optString("name"), search) && !found.containsKey(exercise.optString("id"))) {
                    found.put(exercise.optString("id"), exercise);
                }
            }
            for (String level : LEVELS) {
                collect(objects(node.optJSONArray(level)), search, found);
            }
        }
    }

    //---------------------------
    //  Real-time workouts
    //---------------------------

    /** Newest first, filtered by workout, category and trainer (the "all" trainer filters nothing). */
    private JSONObject getRealTimeWorkouts(Backend.Request r) {
        JSONObject trainer = byId(seed.optJSONArray("trainers"), r.get("trainer_id"));
        List<JSONObject> workouts = new ArrayList<>();
        for (JSONObject workout : realtimeWorkouts()) {
            if ((!isFilter(r.get("workout_id")) || r.get("workout_id").equals(workout.optString("id")))
                    && (!isFilter(r.get("category_id")) || r.get("category_id").equals(workout.optString("category_id")))
                    && (!isFilter(r.get("trainer_id")) || (trainer != null && trainer.optBoolean("all"))
                        || r.get("trainer_id").equals(workout.optJSONObject("trainer").optString("id")))) {
                workouts.add(workout);
            }
        }
        List<JSONObject> page = Backend.page(workouts, r.number("page", 1) - 1, REALTIME_PAGE_SIZE);
        return json("responseCode", page.isEmpty() ? NO_MORE : OK, "realtime_workouts", page);
    }

    private JSONObject getLiveRealTimeWorkout(Backend.Request r) {
        for (JSONObject workout : realtimeWorkouts()) {
            if (workout.optString("id").equals(r.get("workout_id"))) {
                return json("responseCode", OK, "realtime_workouts", List.of(workout));
            }
        }
        return json("responseCode", NOT_FOUND, "realtime_workouts", new JSONArray());
    }

    /** The live class (posted at the server's start) and the seed's workouts, newest first. */
    private List<JSONObject> realtimeWorkouts() {
        List<JSONObject> workouts = new ArrayList<>();
        JSONObject live = seed.optJSONObject("live_class");
        if (live != null) {
            String status = liveStatus();
            JSONObject workout = workout(live, backend.startedAt, false);
            put(workout, "live", "live".equals(status));
            put(workout, "live_vimeo_status", status);
            put(workout, "live_vimeo_hls_url", "live".equals(status) ? backend.media(CLIP_HLS) : "");
            put(workout, "live_vimeo_chat_embed_url", live.optString("chat_embed_url"));
            workouts.add(workout);
        }
        for (JSONObject workout : objects(seed.optJSONArray("realtime_workouts"))) {
            workouts.add(workout(workout, backend.daysAgo(workout), true));
        }
        workouts.sort((a, b) -> Long.compare(b.optLong("date_posted_timestamp"), a.optLong("date_posted_timestamp")));
        return workouts;
    }

    /** not_yet_started until live_after_seconds from the server's start, then live, then ended. */
    private String liveStatus() {
        if (liveStatus != null) {
            return liveStatus;
        }
        JSONObject live = seed.optJSONObject("live_class");
        long elapsed = System.currentTimeMillis() - backend.startedAt;
        return elapsed < live.optLong("live_after_seconds") * 1000 ? "not_yet_started"
                : elapsed < live.optLong("ended_after_seconds") * 1000 ? "live" : "ended";
    }

    private JSONObject workout(JSONObject source, long posted, boolean onDemand) {
        JSONObject trainer = byId(seed.optJSONArray("trainers"), source.optString("trainer_id"));
        return json("id", source.optString("id"), "name", source.optString("name"),
                "category_id", source.optString("category_id"),
                "video_mp4_url", onDemand ? backend.media(WORKOUT_MEDIA + source.optString("id") + "/" + CLIP_MP4) : "",
                "video_hls_url", onDemand ? backend.media(WORKOUT_MEDIA + source.optString("id") + "/" + CLIP_HLS) : "",
                "image_banner", backend.image(PICTURE), "image_video_thumbnail", backend.image(PICTURE),
                "date_posted_timestamp", posted / 1000,
                "date_posted_formatted", new SimpleDateFormat("d MMMM yyyy", Locale.UK).format(new Date(posted)),
                "equipment_ids", source.optJSONArray("equipment_ids"),
                "live", false, "live_vimeo_status", "", "live_vimeo_hls_url", "", "live_vimeo_chat_embed_url", "",
                "trainer", json("id", trainer.optString("id"), "name", trainer.optString("name")));
    }

    /** Every trainer, or the one with trainer_id; each with the categories of its workouts. */
    private JSONObject getTrainerDetails(Backend.Request r) {
        List<JSONObject> trainers = new ArrayList<>();
        for (JSONObject trainer : objects(seed.optJSONArray("trainers"))) {
            if (!isFilter(r.get("trainer_id")) || r.get("trainer_id").equals(trainer.optString("id"))) {
                List<String> categories = new ArrayList<>();
                for (JSONObject workout : realtimeWorkouts()) {
                    String category = workout.optString("category_id");
                    if ((trainer.optBoolean("all") || trainer.optString("id").equals(workout.optJSONObject("trainer").optString("id")))
                            && !categories.contains(category)) {
                        categories.add(category);
                    }
                }
                trainers.add(json("id", trainer.optString("id"), "name", trainer.optString("name"),
                        "subtitle", trainer.optString("subtitle"), "bio", trainer.optString("bio"),
                        "all", trainer.optBoolean("all"), "image_banner", backend.image(PICTURE),
                        "social_profiles", json("instagram", trainer.optString("instagram")),
                        "realtime_workout_categories", categories, "schedule_image", backend.media(PICTURE)));
            }
        }
        return trainers.isEmpty() ? status(NOT_FOUND) : json("responseCode", OK, "trainers", trainers);
    }

    //---------------------------
    //  Home
    //---------------------------

    /** The home tiles (enabled unless the seed says not), each with a picture, and the daily challenge. */
    private JSONObject getHomeTiles(Backend.Request r) {
        List<JSONObject> tiles = new ArrayList<>();
        for (JSONObject source : objects(seed.optJSONArray("home_tiles"))) {
            tiles.add(Backend.copy(json("enabled", true, "image", backend.image(PICTURE)), source));
        }
        JSONObject challenge = seed.optJSONObject("challenge");
        if (challenge != null) {
            challenge = Backend.copy(json("image", backend.image(PICTURE)), challenge);
        }
        return json("responseCode", OK, "feed_data", json("home_feed_buttons", tiles, "challenge", challenge));
    }
}
