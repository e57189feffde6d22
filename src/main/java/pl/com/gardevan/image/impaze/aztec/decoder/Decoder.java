package pl.com.gardevan.image.impaze.aztec.decoder;

import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecDetectorResult;

import pl.com.gardevan.image.impaze.FormatException;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.core.BitMatrix;
import pl.com.gardevan.image.impaze.core.DecoderResult;

/**
 * Reads the data of a sampled symbol with zxing's Aztec decoder, which corrects the data
 * codewords and unpacks the text.
 */
public class Decoder {

    /**
     * The matrix must hold the whole symbol in its canonical orientation. A symbol zxing cannot
     * read gives FormatException.
     */
    public DecoderResult decode(DetectorResult detectorResult) throws FormatException {
        BitMatrix bits = detectorResult.getBits();
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.common.BitMatrix(bits.getWidth());
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                if (bits.get(x, y)) {
                    matrix.set(x, y);
                }
            }
        }
        AztecDetectorResult symbol = new AztecDetectorResult(matrix, new ResultPoint[0],
                detectorResult.isCompact(), detectorResult.getNbDataBlocks(), detectorResult.getNbLayers());
        try {
            return new DecoderResult(new com.google.zxing.aztec.decoder.Decoder().decode(symbol).getText());
        } catch (com.google.zxing.FormatException e) {
            throw new FormatException();
        }
    }
}
