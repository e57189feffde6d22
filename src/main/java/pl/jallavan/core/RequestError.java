/*
 * Contract for an error: an error string plus a message string.
 */
package pl.jallavan.core;

public interface RequestError {

	String getError();

	String getMessage();
}
