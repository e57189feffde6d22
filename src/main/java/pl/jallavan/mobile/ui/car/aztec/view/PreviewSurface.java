/*
 * Shows the camera preview and passes focused frames to Aztec decoding. surfaceCreated opens the
 * camera in NV21 format. surfaceChanged chooses the frame rate and preview size, queues four
 * reusable frame buffers, starts the preview and requests autofocus. A frame is decoded only when
 * no decode is running, no focus request is pending and the last focus succeeded; otherwise its
 * buffer goes back to the camera, and an unfocused frame triggers a new focus. A finished decode
 * task re-queues its buffer and refocuses, onAztecDecoded receives each decoded text, and
 * releaseCamera tears everything down when the surface is destroyed.
 */
package pl.jallavan.mobile.ui.car.aztec.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import pl.com.gardevan.image.impaze.ReaderException;
import pl.com.gardevan.image.impaze.android.utils.CameraUtils;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.jallavan.mobile.ui.car.aztec.decode.DecoderTask;
import pl.jallavan.mobile.util.Ln;

public class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = PreviewSurface.class.getSimpleName();

    /**
     * Preview size chosen in surfaceChanged, not the surface size; decode tasks read each frame
     * with these dimensions.
     */
    private int width;
    private int height;

    private final Context context;
    private final SurfaceHolder holder;
    private Camera.Parameters parameters;
    /**
     * Set when a focus request is issued and cleared by the focus callback; frames that arrive
     * while it is set are returned unprocessed.
     */
    public boolean isFocusing;
    /**
     * Outcome of the last completed focus; frames are decoded only while it is true.
     */
    public boolean successFocus;

    private AutoFocusCallback autoFocusCallback;
    private PreviewCallback previewCallback;
    private DecodingCallbackWorker decodingCallbackWorker;
    
    private Camera camera = null;

    /**
     * Empty hook that receives each decoded text; subclasses override it to act on the result.
     */
    public void onAztecDecoded(String aztecCode) {
    	
    }
    
    private class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        public AutoFocusCallback() {
            // A new callback is built on every surfaceChanged, so building one also clears any
            // pending focus flag.
            isFocusing = false;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            successFocus = success;
            isFocusing = false;
        }
    }

    private class PreviewCallback implements Camera.PreviewCallback {

        protected DecoderTask decodeTask;
        /**
         * True from task creation until the task finishes; it stops a second decode from starting
         * on the next frame.
         */
        protected boolean processInProgress;

        public PreviewCallback() {
            processInProgress = false;
        }

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // no allocation when processing the frame or while we are auto-focusing
            // we should reregister this buffer then use it!
            if (processInProgress) {
                camera.addCallbackBuffer(data);
                return;
            }

            if (isFocusing) {
                camera.addCallbackBuffer(data);
                return;
            }

            // Without a successful focus, the frame is skipped and a focus is requested. With one,
            // the buffer goes to a decode task and is not re-queued until that task's onFinally.
            if (data != null) {
                if (successFocus) {
                 
                    processInProgress = true;
                    decodeTask = new DecoderTask(width, height, data, decodingCallbackWorker) {
                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            // ReaderException is only logged and bypasses DecoderTask's own
                            // handling, so progress is not reset for it; any other exception goes
                            // through the superclass.
                            if (e instanceof ReaderException) {
                                Log.e("DecodeTask", "error " + e);
                            }
                            else{
                                super.onException(e);
                            }
                            // Clearing the guard lets a later frame start a new decode.
                            processInProgress = false;
                        }

                        @Override
                        protected void onSuccess(final String data) throws Exception {

                        	// Plays the success tone before passing the text on.
                        	super.onSuccess(data);
                           
                            
                            // Calls the enclosing surface's hook, which subclasses override.
                            onAztecDecoded(data);
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                        	// Re-queues the buffer only after decoding has finished reading it, and
                        	// only to a camera still open. autoFocus() runs before
                        	// processInProgress clears, so isFocusing is already set and the next
                        	// frame waits for a fresh focus.
                        	decodeTask = null;
                            if (camera == PreviewSurface.this.camera) {
                                camera.addCallbackBuffer(data);
                            }
                            autoFocus(); 
                            processInProgress = false;
                        }
                    };
                    decodeTask.execute();

                }
                else {
                    camera.addCallbackBuffer(data);
                    autoFocus();
                }
            }
           
        }
    }

    /**
     * Registers itself as the holder callback, so the surface lifecycle drives camera setup and
     * release. Push buffers are needed for camera preview on older platforms and are ignored on
     * newer ones.
     */
    public PreviewSurface(final Context context, DecodingCallbackWorker decodingCallbackWorker) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        this.decodingCallbackWorker = decodingCallbackWorker;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        createCameraSurface(holder);
    }

    /**
     * Opens the default camera and binds it to the surface. On any failure the camera is released
     * and left null, which surfaceChanged checks.
     */
    private void createCameraSurface(final SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
        } catch (Exception exception) {
            releaseCamera();
        }
    }

    /**
     * Stops focus, preview and frame delivery, detaches from the surface and frees the camera. A
     * null camera makes this a no-op, so repeated calls do nothing. Clearing the field also stops
     * a running decode task from re-queueing its buffer, because onFinally compares against it.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.cancelAutoFocus();
            isFocusing = false;
            camera.autoFocus(null);
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            holder.removeCallback(PreviewSurface.this);
            getHolder().removeCallback(PreviewSurface.this);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // The surface can change without a successful create. One retry is made, and setup is
        // skipped if the camera still fails to open.
        if (camera == null) {
        	createCameraSurface(holder);
        	if (camera == null) {
                return;
            }
        }
        parameters = camera.getParameters();

        // FPS ranges exist from Gingerbread on, so Froyo and older get a single frame rate. Newer
        // versions use the range from CameraUtils as minimum and maximum.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            parameters.setPreviewFrameRate(CameraUtils.getOptimalPreviewFrameRate(parameters.getSupportedPreviewFrameRates()));
        } else {
            
            int[] fpsRange = CameraUtils.getOptimalPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }

        try {
            camera.setParameters(parameters);
        }
        catch (RuntimeException e) {
            // If the device rejects the range, parameters are re-read and a plain frame rate is
            // set instead; the final setParameters below applies it.
            parameters = camera.getParameters();
            parameters.setPreviewFrameRate(CameraUtils.getOptimalPreviewFrameRate(parameters.getSupportedPreviewFrameRates()));
        }

        // The chosen size follows the surface's aspect ratio, and its dimensions rather than the
        // surface's are stored for decoding.
        Camera.Size previewSize = this.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        PreviewSurface.this.width = previewSize.width;
        PreviewSurface.this.height = previewSize.height;

        Ln.d("Size: " + previewSize.width + " " + previewSize.height);

        autoFocusCallback = new AutoFocusCallback();

        // Auto mode is set only where supported; otherwise the device's current focus mode is
        // kept.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        previewCallback = new PreviewCallback();
        camera.setPreviewCallbackWithBuffer(previewCallback);

        // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes per
        // buffer.
        int bufSize = PreviewSurface.this.width * PreviewSurface.this.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

        // With setPreviewCallbackWithBuffer, a frame is dropped when no buffer is queued. Four
        // buffers let frames keep arriving while a decode task holds one.
        for (int i = 0; i < 4; i++) {
            camera.addCallbackBuffer(new byte[bufSize]);
        }

        // Applies the size, focus mode and frame-rate choices together before the preview starts.
        camera.setParameters(parameters);

        camera.startPreview();

        // First focus request; decoding cannot begin until a focus reports success.
        PreviewSurface.this.autoFocus();
        
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Treats the target as landscape. Among sizes within 0.05 of its aspect ratio, it picks the
     * one whose height is closest to the target height, and if none fits the ratio, the closest
     * height overall wins. Example: a 1080x1920 surface becomes 1920x1080, ratio 1.778; 1280x720
     * fits with a height gap of 360, while 640x480 at ratio 1.333 is rejected. On a tie the
     * earlier size is kept, and a null list returns null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, final int w, final int h) {
        Camera.Size optimalSize = null;
        final float aspectTolerance = 0.05F;
        int width = w;
        int height = h;
        if (width < height) {
            width = h;
            height = w;
        }

        float targetRatio = (float) width / height;
        if (sizes == null) {
            return null;
        }

        float minDiff = Float.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Only one autofocus request is outstanding at a time; isFocusing clears in the callback, in
     * releaseCamera or when the request throws. Exceptions are logged and dropped.
     */
    public void autoFocus() {
        Log.v(TAG, "autoFocus()");
        try {
            if (camera != null && !isFocusing) {
                isFocusing = true;
                Log.v(TAG, "camera.AutoFocus()");
                camera.autoFocus(autoFocusCallback);
            }
        }
        catch (Exception e) {
            // No callback follows a request that threw, so frames must not keep waiting for one.
            isFocusing = false;
            Log.e(TAG, "autofocus", e);
        }
    }
    
}
