package pl.jallavan.core.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.Token;
import pl.jallavan.core.client.AutoplusClient;

/**
 * OAuth2 token service class used to communicate with Autoplus REST API. Every grant sends the
 * client id and secret set on the client.
 */
public class OAuthService extends AutoplusService {

    public static final String TOKEN_URI = "/oauth/v2/token"; //$NON-NLS-1$

    /**
     * Create service using given client
     * 
     * @param client
     */
    public OAuthService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get a client token for the app itself (client credentials grant)
     * 
     * @return token
     * @throws IOException
     */
    public Token generateToken() throws IOException {
        return requestToken(createParams("client_credentials")); //$NON-NLS-1$
    }

    /**
     * Get a customer token (password grant)
     * 
     * @param username
     *            the customer's email
     * @param password
     * @return token
     * @throws IOException
     */
    public Token generateToken(final String username, final String password) throws IOException {
        Map<Object, Object> params = createParams("password"); //$NON-NLS-1$
        params.put("username", username); //$NON-NLS-1$
        params.put("password", password); //$NON-NLS-1$
        return requestToken(params);
    }

    /**
     * Get a new token for the given refresh token (refresh token grant)
     * 
     * @param refreshToken
     * @return token
     * @throws IOException
     */
    public Token refreshToken(final String refreshToken) throws IOException {
        Map<Object, Object> params = createParams("refresh_token"); //$NON-NLS-1$
        params.put("refresh_token", refreshToken); //$NON-NLS-1$
        return requestToken(params);
    }

    private Map<Object, Object> createParams(String grantType) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("grant_type", grantType); //$NON-NLS-1$
        params.put("client_id", client.getClientId()); //$NON-NLS-1$
        params.put("client_secret", client.getClientSecret()); //$NON-NLS-1$
        return params;
    }

    private Token requestToken(Map<Object, Object> params) throws IOException {
        return client.post(TOKEN_URI, params, Token.class);
    }
}
