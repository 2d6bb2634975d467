// Stand-in for the app's absent backend: the account calls. Users, their passwords and sessions
// are kept in memory; loginData is the stored user, with daily targets worked out from the
// profile. No free trial is granted and every promo code is refused (a licence check).
package backend;

import static backend.Backend.EMAIL_IN_USE;
import static backend.Backend.MISSING_FIELD;
import static backend.Backend.NAME_TAKEN;
import static backend.Backend.NOT_ALLOWED;
import static backend.Backend.OK;
import static backend.Backend.REFUSED;
import static backend.Backend.WEAK_PASSWORD;
import static backend.Backend.isBlank;
import static backend.Backend.json;
import static backend.Backend.number;
import static backend.Backend.put;
import static backend.Backend.status;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Accounts {

    /** The profile fields WebService sends; a field left out keeps its stored value. */
    private static final String[] FIELDS = {"firstname", "surname", "email", "gender", "height_cm", "weight_kg",
            "diet_vegan", "diet_fish", "diet_nuts", "diet_gluten", "diet_meat", "diet_dairy", "diet_fruit",
            "goal", "workout_location", "exercise_level", "dob_ddmmyyyy", "newsletter_subscription_preference",
            "forum_display_name"};

    static final class User {
        final String id;
        final long created = System.currentTimeMillis();
        final Map<String, String> fields = new HashMap<>();
        final Set<String> sessions = new HashSet<>();
        String password;
        String picture = "";
        private int pictures;

        User(String id) {
            this.id = id;
        }

        String get(String field) {
            String value = fields.get(field);
            return value == null ? "" : value;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    private final Backend backend;
    private int nextId = 1;

    Accounts(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Backend.Handler> endpoints) {
        endpoints.put("login", this::login);
        endpoints.put("forgottenPassword", this::forgottenPassword);
        endpoints.put("register", this::registerUser);
        endpoints.put("retrieveUser", r -> r.user == null ? status(NOT_ALLOWED) : loginData(r.user, r.get("session_id")));
        endpoints.put("updateUser", this::update);
        endpoints.put("updateUserNewsletter", this::update);
        endpoints.put("updateUserForum", r -> r.user != null && isBlank(r.get("forum_display_name")) ? status(MISSING_FIELD) : update(r));
        endpoints.put("redeemCode", r -> status(isBlank(r.get("code")) ? MISSING_FIELD : REFUSED));
    }

    /** The user whose session this is, or null. */
    User sessionUser(String id, String session) {
        User user = id == null ? null : users.get(id);
        return user != null && user.sessions.contains(session) ? user : null;
    }

    private JSONObject login(Backend.Request r) {
        User user = byEmail(r.get("email"));
        if (user == null || !user.password.equals(r.get("password"))) {
            return status(REFUSED);
        }
        return loginData(user, newSession(user));
    }

    /** A real server would mail a reset link; the stand-in only tells a known email from an unknown one. */
    private JSONObject forgottenPassword(Backend.Request r) {
        if (isBlank(r.get("email"))) {
            return status(MISSING_FIELD);
        }
        return status(byEmail(r.get("email")) != null ? OK : REFUSED);
    }

    private JSONObject registerUser(Backend.Request r) {
        if (isBlank(r.get("email")) || isBlank(r.get("password"))) {
            return status(MISSING_FIELD);
        }
        int check = check(null, r);
        if (check != OK) {
            return status(check);
        }
        User user = new User(String.valueOf(nextId++));
        users.put(user.id, user);
        apply(user, r);
        return loginData(user, newSession(user));
    }

    private JSONObject update(Backend.Request r) {
        if (r.user == null) {
            return status(NOT_ALLOWED);
        }
        if (r.has("email") && isBlank(r.get("email"))) {
            return status(MISSING_FIELD);
        }
        int check = check(r.user, r);
        if (check != OK) {
            return status(check);
        }
        apply(r.user, r);
        return loginData(r.user, r.get("session_id"));
    }

    /** OK, or why the fields can't be taken: an email or forum name another user has, a weak password. */
    private int check(User self, Backend.Request r) {
        User sameEmail = byEmail(r.get("email"));
        if (r.has("email") && sameEmail != null && sameEmail != self) {
            return EMAIL_IN_USE;
        }
        String password = r.get("password");
        if (r.has("password") && (password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*"))) {
            return WEAK_PASSWORD;
        }
        String name = r.get("forum_display_name").trim();
        for (User other : users.values()) {
            if (!isBlank(name) && other != self && name.equalsIgnoreCase(other.get("forum_display_name").trim())) {
                return NAME_TAKEN;
            }
        }
        return OK;
    }

    private void apply(User user, Backend.Request r) {
        for (String field : FIELDS) {
            if (r.has(field)) {
                user.fields.put(field, r.get(field).trim());
            }
        }
        if (r.has("password")) {
            user.password = r.get("password");
        }
        if (!isBlank(r.get("image"))) {
            user.picture = backend.storeImage(r.get("image"), "user" + user.id + "-" + (++user.pictures) + ".jpg")[0];
        }
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!isBlank(email) && user.get("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static String newSession(User user) {
        String session = UUID.randomUUID().toString();
        user.sessions.add(session);
        return session;
    }

    private JSONObject loginData(User user, String session) {
        JSONObject data = json("id", user.id, "session_id", session);
        for (String field : FIELDS) {
            String value = user.get(field);
            put(data, field, field.startsWith("diet_") ? (Object) "true".equals(value)
                    : field.endsWith("_cm") || field.endsWith("_kg") ? (Object) number(value) : value);
        }
        putTargets(data, user);
        put(data, "date_created", user.created / 1000);
        put(data, "free_trial_date", "");
        put(data, "forum_profile_picture", user.picture);
        put(data, "forum_post_count", backend.forum.postCount(user.id));
        return json("responseCode", OK, "loginData", data);
    }

    /**
     * Daily calories from the Mifflin-St Jeor rate for the user's weight, height, age and gender,
     * times the activity level, less or plus a margin for the goal; 30/40/30 % of them from
     * protein, carbs and fat. Without a weight and height there is no target (-1).
     */
    private static void putTargets(JSONObject data, User user) {
        double weight = number(user.get("weight_kg")), height = number(user.get("height_cm"));
        int kcal = -1;
        if (weight > 0 && height > 0) {
            String gender = user.get("gender"), level = user.get("exercise_level"), goal = user.get("goal");
            double rate = 10 * weight + 6.25 * height - 5 * age(user.get("dob_ddmmyyyy"))
                    + ("male".equals(gender) ? 5 : "female".equals(gender) ? -161 : -78);
            double activity = "very_active".equals(level) ? 1.725 : "active".equals(level) ? 1.55
                    : "lightly_active".equals(level) ? 1.375 : 1.2;
            int margin = "lose_weight".equals(goal) ? -500 : "tone_up".equals(goal) ? -250
                    : "muscle_weight_gain".equals(goal) ? 300 : 0;
            kcal = (int) Math.round(rate * activity + margin);
        }
        put(data, "daily_target_kcal", kcal);
        put(data, "daily_target_grams_protein", kcal > 0 ? Math.round(kcal * 0.30 / 4 * 10) / 10.0 : 0.0);
        put(data, "daily_target_grams_carbs", kcal > 0 ? Math.round(kcal * 0.40 / 4 * 10) / 10.0 : 0.0);
        put(data, "daily_target_grams_fat", kcal > 0 ? Math.round(kcal * 0.30 / 9 * 10) / 10.0 : 0.0);
    }

    /** Years since a ddMMyyyy date of birth; 30 when there is none. */
    private static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob, DateTimeFormatter.ofPattern("ddMMyyyy")), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 30;
        }
    }
}
