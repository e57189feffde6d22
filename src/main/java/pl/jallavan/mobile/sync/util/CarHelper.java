/*
 * Keeps the device's cars and the server's cars in step, as a concrete Helper whose execute runs
 * three phases. Locally changed rows go first: each row's _state picks a server delete, create or
 * edit, and the server's answer is written back over the same row by its local id. Then the
 * server's car list is matched by server id against the stored rows, to insert, update or delete
 * local copies. Last, postExecute runs a ServiceRecordHelper for each stored car, so records sync
 * after their car is settled, and every phase adds to one shared SyncStats.
 */
package pl.jallavan.mobile.sync.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncStats;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.jallavan.core.Car;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.util.Ln;

public class CarHelper extends Helper<Car, pl.jallavan.mobile.core.model.Car> {

    private final CarService service;
    /**
     * Only handed on to the per-car ServiceRecordHelpers in postExecute; this class makes no
     * service-record calls itself.
     */
    private final ServiceRecordService serviceRecordService;


    public CarHelper(CarService service, ContentResolver contentResolver, ServiceRecordService serviceRecordService) {
        // The tag prefixes the count log lines that Helper writes.
        super(contentResolver, "Car");

        this.service = service;
        this.serviceRecordService = serviceRecordService;
    }


    @Override
    protected void processDirty(Cursor c, SyncStats syncStats) throws RequestException {
        pl.jallavan.mobile.core.model.Car localEntity = UserDataContentDescriptor.Car.populate(c);
        // The cursor comes from processDirtyEntities with the dirty projection, which has to
        // include the _state column read here.
        UserDataContentDescriptor.Car.State state = UserDataContentDescriptor.Car.State.byValue(
                c.getInt(c.getColumnIndex("_state")));

        Ln.d("Dirty car: [source_id: " + localEntity.getId() + "] [local_id: " + localEntity.getLocalId() + "] state: "
                + state);
        try {
            // A state matching none of the three branches leaves the row untouched.
            if (state == UserDataContentDescriptor.Car.State.DELETE) {
                remoteDelete(localEntity);

            } else if (state == UserDataContentDescriptor.Car.State.POST) {
                remoteCreate(localEntity);

            } else if (state == UserDataContentDescriptor.Car.State.UPDATE) {
                remoteUpdate(localEntity);

            }
        } catch (RequestException e) {
            //invalid session: rethrow the exception to the caller
            if (AuthUtils.isUnauthorized(e))
                throw e;

            // Other request failures are only counted and logged, so one bad row does not stop the
            // remaining dirty rows.
            syncStats.numParseExceptions++;
            Ln.d("RequestException sync dirty cars", e);
        } catch (IOException e) {
            syncStats.numIoExceptions++;
            Ln.d("IoException sync dirty cars", e);
        }
    }


    @Override
    protected void postExecute(SyncStats syncStats) throws IOException {
        // Loaded after the remote phase, so cars inserted from the server in this run also get
        // their records synced.
        HashMap<Integer, pl.jallavan.mobile.core.model.Car> localEntities = loadLocalEntities();

        for (Map.Entry<Integer, pl.jallavan.mobile.core.model.Car> entry : localEntities.entrySet()) {
            // Cancel only stops between cars; a ServiceRecordHelper already running has its own
            // flag and is not cancelled by this one.
            if (cancelled) {
                break;
            }

            pl.jallavan.mobile.core.model.Car entity = entry.getValue();
            // Each helper is bound to one car, which scopes its content URI and server calls to
            // that car's records.
            ServiceRecordHelper serviceRecordHelper = new ServiceRecordHelper(this.serviceRecordService,
                    contentResolver, entity);
            serviceRecordHelper.execute(syncStats);
        }
    }


    @Override
    protected void createLocal(Car remoteEntity) {
        pl.jallavan.mobile.core.model.Car localEntity = pl.jallavan.mobile.core.model.Car.fromCar(remoteEntity);

        Uri newUri = Uri.parse(getContentUri() + "/dirty");
        contentResolver.insert(newUri, toContentValues(localEntity));
    }


