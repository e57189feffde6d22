package pl.jallavan.mobile.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account sync. It instantiates the syncadapter and returns its
 * IBinder.
 */
public class SyncUserDataService extends Service {
    /**
     * Static, so every instance of this service in the process shares one adapter, built on the
     * first onCreate.
     */
    private static SyncAdapter mSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mSyncAdapter == null) {
            mSyncAdapter = new SyncAdapter(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the adapter is already set here.
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
