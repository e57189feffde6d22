/*
 * Drives the car list and the car editor under Robolectric against the rule's server. It checks
 * how the user-data sync carries cars and their service records between the phone's provider and
 * the server. Cars are written either through the content resolver or through CarService with the
 * signed-in account's token, and ShadowSyncManager.performSync runs one pass of the USER_DATA sync
 * on demand. Helpers read the pending sync rows, render list rows and operate the editor's date
 * and list pickers, waiting with Await where answers come back later.
 */
package pl.jallavan.mobile.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jallavan.mobile.ui.car.CarScreens.USER_DATA;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pl.jallavan.core.Car;
import pl.jallavan.core.CarBrand;
import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.core.serviceRecord.ServiceRecordPhoto;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.OptionsMenu;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myCarsListsTheStoredCarsOpensTheEditorAndDeleteMarksTheRowForTheSync() throws Exception {
        // A car written straight to the provider; the insert's URI carries its local id, which is
        // used later to read its dirty row.
        Uri uri = app.getContentResolver().insert(UserDataContentDescriptor.Car.CONTENT_URI,
                UserDataContentDescriptor.Car.toContentValues(car("Fabia")));
        CarsActivity activity = Robolectric.buildActivity(CarsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list fills from the provider after the activity is set up, so the test polls its
        // count.
        Await.until(() -> list.getCount() == 1);
        assertEquals("Fabia", text(list, R.id.tv_model));

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping a row starts the editor for a result with request code 3 and the row's car as an
        // extra; the create item uses code 2.
        assertEquals(3, edit.requestCode);
        assertEquals("Fabia", ((Car) edit.intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.CAR")).getModel());
        OptionsMenu.click(activity, R.id.m_create);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, create.requestCode);
        // Resolves the create intent through the package manager to check that it reaches
        // EditCarActivity.
        assertEquals(EditCarActivity.class.getName(),
                app.getPackageManager().resolveActivity(create.intent, 0).activityInfo.name);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        // Item 1 of the long-click dialog deletes the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Await.until(() -> list.getCount() == 0);
        // The deleted car leaves the visible list but stays in the dirty view with state 3, e.g.
        // 5:3 when the insert returned a URI ending in 5.
        assertEquals(ContentUris.parseId(uri) + ":3", dirtyCars());
    }

    @Test
    public void aCarTypedIntoTheEditorWithTheDatesPickedLastReachesTheServerAfterASyncOnceItsVinHasSeventeenCharacters() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        EditCarActivity editor = Robolectric.buildActivity(EditCarActivity.class, EditCarActivity.createIntent(null))
                .setup().get();
        Menu menu = OptionsMenu.of(editor);
        ((EditText) editor.findViewById(R.id.et_name)).setText("KR 12345");
        ((EditText) editor.findViewById(R.id.et_model)).setText("Octavia");
        ((EditText) editor.findViewById(R.id.et_engine)).setText("1.6 TDI");
        EditText vin = (EditText) editor.findViewById(R.id.et_vin_number);
        // Sixteen characters, one short of the seventeen the editor requires.
        vin.setText("TMBJF71Z0A201234");
        pick(editor, R.id.rl_car_brand, "Skoda");
        pick(editor, R.id.rl_department, "Salon Warszawa");
        pick(editor, R.id.rl_service_advisor, "Anna Nowak");
        pickDate(editor, R.id.rl_insurance_to);
        pickDate(editor, R.id.rl_mot_to);
        CarScreens.click(editor, menu, R.id.m_apply);
        String refused = app.getString(R.string.vin_must_be_17_characters);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(refused, vin.getError().toString());
        assertFalse(editor.isFinishing());
        // The refused apply leaves no car with a local id in the provider.
        assertEquals(null, CarScreens.storedCar().getLocalId());
        // Seventeen characters, with the letter O where the accepted number has a zero; the editor
        // still refuses it.
        vin.setText("TMBJF71Z0A2O12345");
        CarScreens.click(editor, menu, R.id.m_apply);
        assertFalse(editor.isFinishing());

        // Lower case with surrounding spaces is accepted, and the server receives the number
        // trimmed and upper-cased, as the getVinNumber assertion shows.
        vin.setText(" tmbjf71z0a2012345 ");
        CarScreens.click(editor, menu, R.id.m_apply);
        assertTrue(editor.isFinishing());
        // Applying requests a user-data sync; the test then runs the pass itself.
        Await.until(() -> ShadowSyncManager.isRequested(USER_DATA));

        ShadowSyncManager.performSync(account, USER_DATA);
        Car car = carService(account).getCars().get(0);
        assertEquals("KR 12345", car.getName());
        assertEquals("TMBJF71Z0A2012345", car.getVinNumber());
        assertEquals("Skoda", car.getCarBrand().getName());
        assertEquals("Salon Warszawa", car.getDepartment().getName());
        assertEquals("Nowak", car.getServiceAdvisor().getLastName());
        assertTrue(car.getInsuranceExpiresAt() != null && car.getMotExpiresAt() != null);
    }

    @Test
    public void theEditorKeepsAPickedDateOverARotationAndLoadsAgainTheDepartmentsOfABrandThatFailedToLoad() throws Exception {
        ActivityController<EditCarActivity> controller = Robolectric.buildActivity(EditCarActivity.class,
                EditCarActivity.createIntent(null)).setup();
        pickDate(controller.get(), R.id.rl_insurance_to);
        String picked = text(controller.get(), R.id.tv_insurance_to_edit);
        // Once a date is picked, the label no longer shows the expiration_date text.
        assertFalse(app.getString(R.string.expiration_date).equals(picked));
        // recreate destroys and rebuilds the activity as a rotation would, so the picked date must
        // survive the rebuild.
        controller.recreate();
        EditCarActivity editor = controller.get();
        assertEquals(picked, text(editor, R.id.tv_insurance_to_edit));

        pick(editor, R.id.rl_car_brand, "Skoda");
        // A brand and a department are picked, then the brand is switched, so the department list
        // must be loaded afresh for Toyota.
        pick(editor, R.id.rl_department, "Salon Krakow");
        pick(editor, R.id.rl_car_brand, "Toyota");
        // the dealer's brands are gone for a moment, so Toyota's departments fail to load
        JsonObject catalogue = ReflectionHelpers.getField(server.get(), "catalogue");
        JsonArray brands = catalogue.getAsJsonArray("brands");
        catalogue.add("brands", new JsonArray());
        editor.findViewById(R.id.rl_department).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Putting the brands back lets the next tap on the department row load them again.
        catalogue.add("brands", brands);
        pick(editor, R.id.rl_department, "Serwis Gdansk");
        assertEquals("Serwis Gdansk", text(editor, R.id.tv_department_edit));
    }

    @Test
    public void aCarAndItsPhotoRecordFromTheServerAreMirroredAndAnEditComesBackToTheList() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        CarService cars = carService(account);
        Car car = car("Superb");
        // Brand 1 is the one the list later shows as Skoda.
        car.setCarBrand(new CarBrand().setId(1));
        car = cars.createCar(car);
        ServiceRecordPhoto photo = new ServiceRecordPhoto();
        photo.setType("photo");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        CarScreens.bitmap(800, 600).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo travels to the server as Base64 of an 800 by 600 JPEG.
        photo.setPhoto(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        new ServiceRecordService(cars.getClient()).createServiceRecord(car, photo);

        ShadowSyncManager.performSync(account, USER_DATA);
        CarsActivity activity = Robolectric.buildActivity(CarsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Await.until(() -> list.getCount() == 1);
        assertEquals("Skoda Superb", text(list, R.id.tv_model));
        // Asks the provider for the mirrored car's photo records; the stored photo value is a path
        // that ServiceRecordPhotoManager resolves to a file on disk.
        Cursor record = app.getContentResolver().query(
                UserDataContentDescriptor.ServiceRecord.buildUri(CarScreens.storedCar().getLocalId()),
                new String[] { "photo" }, "type = ?", new String[] { "photo" }, null);
        assertTrue(record.moveToFirst());
        assertTrue(new File(ServiceRecordPhotoManager.getAbsolutePath(record.getString(0))).isFile());
        record.close();

        car.setModel("Kodiaq");
        // An edit on the server reaches the open list after the next pass, without restarting the
        // activity.
        cars.editCar(car);
        ShadowSyncManager.performSync(account, USER_DATA);
        Await.until(() -> "Skoda Kodiaq".equals(text(list, R.id.tv_model)));
    }

    @Test
    public void deletingACarTheServerNoLongerHasCountsAsDoneAndTakesItsRecordsWithTheirImages() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        CarService cars = carService(account);
        Car car = cars.createCar(car("Rapid"));
        ShadowSyncManager.performSync(account, USER_DATA);
        int localId = CarScreens.storedCar().getLocalId();
        pl.jallavan.mobile.core.model.ServiceRecordPhoto photo = new pl.jallavan.mobile.core.model.ServiceRecordPhoto();
        // saveImageFile writes the bitmap to disk and returns the value the record stores; that
        // file must be gone after the sync.
        photo.setPhoto(ServiceRecordPhotoManager.saveImageFile(CarScreens.bitmap(64, 48)));
        Uri records = UserDataContentDescriptor.ServiceRecord.buildUri(localId);
        app.getContentResolver().insert(records, UserDataContentDescriptor.ServiceRecord.toContentValues(photo));
        // and a record deleted on the phone that the sync has not pushed yet
        Uri note = app.getContentResolver().insert(records, UserDataContentDescriptor.ServiceRecord.toContentValues(
                new pl.jallavan.mobile.core.model.ServiceRecordNote()));
        app.getContentResolver().delete(Uri.withAppendedPath(records, note.getLastPathSegment()), null, null);
        // The server deletes the car first, so the pass's delete finds nothing there and must
        // still count as done.
        cars.deleteCar(car.getId());
        app.getContentResolver().delete(ContentUris.withAppendedId(UserDataContentDescriptor.Car.CONTENT_URI, localId),
                null, null);
        // The local delete is pending as state 3.
        assertTrue(dirtyCars().endsWith(":3"));

        SyncResult result = ShadowSyncManager.performSync(account, USER_DATA);
        // No parse or I/O errors: the missing car did not fail the pass.
        assertEquals(0, result.stats.numParseExceptions + result.stats.numIoExceptions);
        // The car's pending delete is cleared, and the next line checks that no record of the car
        // still waits in the dirty view.
        assertEquals("", dirtyCars());
        assertEquals(0, app.getContentResolver().query(Uri.parse(records + "/dirty"), null, null, null, null).getCount());
        assertFalse(new File(ServiceRecordPhotoManager.getAbsolutePath(photo.getPhoto())).exists());
    }

    @Test
    public void aSyncPassThatMeetsA401RefreshesTheTokenAndRetries() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        carService(account).createCar(car("Kamiq"));
        // an access token the server no longer takes; the refresh token (the password) still works
        AccountManager.get(app).setAuthToken(account, "pl.jallavan.polMotAuto", "expired");

        // The pass meets a 401 on the expired token, gets a new one with the refresh token and
        // retries, so no I/O error is counted and the car arrives.
        SyncResult result = ShadowSyncManager.performSync(account, USER_DATA);
        assertEquals(0, result.stats.numIoExceptions);
        assertEquals("Kamiq", CarScreens.storedCar().getModel());
    }

    /** The rows the sync has still to push, as local id:state. */
    private String dirtyCars() {
        // Concatenates the id and state of every pending row without a separator, so rows 5:3 and
        // 6:3 would read 5:36:3; the tests only compare against one row or none.
        Cursor cursor = app.getContentResolver().query(Uri.parse(UserDataContentDescriptor.Car.CONTENT_URI + "/dirty"),
                UserDataContentDescriptor.Car.projection_dirty, null, null, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext())
            rows.append(cursor.getLong(0)).append(':').append(cursor.getInt(1));
        cursor.close();
        return rows.toString();
    }

    /**
     * A minimal phone-side car carrying the 17-character VIN the editor accepts.
     */
    private static pl.jallavan.mobile.core.model.Car car(String model) {
        pl.jallavan.mobile.core.model.Car car = new pl.jallavan.mobile.core.model.Car();
        car.setModel(model);
        car.setEngine("1.4 TSI");
        car.setVinNumber("TMBJF71Z0A2012345");
        return car;
    }

    private static String text(EditCarActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** The text of the first row's view. */
    private static String text(ListView list, int id) {
        // Asks the adapter for a fresh view of row 0 on each call, so a poll sees the latest data
        // behind the list.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static CarService carService(Account account) {
        return new CarService(CarScreens.client(account));
    }

    /** Opens the row's date picker and accepts the day it offers. */
    private static void pickDate(EditCarActivity editor, int row) {
        editor.findViewById(row).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the editor's date callback before the caller reads the label or
        // picks again.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the row's list picker, waits for its list from the server and taps the named row. */
    private static void pick(EditCarActivity editor, int row, String name) throws Exception {
        editor.findViewById(row).performClick();
        Await.until(() -> editor.getSupportFragmentManager().findFragmentByTag("single_choice_dialog") != null);
        DialogFragment fragment = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("single_choice_dialog");
        // The dialog's list view holds the choices; each row's tv_name is compared with the wanted
        // name.
        ListView list = (ListView) shadowOf((AlertDialog) fragment.getDialog()).getView();
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row matches the name, e.g. a department that belongs to another brand.
        throw new AssertionError("no row " + name);
    }

}
