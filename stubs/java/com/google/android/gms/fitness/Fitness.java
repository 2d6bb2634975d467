// Stand-in for Google Fit's Fitness entry point (play-services-fitness is served by no Maven
// registry). Its history client reads the step counts of this device's local store, not Google's
// servers; the account is not consulted.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context);
    }
}
