/*
 * Decodes one camera preview frame as an Aztec code in the background. call() wraps the raw frame
 * bytes with their width and height in a YUV image source, runs AztecDecoder and returns the
 * decoded text. A successful decode sounds a short DTMF tone. A failure goes through the base
 * class handling and then resets the shared progress callback to zero.
 */
package pl.jallavan.mobile.ui.car.aztec.decode;

import android.media.AudioManager;
import android.media.ToneGenerator;

import pl.com.gardevan.image.impaze.android.core.YUVImageSource;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.DecoderResult;
import pl.jallavan.mobile.util.SafeAsyncTask;

public class DecoderTask extends SafeAsyncTask<String> {

    private final int width;
    private final int height;
    /**
     * Held by reference, not copied, so the caller's buffer must stay untouched until the task
     * finishes.
     */
    private final byte[] data;
    private static ToneGenerator toneGenerator;
    private DecodingCallbackWorker decodingCallbackWorker;
    
    public DecoderTask(int width, int height, byte[] data, DecodingCallbackWorker decodingCallbackWorker){
        this.width = width;
        this.height = height;
        this.data = data;
        // One tone generator on the DTMF stream at volume 90 serves all tasks, since each holds a
        // native audio track; a task runs for every focused frame.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 90);
        }
        this.decodingCallbackWorker = decodingCallbackWorker;
    }
    
    @Override
    public String call() throws Exception {
        YUVImageSource source = new YUVImageSource(width, height, data);
        
        DecoderResult result = AztecDecoder.decode(source, decodingCallbackWorker);

        return result.getText();
    }
    
    @Override
    protected void onSuccess(final String data) throws Exception {
        // DTMF tone A for 100 ms signals a decoded frame.
        toneGenerator.startTone(ToneGenerator.TONE_DTMF_A, 100);
    }
    
    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);        
        // AztecDecoder raises progress to 80 after detection, so a frame that fails later would
        // otherwise leave progress raised.
        decodingCallbackWorker.setProgress(0);
    }

}
