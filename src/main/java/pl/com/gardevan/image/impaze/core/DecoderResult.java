package pl.com.gardevan.image.impaze.core;

/**
 * The text of a decoded symbol, exactly as it was encoded.
 */
public class DecoderResult {
    private final String text;

    public DecoderResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
