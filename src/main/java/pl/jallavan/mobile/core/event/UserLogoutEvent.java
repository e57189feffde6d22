package pl.jallavan.mobile.core.event;

/**
 * Informs that the user has just logged out.
 */
public class UserLogoutEvent {
	
}
