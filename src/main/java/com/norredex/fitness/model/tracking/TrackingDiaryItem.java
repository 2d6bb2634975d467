/*
 * One numeric value for a metric on a day; the no-arg constructor leaves it 0.0.
 */
package com.norredex.fitness.model.tracking;

import java.io.Serializable;

public class TrackingDiaryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public double value;

    public TrackingDiaryItem() {

    }

    public TrackingDiaryItem(double value) {
        this.value = value;
    }

}
