package pl.com.gardevan.image.impaze.aztec.detector;

import pl.com.gardevan.image.impaze.core.BitMatrix;
import pl.com.gardevan.image.impaze.math.Point;

/**
 * Encapsulates the result of detecting an Aztec code in an image. This includes the raw data, center and corner points
 * and information about the specific geometry of the code, including whether it is compact, the size of the
 * data and layers.
 */
public class DetectorResult {
    /**
     * The constructor stores the arrays and points as passed, without copying. center and
     * bullsEyeCorners are reachable only from subclasses and this package, since they have no
     * getters.
     */
    protected final BitMatrix bits;
    protected final Point center;
    protected final Point[] bullsEyeCorners;
    private final boolean compact;
    private final int nbDataBlocks;
    private final int nbLayers;

    public DetectorResult(BitMatrix bits, Point center, Point[] bullsEyeCorners, boolean compact, int nbDataBlocks,
                          int nbLayers) {
        this.bits = bits;
        this.center = center;
        this.bullsEyeCorners = bullsEyeCorners;
        this.compact = compact;
        this.nbDataBlocks = nbDataBlocks;
        this.nbLayers = nbLayers;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public boolean isCompact() {
        return compact;
    }

    public int getNbDataBlocks() {
        return nbDataBlocks;
    }

    public int getNbLayers() {
        return nbLayers;
    }

}
