package com.norredex.fitness.model.fooddiary;

import java.io.Serializable;

/**
 * A food and its nutrients for the given amount; FoodDiaryItem scales the nutrients by the amount
 * eaten over this amount. Database foods use an amount of 100 (values per 100 g).
 */
public class FoodDiaryIngredient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private double amount;
    private double calories;
    private double carbs;
    private double fat;
    private double protein;

    public FoodDiaryIngredient() {
    }

    public FoodDiaryIngredient(String name, double amount, double calories, double carbs, double fat, double protein) {
        this.name = name;
        this.amount = amount;
        this.calories = calories;
        this.carbs = carbs;
        this.fat = fat;
        this.protein = protein;
    }

    /**
     * All fields are values, so the copy shares nothing with this ingredient.
     */
    public FoodDiaryIngredient deepCopy() {
        return new FoodDiaryIngredient(name, amount, calories, carbs, fat, protein);
    }

    public double getAmount() {
        return amount;
    }

    public double getCalories() {
        return calories;
    }

    public double getCarbs() {
        return carbs;
    }

    public double getFat() {
        return fat;
    }

    public String getName() {
        return name;
    }

    public double getProtein() {
        return protein;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }
}
