/*
 * Runs one synchronization of the user's car data by handing the work to a CarHelper built from
 * the injected CarService, ServiceRecordService and the content resolver. run does nothing once
 * cancelled. Otherwise it runs the helper, retrying once after a token refresh when the first
 * failure is an unauthorized IOException, and then adds one update or one I/O error to the shared
 * SyncResult stats.
 */
package pl.jallavan.mobile.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.SQLException;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.sync.util.CarHelper;
import pl.jallavan.mobile.util.Ln;

/**
 * Synchronizes the user's cars.
 */
public class SyncUserData implements Runnable {

    private Context context;

    private Account account;

    private final SyncResult syncResult;

    @Inject
    protected CarService service;
    @Inject
    protected ServiceRecordService serviceRecordService;

    private boolean cancelled = false;

    private final CarHelper carHelper;

    public SyncUserData(final Context context, final Account account, final SyncResult syncResult, final ContentResolver resolver) {
        this.context = context;
        this.account = account;
        this.syncResult = syncResult;
        // Has to come before CarHelper is built, because the helper is given both injected
        // services here and would receive nulls otherwise.
        AutoplusApplication.getInstance().inject(this);
        carHelper = new CarHelper(service, resolver, serviceRecordService);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }

        Ln.d("Syncing cars" + service);
        try {
            execute();
            syncResult.stats.numUpdates++;
            Ln.d("Sync cars finished");
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
            Ln.d("Exception requesting repositories", e);
        } catch (SQLException e) {
            syncResult.stats.numIoExceptions++;
            Ln.d("Exception requesting repositories", e);
        }
    }

    private void execute() throws IOException {
        helperExecute(carHelper);
    }

    private void helperExecute(final CarHelper helper) throws IOException {
        try {
            // The helper gets the same stats object that run increments afterwards.
            helper.execute(syncResult.stats);
        } catch (IOException e) {
            Ln.e(e, "exception");
            // A failing retry is not caught here, so its IOException reaches run and is counted as
            // an I/O error.
            if (AuthUtils.isUnauthorized(e) && AuthUtils.refreshToken(context, account)) {
                Ln.d("refreshed token");
                // Try again
                helper.execute(syncResult.stats);
            } else {
                // Rethrow the exception
                throw e;
            }
        }
    }


    public void cancel() {
        cancelled = true;
        Ln.d("Cancelled");
        // The flag here is only read at the top of run, so the cancel is also passed to the
        // helper.
        carHelper.cancel();
    }

}
