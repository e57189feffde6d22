/*
 * Wraps a native adaptive-threshold routine: it allocates an output image matching the input's
 * size and passes both images' data arrays, sizes and parameters to native code.
 */
package pl.com.gardevan.image.impaze.android.core;

import pl.com.gardevan.image.impaze.core.GrayImage;

public class ImageUtils {
	static{
		// Runs at class initialization, so the library is loaded before any native call.
		System.loadLibrary("impaze"); 
	}
	
    public static GrayImage AdaptiveThreshold(GrayImage in, int s, int t) {
        GrayImage out = new GrayImage(in.getWidth(), in.getHeight());
        AdaptiveThresholdNative(in.getData(), in.getWidth(), in.getHeight(), s, t, out.getData());
        return out;
    }

    private native static void AdaptiveThresholdNative(byte[] inData, int width, int height, int s, int t, byte[] outData);
}
