/*
 * Shows long toasts, taking the text from a string resource or from an exception.
 */
package pl.jallavan.mobile.util;

import android.app.Activity;
import android.text.TextUtils;

import com.github.kevinsawicki.wishlist.Toaster;

import pl.jallavan.core.client.RequestException;

public class ToastUtils {

	public static void show(final Activity activity, final String message) {
		Toaster.showLong(activity, message);
	}

	public static void show(final Activity activity, final int resId) {
		if (activity != null)
			show(activity, activity.getString(resId));
	}

	/**
	 * Only a RequestException's message is used. Any other exception, or a null or empty message,
	 * falls back to the defaultMessage resource, so an IOException always shows defaultMessage.
	 */
	public static void show(final Activity activity, final Exception exception, final int defaultMessage) {
		if (activity != null) {
			String message = null;

			if (exception instanceof RequestException) {
				message = ((RequestException) exception).getMessage();
			}

			if (TextUtils.isEmpty(message)) {
				message = activity.getString(defaultMessage);
			}

			show(activity, message);
		}
	}
}
