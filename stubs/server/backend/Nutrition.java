// Stand-in for the app's absent backend: recipes, meal categories, the meal plan and shopping
// lists built from the seed's recipes, and the food database as CSV text. The custom foods that
// postFoodItem keeps in memory are not served in it: the app lists its own copy.
package backend;

import static backend.Backend.MISSING_FIELD;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.OK;
import static backend.Backend.PICTURE;
import static backend.Backend.byId;
import static backend.Backend.isBlank;
import static backend.Backend.isFilter;
import static backend.Backend.json;
import static backend.Backend.matches;
import static backend.Backend.number;
import static backend.Backend.objects;
import static backend.Backend.put;
import static backend.Backend.status;
import static backend.Backend.strings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Nutrition {

    /** The meal plan's slots and the meal types they are filled from, with a shift between the two snacks. */
    private static final String[] SLOTS = {"breakfast", "lunch", "snack", "post_workout_snack", "dinner"};
    private static final String[] SLOT_TYPES = {"breakfast", "lunch", "snack", "snack", "dinner"};

    private final Backend backend;
    private final JSONObject seed;
    private final List<String> customFoods = new ArrayList<>();

    Nutrition(Backend backend) {
        this.backend = backend;
        this.seed = backend.seed;
    }

    void register(Map<String, Backend.Handler> endpoints) {
        endpoints.put("getRecipes", this::getRecipes);
        endpoints.put("getRecipeDetails", r -> {
            JSONObject recipe = byId(seed.optJSONArray("recipes"), r.get("recipe_id"));
            return recipe == null ? status(NOT_FOUND) : put(recipe(recipe), "responseCode", OK);
        });
        endpoints.put("getMealPlan", this::getMealPlan);
        endpoints.put("getMealCategories", r -> json("responseCode", OK, "meal_categories", seed.optJSONArray("meal_categories")));
        endpoints.put("getShoppingList", this::getShoppingList);
        endpoints.put("postFoodItem", this::postFoodItem);
        endpoints.put("getFoodData", this::getFoodData);
    }

    /** Newest first, filtered by meal type ("all" or blank: every type), category and name. */
    private JSONObject getRecipes(Backend.Request r) {
        String type = r.get("type"), category = r.get("category_id");
        List<JSONObject> meals = new ArrayList<>();
        for (JSONObject recipe : recipes()) {
            if ((isBlank(type) || "all".equals(type) || type.equals(recipe.optString("meal_type")))
                    && (!isFilter(category) || strings(recipe.optJSONArray("category_ids")).contains(category))
                    && matches(recipe.optString("name"), r.get("search"))) {
                meals.add(recipe(recipe));
            }
        }
        return json("responseCode", OK, "meals", meals);
    }

    private List<JSONObject> recipes() {
        List<JSONObject> recipes = objects(seed.optJSONArray("recipes"));
        recipes.sort((a, b) -> Long.compare(a.optLong("days_ago"), b.optLong("days_ago")));
        return recipes;
    }

    private List<JSONObject> recipesOfType(String type) {
        List<JSONObject> recipes = new ArrayList<>();
        for (JSONObject recipe : objects(seed.optJSONArray("recipes"))) {
            if (type.equals(recipe.optString("meal_type"))) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    private JSONObject recipe(JSONObject source) {
        List<String> ingredients = new ArrayList<>();
        for (int i = 0; i < source.optJSONArray("ingredients").length(); i++) {
            JSONArray ingredient = source.optJSONArray("ingredients").optJSONArray(i);
            String unit = ingredient.optString(2);
            ingredients.add(format(ingredient.optDouble(1)) + (unit.isEmpty() ? " " : " " + unit + " ") + ingredient.optString(0));
        }
        String type = source.optString("meal_type");
        return json("id", source.optString("id"), "name", source.optString("name"),
                "instructions", source.optString("instructions"), "meal_type", type,
                "meal_type_all", type.isEmpty() ? "" : Character.toUpperCase(type.charAt(0)) + type.substring(1),
                "servings", source.optString("servings"), "calories", String.valueOf(source.optInt("kcal")),
                "fat", json("amount", format(source.optDouble("fat")) + "g"),
                "carbs", json("amount", format(source.optDouble("carbs")) + "g"),
                "protein", json("amount", format(source.optDouble("protein")) + "g"),
                "grams_fat", source.optDouble("fat"), "grams_carbs", source.optDouble("carbs"),
                "grams_protein", source.optDouble("protein"),
                "image", backend.image(PICTURE), "ingredients", ingredients,
                "cooking_time", source.optInt("cooking_time"), "freezable", source.optBoolean("freezable"),
                "date_published", backend.daysAgo(source) / 1000);
    }

    /** Seven days; day d takes the d-th recipe (round the list) of each slot's meal type. */
    private JSONObject getMealPlan(Backend.Request r) {
        List<JSONObject> days = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            JSONObject meals = new JSONObject();
            int kcal = 0;
            for (int slot = 0; slot < SLOTS.length; slot++) {
                List<JSONObject> choices = recipesOfType(SLOT_TYPES[slot]);
                JSONObject recipe = choices.get((day + (SLOTS[slot].startsWith("post") ? 1 : 0)) % choices.size());
                put(meals, SLOTS[slot], recipe(recipe));
                kcal += recipe.optInt("kcal");
            }
            days.add(json("meals", meals, "total_kcal", kcal));
        }
        return json("responseCode", OK, "meal_plan", days);
    }

    /** One meal_data entry for each known id of recipe_ids, repeats included. */
    private JSONObject getShoppingList(Backend.Request r) {
        List<JSONObject> meals = new ArrayList<>();
        for (String id : r.get("recipe_ids").split(",")) {
            JSONObject recipe = byId(seed.optJSONArray("recipes"), id.trim());
            if (recipe == null) {
                continue;
            }
            JSONObject structured = new JSONObject();
            JSONArray ingredients = recipe.optJSONArray("ingredients");
            for (int i = 0; i < ingredients.length(); i++) {
                JSONArray ingredient = ingredients.optJSONArray(i);
                put(structured, String.valueOf(i + 1), json("name", ingredient.optString(0), "amount", ingredient.optDouble(1),
                        "measurement_type_name_short", ingredient.optString(2), "measurement_type_name_long", ingredient.optString(3),
                        "ingredient_category_name", ingredient.optString(4)));
            }
            meals.add(json("id", recipe.optString("id"), "name", recipe.optString("name"), "ingredients_structured", structured));
        }
        return json("responseCode", OK, "meal_data", meals);
    }

    /** Keeps a custom food as a row of the food database, its values brought to 100 g. */
    private JSONObject postFoodItem(Backend.Request r) {
        double amount = number(r.get("amount"));
        double[] values = {number(r.get("calories")), number(r.get("protein")), number(r.get("fat")), number(r.get("carbs"))};
        if (isBlank(r.get("name")) || amount <= 0 || values[0] < 0 || values[1] < 0 || values[2] < 0 || values[3] < 0) {
            return status(MISSING_FIELD);
        }
        StringBuilder row = new StringBuilder("C" + (customFoods.size() + 1) + "," + csv(r.get("name").trim()));
        for (double value : values) {
            row.append(',').append(format(value * 100 / amount));
        }
        customFoods.add(row.toString());
        return status(OK);
    }

    /** code,name,kcal,protein,fat,carbs per 100 g, no header: the seed's foods. */
    private String getFoodData(Backend.Request r) {
        StringBuilder text = new StringBuilder();
        JSONArray foods = seed.optJSONArray("foods");
        for (int i = 0; i < foods.length(); i++) {
            JSONArray food = foods.optJSONArray(i);
            text.append(food.optString(0)).append(',').append(csv(food.optString(1)));
            for (int column = 2; column < 6; column++) {
                text.append(',').append(format(food.optDouble(column)));
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static String csv(String text) {
        return text.contains(",") || text.contains("\"") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }

    /** 12 for 12.0, otherwise at most two decimals. */
    private static String format(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }
}
