// Stand-in for Google Fit's Bucket (play-services-fitness is served by no Maven registry).
// One time bucket of an aggregated read, holding the aggregated data set.
package com.google.android.gms.fitness.data;

public final class Bucket {
    private final DataSet dataSet;

    public Bucket(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** The bucket's data set of the given type, or null when it holds none. */
    public DataSet getDataSet(DataType dataType) {
        return dataSet.getDataType() == dataType ? dataSet : null;
    }
}
