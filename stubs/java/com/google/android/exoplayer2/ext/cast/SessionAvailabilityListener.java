// Stand-in for ExoPlayer's cast extension SessionAvailabilityListener (extension-cast is served by
// no Maven registry). CastPlayer calls it when a Cast session starts or ends.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
