/*
 * Describes one shopping list entry with a name, quantity, category, tick state and long and short
 * measurement names. The constructor, the setter and deepCopy each turn a NaN quantity into 0.
 * isUnMeasured flags entries whose quantity is not positive or whose measurement names contain
 * "some".
 */
package com.norredex.fitness.model.fooddiary;

import com.norredex.fitness.utils.UserInterfaceUtils;

import java.io.Serializable;

public class ShoppingListItem implements Serializable {
    private String category;
    private String name;
    private String measurementNameShort;
    private String measurementName;
    private boolean ticked = false;
    private double quantityDouble;

    public ShoppingListItem(String name, double quantityDouble, String category, boolean ticked, String measurementName, String measurementNameShort) {
        this.name = name;

        this.quantityDouble = quantityDouble;
        if (Double.isNaN(quantityDouble)) {
            this.quantityDouble = 0;
        }

        this.category = category;
        this.ticked = ticked;
        this.measurementName = measurementName;
        this.measurementNameShort = measurementNameShort;
    }

    public ShoppingListItem() {

    }

    /**
     * Builds a new item field by field, so ticking or editing the copy leaves this item unchanged.
     * The strings are shared because Java strings are immutable.
     */
    public ShoppingListItem deepCopy() {
        ShoppingListItem item = new ShoppingListItem();
        item.name = this.name;

        item.quantityDouble = this.quantityDouble;
        if (Double.isNaN(quantityDouble)) {
            item.quantityDouble = 0;
        }

        item.category = this.category;
        item.ticked = this.ticked;
        item.measurementName = this.measurementName;
        item.measurementNameShort = this.measurementNameShort;
        return item;
    }

    public String getCategory() {
        // A category that UserInterfaceUtils.isBlank reports as blank is returned as "Misc", and
        // the stored value is not changed.
        if (UserInterfaceUtils.isBlank(category)) {
            return "Misc";
        }
        return category;
    }

    public String getMeasurementName() {
        return measurementName;
    }

    public String getMeasurementNameShort() {
        return measurementNameShort;
    }

    public String getName() {
        return name;
    }

    public double getQuantityDouble() {
        return quantityDouble;
    }

    public boolean isTicked() {
        return ticked;
    }

    /**
     * The match is case-insensitive, so a measurement name of "Some" or a short name of "some"
     * makes the item unmeasured. A quantity of 0 or below, or NaN, does the same.
     */
    public boolean isUnMeasured() {
        return (measurementName != null && measurementName.toLowerCase().contains("some")) ||
                (measurementNameShort != null && measurementNameShort.toLowerCase().contains("some")) ||
                quantityDouble <= 0 ||
                Double.isNaN(quantityDouble);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMeasurementName(String measurementName) {
        this.measurementName = measurementName;
    }

    public void setMeasurementNameShort(String measurementNameShort) {
        this.measurementNameShort = measurementNameShort;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * NaN is stored as 0, matching the constructor and deepCopy.
     */
    public void setQuantityDouble(double quantityDouble) {
        this.quantityDouble = quantityDouble;
        if (Double.isNaN(quantityDouble)) {
            this.quantityDouble = 0;
        }
    }

    public void setTicked(boolean ticked) {
        this.ticked = ticked;
    }
}
