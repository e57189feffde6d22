package pl.com.gardevan.image.impaze.math;

/**
 * Pixel coordinates of a point; the fractions are truncated.
 */
public class PointInt {
    private final int x;
    private final int y;

    public PointInt(Point point) {
        this.x = (int) point.getX();
        this.y = (int) point.getY();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
