/*
 * Abstract checked exception; its package-private constructor keeps subclasses in this package.
 */
package pl.com.gardevan.image.impaze;

public abstract class ReaderException extends Exception {

  /**
   * Default constructor
   */
  ReaderException() {}
}
