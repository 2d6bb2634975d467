package com.norredex.fitness.utils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.cast.MediaItemConverter;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;

/**
 * Converts between the player's media items and Cast queue items. A media item whose tag is a
 * MediaQueueItem is sent as that item, so the metadata and stream type built by the caller reach
 * the receiver unchanged.
 */
public class CustomConverter implements MediaItemConverter {

    /**
     * Without a queue item tag, one is built from the item's URL, MIME type and title as a
     * buffered stream.
     */
    @Override
    public MediaQueueItem toMediaQueueItem(MediaItem mediaItem) {
        MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
        if (properties.tag instanceof MediaQueueItem) {
            return (MediaQueueItem) properties.tag;
        }

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (mediaItem.mediaMetadata.title != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, mediaItem.mediaMetadata.title.toString());
        }

        String url = properties.uri.toString();
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setContentUrl(url)
                .setContentType(properties.mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build();
        return new MediaQueueItem.Builder(mediaInfo).build();
    }

    /**
     * The queue item becomes the tag, so converting back returns the same queue item.
     */
    @Override
    public MediaItem toMediaItem(MediaQueueItem mediaQueueItem) {
        MediaInfo mediaInfo = mediaQueueItem.getMedia();
        String url = (mediaInfo.getContentUrl() != null) ? mediaInfo.getContentUrl() : mediaInfo.getContentId();

        return new MediaItem.Builder()
                .setUri(url)
                .setMimeType(mediaInfo.getContentType())
                .setTag(mediaQueueItem)
                .build();
    }
}
