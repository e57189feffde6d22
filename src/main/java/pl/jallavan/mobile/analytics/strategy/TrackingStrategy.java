/*
 * Contract for one kind of analytics hit, sent through a supplied tracker.
 */
package pl.jallavan.mobile.analytics.strategy;

import com.google.android.gms.analytics.Tracker;

public interface TrackingStrategy {

	public void send(Tracker tracker);
	
}
