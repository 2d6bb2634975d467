// Stand-in for Google Fit's DataPoint (play-services-fitness is served by no Maven registry).
// A step count over a time interval; its only field is Field.FIELD_STEPS.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final Value steps;

    public DataPoint(int steps) {
        this.steps = new Value(steps);
    }

    public Value getValue(Field field) {
        if (field != Field.FIELD_STEPS) {
            throw new IllegalArgumentException("No field " + field.getName() + " in a step data point");
        }
        return steps;
    }
}
