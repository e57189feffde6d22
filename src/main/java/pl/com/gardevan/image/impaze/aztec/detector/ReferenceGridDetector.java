package pl.com.gardevan.image.impaze.aztec.detector;

import pl.com.gardevan.image.impaze.core.TransformedGrayImage;
import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;

public class ReferenceGridDetector {

    /**
     * Locates the reference grid intersections and returns their positions in the original image.
     */
    public static Point[][] detectReferenceGrid(TransformedGrayImage image, Point center, int dimension, boolean compact) {

        // rgs counts grid lines on each side of the center. Dimension 37 gives (36 / 2) / 16 = 1,
        // so each side has 1 + 2 + 2 = 5 points; dimension 31 gives 0 and takes the compact path.
        int rgs = (((dimension - 1) / 2) / 16);
        int referenceGrids = 1 + rgs * 2 + 2;

        Point[][] grid;
        Point[][] gridResult;
        // Compact or line-free symbols get a fixed 3x3 grid at offsets -16, 0 and 16, mapped
        // directly with no refinement. Arrays are indexed [row][column], with row from y and
        // column from x.
        if (compact || rgs == 0) {
            gridResult = new Point[3][3];
            gridResult[0][0] = center;
            int coordCenter = 1;
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    gridResult[coordCenter + i][coordCenter + j] = image.transformToOriginal(j * 16, i * 16);
                }
            }
        } else {
            grid = new Point[referenceGrids][referenceGrids];
            gridResult = new Point[referenceGrids][referenceGrids];
            // Inner points occupy indices 1 to 2*rgs+1 around rgs+1; indices 0 and 2*rgs+2 are
            // reserved for the extrapolated border.
            int coordCenter = rgs + 1;
            grid[coordCenter + 0][coordCenter + 0] = new Point(0.0f, 0.0f);
            // For each column offset i, the center row is walked first, and that refined point
            // seeds the walk up and down that column, so every point comes from a chain of
            // refinements starting at (0,0).
            for (int i = 1; i <= rgs; i++) {
                grid[coordCenter][coordCenter - i] = getReferenceGridsIntersection(image, grid[coordCenter][coordCenter - i + 1], -16, 0);
                grid[coordCenter][coordCenter + i] = getReferenceGridsIntersection(image, grid[coordCenter][coordCenter + i - 1], +16, 0);
                for (int j = 1; j <= rgs; j++) {
                    grid[coordCenter - j][coordCenter - i] = getReferenceGridsIntersection(image, grid[coordCenter - j + 1][coordCenter - i], 0, -16);
                    grid[coordCenter + j][coordCenter - i] = getReferenceGridsIntersection(image, grid[coordCenter + j - 1][coordCenter - i], 0, 16);
                    grid[coordCenter - j][coordCenter + i] = getReferenceGridsIntersection(image, grid[coordCenter - j + 1][coordCenter + i], 0, -16);
                    grid[coordCenter + j][coordCenter + i] = getReferenceGridsIntersection(image, grid[coordCenter + j - 1][coordCenter + i], 0, 16);
                }
            }
            // The center column is walked here because the loop above only covers columns at
            // nonzero offsets.
            for (int i = 1; i <= rgs; i++) {
                grid[coordCenter - i][coordCenter] = getReferenceGridsIntersection(image, grid[coordCenter - i + 1][coordCenter], 0, -16);
                grid[coordCenter + i][coordCenter] = getReferenceGridsIntersection(image, grid[coordCenter + i - 1][coordCenter], 0, 16);
            }
            for (int i = -rgs; i <= rgs; i++) {
                for (int j = -rgs; j <= rgs; j++) {
                    gridResult[coordCenter + i][coordCenter + j] = image.transformToOriginal(grid[coordCenter + i][coordCenter + j]);
                }
            }

            // Each calculateBorder call reads only inner points, so these calls can run in any
            // order. The loop fills border indices 1 to 2*rgs on all four sides; the eight calls
            // after it fill index 2*rgs+1 on each side and the four corners.
            for (int i = -rgs; i < rgs; i++) {
                calculateBorder(gridResult, coordCenter + i, 1, 0, -1);
                calculateBorder(gridResult, coordCenter + rgs - 1, coordCenter + i, 2, 0);
                calculateBorder(gridResult, coordCenter + i, coordCenter + rgs - 1, 0, 2);
                calculateBorder(gridResult, 1, coordCenter + i, -1, 0);
            }
            calculateBorder(gridResult, 1, 1, -1, -1);
            calculateBorder(gridResult, coordCenter + rgs - 1, 1, 1, -1);
            calculateBorder(gridResult, coordCenter + rgs - 1, 1, 2, -1);
            calculateBorder(gridResult, coordCenter + rgs - 1, coordCenter + rgs - 1, 2, 1);
            calculateBorder(gridResult, coordCenter + rgs - 1, coordCenter + rgs - 1, 2, 2);
            calculateBorder(gridResult, coordCenter + rgs - 1, coordCenter + rgs - 1, 1, 2);
            calculateBorder(gridResult, 1, coordCenter + rgs - 1, -1, 1);
            calculateBorder(gridResult, 1, coordCenter + rgs - 1, -1, 2);
        }
        return gridResult;
    }

    /**
     * Fits a perspective transformation between the four corners of the cell whose top-left point
     * is [yt][xt] and a 16-by-16 square, then evaluates it at (dx*16, dy*16). A dx or dy of -1
     * lands one cell before the cell and 2 lands one cell past it; the point is stored at
     * [yt+dy][xt+dx].
     */
    private static void calculateBorder(Point[][] gridResult, int xt, int yt, int dx, int dy) {

        Point[] from = new Point[]{gridResult[yt][xt], gridResult[yt][xt + 1],
                gridResult[yt + 1][xt + 1], gridResult[yt + 1][xt]};

        Point[] to = new Point[]{new Point(0.0f, 0.0f), new Point(16.0f, 0.0f),
                new Point(16.0f, 16.0f), new Point(0.0f, 16.0f)};
        PerspectiveTransformation transformation
                = MathUtils.calculate4PointsTransformation(from, to);

        gridResult[yt + dy][xt + dx] = transformation.transform(dx * 16, dy * 16);
    }

    /**
     * Adds the step to the previous refined point, then refines x and y independently. Each search
     * covers ±3 cells, samples ±6 cells and uses 10 samples per cell.
     */
    private static Point getReferenceGridsIntersection(TransformedGrayImage image, Point from, int xDest, int yDest) {

        float x = from.getX() + xDest;
        float y = from.getY() + yDest;

        float dxCenter = getVerticalMaximumCenter(image, x, y, 3, 6, 10);
        float dyCenter = getHorizontalMaximumCenter(image, x, y, 3, 6, 10);

        return new Point(dxCenter, dyCenter);
    }

    /**
     * Tries 61 candidate x positions from 3 cells left to 3 cells right in tenth-cell steps. At
     * each, it samples a vertical segment of 121 points spanning ±6 cells and scores it by its
     * color changes. The center of the best run of high-scoring candidates becomes the new x.
     */
    private static float getVerticalMaximumCenter(TransformedGrayImage image, float x, float y, int resultRange, int sampleRange, int samplesPerCell) {

        int rangeResults = resultRange * samplesPerCell;
        int rangeSampling = sampleRange * samplesPerCell;
        boolean[] samples = new boolean[rangeSampling * 2 + 1];
        int[] results = new int[2 * rangeResults + 1];

        float revSamplesPerCell = 1.0f / samplesPerCell;
        for (int dx = -rangeResults; dx <= rangeResults; dx++) {
            float xf = x + (float) dx / samplesPerCell;

            for (int dy = -rangeSampling; dy <= rangeSampling; dy++) {
                samples[dy + rangeSampling] = image.getPixel(xf, dy * revSamplesPerCell + y) >= 128;
            }

            results[dx + rangeResults] = getChangesCount(samples, samplesPerCell);
        }
        filterResults(results);

        float center = getMaximumCenter(results, samplesPerCell);

        // Maps the index back to a coordinate: index 30 leaves x unchanged and index 31 adds 0.1.
        return (center - rangeResults) * revSamplesPerCell + x;
    }

    private static float getHorizontalMaximumCenter(TransformedGrayImage image, float x, float y, int resultRange, int sampleRange, int samplesPerCell) {

        int rangeResults = resultRange * samplesPerCell;
        int rangeSampling = sampleRange * samplesPerCell;
        boolean[] samples = new boolean[rangeSampling * 2 + 1];
        int[] results = new int[2 * rangeResults + 1];

        float revSamplesPerCell = 1.0f / samplesPerCell;
        for (int dy = -rangeResults; dy <= rangeResults; dy++) {
            float yf = y + (float) dy / samplesPerCell;

            for (int dx = -rangeSampling; dx <= rangeSampling; dx++) {
                samples[dx + rangeSampling] = image.getPixel(dx * revSamplesPerCell + x, yf) >= 128;
            }
            // This is the same search rotated: candidate rows vary in y and each row is sampled
            // along x.
            results[dy + rangeResults] = getChangesCount(samples, samplesPerCell);
        }
        filterResults(results);

        float center = getMaximumCenter(results, samplesPerCell);

        return (center - rangeResults) * revSamplesPerCell + y;
    }

    // keep only values above max - (max - min) / 4, mark the rest with -1
    private static void filterResults(int[] results) {
        int min = results[0];
        int max = results[0];
        int size = results.length;
        for (int i = 1; i < size; i++) {
            if (min > results[i]) {
                min = results[i];
            } else if (max < results[i]) {
                max = results[i];
            }
        }
        // Example: min 2 and max 14 give thr = 14 - 12 / 4 = 11, keeping 12 to 14. When all scores
        // are equal, thr equals max and every entry becomes -1, so getMaximumCenter returns index
        // 0 and the result shifts three cells back.
        int diff = max - min;
        int thr = max - diff / 4;

        for (int i = 0; i < size; i++) {
            int v = results[i];
            if (v <= thr) {
                results[i] = -1;
            } else {
                results[i] = v;
            }
        }
    }

    /**
     * Scores each run of kept (non-negative) values. Runs up to one cell long score sum /
     * samplesPerCell; longer runs score sum * samplesPerCell / length, so a wide plateau is judged
     * by its average. Returns the truncated midpoint of the best run; indices 28 to 33 give 28 + 3
     * = 31. Ties keep the earlier run.
     */
    private static float getMaximumCenter(int[] results, int samplesPerCell) {
        int size = results.length;
        boolean stage = false;
        int startI = 0, maxI = 0;
        int length = 0;
        int sum = 0;
        float factor, score;
        float revSamplesPerCell = 1.0f / samplesPerCell;
        float maxScore = -1.0f;

        for (int i = 0; i < size; i++) {
            int v = results[i];
            if (v >= 0) {
                if (!stage) {
                    stage = true;
                    startI = i;
                }
                length++;
                sum += v;
            } else {
                if (stage) {
                    if (length > samplesPerCell) {
                        factor = (float) samplesPerCell / length;
                    } else {
                        factor = revSamplesPerCell;
                    }

                    stage = false;
                    score = sum * factor;

                    if (score > maxScore) {
                        maxScore = score;
                        maxI = (int) (startI + length * 0.5);
                    }
                    length = 0;
                    sum = 0;
                }
            }
        }
        // A run that reaches the last index never hits the closing branch in the loop, so it is
        // scored here.
        if (stage) {
            if (length > samplesPerCell) {
                factor = (float) samplesPerCell / length;
            } else {
                factor = revSamplesPerCell;
            }
            score = sum * factor;
            if (score > maxScore) {
                maxI = (int) (startI + length * 0.5);
            }
        }
        return maxI;
    }


    /**
     * Counts color changes along the samples and returns -1 instead of 0 when there are none.
     * After the first change, a change ending a run shorter than half a cell (5 samples at 10 per
     * cell) toggles the state but is not counted, so runs of 10, 2 and 10 samples count 1 change,
     * not 2.
     */
    private static int getChangesCount(boolean[] samples, int samplesPerCell) {
        boolean state = samples[0];
        int size = samples.length;
        int minCount = samplesPerCell * 1 / 2;
        int count = 0;
        int nbChanges = 0;

        for (int i = 1; i < size; i++) {
            if (samples[i] != state) {

                if (state == false) {
                    state = true;
                } else {
                    state = false;
                }

                // runs shorter than half a cell are not counted as a change
                if (nbChanges > 0 && count < minCount) {
                    count = 1;
                } else {
                    count = 1;
                    nbChanges++;
                }
            } else {
                count++;
            }
        }
        if (nbChanges <= 0) {
            nbChanges = -1;
        }
        return nbChanges;
    }
}
