package pl.com.gardevan.image.impaze.aztec;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.aztec.detector.DummyBullsEyeDetector;
import pl.com.gardevan.image.impaze.aztec.detector.ReferenceGridDetector;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.BitMatrix;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.image.impaze.core.TransformedGrayImage;
import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;

/**
 * Finds an Aztec symbol around the middle of a binarized image (pixels exactly 0 or 255) and
 * samples it into a matrix in the symbol's own orientation.
 * <p>
 * Module space has (0, 0) at the centre module, x to the right and y down, as the image shows the
 * symbol; the symbol's own (canonical) coordinates are module space turned by a quarter turn
 * count, found from the orientation marks. The image is changed by the corner search.
 */
public class Detector {
    private final GrayImage image;

    public Detector(GrayImage image) {
        this.image = image;
    }

    /**
     * Reports progress only once a symbol's mode message has been read, and throws
     * NotFoundException for every frame without a readable symbol.
     */
    public DetectorResult detect(DecodingCallbackWorker worker) throws NotFoundException {
        DummyBullsEyeDetector bullsEye = new DummyBullsEyeDetector(image);
        // The first search gives the centroid of the ring (or module) under the middle of the
        // image; the second one the centroid of the centre module itself.
        Point center = bullsEye.detectCenter();
        if (center.getX() >= 0) {
            center = bullsEye.detectCenter(center);
        }
        if (center.getX() < 0 || image.getInt((int) center.getX(), (int) center.getY()) >= 128) {
            throw new NotFoundException();
        }

        // White ring 3 exists in both kinds of symbol. Its farthest pixels give a first
        // transformation, which the fitted edges of the ring then make exact.
        Point[] corners = bullsEye.detectCornerPoints(center, whiteRing3Start(center), true);
        if (corners == null) {
            throw new NotFoundException();
        }
        PerspectiveTransformation transformation = ringTransformation(corners, 3.5f);
        corners = ringEdgeCorners(transformation, 3.5f);
        transformation = ringTransformation(corners, 3.5f);

        boolean compact = !isFullBullsEye(transformation);
        if (!compact) {
            // The outer edge of white ring 5, farther out, gives a more exact transformation.
            corners = ringEdgeCorners(transformation, 5.5f);
            transformation = ringTransformation(corners, 5.5f);
        }

        int ring = compact ? 5 : 7;
        int turns = orientation(transformation, ring);
        int[] parameters = modeMessage(transformation, compact, turns);
        int nbLayers = parameters[0];
        int nbDataBlocks = parameters[1];
        worker.setProgress(40);

        int dimension = compact ? 4 * nbLayers + 11 : 4 * nbLayers + 2 * ((2 * nbLayers + 6) / 15) + 15;
        Point[][] grid = ReferenceGridDetector.detectReferenceGrid(
                new TransformedGrayImage(image, transformation), center, dimension, compact);
        BitMatrix bits = sample(grid, dimension, turns);
        worker.setProgress(60);

        return new DetectorResult(bits, center, corners, compact, nbDataBlocks, nbLayers);
    }

    /**
     * Walks right from the centre over the centre module, white ring 1 and dark ring 2, and
     * returns the middle of white ring 3 on that row. The run lengths must look like modules of
     * one size.
     */
    private Point whiteRing3Start(Point center) throws NotFoundException {
        int x = (int) center.getX();
        int y = (int) center.getY();
        int[] runs = new int[4];
        for (int i = 0; i < 4; i++) {
            boolean dark = i % 2 == 0;
            while (x < image.getWidth() && (image.getInt(x, y) < 128) == dark) {
                runs[i]++;
                x++;
            }
        }
        float module = (runs[1] + runs[2] + runs[3]) / 3.0f;
        for (int i = 1; i < 4; i++) {
            if (runs[i] < module / 2 || runs[i] > module * 3 / 2) {
                throw new NotFoundException();
            }
        }
        if (runs[0] > module) {
            throw new NotFoundException();
        }
        return new Point(x - runs[3] + runs[3] / 2, y);
    }

