/*
 * Declares a public interface in the notification package that has no members.
 */
package pl.jallavan.mobile.ui.notification;

public interface Constants {

}
