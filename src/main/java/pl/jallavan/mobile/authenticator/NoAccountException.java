package pl.jallavan.mobile.authenticator;

import android.accounts.AccountsException;

/**
 * There is no account of the app's type on the device.
 */
public class NoAccountException extends AccountsException {

    private static final long serialVersionUID = 4307925614932165087L;

    public NoAccountException(String message) {
        super(message);
    }
}
