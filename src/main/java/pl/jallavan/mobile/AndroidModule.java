/*
 * Supplies the Android platform objects and app services that AndroidModule$$ModuleAdapter exposes
 * to the Dagger graph. Everything derives from the application Context: system services and
 * package data are read from it, and SharedPreferences come from it. The credential store,
 * customer resource store and customer resource are built on those preferences, and the client
 * combines both stores with an account Provider.
 */
package pl.jallavan.mobile;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import javax.inject.Provider;
import javax.inject.Singleton;

import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.auth.AutoplusClient;
import pl.jallavan.mobile.auth.store.CredentialStore;
import pl.jallavan.mobile.auth.store.SharedPreferencesCredentialStore;
import pl.jallavan.mobile.authenticator.AutoplusAccount;
import pl.jallavan.mobile.persistence.CustomerResource;
import pl.jallavan.mobile.persistence.CustomerResourceStore;

public class AndroidModule {
    /**
     * The only method marked singleton. It returns the application Context rather than an
     * activity's, so objects built from it are not tied to one activity's lifecycle.
     */
    @Singleton Context provideAppContext() {
        return AutoplusApplication.getInstance().getApplicationContext();
    }

    SharedPreferences provideDefaultSharedPreferences(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    PackageInfo providePackageInfo(Context appContext) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            // Flags 0 requests only the basic PackageInfo for the app's own package name; a
            // NameNotFoundException is rethrown unchecked.
            return packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    TelephonyManager provideTelephonyManager(Context context) {
        return getSystemService(context, Context.TELEPHONY_SERVICE);
    }

    LocationManager provideLocationManager(Context context) {
        return getSystemService(context, Context.LOCATION_SERVICE);
    }

    /**
     * T is inferred from the caller's declared return type, for example LocationManager for
     * LOCATION_SERVICE. If the constant and the type do not match, the unchecked cast fails with
     * ClassCastException at the call site, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSystemService(Context context, final String serviceConstant) {
        return (T) context.getSystemService(serviceConstant);
    }

    InputMethodManager provideInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    ApplicationInfo provideApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    AccountManager provideAccountManager(Context context) {
        return AccountManager.get(context);
    }

    ClassLoader provideClassLoader(Context context) {
        return context.getClassLoader();
    }

    NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The account Provider is passed through unresolved, so this method creates no
     * AutoplusAccount.
     */
    AutoplusClient provideClient(
            CredentialStore credentialStore,
            CustomerResourceStore customerResourceStore,
            Provider<AutoplusAccount> accountProvider
    ) {
        return new AutoplusClient(
                credentialStore,
                customerResourceStore,
                accountProvider
        );
    }

    CredentialStore provideCredentialStore(SharedPreferences preferences) {
        return new SharedPreferencesCredentialStore(preferences);
    }

    /**
     * Unlike the two stores, this also needs CustomerService, which this module does not provide
     * itself.
     */
    CustomerResource provideCustomerResource(CustomerService service, SharedPreferences preferences) {
        return new CustomerResource(
                service,
                preferences
        );
    }

    CustomerResourceStore provideCustomerResourceStore(SharedPreferences preferences) {
        return new CustomerResourceStore(preferences);
    }

    ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }
}
