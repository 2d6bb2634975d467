/*
 * Logs an amount of a food diary ingredient and scales the ingredient's nutrition values, which
 * are given per its own reference amount, to the logged amount.
 */
package com.norredex.fitness.model.fooddiary;

import java.io.Serializable;

public class FoodDiaryItem implements Serializable {
    private double amount = 1;
    private FoodDiaryIngredient ingredient;

    public FoodDiaryItem() {
    }

    public FoodDiaryItem(FoodDiaryIngredient ingredient, double amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    /**
     * Scales proportionally as total * amount / reference amount. For example, 200 calories per
     * 100 with 150 logged gives 300. A zero reference amount returns 0 instead of dividing by
     * zero.
     */
    private double scaledAmount(double total) {
        if (ingredient.getAmount() == 0) {
            return 0;
        }

        return total * amount / ingredient.getAmount();
    }

    public double getAmount() {
        return amount;
    }

    public FoodDiaryIngredient getIngredient() {
        return ingredient;
    }

    public double scaledCalories() {
        return scaledAmount(ingredient.getCalories());
    }

    public double scaledCarbs() {
        return scaledAmount(ingredient.getCarbs());
    }

    public double scaledFat() {
        return scaledAmount(ingredient.getFat());
    }

    public double scaledProtein() {
        return scaledAmount(ingredient.getProtein());
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setIngredient(FoodDiaryIngredient ingredient) {
        this.ingredient = ingredient;
    }
}
