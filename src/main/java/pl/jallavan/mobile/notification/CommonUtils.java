package pl.jallavan.mobile.notification;

import android.content.Context;
import android.content.Intent;

public class CommonUtils {

    /**
     * Broadcasts a message to be displayed.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The action string and the "message" extra key must match what the receivers filter and
        // read.
        Intent intent = new Intent("pl.jallavan.sampleDealer.notification.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

}
