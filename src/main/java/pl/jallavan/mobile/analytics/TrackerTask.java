/*
 * Sends analytics hits: each static helper picks a TrackingStrategy, wraps it in a new TrackerTask
 * and executes it. call() then hands the application's tracker to that strategy, which decides
 * what kind of hit to build.
 */
package pl.jallavan.mobile.analytics;

import com.google.android.gms.analytics.Tracker;

import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.analytics.strategy.AppViewStrategy;
import pl.jallavan.mobile.analytics.strategy.EventStrategy;
import pl.jallavan.mobile.analytics.strategy.TrackingStrategy;
import pl.jallavan.mobile.util.SafeAsyncTask;

public class TrackerTask extends SafeAsyncTask<Void> {
	
    /**
     * Looked up once, when the task is constructed on the creating thread, not later in call().
     */
    private final Tracker tracker = AutoplusApplication.getInstance().getTracker();
    private final TrackingStrategy strategy;

    public TrackerTask(TrackingStrategy strategy) {
    	this.strategy = strategy;
    }
    
     @Override
     public Void call() throws Exception {
    	 strategy.send(tracker);
    	 return null;
     }

     public static void trackScreen(String screen) 
     {
    	 new TrackerTask(new AppViewStrategy(screen)).execute();
     }
     
     public static void trackClickEvent(String screen, String label) 
     {
    	 // Recorded as category Button and action Clicked, with the screen and label passed in.
    	 new TrackerTask(EventStrategy.trackClickEvent(screen, label)).execute();
     }
     
     public static void trackDecodingEvent(String event) 
     {
    	 new TrackerTask(EventStrategy.trackDecodingEvent(event)).execute();
     }
}
