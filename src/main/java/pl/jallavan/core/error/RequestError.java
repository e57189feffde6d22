/*
 * Wraps a nested code-and-message error and reports that message through both interface accessors.
 */
package pl.jallavan.core.error;

import java.io.Serializable;

/**
 * The interface is fully qualified because this class shares its simple name.
 */
public class RequestError implements pl.jallavan.core.RequestError, Serializable {

    private static final long serialVersionUID = 928214543135191336L;

    private Error error;


    @Override
    public String getError() {
        // Both accessors return the same text and throw NullPointerException when error is unset.
        return error.getMessage();
    }

    @Override
    public String getMessage() {
        return error.getMessage();
    }

    public static class Error {

        protected int code;

        protected String message;


        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
