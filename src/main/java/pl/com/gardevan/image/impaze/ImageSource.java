package pl.com.gardevan.image.impaze;

import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * A picture the decoder can read as a gray image.
 */
public interface ImageSource {
    GrayImage getGrayImage();

    int getWidth();
}
