/*
 * Declares an empty interface with no members in the authenticator package.
 */
package pl.jallavan.mobile.authenticator;

public interface Constants {
}
