/*
 * Syncs the service records of one car through the same three Helper phases as the car sync,
 * scoped to that car: the content URI is built from the car's local id and every server call
 * passes the car. Photo and document records also carry an image, held locally as a file name. On
 * create the file goes up as Base64 and the server's copy is downloaded into a new file, while
 * updates keep the local file name. saveImage logs and swallows download failures, so a record can
 * be stored without a fresh image.
 */
package pl.jallavan.mobile.sync.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncStats;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.novoda.imageloader.core.exception.ImageNotFoundException;
import com.novoda.imageloader.core.util.DirectLoader;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.core.serviceRecord.ServiceRecord;
import pl.jallavan.core.serviceRecord.ServiceRecordDocument;
import pl.jallavan.core.serviceRecord.ServiceRecordPhoto;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;

public class ServiceRecordHelper extends Helper<ServiceRecord, pl.jallavan.mobile.core.model.ServiceRecord> {

    private final ServiceRecordService service;
    /**
     * Fixed for the helper's lifetime; its local id also fixes getContentUri.
     */
    private final Car car;


    public ServiceRecordHelper(ServiceRecordService service, ContentResolver contentResolver, Car car) {
        super(contentResolver, "ServiceRecord");
        this.service = service;
        this.car = car;
    }


    /**
     * For photo and document records the local model holds a file name, and the server copy gets
     * that file's contents as Base64. After a successful create the image is downloaded again from
     * the server path and the local file deleted, so the row ends up naming a new file.
     */
    protected void remoteCreate(pl.jallavan.mobile.core.model.ServiceRecord c) throws IOException {
        Ln.d("Posting");
        ServiceRecord remote = c.toServiceRecord();
        if (remote instanceof ServiceRecordPhoto) {
            String photo = ServiceRecordPhotoManager.getBase64(((pl.jallavan.mobile.core.model.ServiceRecordPhoto) c).getPhoto());
            ((ServiceRecordPhoto) remote).setPhoto(photo);
        } else if (remote instanceof ServiceRecordDocument) {
            String photo = ServiceRecordPhotoManager.getBase64(((pl.jallavan.mobile.core.model.ServiceRecordDocument) c).getPhoto());
            ((ServiceRecordDocument) remote).setPhoto(photo);
        }


        // If this call fails nothing below runs: the row is not rewritten and the local file is
        // not deleted.
        remote = service.createServiceRecord(car, remote);
        // fromServiceRecord can throw InvalidClassException, an IOException, which processDirty
        // counts under numIoExceptions.
        pl.jallavan.mobile.core.model.ServiceRecord remoteEntity = pl.jallavan.mobile.core.model.ServiceRecord.fromServiceRecord(
                remote);
        saveImage(remote, remoteEntity);
        // The local file is deleted only once the image came back from the server path; if
        // createServiceRecord throws or the download fails, the file is kept and the row names it.
        if (c instanceof pl.jallavan.mobile.core.model.ServiceRecordPhoto) {
            String photo = ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) c).getPhoto();
            if (((pl.jallavan.mobile.core.model.ServiceRecordPhoto) remoteEntity).getPhoto() == null)
                ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) remoteEntity).setPhoto(photo);
            else
                ServiceRecordPhotoManager.delete(photo);
        } else if (c instanceof pl.jallavan.mobile.core.model.ServiceRecordDocument) {
            String photo = ((pl.jallavan.mobile.core.model.ServiceRecordDocument) c).getPhoto();
            if (((pl.jallavan.mobile.core.model.ServiceRecordDocument) remoteEntity).getPhoto() == null)
                ((pl.jallavan.mobile.core.model.ServiceRecordDocument) remoteEntity).setPhoto(photo);
            else
                ServiceRecordPhotoManager.delete(photo);
        }

        // Local id and local car id come from the dirty row, so the update hits that row and keeps
        // it under the same car.
        remoteEntity.setLocalId(c.getLocalId());
        remoteEntity.setLocalCarId(c.getLocalCarId());
        Ln.d("Posted: #" + remoteEntity.getId());

        Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + remoteEntity.getLocalId());
        contentResolver.update(updateUri, toContentValues(remoteEntity), null, null);
    }


    /**
     * Unlike remoteCreate, no Base64 image content is attached and no image is downloaded again:
     * the row keeps its local file name, as in updateLocal.
     */
    protected void remoteUpdate(pl.jallavan.mobile.core.model.ServiceRecord c) throws IOException {
        Ln.d("Updating");
        ServiceRecord remote = c.toServiceRecord();

        // No image content is sent; the casts below expect the server to return the same subtype
        // as the local record.
        pl.jallavan.mobile.core.model.ServiceRecord remoteEntity = pl.jallavan.mobile.core.model.ServiceRecord.fromServiceRecord(
                service.editServiceRecord(car, remote));
        remoteEntity.setLocalId(c.getLocalId());
        remoteEntity.setLocalCarId(c.getLocalCarId());
        if (remoteEntity instanceof pl.jallavan.mobile.core.model.ServiceRecordPhoto) {
            ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) remoteEntity).setPhoto(((pl.jallavan.mobile.core.model.ServiceRecordPhoto) c).getPhoto());
        } else if (remoteEntity instanceof pl.jallavan.mobile.core.model.ServiceRecordDocument) {
            ((pl.jallavan.mobile.core.model.ServiceRecordDocument) remoteEntity).setPhoto(((pl.jallavan.mobile.core.model.ServiceRecordDocument) c).getPhoto());
        }

        Ln.d("updated: #" + remoteEntity.getId());

        Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + remoteEntity.getLocalId());
        contentResolver.update(updateUri, toContentValues(remoteEntity), null, null);
    }


    protected void remoteDelete(pl.jallavan.mobile.core.model.ServiceRecord c) throws IOException {
        Ln.d("Deleting");
        if (c.getId() > 0) {
            try {
                service.deleteServiceRecord(car, c.getId());
                Ln.d("deleted remote");

            } catch (RequestException ex) {
              /* A 404 means the record no longer exists remotely. */
                if (ex.getStatus() != HttpURLConnection.HTTP_NOT_FOUND) {
                    // Other statuses reach processDirty: an unauthorized one ends the whole run,
                    // the rest are counted there.
                    throw ex;
                }
                Ln.e("Remote doesn't exists");

            }
        }

        deleteLocal(c);
        Ln.d("deleted local");
    }


    @Override
    protected void processDirty(Cursor c, SyncStats syncStats) throws RequestException {

        // Rows come only from this car's content URI, through processDirtyEntities.
        pl.jallavan.mobile.core.model.ServiceRecord localEntity = UserDataContentDescriptor.ServiceRecord.populate(c);
        UserDataContentDescriptor.ServiceRecord.State state =
                UserDataContentDescriptor.ServiceRecord.State.byValue(
                        c.getInt(c.getColumnIndex("_state")));

        Ln.d("Dirty service record: [source_id: " + localEntity.getId() + "] [local_id: " + localEntity.getLocalId()
                + "] state: " + state);

        try {
            // A state matching none of the branches leaves the row untouched.
            if (state == UserDataContentDescriptor.ServiceRecord.State.DELETE) {
                remoteDelete(localEntity);

            } else if (state == UserDataContentDescriptor.ServiceRecord.State.POST) {
                remoteCreate(localEntity);

            } else if (state == UserDataContentDescriptor.ServiceRecord.State.UPDATE) {
                remoteUpdate(localEntity);

            }
        } catch (RequestException e) {
             /* Invalid session: rethrow to the caller. */
            if (AuthUtils.isUnauthorized(e))
                throw e;

            // Other request errors are counted as parse exceptions, as in CarHelper, and the loop
            // goes on with the next row.
            syncStats.numParseExceptions++;
            Ln.e(e, "RequestException sync dirty cars");
        } catch (IOException e) {
            syncStats.numIoExceptions++;
            Ln.e(e, "IoException sync dirty cars");
        }
    }


    @Override
    protected HashMap<Integer, ServiceRecord> loadRemoteEntities() throws IOException {

        // Only this car's records are listed, so reconciliation never touches another car's rows.
        List<ServiceRecord> serviceRecords = service.getServiceRecords(car);
        HashMap<Integer, ServiceRecord> entityMap = new HashMap<>();
        for (ServiceRecord e : serviceRecords) {
            entityMap.put(e.getId(), e);
            Ln.d("Remote service record: #" + e.getId());
        }

        return entityMap;
    }


    @Override
    protected HashMap<Integer, pl.jallavan.mobile.core.model.ServiceRecord> loadLocalEntities() {
        String[] projection = UserDataContentDescriptor.ServiceRecord.projection;
        // Sorted oldest first, so when rows share an id the map keeps the newest one, since each
        // put replaces the earlier value.
        Cursor cursor = contentResolver.query(getContentUri(), projection, null, null, "created_at ASC");

        HashMap<Integer, pl.jallavan.mobile.core.model.ServiceRecord> entityMap =
                new HashMap<>();
        while (cursor.moveToNext()) {
            pl.jallavan.mobile.core.model.ServiceRecord localEntity = UserDataContentDescriptor.ServiceRecord.populate(
                    cursor);
            entityMap.put(localEntity.getId(), localEntity);
            Ln.d("Local service record: #" + localEntity.getId());
        }
        cursor.close();

        return entityMap;
    }


    @Override
    protected void createLocal(ServiceRecord e) {
        try {
            pl.jallavan.mobile.core.model.ServiceRecord entity = pl.jallavan.mobile.core.model.ServiceRecord.fromServiceRecord(
                    e);
            // Ties the new row to this helper's car through the car's local id.
            entity.setLocalCarId(car.getLocalId());

            // Downloaded before the insert so the new row names the saved file; if the download
            // fails, the photo field stays as converted.
            saveImage(e, entity);

            Uri newUri = Uri.parse(getContentUri() + "/dirty");
            contentResolver.insert(newUri,
                    toContentValues(entity));

        } catch (InvalidClassException ex) {
            Ln.e(ex);
        }
    }


    @Override
    protected void updateLocal(ServiceRecord remoteEntity, pl.jallavan.mobile.core.model.ServiceRecord localEntity) {
        try {
            pl.jallavan.mobile.core.model.ServiceRecord entity =
                    pl.jallavan.mobile.core.model.ServiceRecord.fromServiceRecord(
                            remoteEntity);

            Uri updateUri = Uri.parse(getContentUri() + "/dirty/" + localEntity.getLocalId());
            entity.setLocalId(localEntity.getLocalId());
            entity.setLocalCarId(car.getLocalId());

            // The server's image is not downloaded again; the row keeps its local file name, and
            // the cast expects the stored row to have the same subtype.
            if (entity instanceof pl.jallavan.mobile.core.model.ServiceRecordPhoto) {
                ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) entity).setPhoto(((pl.jallavan.mobile.core.model.ServiceRecordPhoto) localEntity).getPhoto());
            } else if (entity instanceof pl.jallavan.mobile.core.model.ServiceRecordDocument) {
                ((pl.jallavan.mobile.core.model.ServiceRecordDocument) entity).setPhoto(((pl.jallavan.mobile.core.model.ServiceRecordDocument) localEntity).getPhoto());
            }

            contentResolver.update(updateUri, toContentValues(entity), null, null);

        } catch (InvalidClassException ex) {
            // A failed conversion is logged and the row left as it was, yet updateLocalEntities
            // still counts it as updated.
            Ln.e(ex);
        }
    }


    @Override
    protected void deleteLocal(pl.jallavan.mobile.core.model.ServiceRecord localEntity) {
        Uri deleteUri = Uri.parse(getContentUri() + "/dirty/" + localEntity.getLocalId());
        contentResolver.delete(deleteUri, null, null);
    }


    @Override
    protected String[] getProjectionDirty() {
        return UserDataContentDescriptor.ServiceRecord.projection_dirty;
    }


    @Override
    protected Uri getContentUri() {
        // Built from the car on each call; every query, insert, update and delete in this class
        // goes through it.
        return UserDataContentDescriptor.ServiceRecord.buildUri(car.getLocalId());
    }


    protected ContentValues toContentValues(pl.jallavan.mobile.core.model.ServiceRecord localObject) {
        return UserDataContentDescriptor.ServiceRecord.toContentValues(localObject);
    }


    protected void saveImage(ServiceRecord remoteEntity,
                             pl.jallavan.mobile.core.model.ServiceRecord localEntity) {
        // Records of any other type get no image handling.
        if (remoteEntity instanceof ServiceRecordPhoto) {
            try {
                // The new file name is set on the local model only when both download and save
                // succeed; on either exception the photo field keeps its earlier value.
                Bitmap bmp = new DirectLoader().download(((ServiceRecordPhoto) remoteEntity).getPhotoPath());
                String fileName = ServiceRecordPhotoManager.saveImageFile(bmp);
                ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) localEntity).setPhoto(fileName);

            } catch (ImageNotFoundException ex) {
                Ln.e(ex);
            } catch (IOException ex) {
                Ln.e(ex);
            }

        } else if (remoteEntity instanceof ServiceRecordDocument) {
            try {
                Bitmap bmp = new DirectLoader().download(((ServiceRecordDocument) remoteEntity).getPhotoPath());
                String fileName = ServiceRecordPhotoManager.saveImageFile(bmp);
                ((pl.jallavan.mobile.core.model.ServiceRecordDocument) localEntity).setPhoto(fileName);

            } catch (ImageNotFoundException ex) {
                Ln.e(ex);
            } catch (IOException ex) {
                Ln.e(ex);
            }
        }
    }
}
