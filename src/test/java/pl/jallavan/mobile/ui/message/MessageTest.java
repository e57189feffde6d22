/*
 * Tests the service advisor and dealer banners on the home screen, and the message and appointment
 * screens they open. home signs in, stores one car with its dealer and advisor through the user
 * data provider, and waits until banner 0 shows the advisor. choose taps a banner and then picks
 * rows in each dialog that follows. ok confirms the latest dialog. Messages posted to the AppRule
 * server are read back by sent. Appointment bodies are compared against a text built from
 * nextWorkingDay, so the expected date follows the day the test runs.
 */
package pl.jallavan.mobile.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.user.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Rule
    public final AppRule server = new AppRule();

    /**
     * This one application object serves the content resolver, string lookups and the record of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in with one car (server id 7, advisor Jan Kowalski) and the home screen on it. */
    private HomeActivity home() throws Exception {
        server.signIn("jan@example.com", "secret1");
        ContentValues car = new ContentValues();
        car.put("source_id", 7);
        car.put("name", "Octavia");
        // Both insurance and MOT end 90 days from now, counting 86400000 ms per day.
        car.put("insurance_to", System.currentTimeMillis() + 86400000L * 90);
        car.put("mot_to", System.currentTimeMillis() + 86400000L * 90);
        car.put("d_id", 1);
        car.put("d_name", "Salon Warszawa");
        car.put("d_car_showroom_phone_number", "221002032");
        car.put("d_service_station_phone_number", "221002033");
        car.put("d_insurance_phone_number", "221002034");
        car.put("d_sales_phone_number", "221002035");
        car.put("d_parts_phone_number", "221002036");
        car.put("d_contact_email", "warszawa@dealer.example");
        car.put("d_city", "Warszawa");
        car.put("d_address", "ul. Prosta 1");
        car.put("service_advisor_id", 1);
        car.put("service_advisor_first_name", "Jan");
        car.put("service_advisor_last_name", "Kowalski");
        car.put("service_advisor_phone_number", "600100200");
        // The car is inserted through the user data provider's /dirty URI, and the home screen
        // built after it reads it from there.
        app.getContentResolver().insert(Uri.parse("content://pl.jallavan.polMotAuto.userData/cars/dirty"), car);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen is returned only once banner 0 exists and shows "Jan", which means the
        // inserted car has reached the UI.
        Await.until(() -> banner(home, 0) != null && "Jan".equals(((TextView) banner(home, 0).getView().findViewById(R.id.tv_name)).getText().toString()));
        return home;
    }

    private static Fragment banner(HomeActivity home, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this tag finds the banner page at that position.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + position);
    }

    /** Taps the banner and then the row of each dialog that opens in turn. */
    private static void choose(Fragment banner, int... rows) {
        // Tapping rl_details opens the banner's first dialog. Each picked row can open the next
        // dialog or start an activity.
        banner.getView().findViewById(R.id.rl_details).performClick();
        for (int row : rows) {
            // Idling before each pick lets the dialog opened by the previous step show, so
            // getLatestDialog returns it and not an older one.
            ShadowLooper.idleMainLooper();
            choices().performItemClick(null, row, row);
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListView choices() {
        // The choice list is the first child of the dialog's android.R.id.custom container.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects, such as dismissing the dialog or starting an activity, run on the
        // main looper, so the test idles before going on.
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private JsonObject sent() throws Exception {
        // Sending is asynchronous, so the test waits for the server to record a message and then
        // takes the first one.
        Await.until(() -> !server.get().getMessages().isEmpty());
        return server.get().getMessages().get(0);
    }

    /**
     * The count starts at tomorrow and skips Saturdays and Sundays. Run on a Friday, it adds one
     * day to Saturday, two to Sunday and three to Monday, and returns Monday as dd/MM/yyyy.
     */
    private static String nextWorkingDay() {
        Calendar day = Calendar.getInstance();
        do
            day.add(Calendar.DATE, 1);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
    }

    private Intent forCar(Class<?> screen) {
        // This intent opens a screen directly with LOCAL_CAR_ID 7, without going through the home
        // banners.
        return new Intent(app, screen).putExtra("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", 7);
    }

    @Test
    public void aMessageFromTheAdvisorBannerReachesTheServer() throws Exception {
        // Row 1 of the advisor banner's dialog starts the message screen.
        choose(banner(home(), 0), 1);
        Intent intent = started();
        assertEquals(ServiceAdvisorMessageActivity.class.getName(), intent.getComponent().getClassName());
        ServiceAdvisorMessageActivity screen = Robolectric.buildActivity(ServiceAdvisorMessageActivity.class, intent).setup().get();
        // Send starts disabled and becomes enabled once a title is picked and a body is typed.
        assertFalse(screen.sendItem.isEnabled());
        screen.titleSpinner.setSelection(2);
        screen.bodyText.setText("The brakes squeak");
        assertTrue(screen.sendItem.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.m_send_message);
        JsonObject message = sent();
        // Spinner position 2 is sent as the title "Repair estimate". Type 1 marks a plain message,
        // and car is the car's server id 7.
        assertEquals("Repair estimate", message.get("title").getAsString());
        assertEquals("The brakes squeak", message.get("body").getAsString());
        assertEquals(1, message.get("type").getAsInt());
        assertEquals(7, message.get("car").getAsInt());
        Await.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.message_has_been_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppointmentGoesAsATypeTwoMessageAndIsConfirmed() throws Exception {
        choose(banner(home(), 0), 2);
        Intent intent = started();
        assertEquals(ServiceAdvisorAppointmentActivity.class.getName(), intent.getComponent().getClassName());
        ServiceAdvisorAppointmentActivity screen = Robolectric.buildActivity(ServiceAdvisorAppointmentActivity.class, intent).setup().get();
        // The date and time dialogs are confirmed untouched. The body below shows that their
        // defaults are the next working day and 07:00.
        screen.findViewById(R.id.rl_date).performClick();
        ok();
        screen.findViewById(R.id.rl_time).performClick();
        ok();
        screen.bodyText.setText("Rano");
        shadowOf(screen).clickMenuItem(R.id.m_send_message);
        JsonObject message = sent();
        assertEquals(2, message.get("type").getAsInt());
        assertEquals(7, message.get("car").getAsInt());
        assertEquals("Umówienie na wizytę", message.get("title").getAsString());
        // The body holds a header, a tab-indented date and hour, an "Uwagi:" line and then the
        // comment on its own line.
        assertEquals("Sugerowany termin wizyty serwisowej:\n\tData: " + nextWorkingDay() + "\n\tGodzina: 07:00\nUwagi: \nRano", message.get("body").getAsString());
        // After the send, a dialog with appointment_sent_info appears. Only confirming it finishes
        // the screen.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.appointment_sent_info).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAppointmentWithoutACommentHasNoRemarksAndNeedsADateOrAComment() throws Exception {
        server.signIn("jan@example.com", "secret1");
        ServiceAdvisorAppointmentActivity screen = Robolectric.buildActivity(ServiceAdvisorAppointmentActivity.class,
                forCar(ServiceAdvisorAppointmentActivity.class)).setup().get();
        // With neither a date nor a comment, send is disabled, and picking a date alone enables
        // it.
        assertFalse(screen.sendItem.isEnabled());
        screen.findViewById(R.id.rl_date).performClick();
        ok();
        assertEquals(nextWorkingDay(), screen.dateText.getText().toString());
        assertTrue(screen.sendItem.isEnabled());
        shadowOf(screen).clickMenuItem(R.id.m_send_message);
        // Without a time the hour reads "brak". Without a comment the "Uwagi:" line and the
        // comment are left out, so the body ends after the hour line.
        assertEquals("Sugerowany termin wizyty serwisowej:\n\tData: " + nextWorkingDay() + "\n\tGodzina: brak\n",
                sent().get("body").getAsString());
    }

    @Test
    public void theChosenDateAndTimeOutliveARotation() throws Exception {
        server.signIn("jan@example.com", "secret1");
        ActivityController<ServiceAdvisorAppointmentActivity> controller = Robolectric.buildActivity(
                ServiceAdvisorAppointmentActivity.class, forCar(ServiceAdvisorAppointmentActivity.class)).setup();
        controller.get().findViewById(R.id.rl_date).performClick();
        ok();
        controller.get().findViewById(R.id.rl_time).performClick();
        ok();
        // recreate rebuilds the activity as a configuration change would. The date, the time and
        // the enabled send item must all come back.
        ServiceAdvisorAppointmentActivity screen = controller.recreate().get();
        assertEquals(nextWorkingDay(), screen.dateText.getText().toString());
        assertEquals("07:00", screen.timeText.getText().toString());
        assertTrue(screen.sendItem.isEnabled());
    }

    @Test
    public void aFailedSendSaysSoAndKeepsTheScreen() throws Exception {
        server.signIn("jan@example.com", "secret1");
        ServiceAdvisorMessageActivity screen = Robolectric.buildActivity(ServiceAdvisorMessageActivity.class,
                forCar(ServiceAdvisorMessageActivity.class)).setup().get();
        screen.bodyText.setText("Hello");
        // With the server stopped the send fails. The screen shows the failure toast and stays
        // open.
        server.get().stop();
        shadowOf(screen).clickMenuItem(R.id.m_send_message);
        Await.until(() -> app.getString(R.string.sending_message_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theBannersOfferCallsTheMapAndMail() throws Exception {
        HomeActivity home = home();
        choose(banner(home, 0), 0);
        // Advisor banner row 0 dials the advisor. Dealer banner row 0 opens a geo query for the
        // address and city. Dealer banner row 1 lists six contacts.
        assertEquals("tel:600100200", started().getDataString());
        choose(banner(home, 1), 0);
        assertEquals("geo:0,0?q=ul.+Prosta+1%2C+Warszawa", started().getDataString());
        choose(banner(home, 1), 1);
        ListView numbers = choices();
        assertEquals(6, numbers.getCount());
        // Each of the six rows starts an activity when clicked.
        for (int row = 0; row < 6; row++)
            numbers.performItemClick(null, row, row);
        // Robolectric hands back the latest start first
        assertEquals("warszawa@dealer.example", started().getData().getSchemeSpecificPart());
        // Read newest first, the starts give mail then parts, insurance, sales, service and
        // showroom. The list rows are therefore showroom, service, sales, insurance, parts and
        // mail, and every phone row starts ACTION_CALL.
        for (String number : new String[] { "221002036", "221002034", "221002035", "221002033", "221002032" }) {
            Intent call = started();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + number, call.getDataString());
        }
    }
}
