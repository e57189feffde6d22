/*
 * Implements the Android account authenticator for the app's account type. Adding an account or
 * updating credentials answers with an intent that opens LoginActivity, carrying the response so
 * the login screen can report back. getAuthToken takes the refresh token kept as the account
 * password and uses OAuthService to get a new access token. It then saves the access token as user
 * data and the new refresh token as the password. hasFeatures always reports false, and
 * confirmCredentials and editProperties return null.
 */
package pl.jallavan.mobile.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import pl.jallavan.core.Token;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.util.Ln;

public class AutoplusAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AutoplusAccountAuthenticator(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle options) throws NetworkErrorException {
        // Delegates to the Bundle overload below, which puts the login intent under KEY_INTENT
        // with FLAG_ACTIVITY_CLEAR_TOP.
        return createLoginIntent(response, authTokenType);
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
            final Bundle loginOptions) throws NetworkErrorException {

        Ln.d("Retrieving OAuth2 token");

        // For any other token type, this bundle is returned empty.
        final Bundle result = new Bundle();

        if ("pl.jallavan.polMotAuto".equals(authTokenType)) {
            final AccountManager am = AccountManager.get(context);

            final String refreshToken = am.getPassword(account);
            // With no refresh token stored, the caller gets an intent to log in instead of a
            // token.
            if (TextUtils.isEmpty(refreshToken)) {
                result.putParcelable(AccountManager.KEY_INTENT, createLoginIntent(response));
            } else {
                DefaultClient client = new DefaultClient();
                client.setCredentials("CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER");
                OAuthService oAuthService = new OAuthService(client);
                try {
                    // Refresh tokens are rotated: the password is replaced with the token returned
                    // by this call, so the next refresh uses the new one.
                    Token token = oAuthService.refreshToken(refreshToken);
                    am.setUserData(account, AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                    am.setPassword(account, token.getRefreshToken());
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
                    result.putString(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                } catch (IOException e) {
                    Ln.e(e);
                    // Matches the exception the framework method declares. If the refresh call
                    // itself fails, neither user data nor password has been changed.
                    throw new NetworkErrorException(e);
                }
            }
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        // Only the app's token type has a label, and that label is the type string itself.
        return !authTokenType.equals("pl.jallavan.polMotAuto") ? null : authTokenType;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features)
            throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Answers false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
            final Bundle loginOptions) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The username extra is added only when the account has a non-empty name.
        if (!TextUtils.isEmpty(account.name)) {
            intent.putExtra("username", account.name);
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Returns a bare Intent with the token type fixed and no CLEAR_TOP flag; getAuthToken places
     * it in its own result bundle.
     */
    private Intent createLoginIntent(AccountAuthenticatorResponse response) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("authtokenType", "pl.jallavan.polMotAuto");
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    private Bundle createLoginIntent(AccountAuthenticatorResponse response, String authTokenType) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
