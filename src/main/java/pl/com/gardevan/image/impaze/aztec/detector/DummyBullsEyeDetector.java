/*
 * Locates a region of one color around a seed pixel in a grayscale image by scanline flood fill,
 * then reports either its centroid or its farthest pixel in each of four quadrants. The center
 * search thresholds pixels at 128 and fails if the region grows past a square window around the
 * seed. The corner search fills pixels of exact value 255 or 0 and recolors them in the image as
 * it goes. Both fills reuse the two instance deques as LIFO stacks of pending column seeds. Both
 * public methods return a sentinel on failure instead of throwing.
 */
package pl.com.gardevan.image.impaze.aztec.detector;

import java.util.ArrayDeque;

import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.image.impaze.math.Point;
import pl.com.gardevan.image.impaze.math.PointInt;

public class DummyBullsEyeDetector {
    /**
     * Paired stacks of seed x and y coordinates. Each fill clears them first, so two calls on one
     * instance must not run at the same time.
     */
    private final ArrayDeque<Integer> queueX = new ArrayDeque<>(1000);
    private final ArrayDeque<Integer> queueY = new ArrayDeque<>(1000);

    private final GrayImage image;

    public DummyBullsEyeDetector(GrayImage image) {
        this.image = image;
    }

    /**
     * Seeds the search at the image middle using integer halves, so a 640x480 image starts at
     * (320, 240).
     */
    public Point detectCenter() {
        return detectCenter(new Point(image.getWidth() / 2, image.getHeight() / 2));
    }

    /**
     * Returns (-1, -1) for a seed with a negative coordinate and for any exception from the
     * search, including the NotFoundException for a region that is too large, so callers must test
     * for that sentinel.
     */
    public Point detectCenter(Point startPoint) {
        Point location = null;
        if (startPoint.getX() < 0 || startPoint.getY() < 0) {
            location = new Point(-1, -1);
        } else {
            try {
                location = findCenterPoint(new PointInt(startPoint));
            } catch (Exception ex) {
                location = new Point(-1, -1);
            }
        }
        return location;
    }

    /**
     * Returns null, not (-1, -1), for a negative seed or when any quadrant stays empty.
     * circleColor true fills white (255) pixels and false fills black (0).
     */
    public Point[] detectCornerPoints(Point center, Point startPoint, boolean circleColor) {
        Point[] corners = null;
        if (startPoint.getX() < 0 || startPoint.getY() < 0) {
        } else {
            try {
                corners = findCornersPoints(center, startPoint, circleColor);
            } catch (Exception ex) {
            }
        }
        return corners;
    }

    private Point[] findCornersPoints(Point center, Point startPoint, boolean isWhite) throws NotFoundException {
        int width = image.getWidth();
        int height = image.getHeight();

        double[] dist = new double[4];
        int[] cornersX = {-1, -1, -1, -1};
        int[] cornersY = {-1, -1, -1, -1};
        Point[] corners = new Point[4];

        queueX.clear();
        queueY.clear();

        queueX.push((int) startPoint.getX());
        queueY.push((int) startPoint.getY());
        int size;
        // The window half-size is a sixth of the shorter side minus one: a 640x480 image gives
        // (480 - 1) / 6 = 79, so neighbor columns are seeded only within 79 pixels of the start.
        if (width < height) {
            size = (width - 1) / 6;
        } else {
            size = (height - 1) / 6;
        }
        int xMin = Math.max((int) startPoint.getX() - size, 0);
        int xMax = Math.min((int) startPoint.getX() + size, width - 1);
        int yMin = Math.max((int) startPoint.getY() - size, 0);
        int yMax = Math.min((int) startPoint.getY() + size, height - 1);

        int cx = (int) center.getX();
        int cy = (int) center.getY();

        int color = isWhite ? 255 : 0;
        // Filled pixels are rewritten to 250 or 5, which no longer match the target value; this
        // marks them visited but changes the caller's image, so a second call over the same region
        // finds nothing to fill.
        int colorVisited = isWhite ? 250 : 5;

        while (!queueX.isEmpty()) {
            int x = queueX.pop();
            int y = queueY.pop();
            int y1 = y;

            // Each popped seed climbs to the top of its run and then walks down; this column walk
            // is not clipped to the window, only the seeding of neighbor columns is.
            while (y1 >= 0 && image.getInt(x, y1) == color) {
                y1--;
            }
            y1++;

            boolean spanLeft = false;
            boolean spanRight = false;

            while (y1 < height && image.getInt(x, y1) == color) {
                image.set(x, y1, colorVisited);
                int quadrant;
                // Quadrants, with y growing downward: 0 is right of center and at or above it, 1
                // is right and below, 2 is at-or-left and below, 3 is at-or-left and at-or-above.
                if (x <= cx) {
                    if (y1 <= cy) {
                        quadrant = 3;
                    } else {
                        quadrant = 2;
                    }
                } else {
                    if (y1 <= cy) {
                        quadrant = 0;
                    } else {
                        quadrant = 1;
                    }
                }
                double distance = Point.distance(cx, cy, x, y1);
                // Distances start at 0 and must be strictly larger, so the center pixel itself is
                // never recorded, and among equally distant pixels the first one filled is kept.
                if (distance > dist[quadrant]) {
                    dist[quadrant] = distance;
                    cornersX[quadrant] = x;
                    cornersY[quadrant] = y1;
                }
                // spanLeft stays true while the left neighbors keep matching, so each contiguous
                // matching run beside the column is seeded only once.
                if (!spanLeft && x > 0 && image.getInt(x - 1, y1) == color) {
                    if (x - 1 >= xMin && x - 1 <= xMax && y1 >= yMin && y1 <= yMax) {
                        queueX.push(x - 1);
                        queueY.push(y1);
                    }

                    spanLeft = true;
                } else if (spanLeft && x > 0 && image.getInt(x - 1, y1) != color) {
                    spanLeft = false;
                }
                if (!spanRight && x < width - 1 && image.getInt(x + 1, y1) == color) {
                    if (x + 1 >= xMin && x + 1 <= xMax && y1 >= yMin && y1 <= yMax) {
                        queueX.push(x + 1);
                        queueY.push(y1);
                    }
                    spanRight = true;
                } else if (spanRight && x < width - 1 && image.getInt(x + 1, y1) != color) {
                    spanRight = false;
                }
                y1++;
            }
        }
        for (int i = 0; i < 4; i++) {
            // A quadrant that received no pixel still holds -1 and fails the whole search.
            if ((cornersX[i] < 0) || (cornersY[i] < 0)) {
                throw new NotFoundException();
            } else {
                corners[i] = new Point(cornersX[i], cornersY[i]);
            }
        }

        return corners;
    }

