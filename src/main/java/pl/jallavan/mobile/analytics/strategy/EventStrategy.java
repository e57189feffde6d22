/*
 * Sends an event hit tagged with a screen, category, action and label; the two factories fix the
 * category and action for button clicks and for decoder events.
 */
package pl.jallavan.mobile.analytics.strategy;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EventStrategy implements TrackingStrategy {
	
    private String screenName;
    private String category;
    private String event;
    private String label;
	
	public EventStrategy(String screenName, String category, String event, String label) {
		this.screenName = screenName;
		this.category = category;
		this.event = event;
		this.label = label;
	}
	
	public void send(Tracker tracker) {
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.EventBuilder(category, event)
		                             .setLabel(label)
		                             .build());
	}
	
	public static EventStrategy trackClickEvent(String screenName, String label){
		return new EventStrategy(screenName, "Button", "Clicked", label);
	}
	
	public static EventStrategy trackDecodingEvent(String event){
		// Decoder events always report the screen DecoderScreen and carry no label; the given text
		// becomes the action.
		return new EventStrategy("DecoderScreen", "Decoding", event, null);
	}
	
}
