/*
 * Serializable dealer record with one getter and one setter for each field: the id, the name and
 * four contact strings. Values are stored exactly as given.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class Dealer implements Serializable {

	/**
	 * Fixed explicitly so serialization does not depend on a hash of the class shape.
	 */
	private static final long serialVersionUID = 2204875321982615030L;

	private int id;

	private String name;

	/**
	 * No setter here checks the text, so the website and Facebook strings need not be well-formed
	 * links.
	 */
	private String website;

	private String facebookUrl;

	private String contactEmail;

	private String contactPhoneNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}

	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}
}
