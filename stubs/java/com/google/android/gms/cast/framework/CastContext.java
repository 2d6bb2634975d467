// Stand-in for the Cast framework's CastContext (play-services-cast-framework loads its work from
// Google Play services, which this host lacks): one per process, holding the SessionManager of the
// Cast sessions that a chosen Cast device opens.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
