package pl.jallavan.core.error;

import java.io.Serializable;
import java.util.List;

/**
 * The messages the server gives for one form field; null when the field has none.
 */
public class FieldErrors implements Serializable {

    private static final long serialVersionUID = -2747100164815931705L;

    private List<String> errors;


    public List<String> getErrors() {
        return errors;
    }
}
