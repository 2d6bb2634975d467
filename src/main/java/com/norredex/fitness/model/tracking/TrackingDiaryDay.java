/*
 * One day's tracked values, mapping metric names such as TRACKING_SLEEP to their
 * TrackingDiaryItem.
 */
package com.norredex.fitness.model.tracking;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrackingDiaryDay implements Serializable {

    private static final long serialVersionUID = 1L;

    public Map<String, TrackingDiaryItem> entries = new HashMap<>();

}
