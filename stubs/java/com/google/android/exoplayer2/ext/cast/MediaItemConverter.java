// Stand-in for ExoPlayer's cast extension MediaItemConverter (extension-cast is served by no Maven
// registry). CastPlayer turns each ExoPlayer MediaItem into the Cast queue item it loads; the
// way back is declared for converters that also read the receiver's queue.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.gms.cast.MediaQueueItem;

public interface MediaItemConverter {
    MediaQueueItem toMediaQueueItem(MediaItem mediaItem);

    MediaItem toMediaItem(MediaQueueItem mediaQueueItem);
}