    @Override
    protected void updateLocal(Car remoteEntity, pl.jallavan.mobile.core.model.Car localEntity) {
        pl.jallavan.mobile.core.model.Car entity = pl.jallavan.mobile.core.model.Car.fromCar(remoteEntity);

        // The row is found by its existing local id, which is copied into the converted entity so
        // the written values keep it; every other field takes the server's value.
        Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + localEntity.getLocalId());
        entity.setLocalId(localEntity.getLocalId());
        contentResolver.update(updateUri, toContentValues(entity), null, null);
    }


    @Override
    protected void deleteLocal(pl.jallavan.mobile.core.model.Car entity) {
        Uri deleteUri = Uri.parse(getContentUri() + "/dirty/" + entity.getLocalId());
        contentResolver.delete(deleteUri, null, null);
    }


    @Override
    protected HashMap<Integer, Car> loadRemoteEntities() throws IOException {
        List<Car> cars = service.getCars();
        HashMap<Integer, Car> entityMap = new HashMap<>();
        for (Car c : cars) {
            // Keyed by server id; if the list held one id twice, the later car replaces the
            // earlier.
            entityMap.put(c.getId(), c);
            Ln.d("Remote car: #" + c.getId());
        }

        return entityMap;
    }


    @Override
    protected HashMap<Integer, pl.jallavan.mobile.core.model.Car> loadLocalEntities() {
        String[] projection = UserDataContentDescriptor.Car.projection;
        Cursor cursor = contentResolver.query(UserDataContentDescriptor.Car.CONTENT_URI, projection, null, null, null);

        HashMap<Integer, pl.jallavan.mobile.core.model.Car> entityMap = new HashMap<>();
        while (cursor.moveToNext()) {
            pl.jallavan.mobile.core.model.Car localEntity = UserDataContentDescriptor.Car.populate(cursor);
            // Rows sharing an id collapse to the last one read; Helper.deleteLocalEntities skips
            // keys of zero or less, so unposted rows are not removed there.
            entityMap.put(localEntity.getId(), localEntity);
            Ln.d("Local car: #" + localEntity.getId());
        }
        cursor.close();

        return entityMap;
    }


    @Override
    protected String[] getProjectionDirty() {
        return UserDataContentDescriptor.Car.projection_dirty;
    }


    @Override
    protected Uri getContentUri() {
        return UserDataContentDescriptor.Car.CONTENT_URI;
    }


    protected ContentValues toContentValues(pl.jallavan.mobile.core.model.Car localObject) {
        return UserDataContentDescriptor.Car.toContentValues(localObject);
    }


    protected void remoteCreate(pl.jallavan.mobile.core.model.Car c) throws IOException {
        Ln.d("Posting");

        pl.jallavan.mobile.core.model.Car remoteEntity = pl.jallavan.mobile.core.model.Car.fromCar(service.createCar(
                c));
        // Copying the local id lets the update below target the original row while the server's
        // values, including its id, replace the rest.
        remoteEntity.setLocalId(c.getLocalId());

        Ln.d("Posted: #" + remoteEntity.getId());

        Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + remoteEntity.getLocalId());
        contentResolver.update(updateUri, toContentValues(remoteEntity), null, null);
    }


    protected void remoteUpdate(pl.jallavan.mobile.core.model.Car c) throws IOException {
        Ln.d("Updating");

        // Same write-back as remoteCreate, using the edited car the server returns.
        pl.jallavan.mobile.core.model.Car remoteEntity = pl.jallavan.mobile.core.model.Car.fromCar(service.editCar(c));
        remoteEntity.setLocalId(c.getLocalId());

        Ln.d("updated: #" + remoteEntity.getId());

        Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + remoteEntity.getLocalId());
        contentResolver.update(updateUri, toContentValues(remoteEntity), null, null);
    }


    protected void remoteDelete(pl.jallavan.mobile.core.model.Car c) throws IOException {
        Ln.d("Deleting");
        // A car with an id of zero or less has no server copy, so only the local row is removed.
        if (c.getId() > 0) {
            try {
                service.deleteCar(c.getId());
                Ln.d("deleted remote");

            } catch (RequestException ex) {
              /* A 404 means the car no longer exists remotely. */
                if (ex.getStatus() != HttpURLConnection.HTTP_NOT_FOUND) {
                    // Any other status reaches processDirty before deleteLocal runs, so the local
                    // row is kept for a later run.
                    throw ex;
                }
                Ln.d("Remote doesn't exists");
            }
        }

        deleteLocal(c);
        Ln.d("deleted local");
    }
}
