/*
 * Serializable RequestError holding an error code and a description. getMessage returns the
 * description, and no setter or constructor here assigns either field.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class OAuthError implements Serializable, RequestError {

	private static final long serialVersionUID = 4787859106682125400L;

	private String error;

	private String errorDescription;

	@Override
	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	@Override
	public String getMessage() {
		return getErrorDescription();
	}
}
