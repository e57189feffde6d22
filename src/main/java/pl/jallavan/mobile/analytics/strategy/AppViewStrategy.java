/*
 * Sends a screen-view hit, setting the screen name on the tracker first so the hit built
 * afterwards carries it.
 */
package pl.jallavan.mobile.analytics.strategy;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AppViewStrategy implements TrackingStrategy {
	
	protected String screenName;
	
	public AppViewStrategy(String screenName) {
		this.screenName = screenName;
	}
	
	public void send(Tracker tracker) {
		// The name stays set on the tracker, so later hits keep it until another strategy sets its
		// own.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
