// Stand-in for the Cast framework's RemoteMediaClient (the framework needs Google Play services):
// holds the queue loaded onto the Cast device, and drops it when stopped.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

public class RemoteMediaClient {
    private MediaQueueItem[] queue;
    private int currentIndex;

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        queue = items.clone();
        currentIndex = startIndex;
    }

    public boolean hasMediaSession() {
        return queue != null;
    }

    public void stop() {
        queue = null;
    }

    /** What the device plays, or null when nothing is loaded. */
    public MediaInfo getMediaInfo() {
        return queue == null ? null : queue[currentIndex].getMedia();
    }
}
