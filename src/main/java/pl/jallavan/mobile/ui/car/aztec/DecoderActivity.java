/*
 * Runs a full-screen camera scan for an Aztec code under a 30 second timeout; when it fires, it
 * opens TimeoutActivity and closes this one. onStart creates the callback worker, and onResume
 * hands it to a new PreviewSurface and starts a fresh Timer. Each progress callback replaces the
 * pending timeout task, while a decoded code cancels it and sends the content to DecodeAztecTask.
 * Success returns the AztecEntry to the caller; failure reschedules the timeout and keeps
 * scanning. onPause releases the camera and cancels the timer.
 */
package pl.jallavan.mobile.ui.car.aztec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import butterknife.InjectView;

import pl.com.gardevan.image.impaze.callback.DecodingCallback;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.jallavan.core.aztec.AztecEntry;
import pl.jallavan.core.service.DecodeService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.ui.car.aztec.decode.DecodeAztecTask;
import pl.jallavan.mobile.ui.car.aztec.view.PreviewSurface;
import pl.jallavan.mobile.ui.car.aztec.view.SquarePointerView;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;

public class DecoderActivity extends AutoplusActivity {
    private static final String TAG = DecoderActivity.class.getSimpleName();
    @InjectView(R.id.preview_frame)
    protected FrameLayout previewLayout;
    @InjectView(R.id.scan_pb)
    protected ProgressBar progressBar;
    @InjectView(R.id.spinner_decoder)
    protected ProgressBar spinner;
    @InjectView(R.id.rl_preview)
    protected RelativeLayout relativeLayout;
    @Inject
    protected DecodeService decodeService;

    private PreviewSurface preview;
    /**
     * The pending timeout task, replaced on each createTimerTask call so that later code cancels
     * the latest one.
     */
    private TimerTask timerTask;
    /**
     * A new Timer is made in each onResume, since one cancelled in onPause cannot take new tasks.
     */
    private Timer timer;
    /** Set from onPause to onResume, while the timer is cancelled. */
    private boolean paused;
    /**
     * Percent shown in progressBar; set to 100 once a code is decoded.
     */
    private int progressStatus = 0;
    private DecodingCallbackWorker decodingCallbackWorker;
    private SquarePointerView squarePointerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_decoder);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The pointer overlay is added in code to the preview's RelativeLayout at wrap-content
        // size and hidden once a code is decoded.
        squarePointerView = new SquarePointerView(this);
        squarePointerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativeLayout.addView(squarePointerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created here, before onResume, because onResume passes it to the PreviewSurface.
        decodingCallbackWorker = new DecodingCallbackWorker(new DecodingCallback() {
            @Override
            public void onProgressBarStatusCallback(int progress) {
                // Every progress update restarts the 30 second timeout, but not one from a decode
                // that ends after onPause has cancelled the timer.
                if (!paused) {
                    timerTask.cancel();
                    timer.purge();
                    // The delay counts 30000 ms from this update, so an update 20 s into scanning
                    // moves the timeout to 50 s.
                    timer.schedule(createTimerTask(), 30000);
                }

                progressStatus = progress;
                progressBar.setProgress(progressStatus);
            }

            @Override
            public void onDecodingEvent(String event) {
                sendDecodingTracker(event);
            }
        });

        TrackerTask.trackScreen("DecoderScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview = new PreviewSurface(this, decodingCallbackWorker) {
            @Override
            public void onAztecDecoded(String content) {

                // A decoded code stops the timeout before the network decode starts. The timer
                // itself stays, since scanning goes on and its progress restarts the timeout.
                timerTask.cancel();
                // purge drops the cancelled task from the timer's queue.
                timer.purge();
                // 100% progress status and hiding pointer
                progressStatus = 100;
                progressBar.setProgress(progressStatus);
                squarePointerView.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);

                new DecodeAztecTask(decodeService, DecoderActivity.this, content) {
                    @Override
                    protected void onSuccess(final AztecEntry aztecEntry) throws Exception {
                        super.onSuccess(aztecEntry);

                        ToastUtils.show(DecoderActivity.this, R.string.decoding_success);
                        // The caller receives result code 200 with the AztecEntry under the aztec
                        // extra, and this activity then finishes.
                        DecoderActivity.this.setResult(200, new Intent().putExtra("aztec", aztecEntry));
                        DecoderActivity.this.finish();
                    }

                    @Override
                    protected void onException(final Exception e) throws RuntimeException {
                        super.onException(e);
                        // On failure the spinner is hidden and the activity stays open, scanning
                        // again under a new timeout.
                        spinner.setVisibility(View.GONE);
                        if (!paused) {
                            // Timer.schedule throws IllegalStateException on a cancelled timer, so
                            // nothing is scheduled while paused; onResume schedules anew.
                            timer.schedule(createTimerTask(), 30000L);
                        }
                        ToastUtils.show(DecoderActivity.this, R.string.decoding_failed);
                        Ln.e(e);
                    }
                }.decode();
            }
        };

        previewLayout.addView(preview);
        timer = new Timer();
        timer.schedule(createTimerTask(), 30000L);
        // Cleared only after the new timer exists, so callbacks that check it always reach a live
        // timer.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.releaseCamera();
        }
        if(previewLayout != null){
           previewLayout.removeView(preview);
        }
        // cancel discards every scheduled task and makes the timer unusable, which is why paused
        // is set right after.
        timer.cancel();
        timer.purge();
        paused = true;
    }

    private TimerTask createTimerTask() {
        // Assigns the field and returns the same task; run fires on the timer's thread once the
        // delay passes.
        return timerTask = new TimerTask() {
            @Override
            public void run() {
                startTimeoutActivity();
                timer.purge();
            }
        };
    }

    private void startTimeoutActivity() {
        final Intent intent = new Intent(this, TimeoutActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendDecodingTracker(String decodingEvent) {
        TrackerTask.trackDecodingEvent(decodingEvent);
    }
}
