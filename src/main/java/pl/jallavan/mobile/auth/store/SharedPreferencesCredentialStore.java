/*
 * Persists a Token as four separate SharedPreferences entries and rebuilds it from them. Read and
 * write use the same four keys, so a token written here is read back field by field.
 */
package pl.jallavan.mobile.auth.store;

import android.content.SharedPreferences;

import pl.jallavan.core.Token;

public class SharedPreferencesCredentialStore implements CredentialStore {

    private SharedPreferences prefs;

    public SharedPreferencesCredentialStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public Token read() {
        // Each field is read with a default, so a key never written yields that default rather
        // than null, and read always returns a new Token.
        Token accessTokenResponse = new Token();
        accessTokenResponse.setAccessToken(prefs.getString("access_token", ""));
        accessTokenResponse.setExpiresIn(prefs.getLong("expires_in", 0));
        accessTokenResponse.setRefreshToken(prefs.getString("refresh_token", ""));
        accessTokenResponse.setScope(prefs.getString("scope", ""));
        return accessTokenResponse;
    }

    @Override
    public void write(Token token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", token.getAccessToken());
        editor.putLong("expires_in", token.getExpiresIn());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putString("scope", token.getScope());
        // All four values go through one editor, so commit stores them together.
        editor.commit();
    }
}
