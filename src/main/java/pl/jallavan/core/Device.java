package pl.jallavan.core;

import java.io.Serializable;

/**
 * A device registered with the server for push messages; the app reads none of its fields.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 8716412290345520571L;
}
