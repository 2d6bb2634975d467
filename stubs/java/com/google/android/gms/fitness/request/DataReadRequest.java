// Stand-in for Google Fit's DataReadRequest (play-services-fitness is served by no Maven registry).
// Written from this app's callers: a time range, optional time buckets, aggregated or raw types.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final DataType readType;
    private final DataType aggregateInput;
    private final DataType aggregateOutput;
    private final long bucketMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        readType = builder.readType;
        aggregateInput = builder.aggregateInput;
        aggregateOutput = builder.aggregateOutput;
        bucketMillis = builder.bucketMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    /** The type read raw, without aggregation, or null. */
    public DataType getReadType() {
        return readType;
    }

    public DataType getAggregateInput() {
        return aggregateInput;
    }

    public DataType getAggregateOutput() {
        return aggregateOutput;
    }

    /** The length of each time bucket, or 0 when the request is not bucketed. */
    public long getBucketMillis() {
        return bucketMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public static final class Builder {
        private DataType readType;
        private DataType aggregateInput;
        private DataType aggregateOutput;
        private long bucketMillis;
        private long startMillis;
        private long endMillis;

        public Builder read(DataType dataType) {
            readType = dataType;
            return this;
        }

        public Builder aggregate(DataType inputType, DataType outputType) {
            aggregateInput = inputType;
            aggregateOutput = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
