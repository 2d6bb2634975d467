// Stand-in for the Cast framework's SessionManager (the framework needs Google Play services): it
// keeps the current Cast session and tells its listeners when one starts.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    /** Opens a session on the Cast device, as choosing it from the Cast button does; the intent is not read. */
    public void startSession(Intent intent) {
        currentSession = new CastSession();
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(currentSession, sessionId);
        }
    }
}
