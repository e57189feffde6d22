/*
 * Holds validation errors keyed by name, while both interface accessors return null, so details
 * come only from getChildren.
 */
package pl.jallavan.core.error;

import java.io.Serializable;
import java.util.Map;

public class FormError implements pl.jallavan.core.RequestError, Serializable {

    private static final long serialVersionUID = -513421442575191336L;

    /**
     * Nothing in this class assigns children, so it stays null unless set from outside.
     */
    private Map<String, FieldErrors> children;


    @Override
    public String getError() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    public Map<String, FieldErrors> getChildren() {
        return children;
    }
}
