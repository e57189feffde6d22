package pl.com.gardevan.image.impaze.math;

/**
 * Plane homography: (x, y) goes to ((a11 x + a12 y + a13) / w, (a21 x + a22 y + a23) / w) with
 * w = a31 x + a32 y + a33.
 */
public class PerspectiveTransformation {
    private final double a11, a12, a13, a21, a22, a23, a31, a32, a33;

    private PerspectiveTransformation(double a11, double a12, double a13,
                                      double a21, double a22, double a23,
                                      double a31, double a32, double a33) {
        this.a11 = a11;
        this.a12 = a12;
        this.a13 = a13;
        this.a21 = a21;
        this.a22 = a22;
        this.a23 = a23;
        this.a31 = a31;
        this.a32 = a32;
        this.a33 = a33;
    }

    /**
     * Maps the first quadrilateral onto the second, corner to corner in the given order.
     */
    public static PerspectiveTransformation quadrilateralToQuadrilateral(
            Point a1, Point b1, Point c1, Point d1,
            Point a2, Point b2, Point c2, Point d2) {
        PerspectiveTransformation toSquare = squareToQuadrilateral(a1, b1, c1, d1).adjoint();
        return squareToQuadrilateral(a2, b2, c2, d2).times(toSquare);
    }

    public Point transform(float x, float y) {
        double w = a31 * x + a32 * y + a33;
        return new Point((float) ((a11 * x + a12 * y + a13) / w), (float) ((a21 * x + a22 * y + a23) / w));
    }

    public Point transform(Point p) {
        return transform(p.getX(), p.getY());
    }

    public void transform(float x, float y, PointEditable result) {
        double w = a31 * x + a32 * y + a33;
        result.set((float) ((a11 * x + a12 * y + a13) / w), (float) ((a21 * x + a22 * y + a23) / w));
    }

    /**
     * The unit square's corners (0, 0), (1, 0), (1, 1), (0, 1) go to a, b, c, d.
     */
    private static PerspectiveTransformation squareToQuadrilateral(Point a, Point b, Point c, Point d) {
        double dx1 = b.getX() - c.getX();
        double dx2 = d.getX() - c.getX();
        double dx3 = a.getX() - b.getX() + c.getX() - d.getX();
        double dy1 = b.getY() - c.getY();
        double dy2 = d.getY() - c.getY();
        double dy3 = a.getY() - b.getY() + c.getY() - d.getY();
        // For a parallelogram dx3 and dy3 are 0, so g and h are too and the map is affine.
        double den = dx1 * dy2 - dx2 * dy1;
        double g = (dx3 * dy2 - dx2 * dy3) / den;
        double h = (dx1 * dy3 - dx3 * dy1) / den;
        return new PerspectiveTransformation(
                b.getX() - a.getX() + g * b.getX(), d.getX() - a.getX() + h * d.getX(), a.getX(),
                b.getY() - a.getY() + g * b.getY(), d.getY() - a.getY() + h * d.getY(), a.getY(),
                g, h, 1.0);
    }

    /**
     * The inverse up to a scale factor, which a homography ignores.
     */
    private PerspectiveTransformation adjoint() {
        return new PerspectiveTransformation(
                a22 * a33 - a23 * a32, a13 * a32 - a12 * a33, a12 * a23 - a13 * a22,
                a23 * a31 - a21 * a33, a11 * a33 - a13 * a31, a13 * a21 - a11 * a23,
                a21 * a32 - a22 * a31, a12 * a31 - a11 * a32, a11 * a22 - a12 * a21);
    }

    /**
     * this after other: other is applied first.
     */
    private PerspectiveTransformation times(PerspectiveTransformation o) {
        return new PerspectiveTransformation(
                a11 * o.a11 + a12 * o.a21 + a13 * o.a31,
                a11 * o.a12 + a12 * o.a22 + a13 * o.a32,
                a11 * o.a13 + a12 * o.a23 + a13 * o.a33,
                a21 * o.a11 + a22 * o.a21 + a23 * o.a31,
                a21 * o.a12 + a22 * o.a22 + a23 * o.a32,
                a21 * o.a13 + a22 * o.a23 + a23 * o.a33,
                a31 * o.a11 + a32 * o.a21 + a33 * o.a31,
                a31 * o.a12 + a32 * o.a22 + a33 * o.a32,
                a31 * o.a13 + a32 * o.a23 + a33 * o.a33);
    }
}
