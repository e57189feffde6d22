/*
 * Math helpers that build a four-corner perspective transformation and round floats to ints.
 */
package pl.com.gardevan.image.impaze.math;

public class MathUtils {
    /**
     * The second set of corners goes to quadrilateralToQuadrilateral first, ahead of the first
     * set.
     */
    public static PerspectiveTransformation calculate4PointsTransformation(
            Point a1, Point b1, Point c1, Point d1,
            Point a2, Point b2, Point c2, Point d2) {
        return PerspectiveTransformation.quadrilateralToQuadrilateral(
                a2, b2, c2, d2, a1, b1, c1, d1);
    }

    /**
     * Only indices 0 to 3 of each array are read, so both need at least four corners.
     */
    public static PerspectiveTransformation calculate4PointsTransformation(Point[] corners, Point[] destCorners) {
        return calculate4PointsTransformation(
                corners[0], corners[1], corners[2], corners[3],
                destCorners[0], destCorners[1], destCorners[2], destCorners[3]);
    }

    /**
     * Adds 0.5 and then truncates, so 2.5 gives 3 and 2.4 gives 2.
     */
    public static int round(float d) {
        return (int) (0.5f + d);
    }
}