    /**
     * Maps module space to the image, given the corners [TR, BR, BL, TL] of a square whose sides
     * are edge modules from the centre.
     */
    private static PerspectiveTransformation ringTransformation(Point[] corners, float edge) {
        Point[] modules = {new Point(edge, -edge), new Point(edge, edge), new Point(-edge, edge), new Point(-edge, -edge)};
        return MathUtils.calculate4PointsTransformation(corners, modules);
    }

    /**
     * Finds the outer edge of the white ring whose edge is edge modules from the centre: along
     * each side, scans outwards from half a module inside to the first dark pixel, fits a line
     * through those points, and returns the lines' crossings [TR, BR, BL, TL].
     */
    private Point[] ringEdgeCorners(PerspectiveTransformation transformation, float edge) throws NotFoundException {
        double[][] lines = new double[4][];
        for (int side = 0; side < 4; side++) {
            double sumX = 0, sumY = 0, sumXX = 0, sumXY = 0, sumYY = 0;
            int n = 0;
            for (float s = 1 - edge; s <= edge - 1; s += 0.25f) {
                for (float r = edge - 0.5f; r <= edge + 0.75f; r += 0.05f) {
                    float[] m = turn(s, -r, side);
                    if (isDark(transformation, m[0], m[1])) {
                        if (r > edge - 0.5f) {
                            Point p = transformation.transform(m[0], m[1]);
                            sumX += p.getX();
                            sumY += p.getY();
                            sumXX += p.getX() * p.getX();
                            sumXY += p.getX() * p.getY();
                            sumYY += p.getY() * p.getY();
                            n++;
                        }
                        break;
                    }
                }
            }
            if (n < 3) {
                throw new NotFoundException();
            }
            // Line through the mean along the principal direction: {x, y, dx, dy}.
            double mx = sumX / n;
            double my = sumY / n;
            double angle = 0.5 * Math.atan2(2 * (sumXY / n - mx * my), (sumXX / n - mx * mx) - (sumYY / n - my * my));
            lines[side] = new double[]{mx, my, Math.cos(angle), Math.sin(angle)};
        }
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            double[] a = lines[i];
            double[] b = lines[(i + 1) % 4];
            double t = ((b[0] - a[0]) * b[3] - (b[1] - a[1]) * b[2]) / (a[2] * b[3] - a[3] * b[2]);
            corners[i] = new Point((float) (a[0] + t * a[2]), (float) (a[1] + t * a[3]));
        }
        return corners;
    }

    private boolean isDark(PerspectiveTransformation transformation, float x, float y) {
        Point p = transformation.transform(x, y);
        return image.getIntV(MathUtils.round(p.getX()), MathUtils.round(p.getY())) < 128;
    }

    /**
     * A full symbol's bull's-eye has white ring 5 and dark ring 6; in a compact one ring 5 holds
     * the mode message, with six dark orientation marks.
     */
    private boolean isFullBullsEye(PerspectiveTransformation transformation) {
        int white5 = 0;
        int dark6 = 0;
        for (int i = -6; i < 6; i++) {
            for (int side = 0; side < 4; side++) {
                float[] p = turn(i, -6, side);
                if (isDark(transformation, p[0], p[1])) {
                    dark6++;
                }
                if (i >= -5 && i < 5) {
                    float[] q = turn(i, -5, side);
                    if (!isDark(transformation, q[0], q[1])) {
                        white5++;
                    }
                }
            }
        }
        return white5 >= 36 && dark6 >= 43;
    }

    /**
     * Turns canonical coordinates clockwise (y down) by the given number of quarter turns.
     */
    private static float[] turn(float x, float y, int turns) {
        for (int i = 0; i < turns; i++) {
            float t = x;
            x = -y;
            y = t;
        }
        return new float[]{x, y};
    }

    /**
     * The quarter turns from canonical to module space: the canonical symbol has three dark
     * marks at its top-left corner of the mode ring, two at the top-right, one at the
     * bottom-right and none at the bottom-left. At most one of the twelve may be misread.
     */
    private int orientation(PerspectiveTransformation transformation, int s) throws NotFoundException {
        int[][] dark = {{-s, -s}, {-s + 1, -s}, {-s, -s + 1}, {s, -s}, {s, -s + 1}, {s, s - 1}};
        int[][] light = {{s - 1, -s}, {s, s}, {s - 1, s}, {-s, s}, {-s, s - 1}, {-s + 1, s}};
        int best = -1;
        int bestScore = 0;
        for (int turns = 0; turns < 4; turns++) {
            int score = 0;
            for (int i = 0; i < 6; i++) {
                float[] d = turn(dark[i][0], dark[i][1], turns);
                float[] l = turn(light[i][0], light[i][1], turns);
                score += isDark(transformation, d[0], d[1]) ? 1 : 0;
                score += isDark(transformation, l[0], l[1]) ? 0 : 1;
            }
            if (score > bestScore) {
                bestScore = score;
                best = turns;
            }
        }
        if (bestScore < 11) {
            throw new NotFoundException();
        }
        return best;
    }

    /**
     * Reads the mode message clockwise from the top-left (7 words of 4 bits compact, 10 full),
     * corrects it, and returns {layers, data codewords}.
     */
    private int[] modeMessage(PerspectiveTransformation transformation, boolean compact, int turns)
            throws NotFoundException {
        int perSide = compact ? 7 : 10;
        int s = compact ? 5 : 7;
        int[] words = new int[compact ? 7 : 10];
        for (int i = 0; i < 4 * perSide; i++) {
            int side = i / perSide;
            int k = i % perSide;
            // Full symbols skip the reference line through the centre.
            int offset = compact ? k - 3 : k - 5 + k / 5;
            float[] p = turn(offset, -s, side + turns);
            if (isDark(transformation, p[0], p[1])) {
                words[i / 4] |= 8 >> (i % 4);
            }
        }
        int dataWords = compact ? 2 : 4;
        try {
            new ReedSolomonDecoder(GenericGF.AZTEC_PARAM).decode(words, words.length - dataWords);
        } catch (ReedSolomonException e) {
            throw new NotFoundException();
        }
        int data = 0;
        for (int i = 0; i < dataWords; i++) {
            data = (data << 4) | words[i];
        }
        if (compact) {
            return new int[]{(data >> 6) + 1, (data & 0x3F) + 1};
        }
        return new int[]{(data >> 11) + 1, (data & 0x7FF) + 1};
    }

    /**
     * Samples every module through the transformation of the reference grid cell that holds it
     * and stores it at its canonical place, top-left (0, 0).
     */
    private BitMatrix sample(Point[][] grid, int dimension, int turns) {
        int cells = grid.length - 1;
        int middle = cells / 2;
        PerspectiveTransformation[][] cellTransformations = new PerspectiveTransformation[cells][cells];
        BitMatrix bits = new BitMatrix(dimension);
        int half = dimension / 2;
        for (int v = -half; v <= half; v++) {
            for (int u = -half; u <= half; u++) {
                float[] p = turn(u, v, turns);
                int cx = Math.min(Math.max(Math.floorDiv((int) p[0], 16) + middle, 0), cells - 1);
                int cy = Math.min(Math.max(Math.floorDiv((int) p[1], 16) + middle, 0), cells - 1);
                if (cellTransformations[cy][cx] == null) {
                    float x0 = (cx - middle) * 16;
                    float y0 = (cy - middle) * 16;
                    cellTransformations[cy][cx] = MathUtils.calculate4PointsTransformation(
                            new Point[]{grid[cy][cx], grid[cy][cx + 1], grid[cy + 1][cx + 1], grid[cy + 1][cx]},
                            new Point[]{new Point(x0, y0), new Point(x0 + 16, y0),
                                    new Point(x0 + 16, y0 + 16), new Point(x0, y0 + 16)});
                }
                if (isDark(cellTransformations[cy][cx], p[0], p[1])) {
                    bits.set(u + half, v + half);
                }
            }
        }
        return bits;
    }
}
