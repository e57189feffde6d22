/*
 * Robolectric tests of the home screen with and without a signed-in car: the first-run panel and
 * the actions, the contact banners, the side menu, the torch, and the 112 and About screens.
 * home() builds the activity and drains the main looper. insertCar writes a car through the
 * user-data provider, and DepartmentResource and DealerResource store data in the default
 * preferences. Together these set up the states the screen reads. Several tests call recreate on
 * an ActivityController so that open dialogs must survive the activity being rebuilt, and text
 * returns null for hidden views so that Await.until can poll until banner content shows.
 */
package pl.jallavan.mobile.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.linearlistview.LinearListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Dealer;
import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.car.ServiceRecordActivity;
import pl.jallavan.mobile.ui.menu.MenuMainLeftFragment;
import pl.jallavan.mobile.ui.shop.ShopActivity;

/**
 * The home screen, the side menu, and the 112 and About screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The rule's signIn and get().getUrl() supply the signed-in state and the server address used
     * below.
     */
    @Rule
    public final AppRule server = new AppRule();

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the posted main-thread work, so views set up after creation are in place before
        // the test reads them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static Intent nextStarted() {
        // Takes the next started intent off the shadow's queue, or returns null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The photo path points at the rule's server, so the logo test can load a real image; the
     * other fields feed banner text and the showroom call.
     */
    private Department department() {
        return new Department().setId(1).setName("Salon Warszawa").setCarShowroomPhoneNumber("221002033")
                .setPhotoPath(server.get().getUrl() + "/images/department-1.png");
    }

    @Test
    public void withoutACarTheFirstRunPanelAndActionsRespond() throws Exception {
        HomeActivity home = home();
        final Tracker tracker = AutoplusApplication.getInstance().getTracker();
        // The tracker's hits must include the dashboard screen view, which is logged
        // asynchronously.
        Await.until(() -> tracker.getHits().toString().contains("screen=DashboardScreen"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_first_run).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_contact_pager).getVisibility());

        LinearListView actions = (LinearListView) home.findViewById(R.id.llv_actions);
        actions.getChildAt(0).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // Signed out, with no stored department, the shop is opened without a department extra.
        assertNull(shop.getSerializableExtra("pl.jallavan.polMotAuto.extra.DEPARTMENT"));

        home.findViewById(R.id.ll_service_record).performClick();
        // Without a car, the service book only shows an information dialog.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.serive_book_info), shadowOf(info).getMessage().toString());

        home.findViewById(R.id.ll_first_run).performClick();
        ShadowLooper.idleMainLooper();
        // The first-run panel opens a list dialog; row 1 must start SettingsActivity for a result.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(choices).performItemClick(1);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Stores a signed-in customer's car, with its department and advisor, as the sync does. */
    private Uri insertCar() {
        Car car = new Car();
        car.setSourceId(7);
        car.setName("Family car");
        car.setModel("Octavia");
        car.setCarBrand(new CarBrand().setId(1).setName("Skoda"));
        car.setDepartment(department());
        car.setServiceAdvisor(new ServiceAdvisor().setId(1).setFirstName("Jan").setLastName("Kowalski").setPhoneNumber("600100200"));
        // The insurance expiry is 10 days ahead, so the dashboard should read "10 days left".
        Calendar in10Days = Calendar.getInstance();
        in10Days.add(Calendar.DAY_OF_YEAR, 10);
        car.setInsuranceExpiresAt(in10Days.getTime());
        // Date(0) is the epoch, long past, so the MOT should show as expired.
        car.setMotExpiresAt(new java.util.Date(0));
        // The car goes through the same content values the provider expects, so the home screen
        // loads it like a synced car.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(UserDataContentDescriptor.Car.CONTENT_URI,
                UserDataContentDescriptor.Car.toContentValues(car));
    }

    @Test
    public void aSignedInCarShowsItsExpiryDaysTheAdvisorAndItsServiceBook() throws Exception {
        server.signIn("jan@example.com", "secret1");
        insertCar();
        final HomeActivity home = home();
        Await.until(() -> home.findViewById(R.id.ll_car_info).getVisibility() == View.VISIBLE);
        assertEquals("10 days left", ((TextView) home.findViewById(R.id.tv_insurance_expiration)).getText().toString());
        assertEquals(home.getString(R.string.mot_expired),
                ((TextView) home.findViewById(R.id.tv_mot_expiration)).getText().toString());
        // text returns null until the advisor's banner is shown, so this waits for "Jan" to
        // appear.
        Await.until(() -> "Jan".equals(text(home, R.id.tv_name)));

        home.findViewById(R.id.ll_service_record).performClick();
        Intent book = nextStarted();
        assertEquals(ServiceRecordActivity.class.getName(), book.getComponent().getClassName());
        // The service book must receive the stored car, recognised here by its name.
        assertEquals("Family car", ((Car) book.getSerializableExtra("pl.jallavan.polMotAuto.extra.CAR")).getName());
    }

    @Test
    public void deletingTheLastCarLeavesNoCarOnTheDashboard() throws Exception {
        server.signIn("jan@example.com", "secret1");
        Uri car = insertCar();
        final HomeActivity home = home();
        Await.until(() -> home.findViewById(R.id.ll_car_info).getVisibility() == View.VISIBLE);
        // Deleting the car's row through the provider must switch the dashboard back to first run.
        RuntimeEnvironment.getApplication().getContentResolver().delete(car, null, null);
        Await.until(() -> home.findViewById(R.id.ll_first_run).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.ll_car_info).getVisibility());
        home.findViewById(R.id.ll_service_record).performClick();
        // Once no car is left, the service-book tap starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void theHomeDialogsOutliveARotation() throws Exception {
        ActivityController<HomeActivity> signedOut = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        signedOut.get().findViewById(R.id.ll_first_run).performClick();
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity with the first-run dialog open; the same row 1 must still
        // reach settings afterwards.
        signedOut.recreate();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(signedOut.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        server.signIn("jan@example.com", "secret1");
        insertCar();
        ActivityController<HomeActivity> signedIn = Robolectric.buildActivity(HomeActivity.class).setup();
        Await.until(() -> "Jan".equals(text(signedIn.get(), R.id.tv_name)));
        // Page 0 is the advisor banner; tapping its details opens the action dialog, whose row 0
        // must dial the advisor's phone after a rotation.
        banner(signedIn, 0).getView().findViewById(R.id.rl_details).performClick();
        assertEquals("tel:600100200", chooseAfterARotation(signedIn, 0).getDataString());
        // Page 1 is the department banner. The result of row 1 is ignored, and a later row 0 after
        // another rotation must still dial the showroom number.
        banner(signedIn, 1).getView().findViewById(R.id.rl_details).performClick();
        chooseAfterARotation(signedIn, 1);
        assertEquals("tel:221002033", chooseAfterARotation(signedIn, 0).getDataString());
    }

    private static Fragment banner(ActivityController<HomeActivity> home, int position) {
        // Uses the same FragmentPagerAdapter tag form as the shop's pages, here for the vp_pager
        // banner pager.
        return home.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + position);
    }

    /** Turns the screen with the action dialog open, then taps its row. */
    private static Intent chooseAfterARotation(ActivityController<HomeActivity> home, int row) {
        ShadowLooper.idleMainLooper();
        // The looper is idled on both sides of recreate, so the dialog is restored before it is
        // searched for.
        home.recreate();
        ShadowLooper.idleMainLooper();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0))
                .performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        // Returns null when the chosen row starts no activity.
        return nextStarted();
    }

    @Test
    public void signingInWithTheDepartmentBannerShownAddsTheAdvisorPageFirst() throws Exception {
        // Stores a department in the default preferences, which gives the signed-out screen its
        // department banner.
        new DepartmentResource(null, PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication())).store(department());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        server.signIn("jan@example.com", "secret1");
        insertCar();
        // Pausing and resuming after the sign-in and the car insert makes the running screen pick
        // up the new state.
        home.pause().resume();
        Await.until(() -> home.get().findViewById(R.id.ll_car_info).getVisibility() == View.VISIBLE);
        // After signing in, the advisor page must come before the department page.
        assertTrue(banner(home, 0) instanceof ServiceAdvisorContactFragment);
        assertTrue(banner(home, 1) instanceof DepartmentContactFragment);
    }

    private static String text(HomeActivity home, int id) {
        View view = home.findViewById(id);
        // Returns null for a missing or hidden view, so pollers treat "not shown yet" the same as
        // different text.
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void signedOutTheDepartmentBannerShowsTheStoredDepartmentAndItsLogo() throws Exception {
        new DepartmentResource(null, PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication())).store(department());
        final HomeActivity home = home();
        // A stored department alone is enough to show the contact pager while signed out.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_contact_pager).getVisibility());
        assertEquals("Salon Warszawa", text(home, R.id.tv_name));
        final ImageView logo = (ImageView) home.findViewById(R.id.iv_avatar);
        // Waits until a bitmap is set and the view's tag under key iv_avatar is cleared.
        Await.until(() -> logo.getDrawable() instanceof BitmapDrawable && logo.getTag(R.id.iv_avatar) == null);
    }

    /**
     * Builds each row with the adapter's getView and a null convertView, then reads its text view,
     * so rows off screen are listed too.
     */
    public static List<String> menuRows(HomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.fl_menu).findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void theSideMenuFollowsTheDealerAndStartsItsIntents() throws Exception {
        Dealer dealer = new Dealer();
        dealer.setId(1);
        dealer.setName("Dealer");
        dealer.setContactPhoneNumber("+48 22 100");
        dealer.setWebsite("http://dealer.example");
        // Stores a dealer with a phone and a website but nothing else, which sets the rows the
        // menu shows.
        new DealerResource(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
                .store(dealer);
        HomeActivity home = home();
        // A menu item with id android.R.id.home stands for the action bar's home button, which
        // opens the side menu.
        home.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(home, 0,
                android.R.id.home, 0, 0, ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_menu).getVisibility());
        List<String> rows = menuRows(home);
        assertTrue(rows.contains(home.getString(R.string.menu_sign_in)));
        assertTrue(rows.contains(home.getString(R.string.menu_website)));
        // The Facebook and send-message rows must be absent in this setup.
        assertFalse(rows.contains(home.getString(R.string.menu_facebook)));
        assertFalse(rows.contains(home.getString(R.string.menu_send_message)));

        ListView list = (ListView) home.findViewById(R.id.fl_menu).findViewById(android.R.id.list);
        // The row is found by its label; a missing label gives index -1.
        shadowOf(list).performItemClick(rows.indexOf(home.getString(R.string.menu_call)));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+48 22 100", call.getData().toString());
        shadowOf(list).performItemClick(rows.indexOf(home.getString(R.string.menu_rate_application)));
        // The rate row opens the market page of the package pl.jallavan.polMotAuto.
        assertEquals("market://details?id=pl.jallavan.polMotAuto", nextStarted().getData().toString());
        shadowOf(list).performItemClick(rows.indexOf(home.getString(R.string.menu_about_application)));
        // Only the start of the About dialog's title is checked against title_about_app.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
                .startsWith(home.getString(R.string.title_about_app)));
    }

    @Test
    public void theTorchSwitchesTheFlashAnd112OpensTheAccidentScreen() throws Exception {
        HomeActivity home = home();
        TorchSurfaceView torch = (TorchSurfaceView) home.findViewById(R.id.PREVIEW);
        // The host's camera: one with a torch.
        Field field = TorchSurfaceView.class.getDeclaredField("camera");
        // camera is a private field of TorchSurfaceView, so it is read through reflection.
        field.setAccessible(true);
        Camera camera = (Camera) field.get(torch);
        Camera.Parameters parameters = camera.getParameters();
        // Makes the shadow camera report off and torch as its supported flash modes, so the toggle
        // has a torch to switch on.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        home.findViewById(R.id.tbtn_torch).performClick();
        assertTrue(torch.isLightOn());
        // Tapping the toggle must both mark the light as on and set the camera's flash mode to
        // torch.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        home.findViewById(R.id.tv_112).performClick();
        Intent accident = nextStarted();
        assertEquals(AccidentActivity.class.getName(), accident.getComponent().getClassName());
        AccidentActivity screen = Robolectric.buildActivity(AccidentActivity.class, accident).setup().get();
        // Only checks that the accident page loaded some URL into its WebView.
        assertNotNull(shadowOf((WebView) screen.findViewById(R.id.wv_content)).getLastLoadedUrl());
        screen.findViewById(R.id.tv_help).performClick();
        // The help button on the accident screen must dial 112.
        assertEquals("tel:112", nextStarted().getData().toString());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // About loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/html/about.html",
                shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
