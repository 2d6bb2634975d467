// Stand-in for Google Fit's Value (play-services-fitness is served by no Maven registry).
package com.google.android.gms.fitness.data;

public final class Value {
    private final int intValue;

    Value(int intValue) {
        this.intValue = intValue;
    }

    public int asInt() {
        return intValue;
    }
}
