package pl.jallavan.mobile.ui.user;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import pl.jallavan.mobile.util.Ln;

/**
 * Surface view holding the {@link Camera} used to switch the flash light
 */
public class TorchSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private boolean isLightOn    = false;
	private boolean previewIsRunning = false;

	/** Camera source. */
	private Camera camera = null;

	/** surface holder */
	private final SurfaceHolder holder = getHolder();

	/**
	 * Creates new TorchSurface using inflater
	 * 
	 * @param context
	 * @param attrs
	 */
	public TorchSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		createCameraSurface(holder);
	}

	private void createCameraSurface(SurfaceHolder holder) {
		try {
			camera = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Releases the camera surface
	 */
	public void releaseCamera() {
		// Clears previewIsRunning first so a later startPreview restarts preview on the reopened
		// camera.
		stopPreview();
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			holder.removeCallback(this);
			getHolder().removeCallback(this);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Starts preview
	 */
	public void startPreview() {
		// Reopens the camera if it was released or failed to open; returns quietly if it is still
		// unavailable.
		if (camera == null) {
			createCameraSurface(holder);
			if (camera == null) {
				return;
			}
		}

		// previewIsRunning keeps preview from being started twice, since surfaceChanged can fire
		// more than once for one surface. A display that failed to attach is tried again.
		if (!previewIsRunning) {
			Ln.d("camera.startPreview");
			camera.startPreview();
			try {
				camera.setPreviewDisplay(getHolder());
				previewIsRunning = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reapplies the last light state after preview starts, so a camera reopened above gets its
		// flash mode back.
		toggleLed(isLightOn);

	}

	private void stopPreview() {
		if (previewIsRunning) {
			previewIsRunning = false;
			if (camera != null) {
				camera.stopPreview();
			}
		}
	}

	/**
	 * Toggles flash light using turn on/off or torch on/off modes
	 * 
	 * @param turnOn True for on, false for off
	 */
	public void toggleLed(boolean turnOn) {
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();

			if (turnOn) {

				List<String> modes = param.getSupportedFlashModes();

				Ln.v("Flash modes: " + modes);
				if (modes != null) {

					String flashMode = param.getFlashMode();

					// When torch mode is already set, nothing changes and isLightOn is left as it
					// is.
					if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {

						// setup torch flash mode (the best - without camera preview)
						if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
							Ln.v("Mode Torch.");
							param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							camera.setParameters(param);
							isLightOn = true;
						} else {
							// setup "on" flash mode - requires camera preview 
							Ln.v("Mode On.");
							param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
							camera.setParameters(param);
							try {
								// In "on" mode the light only fires during preview and autofocus,
								// so isLightOn turns true later, in the callback, not when this
								// method returns.
								camera.autoFocus(new Camera.AutoFocusCallback() {

									@Override
									public void onAutoFocus(boolean success, Camera camera) {
										isLightOn = true;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				try {
					camera.setParameters(param);
				} catch (RuntimeException ex) {
					Ln.e(ex.getMessage());
				}
				// The flag is cleared even when setParameters throws.
				isLightOn = false;
			}
		}
	}

	/**
	 * Gets camera light status
	 * 
	 * @return True when it is on
	 */
	protected boolean isLightOn() {
		return isLightOn;
	}

}
