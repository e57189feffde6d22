package pl.com.gardevan.image.impaze.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import pl.com.gardevan.image.impaze.ImageSource;
import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.android.core.ImageUtils;
import pl.com.gardevan.image.impaze.android.core.YUVImageSource;
import pl.com.gardevan.image.impaze.aztec.decoder.Decoder;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * The decode path of the scanner: an NV21 frame, the native threshold, the detector, the decoder.
 * It runs in the Robolectric sandbox like the app's tests: a JVM binds libimpaze to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class AztecDecodeTest {
    private static final int W = 640;
    private static final int H = 480;

    /** Same steps as the app's AztecDecoder. */
    private static String decode(byte[] frame) throws Exception {
        ImageSource source = new YUVImageSource(W, H, frame);
        GrayImage image = ImageUtils.AdaptiveThreshold(source.getGrayImage(), source.getWidth() / 20, 15);
        DecodingCallbackWorker worker = new DecodingCallbackWorker(null);
        return new Decoder().decode(new Detector(image).detect(worker)).getText();
    }

    /**
     * Draws the symbol dark on light with its centre at (cx, cy), turned by the angle in degrees;
     * the light side fades to the right, below what a fixed threshold would call light.
     */
    private static byte[] frame(String text, double module, double degrees, double cx, double cy) {
        BitMatrix symbol = Encoder.encode(text).getMatrix();
        int size = symbol.getWidth();
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = x - cx;
                double dy = y - cy;
                int u = (int) Math.floor((cos * dx + sin * dy) / module + size / 2.0);
                int v = (int) Math.floor((-sin * dx + cos * dy) / module + size / 2.0);
                boolean dark = u >= 0 && v >= 0 && u < size && v < size && symbol.get(u, v);
                frame[y * W + x] = (byte) (dark ? 40 : 200 - x / 8);
            }
        }
        return frame;
    }

    @Test
    public void decodesFullSymbolTurnedAndOffCentre() throws Exception {
        StringBuilder text = new StringBuilder();
        Random random = new Random(7);
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < 240; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        assertEquals(text.toString(), decode(frame(text.toString(), 4, 4, W / 2 + 5.3, H / 2 - 3.4)));
    }

    @Test
    public void decodesCompactSymbolTurnedAQuarter() throws Exception {
        assertEquals("WX 12345|VF1ABC", decode(frame("WX 12345|VF1ABC", 6, 93, W / 2 + 0.4, H / 2 + 0.6)));
    }

    @Test(expected = NotFoundException.class)
    public void frameWithoutCodeIsNotFound() throws Exception {
        byte[] frame = new byte[W * H * 3 / 2];
        new Random(3).nextBytes(frame);
        decode(frame);
    }

    @Test
    public void thresholdTurnsTheSameGrayDarkOnLightAndLightOnDark() {
        GrayImage in = new GrayImage(20, 10);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                in.set(x, y, x < 10 ? 160 : 60);
            }
        }
        in.set(4, 5, 100);
        in.set(15, 5, 100);
        GrayImage out = ImageUtils.AdaptiveThreshold(in, 5, 15);
        assertEquals(0, out.getInt(4, 5));
        assertEquals(255, out.getInt(15, 5));
        assertEquals(255, out.getInt(2, 2));
        assertEquals(255, out.getInt(17, 8));
        for (byte value : out.getData()) {
            assertTrue(value == 0 || value == (byte) 255);
        }
    }
}
