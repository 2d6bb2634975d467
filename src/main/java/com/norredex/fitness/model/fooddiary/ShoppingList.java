/*
 * Holds a dated shopping list with its items and a recipeIds string, both set by callers; the
 * class only stores them.
 */
package com.norredex.fitness.model.fooddiary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingList implements Serializable {
    /**
     * Starts empty, and setItems replaces the stored list reference.
     */
    private List<ShoppingListItem> items = new ArrayList<>();
    private String date;
    private String recipeIds;

    public ShoppingList(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public List<ShoppingListItem> getItems() {
        return items;
    }

    public String getRecipeIds() {
        return recipeIds;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItems(List<ShoppingListItem> items) {
        this.items = items;
    }

    public void setRecipeIds(String recipeIds) {
        this.recipeIds = recipeIds;
    }
}
