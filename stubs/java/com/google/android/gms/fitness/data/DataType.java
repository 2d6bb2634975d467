// Stand-in for Google Fit's DataType (play-services-fitness is served by no Maven registry).
// Written from this app's callers; only the step-count types they name.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", "https://www.googleapis.com/auth/fitness.activity");
    // Summing step deltas over a bucket gives a step delta again, so the aggregate is the same type
    // and a bucket's data set is found under TYPE_STEP_COUNT_DELTA.
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE =
            new DataType("com.google.step_count.cumulative", "https://www.googleapis.com/auth/fitness.activity");

    private final String name;
    private final String scopePrefix;

    private DataType(String name, String scopePrefix) {
        this.name = name;
        this.scopePrefix = scopePrefix;
    }

    public String getName() {
        return name;
    }

    /** The OAuth scope for this type, ending in ".read" or ".write". */
    public String getScopeUri(boolean write) {
        return scopePrefix + (write ? ".write" : ".read");
    }
}
