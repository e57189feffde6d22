package pl.com.gardevan.image.impaze.math;

/**
 * Mutable point, reused where a new Point per call would be wasteful.
 */
public class PointEditable {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
