/*
 * Read-only serializable offer record: it has no setters and no constructor arguments, so only
 * deserialization or reflection fills its fields.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class SpecialOffer implements Serializable {

	private static final long serialVersionUID = 1190483260171257164L;

	private int id;

	private String name;

	private String offerUrl;

	private String photoPath;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOfferUrl() {
		return offerUrl;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
