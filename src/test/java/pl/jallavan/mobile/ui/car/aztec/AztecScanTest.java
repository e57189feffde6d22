/*
 * Robolectric tests of the Aztec scanner in DecoderActivity and its hand-off to EditCarActivity.
 * payload builds the code's text as Base64 of a literal-only NRV2E stream, and frame draws that
 * text as an Aztec symbol in an NV21 frame. startCamera brings the preview surface up and stores
 * the opened camera in the camera field; show and offer then push frames through the camera's
 * queued callback buffers, so startCamera must run first. The tests cover a scan that fills the
 * car editor, the timeout that leads to a rescan, a code the server cannot read, and pausing while
 * a code is being read.
 */
package pl.jallavan.mobile.ui.car.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.car.EditCarActivity;
import pl.jallavan.mobile.ui.car.aztec.view.PreviewSurface;

/**
 * The registration document's Aztec code, scanned from camera frames, fills the car editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AztecScanTest {

    /**
     * Frame size used both for drawing frames and for the surface size, so the preview size
     * checked in startCamera must match it.
     */
    private static final int W = 640;
    private static final int H = 480;

    @Rule
    public final AppRule server = new AppRule();

    /**
     * Set by startCamera from the preview's own field, then used by show, offer and the
     * assertions.
     */
    private Camera camera;

    /** The fields as the document's code holds them; literal-only NRV2E: each byte behind a 1 flag. */
    private static String payload(String... fields) {
        // Fields are joined with "|" and encoded as UTF-16LE, two bytes per character, before
        // compression.
        byte[] text = String.join("|", fields).getBytes(StandardCharsets.UTF_16LE);
        Nrv2e out = new Nrv2e(text.length);
        for (byte b : text) {
            out.bit(1);
            out.data[out.size++] = b;
        }
        // After the literals, a 0 flag leaves literal mode; then the coded value and one 0xff byte
        // are written.
        out.bit(0);
        out.code(0x1000002, true);
        out.data[out.size++] = (byte) 0xff;
        // Only the bytes written so far are encoded, not the whole oversized buffer.
        return Base64.getEncoder().encodeToString(Arrays.copyOf(out.data, out.size));
    }

    private static class Nrv2e {
        final byte[] data;
        /**
         * The first 4 bytes hold the uncompressed length, so writing starts at index 4.
         */
        int size = 4;
        /**
         * flags is the index of the byte that collects flag bits; used counts the bits already
         * placed there, and starting it at 8 makes the first bit reserve a fresh flag byte.
         */
        int flags;
        int used = 8;

        Nrv2e(int length) {
            // Sized with room for every literal, its share of flag bytes and the closing code;
            // length*2+32 is more than enough.
            data = new byte[length * 2 + 32];
            for (int i = 0; i < 4; i++)
                data[i] = (byte) (length >> 8 * i);
        }

        void bit(int bit) {
            // Once a flag byte has 8 bits, the next bit reserves the next free data byte, so flag
            // bytes sit between the literals they govern.
            if (used == 8) {
                flags = size++;
                used = 0;
            }
            // Bits fill from the most significant end: the first bit in a byte is 0x80. For
            // example, payload's first bit(1) sets data[4] to 0x80, and the literal goes to
            // data[5].
            data[flags] |= bit << 7 - used++;
        }

        /** The prefix code the decompressor reads offsets with, as its reading turned round. */
        void code(int value, boolean last) {
            // Tracing code(6, true): half 3 calls code(2, false), which writes 0 and 0; then bits
            // 1, 0 and 1 follow, giving 0 0 1 0 1.
            int half = value >> 1;
            if (half > 1) {
                code((half >> 1) + 1, false);
                bit(half & 1);
            }
            bit(value & 1);
            bit(last ? 1 : 0);
        }
    }

    /** An NV21 camera frame showing the text as an Aztec code in the middle. */
    private static byte[] frame(String text) {
        BitMatrix symbol = Encoder.encode(text).getMatrix();
        int size = symbol.getWidth();
        // The module is at most 5 px and small enough that the symbol leaves at least 40 px of
        // height free. For a 23-module symbol the module is 5, the symbol is 115 px, and it starts
        // at x 262, y 182.
        int module = Math.min(5, (H - 40) / size);
        int left = (W - size * module) / 2;
        int top = (H - size * module) / 2;
        // NV21 holds a W×H luma plane followed by half as many chroma bytes; 128 leaves the chroma
        // neutral, and only luma is drawn.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // floorDiv makes pixels just left of or above the symbol map to -1 instead of 0,
                // so no stray dark row or column is drawn.
                int u = Math.floorDiv(x - left, module);
                int v = Math.floorDiv(y - top, module);
                boolean dark = u >= 0 && v >= 0 && u < size && v < size && symbol.get(u, v);
                frame[y * W + x] = (byte) (dark ? 30 : 210);
            }
        }
        return frame;
    }

    /** Starts the decoder's camera as Android would: the surface comes up, the first focus succeeds. */
    private DecoderActivity startCamera(ActivityController<DecoderActivity> controller) {
        DecoderActivity decoder = controller.setup().get();
        PreviewSurface preview = (PreviewSurface) ((ViewGroup) decoder.findViewById(R.id.preview_frame)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callback list is copied so a callback that changes the holder's list cannot disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, W, H);
        // The camera the preview opened, as the device would hold it.
        camera = ReflectionHelpers.getField(preview, "camera");
        // Checks that the camera took the W×H surface size, since the frames are built at that
        // size.
        assertEquals(W, camera.getParameters().getPreviewSize().width);
        // A successful first focus is what the decoder waits for before it reads frames.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        return decoder;
    }

    /** Hands the preview a frame in one of its queued buffers and waits until the buffer is back. */
    private void show(byte[] frame) throws Exception {
        final ShadowCamera shadow = shadowOf(camera);
        // The buffer count is taken before the frame is offered; when the preview hands the buffer
        // back, the count rises above it.
        final int queued = shadow.getAddedCallbackBuffers().size();
        offer(frame);
        Await.until(() -> shadow.getAddedCallbackBuffers().size() > queued);
    }

    /** Hands the preview a frame in one of its queued buffers. */
    private void offer(byte[] frame) {
        // The frame is copied into the first queued buffer, which must be at least W*H*3/2 bytes
        // long.
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(0);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);
    }

    @Test
    public void aScannedDocumentFillsTheCarEditor() throws Exception {
        // Fifty empty fields are filled in at the positions the editor reads; the assertions below
        // show field 7 as the name, 8 as the brand, 12 as the model, 13 as the VIN and 48 as the
        // engine.
        String[] fields = new String[50];
        Arrays.fill(fields, "");
        fields[0] = "XX1";
        fields[7] = "WX 12345";
        fields[8] = "TOYOTA";
        fields[12] = "COROLLA";
        fields[13] = "SB1KV58E40F123456";
        fields[48] = "1598";
        final EditCarActivity editor = Robolectric.buildActivity(EditCarActivity.class,
                EditCarActivity.createIntent(null)).setup().get();
        editor.findViewById(R.id.rl_scan_code).performClick();
        Intent scan = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<DecoderActivity> controller = Robolectric.buildActivity(DecoderActivity.class, scan);
        final DecoderActivity decoder = startCamera(controller);
        show(frame(payload(fields)));
        Await.until(decoder::isFinishing);
        controller.pause().stop().destroy();
        // The decoder finishes with result code 200, and the editor receives the same code with
        // the decoder's result intent.
        assertEquals(200, shadowOf(decoder).getResultCode());

        shadowOf(editor).receiveResult(scan, 200, shadowOf(decoder).getResultIntent());
        // The brand is shown as "Toyota" rather than the scanned "TOYOTA", and it appears after
        // the result arrives, so it is polled.
        Await.until(() -> "Toyota".equals(text(editor, R.id.tv_car_brand_edit)));
        assertEquals("WX 12345", text(editor, R.id.et_name));
        assertEquals("COROLLA", text(editor, R.id.et_model));
        assertEquals("SB1KV58E40F123456", text(editor, R.id.et_vin_number));
        assertEquals("1598", text(editor, R.id.et_engine));
    }

    private static String text(EditCarActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningUntilTheTimeoutOffersARescan() throws Exception {
        ActivityController<DecoderActivity> controller = Robolectric.buildActivity(DecoderActivity.class);
        DecoderActivity decoder = startCamera(controller);
        // An all-zero frame holds no code: nothing is started, the decoder stays open, and it asks
        // for focus again.
        show(new byte[W * H * 3 / 2]);
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(decoder.isFinishing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // 30 s pass without progress: the activity's pending timeout is due then, and fires.
        TimerTask timeout = ReflectionHelpers.getField(decoder, "timerTask");
        long due = timeout.scheduledExecutionTime() - System.currentTimeMillis();
        // The timeout is due between 25 and 30 s from now; it is run directly instead of waiting.
        assertTrue(due > 25000 && due <= 30000);
        timeout.run();
        controller.pause().stop().destroy();
        assertTrue(decoder.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeoutActivity.class.getName(), next.getComponent().getClassName());

        TimeoutActivity help = Robolectric.buildActivity(TimeoutActivity.class, next).setup().get();
        // The rescan button starts DecoderActivity again and closes the help screen.
        help.findViewById(R.id.ta_rescan_button).performClick();
        Intent rescan = shadowOf(app).getNextStartedActivity();
        assertEquals(DecoderActivity.class.getName(), rescan.getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void dataTheServerCannotReadShowsDecodingFailed() throws Exception {
        ActivityController<DecoderActivity> controller = Robolectric.buildActivity(DecoderActivity.class);
        final DecoderActivity decoder = startCamera(controller);
        // Plain text in the symbol is not in payload's format, so the server rejects it.
        show(frame("WX 12345|TOYOTA|COROLLA"));
        final View spinner = decoder.findViewById(R.id.spinner_decoder);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null && spinner.getVisibility() == View.GONE);
        assertEquals(decoder.getString(R.string.decoding_failed), ShadowToast.getTextOfLatestToast());
        // The progress bar shows 100 and the spinner is hidden, but the decoder stays open.
        assertEquals(100, ((ProgressBar) decoder.findViewById(R.id.scan_pb)).getProgress());
        assertFalse(decoder.isFinishing());

        // Scanning goes on under a new timeout (cancel tells that one was pending), and the code
        // read again reports its progress.
        assertTrue(((TimerTask) ReflectionHelpers.getField(decoder, "timerTask")).cancel());
        // A new focus result and the same frame again must bring the spinner up and down once
        // more.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        show(frame("WX 12345|TOYOTA|COROLLA"));
        Await.until(() -> spinner.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingTheScannerWhileACodeIsReadReturnsNoBufferToTheReleasedCamera() throws Exception {
        ActivityController<DecoderActivity> controller = Robolectric.buildActivity(DecoderActivity.class);
        startCamera(controller);
        ShadowCamera shadow = shadowOf(camera);
        int queued = shadow.getAddedCallbackBuffers().size();
        // offer, not show: the test does not wait for the buffer to come back before pausing.
        offer(frame("WX 12345|TOYOTA|COROLLA"));
        controller.pause();
        // the code still goes to the server, which cannot read it
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(shadow.isReleased());
        // After pause the camera is released, and no buffer is added back, so the count stays as
        // it was before the offer.
        assertEquals(queued, shadow.getAddedCallbackBuffers().size());
        controller.stop().destroy();
    }
}
