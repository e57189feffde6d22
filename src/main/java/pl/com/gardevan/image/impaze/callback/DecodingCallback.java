/*
 * Callback contract that receives integer progress updates and string event notifications.
 */
package pl.com.gardevan.image.impaze.callback;

public interface DecodingCallback {
    void onProgressBarStatusCallback(int progress);

    void onDecodingEvent(String event);
}
