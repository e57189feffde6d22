package pl.jallavan.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.squareup.otto.Bus;

import javax.inject.Singleton;

import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.authenticator.AutoplusAccount;

/**
 * Root of the object graph: includes AndroidModule and ServiceModule and supplies what they
 * leave open. Its adapter lists every class that injects itself.
 */
public class AutoplusModule {

    /**
     * One bus for the whole app, so events posted anywhere reach every subscriber.
     */
    @Singleton Bus provideBus() {
        return new Bus();
    }

    @Singleton ImageManager provideImageManager(Context context) {
        return new ImageManager(context, new LoaderSettings.SettingsBuilder().build(context));
    }

    /**
     * Images kept in memory with a least-recently-used cache, for lists that scroll through many.
     */
    @Singleton ImageManager provideLruImageManager(Context context) {
        return new ImageManager(context, new LoaderSettings.SettingsBuilder()
                .withCacheManager(new LruBitmapCache(context)).build(context));
    }

    /**
     * The signed-in account, or null when the device has none.
     */
    AutoplusAccount provideAccount(Context context, AccountManager accountManager) {
        Account account = AccountUtils.getAccount(context);
        return account != null ? new AutoplusAccount(account, accountManager) : null;
    }
}
