// Stand-in for ExoPlayer's cast extension CastPlayer (extension-cast is served by no Maven
// registry). Not an ExoPlayer Player: it holds only what this app calls. It loads media into the
// RemoteMediaClient of the CastContext's current Cast session and reports, through the
// SessionManager, when a Cast session starts or ends.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastPlayer {
    private final CastContext castContext;
    private final MediaItemConverter mediaItemConverter;
    private SessionAvailabilityListener sessionAvailabilityListener;

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        this.castContext = castContext;
        this.mediaItemConverter = mediaItemConverter;
        castContext.getSessionManager().addSessionManagerListener(new SessionListener(), CastSession.class);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /** Loads the item on the Cast receiver; without a Cast session there is nowhere to load it. */
    public void setMediaItem(MediaItem mediaItem) {
        RemoteMediaClient client = remoteMediaClient();
        if (client != null) {
            MediaQueueItem[] items = {mediaItemConverter.toMediaQueueItem(mediaItem)};
            client.queueLoad(items, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        }
    }

    /** Stops what the Cast receiver is playing. */
    public void clearMediaItems() {
        RemoteMediaClient client = remoteMediaClient();
        if (client != null && client.hasMediaSession()) {
            client.stop();
        }
    }

    private RemoteMediaClient remoteMediaClient() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private void sessionAvailable(boolean available) {
        if (sessionAvailabilityListener == null) {
            return;
        }
        if (available) {
            sessionAvailabilityListener.onCastSessionAvailable();
        } else {
            sessionAvailabilityListener.onCastSessionUnavailable();
        }
    }

    private final class SessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            sessionAvailable(true);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            sessionAvailable(true);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            sessionAvailable(false);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
