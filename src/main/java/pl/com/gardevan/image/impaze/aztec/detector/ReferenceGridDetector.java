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

        // rgs is the number of reference lines on each side of the center, one every 16 modules.
        // Two extra rows and columns hold the extrapolated border. For example, dimension 151
        // gives rgs = 75 / 16 = 4 and an 11×11 grid.
        int rgs = (((dimension - 1) / 2) / 16);
        int referenceGrids = 1 + rgs * 2 + 2;

        Point[][] grid;
        Point[][] gridResult;
        if (compact || rgs == 0) {
            gridResult = new Point[3][3];
            gridResult[0][0] = center;
            int coordCenter = 1;
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    // Rows are indexed by y (i) and columns by x (j), while transformToOriginal
                    // takes x first.
                    gridResult[coordCenter + i][coordCenter + j] = image.transformToOriginal(j * 16, i * 16);
                }
            }
        } else {
            grid = new Point[referenceGrids][referenceGrids];
            gridResult = new Point[referenceGrids][referenceGrids];
            int coordCenter = rgs + 1;
            // grid holds positions in transformed space with the origin at the center. Each
            // intersection is searched starting from its already-refined neighbour, so the center
            // row must be filled before the columns that start from it.
            grid[coordCenter + 0][coordCenter + 0] = new Point(0.0f, 0.0f);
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
            for (int i = 1; i <= rgs; i++) {
                grid[coordCenter - i][coordCenter] = getReferenceGridsIntersection(image, grid[coordCenter - i + 1][coordCenter], 0, -16);
                grid[coordCenter + i][coordCenter] = getReferenceGridsIntersection(image, grid[coordCenter + i - 1][coordCenter], 0, 16);
            }
            // This fills indices 1 to 2 * rgs + 1 only. Row 0, column 0 and the last row and
            // column stay null until calculateBorder fills them.
            for (int i = -rgs; i <= rgs; i++) {
                for (int j = -rgs; j <= rgs; j++) {
                    gridResult[coordCenter + i][coordCenter + j] = image.transformToOriginal(grid[coordCenter + i][coordCenter + j]);
                }
            }

            // The loop fills each side between its ends. The calls after it fill the last interior
            // index of each side and the four corners, so every outer cell ends up set.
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
     * Maps between the four corners of the cell whose top-left index is (xt, yt) and a 16×16
     * square, then stores the image of (dx·16, dy·16) at [yt + dy][xt + dx]. A dx or dy of -1 or 2
     * lands one cell outside that cell.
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
     * Searches ±1.5 cells around from + (xDest, yDest), in steps of a tenth of a cell, for the
     * point where both reference lines through it match best: dark at even offsets, light at odd
     * ones, 8 cells each way. Where several points match equally well, their mean is taken.
     * Counting colour changes along scan lines instead is fooled on a turned symbol, where a line
     * on the border between two rows of cells crosses back and forth between them.
     */
    private static Point getReferenceGridsIntersection(TransformedGrayImage image, Point from, int xDest, int yDest) {

        float x = from.getX() + xDest;
        float y = from.getY() + yDest;

        int maxScore = -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int dy = -15; dy <= 15; dy++) {
            for (int dx = -15; dx <= 15; dx++) {
                float xf = x + dx * 0.1f;
                float yf = y + dy * 0.1f;
                int score = getReferenceLinesScore(image, xf, yf);
                if (score > maxScore) {
                    maxScore = score;
                    sumX = 0;
                    sumY = 0;
                    count = 0;
                }
                if (score == maxScore) {
                    sumX += xf;
                    sumY += yf;
                    count++;
                }
            }
        }
        return new Point(sumX / count, sumY / count);
    }

    private static int getReferenceLinesScore(TransformedGrayImage image, float x, float y) {
        int score = 0;
        for (int k = -8; k <= 8; k++) {
            boolean dark = k % 2 == 0;
            if ((image.getPixel(x + k, y) < 128) == dark) {
                score++;
            }
            if ((image.getPixel(x, y + k) < 128) == dark) {
                score++;
            }
        }
        return score;
    }
}
