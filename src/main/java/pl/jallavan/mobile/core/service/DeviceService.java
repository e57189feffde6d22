/*
 * Wraps the core device registration calls in a retry loop, so a transient I/O failure does not
 * fail registration at once. Both overrides make up to five attempts against the superclass and
 * sleep between failed attempts. The delay has random jitter and doubles after each failure, and
 * both methods draw the jitter from one shared static Random. A call returns the registered Device
 * on the first success. It returns null once all attempts fail or once the sleeping thread is
 * interrupted. The IOException from a failed attempt is logged and not rethrown.
 */
package pl.jallavan.mobile.core.service;

import android.util.Log;

import java.io.IOException;
import java.util.Random;

import pl.jallavan.core.Device;
import pl.jallavan.mobile.auth.AutoplusClient;
import pl.jallavan.mobile.util.Ln;

public class DeviceService extends pl.jallavan.core.service.DeviceService {

	private static final Random random = new Random();
	
	public DeviceService() {
	}
	
	public DeviceService(AutoplusClient autoplusClient) {
		super(autoplusClient);
	}

	@Override
	public Device registerAnonymousDevice(String deviceId) throws IOException {
		if (deviceId == null) {
			throw new IllegalArgumentException("DeviceId cannot be null");
		}

		Device registeredDevice = null;
		
		Ln.i("registering device (deviceId = " + deviceId + ")");
		
		// The starting delay is 2000 ms plus 0–999 ms of jitter. With a start of 2500, the sleeps
		// run 2500, 5000, 10000 and 20000 ms, which is at most four sleeps, because the fifth
		// failure exits without waiting.
		long backoff = 2000 + random.nextInt(1000);
		for (int i = 1; i <= 5; i++) {
			Ln.d("Attempt #" + i + " to register");
			try {
				registeredDevice = super.registerAnonymousDevice(deviceId);
				break;
			} catch (IOException e) {
				Log.e("DeviceService", "Failed to register on attempt " + i, e);
				if (i == 5) {
					break;
				}
				try {
					Log.d("DeviceService", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d("DeviceService", "Thread interrupted: abort remaining retries!");
					// Sleep clears the interrupt flag when it throws, so the flag is set again
					// here to let callers still see the interruption.
					Thread.currentThread().interrupt();
					
					registeredDevice = null;
					
					break;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		
		return registeredDevice;
	}

	@Override
	public Device registerCustomerDevice(String deviceId) {
		Device registeredDevice = null;
				
		Ln.i("registering device (deviceId = " + deviceId + ")");
		
		long backoff = 2000 + random.nextInt(1000);
		for (int i = 1; i <= 5; i++) {
			Ln.d("Attempt #" + i + " to register");
			try {
				registeredDevice = super.registerCustomerDevice(deviceId);
				break;
			} catch (IOException e) {
				Log.e("DeviceService", "Failed to register on attempt " + i, e);
				if (i == 5) {
					break;
				}
				try {
					Log.d("DeviceService", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d("DeviceService", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					
					registeredDevice = null;
					
					break;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		
		return registeredDevice;
	}

}
