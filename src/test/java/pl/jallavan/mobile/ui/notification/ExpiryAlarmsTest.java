/*
 * Tests the expiry alarms that NotificationService sets for stored cars. The alarms are scheduled
 * on sign-in, cancelled on sign-out, and a fired alarm opens a floating NotificationPopUp naming
 * the car. Each test stores cars through the user data provider, starts the service from the start
 * request the application recorded, and idles the main looper after each step so the service's
 * work lands before ShadowAlarmManager is read. Expected trigger times come from reminder, which
 * maps an expiry to 10:00 seven days earlier.
 */
package pl.jallavan.mobile.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.menu.SignOutTest;
import pl.jallavan.mobile.ui.user.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ExpiryAlarmsTest {

    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow of the system AlarmManager records scheduled alarms and can fire them on demand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void signingInSetsTheAlarmsOfACarAndOneOpensThePopUp() throws Exception {
        Calendar insurance = expiryIn(30);
        Calendar mot = expiryIn(60);
        addCar(insurance, mot);
        startService();
        server.signIn("jan@example.com", "secret1");
        idle();
        // The insurance alarm (30 days ahead) comes before the MOT alarm (60 days ahead), each at
        // its reminder time.
        assertEquals(Arrays.asList(reminder(insurance), reminder(mot)), alarmTimes());

        // Firing the first alarm, the insurance one, starts the pop-up. Its text gives the expiry
        // kind, then the brand, the model and the car name in parentheses.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        NotificationPopUp activity = Robolectric.buildActivity(NotificationPopUp.class, popUp).setup().get();
        assertTrue(activity.getWindow().isFloating());
        assertEquals("Insurance expires soon: Skoda Octavia ( Rodzinny )",
                ((TextView) activity.findViewById(R.id.tv_car_popup)).getText().toString());
    }

    @Test
    public void signingOutCancelsTheAlarms() throws Exception {
        addCar(expiryIn(30), expiryIn(60));
        startService();
        server.signIn("jan@example.com", "secret1");
        idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        SignOutTest.signOut(Robolectric.buildActivity(HomeActivity.class).setup().get());
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void twoCarsExpiringOnTheSameDaysEachKeepTheirAlarmsTillSignOut() throws Exception {
        Calendar insurance = expiryIn(30);
        Calendar mot = expiryIn(60);
        addCar(insurance, mot);
        addCar(insurance, mot);
        startService();
        server.signIn("jan@example.com", "secret1");
        idle();
        // Two cars with identical dates yield four alarms, two for each car, and sign-out removes
        // all of them.
        assertEquals(4, alarms.getScheduledAlarms().size());
        SignOutTest.signOut(Robolectric.buildActivity(HomeActivity.class).setup().get());
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aCarThatCameAfterSignInHasItsPopUpAfterSigningOutAndInAgain() throws Exception {
        startService();
        server.signIn("jan@example.com", "secret1");
        idle();
        // This car is stored only after sign-in. No alarm is checked until the user has signed out
        // and back in.
        addCar(expiryIn(30), expiryIn(60));
        SignOutTest.signOut(Robolectric.buildActivity(HomeActivity.class).setup().get());
        idle();
        server.signIn("jan@example.com", "secret1");
        idle();
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        Intent popUp = shadowOf(app).getNextStartedActivity();
        NotificationPopUp activity = Robolectric.buildActivity(NotificationPopUp.class, popUp).setup().get();
        assertEquals("Insurance expires soon: Skoda Octavia ( Rodzinny )",
                ((TextView) activity.findViewById(R.id.tv_car_popup)).getText().toString());
    }

    @Test
    public void aServiceStartingSignedInSetsNoAlarmForAReminderTimeAlreadyPast() throws Exception {
        Calendar mot = expiryIn(40);
        // Insurance expires in 3 days, so its reminder time a week earlier has already passed.
        // Only the MOT alarm at 40 days is expected, set when the service starts while already
        // signed in.
        addCar(expiryIn(3), mot);
        server.signIn("jan@example.com", "secret1");
        idle();
        startService();
        idle();
        assertEquals(Arrays.asList(reminder(mot)), alarmTimes());
    }

    /** Starts the service the application asked for, as Android would. */
    private void startService() {
        // getNextStartedService takes the service start that the application recorded, which must
        // name NotificationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is created and started as Android would, with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    private void addCar(Calendar insurance, Calendar mot) {
        Car car = new Car();
        car.setName("Rodzinny");
        car.setModel("Octavia");
        car.setCarBrand(new CarBrand().setId(1).setName("Skoda"));
        car.setDepartment(new Department().setId(1).setName("Salon Warszawa"));
        car.setServiceAdvisor(new ServiceAdvisor().setId(1).setFirstName("Anna").setLastName("Nowak"));
        car.setInsuranceExpiresAt(insurance.getTime());
        car.setMotExpiresAt(mot.getTime());
        // The Car goes in as the content values that the provider's descriptor builds.
        app.getContentResolver().insert(UserDataContentDescriptor.Car.CONTENT_URI,
                UserDataContentDescriptor.Car.toContentValues(car));
    }

    /**
     * The expiry is the day a given number of days from now, at 18:45:00.000. Seconds and
     * milliseconds are cleared so trigger times compare exactly.
     */
    private static Calendar expiryIn(int days) {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, days);
        expiry.set(Calendar.HOUR_OF_DAY, 18);
        expiry.set(Calendar.MINUTE, 45);
        expiry.set(Calendar.SECOND, 0);
        expiry.set(Calendar.MILLISECOND, 0);
        return expiry;
    }

    /** 10:00 a week before the expiry. */
    private static long reminder(Calendar expiry) {
        // Working on a clone keeps the caller's expiry unchanged. An expiry at 18:45 thirty days
        // ahead gives 10:00:00.000 twenty-three days ahead, since the seconds and milliseconds are
        // already zero.
        Calendar reminder = (Calendar) expiry.clone();
        reminder.add(Calendar.DAY_OF_MONTH, -7);
        reminder.set(Calendar.HOUR_OF_DAY, 10);
        reminder.set(Calendar.MINUTE, 0);
        return reminder.getTimeInMillis();
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<Long>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every alarm must be of type RTC. The trigger times are collected in the order the
            // shadow lists them.
            assertEquals(AlarmManager.RTC, alarm.getType());
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the service's work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
