/*
 * Contract for reading and writing a single stored Token.
 */
package pl.jallavan.mobile.auth.store;

import pl.jallavan.core.Token;

public interface CredentialStore {

    Token read();

    void write(Token token);
}
