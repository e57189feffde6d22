package pl.jallavan.mobile.core;

/**
 * Declares no members, so it supplies no request code values.
 */
public interface RequestCodes {
}
