package pl.jallavan.mobile.persistence.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.jallavan.core.OtomotoCar;
import pl.jallavan.core.service.OtomotoService;
import pl.jallavan.mobile.persistence.provider.OtomotoCarContentDescriptor;

/**
 * Refreshes the local list of cars for sale from the dealer's listings: listings that are gone
 * are removed, the rest inserted or rewritten.
 */
@Singleton
public class OtomotoCarSyncUtils extends ServerSync {

    public interface SyncCallbacks {
        void onSyncFinished();
    }

    private final OtomotoService service;

    @Inject
    public OtomotoCarSyncUtils(OtomotoService service) {
        this.service = service;
    }

    /**
     * Starts a refresh; the callbacks hear of its end on the calling thread, failed or not.
     */
    public void sync(final Context context, final SyncCallbacks callbacks) {
        sync(context, new Runnable() {
            @Override
            public void run() {
                callbacks.onSyncFinished();
            }
        });
    }

    @Override
    protected void store(ContentResolver resolver) throws IOException {
        Uri cars = OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI;
        Set<String> stored = new HashSet<String>();
        Cursor cursor = resolver.query(cars, OtomotoCarContentDescriptor.OtomotoCar.projection, null, null, null);
        try {
            while (cursor.moveToNext())
                stored.add(OtomotoCarContentDescriptor.OtomotoCar.populate(cursor).getOtomotoId());
        } finally {
            cursor.close();
        }
        for (OtomotoCar car : service.getCars()) {
            if (stored.remove(car.getOtomotoId()))
                resolver.update(Uri.withAppendedPath(cars, car.getOtomotoId()),
                        OtomotoCarContentDescriptor.OtomotoCar.toContentValues(car), null, null);
            else
                resolver.insert(cars, OtomotoCarContentDescriptor.OtomotoCar.toContentValues(car));
        }
        for (String gone : stored)
            resolver.delete(Uri.withAppendedPath(cars, gone), null, null);
        // The provider tells observers of each write; the list hears once more that all is stored.
        resolver.notifyChange(cars, null);
    }
}
