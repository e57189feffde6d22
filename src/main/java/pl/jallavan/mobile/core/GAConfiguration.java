/*
 * Declares an empty interface with no constants or methods.
 */
package pl.jallavan.mobile.core;

public interface GAConfiguration {
}
