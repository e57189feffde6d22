/*
 * Gives the system account manager, through onBind, the binder of the single authenticator this
 * service creates.
 */
package pl.jallavan.mobile.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the app's account authenticator to Android's account manager.
 */
public class AccountAuthenticatorService extends Service {

    private AutoplusAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once here rather than in onBind, so every bind gets the same authenticator's
        // binder.
        authenticator = new AutoplusAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
