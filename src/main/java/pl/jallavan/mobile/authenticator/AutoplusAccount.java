/*
 * Wraps one account with its AccountManager so callers can read its name, its stored password and
 * an auth token of the app's type.
 */
package pl.jallavan.mobile.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.os.Bundle;

import java.io.IOException;

import pl.jallavan.mobile.util.Ln;

public class AutoplusAccount {

    private final Account account;

    private final AccountManager manager;

    public AutoplusAccount(Account account, AccountManager manager) {
        this.account = account;
        this.manager = manager;
    }

    public String getUsername() {
        return account.name;
    }

    /**
     * The authenticator in this package keeps the refresh token in the password slot, so this
     * returns that token.
     */
    public String getPassword() {
        return manager.getPassword(account);
    }

    public String getAuthToken() {
        String token = null;

        // notifyAuthFailure is false and there is no callback, so getResult blocks. An
        // AccountsException or IOException is logged and yields null, as does a null bundle.
        final AccountManagerFuture<Bundle> future = manager.getAuthToken(account, "pl.jallavan.polMotAuto", false, null, null);
        try {
            final Bundle bundle = future.getResult();
            if (bundle != null) {
                token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (final AccountsException e) {
            Ln.e("Auth token lookup failed", e);
        } catch (final IOException e) {
            Ln.e("Auth token lookup failed", e);
        }

        return token;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + account.name + "]";
    }
}
