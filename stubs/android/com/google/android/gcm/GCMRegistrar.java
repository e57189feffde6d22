/*
 * Stand-in for the Google Cloud Messaging client library, which no registry serves: only the
 * call the app makes, keeping the "registered on server" flag in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putBoolean("onServer", flag).commit();
    }
}
