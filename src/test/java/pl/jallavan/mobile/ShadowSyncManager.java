package pl.jallavan.mobile;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.jallavan.mobile.sync.SyncAdapter;

/**
 * The host's sync manager (registered in robolectric.properties): Robolectric runs no sync and
 * lacks isSyncPending and the status listeners. A requested sync stays pending until a test runs
 * it with {@link #performSync}, as Android would, which then tells the listeners.
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {

    private static final Set<String> pending = new HashSet<String>();

    private static final Map<Object, SyncStatusObserver> observers = new HashMap<Object, SyncStatusObserver>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        synchronized (pending) {
            pending.add(authority);
        }
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        synchronized (pending) {
            return pending.contains(authority);
        }
    }

    /** Robolectric counts a sync active forever once requested; here one runs only in performSync. */
    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        Object handle = new Object();
        synchronized (observers) {
            observers.put(handle, callback);
        }
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (observers) {
            observers.remove(handle);
        }
    }

    /** Whether the app asked for a sync of the authority that has not run yet. */
    public static boolean isRequested(String authority) {
        return isSyncPending(null, authority);
    }

    /**
     * Runs the app's sync adapter for the authority, as Android's sync manager would, and tells
     * the status listeners it has ended.
     */
    public static SyncResult performSync(Account account, String authority) {
        SyncResult result = new SyncResult();
        new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(account, new Bundle(), authority,
                null, result);
        synchronized (pending) {
            pending.remove(authority);
        }
        for (SyncStatusObserver observer : new ArrayList<SyncStatusObserver>(observers.values()))
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        return result;
    }

    /**
     * Robolectric runs only the resetters its annotation processor lists, so AppRule calls this
     * before each test; the resolver's own state Robolectric resets itself.
     */
    public static void reset() {
        pending.clear();
        observers.clear();
    }
}
