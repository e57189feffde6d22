package pl.com.gardevan.image.impaze.callback;

/**
 * Wraps an optional callback so decoding code can report progress and events without null checks;
 * with a null callback every report is silently dropped.
 */
public class DecodingCallbackWorker {
	private DecodingCallback decodingCallback;

	public DecodingCallbackWorker(DecodingCallback decodingCallback) {
		this.decodingCallback = decodingCallback;
	}

	/**
	 * Passes the progress of the current job to the callback, if one is set.
	 * 
	 * @param progress
	 *            the progress of the job done so far
	 */
	public void setProgress(int progress) {
		if (decodingCallback != null) {
			decodingCallback.onProgressBarStatusCallback(progress);
		}
	}

	/**
	 * Fires an event associated with the executed action, if a callback is set.
	 * 
	 * @param event
	 *            a string indicating the performed action
	 */
	public void onDecodingEvent(String event) {
		if (decodingCallback != null) {
			decodingCallback.onDecodingEvent(event);
		}
	}
}
