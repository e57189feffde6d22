/*
 * Immutable point with float coordinates, used here both for image pixels and for positions in
 * module space.
 */
package pl.com.gardevan.image.impaze.math;

public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Differences and squares are computed in float and only the root in double; (0, 0) to (3, 4)
     * gives 5.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
