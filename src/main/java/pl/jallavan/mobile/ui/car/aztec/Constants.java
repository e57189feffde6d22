/*
 * Declares an empty interface with no constants or methods.
 */
package pl.jallavan.mobile.ui.car.aztec;

public interface Constants {
}