    private Point findCenterPoint(PointInt startPoint) throws NotFoundException {
        // Visited pixels are marked in this separate array, so unlike the corner search this fill
        // leaves the image unchanged.
        byte[] visited = new byte[image.getWidth() * image.getHeight()];
        int width = image.getWidth();
        int height = image.getHeight();
        int size;
        if (width < height) {
            size = (width - 1) / 6;
        } else {
            size = (height - 1) / 6;
        }
        int xMin = Math.max(startPoint.getX() - size, 0);
        int xMax = Math.min(startPoint.getX() + size, width - 1);
        int yMin = Math.max(startPoint.getY() - size, 0);
        int yMax = Math.min(startPoint.getY() + size, height - 1);
        queueX.clear();
        queueY.clear();
        queueX.push(startPoint.getX());
        queueY.push(startPoint.getY());
        // The seed's own thresholded color decides what is filled, so the same code traces either
        // a light or a dark region.
        boolean color = isWhite(startPoint);
        int xSum = 0;
        int ySum = 0;
        int points = 0;
        while (!queueX.isEmpty()) {
            int x = queueX.pop();
            int y = queueY.pop();
            int y1 = y;

            while (y1 >= 0 && (isWhite(x, y1) == color) && visited[y1 * width + x] == 0) {
                y1--;
            }
            y1++;

            boolean spanLeft = false;
            boolean spanRight = false;

            while (y1 < height && isWhite(x, y1) == color && visited[y1 * width + x] == 0) {
                visited[y1 * width + x] = 2;
                points++;
                xSum += x;
                ySum += y1;
                if (!spanLeft && x > 0 && isWhite(x - 1, y1) == color && visited[y1 * width + x - 1] == 0) {
                    // Needing a neighbor outside the window means the region is not enclosed
                    // within it, so the search aborts instead of filling the background.
                    if (x - 1 < xMin || x - 1 > xMax || y1 < yMin || y1 > yMax) {
                        throw new NotFoundException();
                    } else {
                        queueX.push(x - 1);
                        queueY.push(y1);
                    }

                    spanLeft = true;
                } else if (spanLeft && x > 0 && (isWhite(x - 1, y1) != color || visited[y1 * width + x - 1] != 0)) {
                    spanLeft = false;
                }
                if (!spanRight && x < width - 1 && isWhite(x + 1, y1) == color && visited[y1 * width + x + 1] == 0) {
                    if (x + 1 < xMin || x + 1 > xMax || y1 < yMin || y1 > yMax) {
                        throw new NotFoundException();
                    } else {
                        queueX.push(x + 1);
                        queueY.push(y1);
                    }
                    spanRight = true;
                } else if (spanRight && x < width - 1 && (isWhite(x + 1, y1) != color || visited[y1 * width + x + 1] != 0)) {
                    spanRight = false;
                }
                y1++;
            }
        }

        // The integer centroid truncates. points is at least 1 because the seed pixel matches its
        // own color and is unvisited when first popped.
        return new Point(xSum / points, ySum / points);
    }

    private boolean isWhite(PointInt point) {
        return isWhite(point.getX(), point.getY());
    }

    private boolean isWhite(int x, int y) {
        return image.getInt(x, y) >= 128;
    }
}
