package pl.jallavan.mobile.ui.car.aztec.decode;

import pl.com.gardevan.image.impaze.ImageSource;
import pl.com.gardevan.image.impaze.android.core.ImageUtils;
import pl.com.gardevan.image.impaze.aztec.Detector;
import pl.com.gardevan.image.impaze.aztec.decoder.Decoder;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.DecoderResult;
import pl.com.gardevan.image.impaze.core.GrayImage;

public class AztecDecoder {

	 /**
     * Decodes data encoded as Aztec on source.
     *
     * @param source          image source on which Aztec code exists
     * @param callbackWorker object for callBack handling used to get callback from base 
     * @return decoding result which contains among others decoded text
     * @throws Exception if any problem was encountered during decoding
     */
    public static DecoderResult decode (ImageSource source, DecodingCallbackWorker callbackWorker) throws Exception {
        GrayImage image = source.getGrayImage();
    	// Binarizes with a window of one twentieth of the frame width (a 640 px frame gives 32);
    	// the 15 goes to the library unchanged.
    	image =  ImageUtils.AdaptiveThreshold(image, source.getWidth()/20, 15);
    	Detector detector = new Detector(image);
        
    	DetectorResult detectorResult = null;
        try {
        	detectorResult = detector.detect(callbackWorker);
        }catch(Exception e) {
        	throw e;
        }
        // Reached only when detection returned; a detection failure leaves progress where it was,
        // unlike a decode failure below.
        callbackWorker.setProgress(80);

        try {
        	Decoder decoder = new Decoder();
        	DecoderResult decoderResult = decoder.decode(detectorResult);
                
        	callbackWorker.onDecodingEvent("Decoded");
                
        	return decoderResult;
        }catch(Exception e) {
        	// Puts progress back to 0 after a failed decode before rethrowing the same exception.
        	callbackWorker.setProgress(0);
        	throw e;
        }

    }

}
