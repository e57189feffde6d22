package pl.com.gardevan.image.impaze.android.core;

import pl.com.gardevan.image.impaze.ImageSource;
import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * A camera preview frame in NV21: width * height luminance bytes, then the interleaved chroma,
 * which a gray image does not need.
 */
public class YUVImageSource implements ImageSource {
    private final int width;
    private final int height;
    private final byte[] data;

    public YUVImageSource(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * Copies the luminance plane, so the frame buffer may be reused afterwards.
     */
    @Override
    public GrayImage getGrayImage() {
        GrayImage image = new GrayImage(width, height);
        System.arraycopy(data, 0, image.getData(), 0, width * height);
        return image;
    }

    @Override
    public int getWidth() {
        return width;
    }
}
