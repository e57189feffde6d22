/*
 * Checked exception, a final subclass of ReaderException, without added state.
 */
package pl.com.gardevan.image.impaze;

public final class FormatException extends ReaderException {
}
