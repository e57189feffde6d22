package pl.com.gardevan.image.impaze.core;

/**
 * Square matrix of modules; true is a dark module and (0, 0) is the top-left corner.
 */
public class BitMatrix {
    private final int dimension;
    private final boolean[] bits;

    public BitMatrix(int dimension) {
        this.dimension = dimension;
        this.bits = new boolean[dimension * dimension];
    }

    public boolean get(int x, int y) {
        return bits[y * dimension + x];
    }

    public void set(int x, int y) {
        bits[y * dimension + x] = true;
    }

    public int getWidth() {
        return dimension;
    }

    public int getHeight() {
        return dimension;
    }
}
