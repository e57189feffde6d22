/*
 * Keeps alarm-driven reminders for the user's cars in step with login state. When created, the
 * service registers on the Otto bus and, if an account exists, posts a login event, which it then
 * receives itself. On login it reads every car from the content provider and, for each insurance
 * and MOT expiry whose reminder time is still ahead, sets an RTC alarm that later broadcasts the
 * car and a flag to NotificationReceiver. On logout it rebuilds the same PendingIntents and
 * cancels them; onDestroy unregisters from the bus.
 */
package pl.jallavan.mobile.ui.notification;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.core.event.UserLoginEvent;
import pl.jallavan.mobile.core.event.UserLogoutEvent;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.notification.receiver.NotificationReceiver;
import pl.jallavan.mobile.util.Ln;

public class NotificationService extends Service {

	@Inject
	protected Bus BUS;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Injection must come before register and post, because BUS stays null until the graph
		// fills it.
		AutoplusApplication.getInstance().inject(this);
		BUS.register(this);
		Account account = AccountUtils.getAccount(getApplicationContext());
		// Registration happens first, so this service's own onUserLoginEvent receives the event
		// and alarms are rebuilt whenever the service is created with an account present.
		if (null != account)
			BUS.post(new UserLoginEvent());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Ln.d("onStartCommand");
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// without a new start request.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		BUS.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onUserLoginEvent(UserLoginEvent event) {
		Ln.d("onUserLoginEvent");

		ArrayList<Car> carList = getCurrentCarList();

		if (carList != null) {

			for (Car car : carList) {

				// get time for alarm for MOT and insurance
				long insuranceNotificationTime = getNotificationTime(car
						.getInsuranceExpiresAt());
				long motNotificationTime = getNotificationTime(car
						.getMotExpiresAt());

				// Only reminder times still in the future are scheduled; an expiry three days away
				// has its reminder four days in the past, so that alarm is skipped.
				long currentTimeMillis = Calendar.getInstance()
						.getTimeInMillis();

				// flag 1 = insurance, flag 2 = MOT
				if (currentTimeMillis < insuranceNotificationTime) {
					scheduleNotification(car, insuranceNotificationTime, 1);
				}
				if (currentTimeMillis < motNotificationTime) {
					scheduleNotification(car, motNotificationTime, 2);
				}

			}

		} else {
			Ln.d("CarList is empty");
		}

	}

	@Subscribe
	public void onUserLogoutEvent(UserLogoutEvent event) {
		Ln.d("onUserLogoutEvent");
		ArrayList<Car> carList = getCurrentCarList();
		if (carList != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			for (Car car : carList) {
				long insuranceNotificationTime = getNotificationTime(car
						.getInsuranceExpiresAt());
				long motNotificationTime = getNotificationTime(car
						.getMotExpiresAt());

				Intent updateServiceIntent = new Intent(
						getApplicationContext(), NotificationReceiver.class);
				// The request code and target class must match scheduleNotification (time cast to
				// int, plus twice the car's local id, plus flag) so cancel finds the same
				// PendingIntent; extras play no part in that match.
				PendingIntent pendingUpdateIntentInsurance = PendingIntent
						.getBroadcast(getApplicationContext(),
								((int) insuranceNotificationTime) + 2 * car.getLocalId() + 1,
								updateServiceIntent, 0);
				PendingIntent pendingUpdateIntentMot = PendingIntent
						.getBroadcast(getApplicationContext(),
								((int) motNotificationTime) + 2 * car.getLocalId() + 2,
								updateServiceIntent, 0);
				// Cancelling the PendingIntent as well also drops the token that getBroadcast
				// creates when no match existed; any exception is logged and the loop moves on to
				// the next car.
				try {
					// Cancel alarms
					alarmManager.cancel(pendingUpdateIntentInsurance);
					alarmManager.cancel(pendingUpdateIntentMot);
					pendingUpdateIntentInsurance.cancel();
					pendingUpdateIntentMot.cancel();
				} catch (Exception e) {
					Ln.e("AlarmManager update was canceled." + e.toString());
				}
			}
		} else {
			Ln.d("CarList is empty");
		}
	}

	/**
	 * Reads every row of the car table, ordered by _id ascending, and turns each into a Car
	 * through the descriptor's populate; an empty table gives an empty list, and the cursor is
	 * closed after iteration.
	 */
	private ArrayList<Car> getCurrentCarList() {
		Ln.d("getCurrentCarlist");
		ArrayList<Car> carList = new ArrayList<Car>();
		ContentResolver resolver = getContentResolver();
		String[] projection = UserDataContentDescriptor.Car.projection;
		Cursor cursor = resolver.query(UserDataContentDescriptor.Car.CONTENT_URI,
				projection, null, null, "_id ASC");

		Ln.d("Cars queried");
		while (cursor.moveToNext()) {
			Car car = UserDataContentDescriptor.Car.populate(cursor);
			carList.add(car);
		}
		cursor.close();

		return carList;
	}

	/**
	 * Time of the notification: 10am one week before the given date
	 * 
	 * @param expirationDate
	 *            date to set notification before
	 * @return time of next notification
	 */
	private long getNotificationTime(Date expirationDate) {
		Ln.d("getNotificationTime");
		Calendar calendar = Calendar.getInstance();
		// expirationDate must be non-null, since Calendar.setTime reads its time.
		calendar.setTime(expirationDate);
		// 7*24*60*60*1000 = 604,800,000, which fits in an int, so the int multiplication does not
		// overflow before widening to long.
		long oneWeek = 7 * 24 * 60 * 60 * 1000;
		calendar.setTimeInMillis(calendar.getTimeInMillis() - oneWeek);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Only year, month, day, hour and minute are set, so seconds and milliseconds stay as in
		// the shifted date: an expiry on day 15 at 18:30:20 gives day 8 at 10:00:20.
		calendar.set(year, month, dayOfMonth, 10, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The request code keeps only the low 32 bits of time before the offsets are added; a car with
	 * local id 3 gets +7 for insurance and +8 for MOT, while a car with id 4 gets +9 and +10.
	 */
	private void scheduleNotification(Car car, long time, int flag) {
		Ln.d("scheduling notification started");
		// NotificationReceiver and NotificationPopUp read back these two extras under the same
		// keys, TAG_CAR and TAG_FLAG.
		Intent updateServiceIntent = new Intent(getApplicationContext(),
				NotificationReceiver.class);

		updateServiceIntent.putExtra("TAG_CAR", car);
		updateServiceIntent.putExtra("TAG_FLAG", flag);

		// Adding the flag (1 or 2) keeps the two alarms of one car apart, and twice the car's local
		// id keeps cars with the same expiry day apart; onUserLogoutEvent rebuilds this code to
		// cancel them.
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(this,
				(int) time + 2 * car.getLocalId() + flag, updateServiceIntent, 0);
		// RTC uses wall-clock time and does not wake the device; AlarmManager.set replaces any
		// earlier alarm whose PendingIntent matches.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Set alarm
		alarmManager.set(AlarmManager.RTC, time, pendingUpdateIntent);
		Ln.d("Notification scheduled");
	}
}
