/*
 * Turns a broadcast into a login-state event on the Otto bus: onReceive injects the receiver each
 * time, then posts a logout event when the "log" extra is 0 or absent, a login event when it is 1,
 * and nothing for any other value.
 */
package pl.jallavan.mobile.ui.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.core.event.UserLoginEvent;
import pl.jallavan.mobile.core.event.UserLogoutEvent;

public class EventReceiver extends BroadcastReceiver {

	@Inject
	protected Bus bus;

	@Override
	public void onReceive(Context context, Intent intent) {
		AutoplusApplication.getInstance().inject(this);
		int logFlag = intent.getIntExtra("log", 0);
		if (logFlag == 0)
			bus.post(new UserLogoutEvent());
		else if (logFlag == 1)
			bus.post(new UserLoginEvent());
	}

}
