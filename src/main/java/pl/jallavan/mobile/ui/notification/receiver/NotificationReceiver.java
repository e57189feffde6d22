/*
 * Forwards an alarm broadcast to NotificationPopUp: when a TAG_CAR extra is present, it copies the
 * car and TAG_FLAG (0 if absent) into a new activity intent, flagged NEW_TASK because the activity
 * is started from a non-activity context.
 */
package pl.jallavan.mobile.ui.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.jallavan.mobile.ui.notification.NotificationPopUp;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getSerializableExtra("TAG_CAR") != null) {
			Intent notificationIntent = new Intent(context,
					NotificationPopUp.class);
			notificationIntent.putExtra("TAG_CAR",
					intent.getSerializableExtra("TAG_CAR"));
			notificationIntent.putExtra("TAG_FLAG",
					intent.getIntExtra("TAG_FLAG", 0));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationIntent);
		}
	}

}
