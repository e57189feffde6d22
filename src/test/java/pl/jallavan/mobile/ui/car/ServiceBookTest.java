/*
 * Robolectric tests that drive the service-book screens end to end on a fresh AppRule per test.
 * Records go in either straight through the content provider (save) or through
 * EditServiceRecordActivity, with takePicture answering the camera intent. They are read back
 * either from the provider (stored) or from the list pages of ServiceRecordActivity (page, rows,
 * types). The lists fill only after the activity is set up, so row counts are polled with
 * Await.until rather than read once. The sync test also needs the signed-in account and a car that
 * exists on the server before the phone's copy is read.
 */
package pl.jallavan.mobile.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jallavan.mobile.ui.car.CarScreens.USER_DATA;
import static pl.jallavan.mobile.ui.car.CarScreens.bitmap;
import static pl.jallavan.mobile.ui.car.CarScreens.storedCar;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.kevinsawicki.http.HttpRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.MediaStoreHost;
import pl.jallavan.mobile.OptionsMenu;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.core.model.ServiceRecord;
import pl.jallavan.mobile.core.model.ServiceRecordDocument;
import pl.jallavan.mobile.core.model.ServiceRecordMileage;
import pl.jallavan.mobile.core.model.ServiceRecordNote;
import pl.jallavan.mobile.core.model.ServiceRecordPhoto;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceBookTest {

    /**
     * Each test gets its own rule instance; the sync test signs in through it, and the other tests
     * use only its local storage.
     */
    @Rule
    public final AppRule server = new AppRule();

    /**
     * The Robolectric application whose content resolver and strings every helper and assertion
     * uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerMediaStore() {
        // Runs before each test, ahead of any activity the test builds.
        MediaStoreHost.register();
    }

    @Test
    public void theServiceBookListsRecordsByKindNewestFirstOpensAPhotoAndDeletesARecordWithItsImage() throws Exception {
        // The createdAt values 1000, 2000 and 3000 ms make the note oldest and the photo newest,
        // so newest-first ordering gives "photo mileage note".
        Car car = localCar();
        save(car, new ServiceRecordNote(), 1000);
        save(car, new ServiceRecordMileage(), 2000);
        ServiceRecordPhoto photo = new ServiceRecordPhoto();
        photo.setPhoto(ServiceRecordPhotoManager.saveImageFile(bitmap(320, 240)));
        save(car, photo, 3000);

        ServiceRecordActivity activity = Robolectric.buildActivity(ServiceRecordActivity.class, book(car)).setup().get();
        ListView history = page(activity, 0);
        ListView carPage = page(activity, 1);
        // Page 0 is expected to hold all three records, while page 1 holds only two; the assertion
        // below shows the mileage record is the one left out there.
        Await.until(() -> rows(history) == 3 && rows(carPage) == 2);
        assertEquals("photo mileage note", types(history));
        assertEquals("photo note", types(carPage));

        // The photo opens full screen
        int first = history.getHeaderViewsCount();
        // Positions on the list's adapter count header views, so position first is the newest
        // record, the photo.
        View row = history.getAdapter().getView(first, null, history);
        row.findViewById(R.id.iv_image).performClick();
        // The click on the image starts the full-screen viewer, and its PhotoPath extra carries
        // the absolute file path of the stored photo.
        Intent full = shadowOf(activity).getNextStartedActivity();
        String path = ServiceRecordPhotoManager.getAbsolutePath(photo.getPhoto());
        assertEquals(path, full.getStringExtra("PhotoPath"));
        ServiceRecordFullPhoto viewer = Robolectric.buildActivity(ServiceRecordFullPhoto.class, full).setup().get();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) viewer.findViewById(R.id.siv_photo);
        // The viewer decodes the file after setup, so the test polls until the source width equals
        // the 320 px bitmap that was saved.
        Await.until(() -> image.getSWidth() == 320);

        // A long click on the photo row opens a dialog; item 0 removes the record, and both the
        // row and the image file must then be gone.
        history.getOnItemLongClickListener().onItemLongClick(history, row, first, history.getItemIdAtPosition(first));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(() -> rows(history) == 2);
        assertFalse(new File(path).exists());

        OptionsMenu.click(activity, R.id.m_create);
        ShadowAlertDialog kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The create menu offers four kinds; item 3 opens the editor for result with request code
        // 8 and a new photo record already tied to this car.
        assertEquals(4, kinds.getItems().length);
        kinds.clickOnItem(3);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, add.requestCode);
        ServiceRecordPhoto record = (ServiceRecordPhoto) add.intent.getSerializableExtra(
                "pl.jallavan.polMotAuto.extra.SERVICE_RECORD");
        assertEquals(car.getLocalId(), record.getLocalCarId());
    }

    @Test
    public void aPhotoTakenOnThePhoneReachesTheServerAfterASyncAndShowsInTheList() throws Exception {
        // The car is created on the server, and the first sync brings it to the phone, where
        // storedCar then reads it.
        Account account = server.signIn("jan@example.com", "secret1");
        AutoplusClient client = CarScreens.client(account);
        pl.jallavan.core.Car onServer = new CarService(client).createCar(new pl.jallavan.core.Car());
        ShadowSyncManager.performSync(account, USER_DATA);
        Car car = storedCar();

        EditServiceRecordActivity editor = editor(car, new ServiceRecordPhoto());
        Menu menu = OptionsMenu.of(editor);
        // Apply stays disabled while a photo record has no picture yet.
        assertFalse(menu.findItem(R.id.m_apply).isEnabled());
        // A 1600×1200 capture is stored 640 px wide, and the server copy checked below is 480 px
        // high, so 640×480 keeps the 4:3 shape.
        assertEquals(640, BitmapFactory.decodeFile(takePicture(editor, 1600, 1200)).getWidth());
        ((EditText) editor.findViewById(R.id.et_note)).setText("Rysa");
        CarScreens.click(editor, menu, R.id.m_apply);
        assertTrue(editor.isFinishing());
        // Applying requests a sync, and until that sync runs the stored record still points at the
        // file that was just taken.
        Await.until(() -> ShadowSyncManager.isRequested(USER_DATA));
        File taken = new File(ServiceRecordPhotoManager.getAbsolutePath(((ServiceRecordPhoto) stored(car).get(0)).getPhoto()));
        assertTrue(taken.isFile());

        // The sync uploads the record; the server's first record for the car then carries the note
        // and a photo_path that can be fetched over HTTP.
        ShadowSyncManager.performSync(account, USER_DATA);
        pl.jallavan.core.serviceRecord.ServiceRecordPhoto uploaded = (pl.jallavan.core.serviceRecord.ServiceRecordPhoto)
                new ServiceRecordService(client).getServiceRecords(onServer).get(0);
        assertEquals("Rysa", uploaded.getNote());
        byte[] jpeg = HttpRequest.get(uploaded.getPhotoPath()).bytes();
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
        // the phone's copy is now the one fetched from photo_path; the picture taken is gone
        assertFalse(taken.exists());
        String fetched = ((ServiceRecordPhoto) stored(car).get(0)).getPhoto();
        assertTrue(new File(ServiceRecordPhotoManager.getAbsolutePath(fetched)).isFile());

        // A fresh book screen must show the synced record with its note and a visible image.
        ListView history = page(Robolectric.buildActivity(ServiceRecordActivity.class, book(car)).setup().get(), 0);
        Await.until(() -> rows(history) == 1);
        View row = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
        assertEquals("Rysa", ((TextView) row.findViewById(R.id.tv_note)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image).getVisibility());

        // an edit with a new picture reaches the server and the phone keeps that picture
        EditServiceRecordActivity edit = editor(car, stored(car).get(0));
        takePicture(edit, 800, 600);
        ((EditText) edit.findViewById(R.id.et_note)).setText("Rysa na drzwiach");
        CarScreens.click(edit, OptionsMenu.of(edit), R.id.m_apply);
        // The path is read before the sync so the test can check that the sync leaves this new
        // picture in place.
        String retaken = ((ServiceRecordPhoto) stored(car).get(0)).getPhoto();
        ShadowSyncManager.performSync(account, USER_DATA);
        assertEquals("Rysa na drzwiach", ((pl.jallavan.core.serviceRecord.ServiceRecordPhoto)
                new ServiceRecordService(client).getServiceRecords(onServer).get(0)).getNote());
        assertEquals(retaken, ((ServiceRecordPhoto) stored(car).get(0)).getPhoto());
    }

    @Test
    public void eachRecordKindSavesTheFieldsOfItsKind() throws Exception {
        Car car = localCar();
        // Three kinds are saved one after another, so stored(car), sorted by _id, returns them as
        // note, mileage, document.
        EditServiceRecordActivity editor = editor(car, new ServiceRecordNote());
        ((EditText) editor.findViewById(R.id.et_note)).setText("Klocki");
        CarScreens.click(editor, OptionsMenu.of(editor), R.id.m_apply);

        editor = editor(car, new ServiceRecordMileage());
        Menu menu = OptionsMenu.of(editor);
        EditText mileage = (EditText) editor.findViewById(R.id.et_mileage);
        assertFalse(menu.findItem(R.id.m_apply).isEnabled());
        // Text that is not a number keeps Apply disabled.
        mileage.setText("12a");
        assertFalse(menu.findItem(R.id.m_apply).isEnabled());
        // The leading zero is not kept: "0120500" is stored as "120500".
        mileage.setText("0120500");
        CarScreens.click(editor, menu, R.id.m_apply);

        editor = editor(car, new ServiceRecordDocument());
        menu = OptionsMenu.of(editor);
        // A 2048×1024 document capture is stored halved, as 1024×512: height 512 here, width 1024
        // at the end of the test.
        assertEquals(512, BitmapFactory.decodeFile(takePicture(editor, 2048, 1024)).getHeight());
        ((EditText) editor.findViewById(R.id.et_note)).setText("Faktura");
        CarScreens.click(editor, menu, R.id.m_apply);

        List<ServiceRecord> records = stored(car);
        assertEquals("Klocki", ((ServiceRecordNote) records.get(0)).getNote());
        assertEquals("120500", ((ServiceRecordMileage) records.get(1)).getMileage());
        ServiceRecordDocument document = (ServiceRecordDocument) records.get(2);
        assertEquals("Faktura", document.getNote());
        assertEquals(1024, BitmapFactory.decodeFile(ServiceRecordPhotoManager.getAbsolutePath(document.getPhoto())).getWidth());
    }

    @Test
    public void savingAfterACancelledCaptureShowsTheErrorAndLeavesNoImageBehind() throws Exception {
        EditServiceRecordActivity editor = editor(localCar(), new ServiceRecordPhoto());
        Menu menu = OptionsMenu.of(editor);
        // The capture is started and then answered with RESULT_CANCELED and no data, so no picture
        // is written.
        editor.findViewById(R.id.ll_photo).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        CarScreens.click(editor, menu, R.id.m_apply);
        // Saving must show the error toast and keep the editor open.
        assertEquals(app.getString(R.string.error_during_saving_image), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // list() returns null when the folder does not exist, so a missing folder passes as well
        // as an empty one.
        String[] images = new File(ServiceRecordPhotoManager.getAbsolutePath("")).list();
        assertTrue(images == null || images.length == 0);
    }

    private static EditServiceRecordActivity editor(Car car, ServiceRecord record) {
        // The record is tied to the car before the intent is built, because createIntent takes
        // only the record.
        record.setLocalCarId(car.getLocalId());
        return Robolectric.buildActivity(EditServiceRecordActivity.class, EditServiceRecordActivity.createIntent(record))
                .setup().get();
    }

    /**
     * Taps the photo row and answers the capture intent as the camera app would: a picture written
     * where the intent asks, then RESULT_OK.
     */
    private static String takePicture(EditServiceRecordActivity editor, int width, int height) throws Exception {
        editor.findViewById(R.id.ll_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The picture is written through the content resolver to the URI the editor put under
        // EXTRA_OUTPUT, JPEG at quality 90.
        OutputStream out = editor.getContentResolver().openOutputStream(
                (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        bitmap(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The result is the path the editor recorded for this capture, which callers decode to
        // check the stored size.
        return editor.capturedPhotoPath;
    }

    /** A car kept on the phone only, as the car editor stores it. */
    private Car localCar() {
        // A blank Car is inserted through the provider; storedCar then reads back the row, which
        // carries the local id the records need.
        app.getContentResolver().insert(UserDataContentDescriptor.Car.CONTENT_URI,
                UserDataContentDescriptor.Car.toContentValues(new Car()));
        return storedCar();
    }

    private void save(Car car, ServiceRecord record, long createdAt) {
        record.setLocalCarId(car.getLocalId());
        // The fixed createdAt controls the order the book lists records in.
        record.setCreatedAt(new Date(createdAt));
        app.getContentResolver().insert(UserDataContentDescriptor.ServiceRecord.buildUri(car.getLocalId()),
                UserDataContentDescriptor.ServiceRecord.toContentValues(record));
    }

    /** The car's records on the phone, oldest first. */
    private List<ServiceRecord> stored(Car car) {
        Cursor cursor = app.getContentResolver().query(UserDataContentDescriptor.ServiceRecord.buildUri(car.getLocalId()),
                UserDataContentDescriptor.ServiceRecord.projection, null, null, "_id");
        List<ServiceRecord> records = new ArrayList<ServiceRecord>();
        while (cursor.moveToNext())
            records.add(UserDataContentDescriptor.ServiceRecord.populate(cursor));
        cursor.close();
        return records;
    }

    private Intent book(Car car) {
        // The book screen reads the car from this extra.
        return new Intent(app, ServiceRecordActivity.class).putExtra("pl.jallavan.polMotAuto.extra.CAR", car);
    }

    private static ListView page(ServiceRecordActivity activity, int position) {
        // The tag follows the FragmentPagerAdapter form "android:switcher:<pager id>:<position>",
        // so position 0 is the history page and position 1 is the second page.
        return ((ServiceRecordsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + position)).getListView();
    }

    private static int rows(ListView list) {
        // Only the records count: getCount includes header and footer views, so those are
        // subtracted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Joins column 3 of each record's cursor row with single spaces, so three rows give a string
     * such as "photo mileage note"; an empty list gives "".
     */
    private static String types(ListView list) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < rows(list); i++)
            types.append(i > 0 ? " " : "").append(
                    ((Cursor) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getString(3));
        return types.toString();
    }
}
