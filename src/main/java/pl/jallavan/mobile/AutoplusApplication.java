package pl.jallavan.mobile;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.Tracker;

import dagger.ObjectGraph;
import pl.jallavan.mobile.ui.notification.NotificationService;

/**
 * The app: builds the object graph every screen and service injects itself from, and starts the
 * service that keeps the expiry alarms.
 */
public class AutoplusApplication extends Application {

    private static AutoplusApplication instance;

    private ObjectGraph objectGraph;

    private Tracker tracker;

    public static AutoplusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        objectGraph = ObjectGraph.create(new AutoplusModule());
        startService(new Intent(this, NotificationService.class));
    }

    public void inject(Object object) {
        objectGraph.inject(object);
    }

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = new Tracker();
        return tracker;
    }
}
