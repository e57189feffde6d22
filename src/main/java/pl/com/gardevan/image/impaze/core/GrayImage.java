package pl.com.gardevan.image.impaze.core;

/**
 * 8-bit gray image stored row by row (data[y * width + x]); pixel values are read as 0..255.
 */
public class GrayImage {
    private final int width;
    private final int height;
    private final byte[] data;

    public GrayImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.data = new byte[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The live pixel array, not a copy; native code writes into it.
     */
    public byte[] getData() {
        return data;
    }

    public int getInt(int x, int y) {
        return data[y * width + x] & 0xff;
    }

    public void set(int x, int y, int value) {
        data[y * width + x] = (byte) value;
    }

    /**
     * Like getInt, but a point outside the image reads as white (255).
     */
    public int getIntV(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 255;
        }
        return getInt(x, y);
    }
}
