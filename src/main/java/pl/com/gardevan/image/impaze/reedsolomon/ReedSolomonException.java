/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package pl.com.gardevan.image.impaze.reedsolomon;

public final class ReedSolomonException extends Exception {
  public ReedSolomonException(String message) {
    super(message);
  }
}
