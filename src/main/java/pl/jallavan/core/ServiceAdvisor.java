/*
 * Serializable record of a person with an id, first and last name, phone number and photo path.
 * Each setter returns the instance for chaining.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class ServiceAdvisor implements Serializable {

	private static final long serialVersionUID = 1363749425837871005L;

	private int id;

	private String firstName;

	private String lastName;

	private String phoneNumber;

	private String photoPath;

	public int getId() {
		return id;
	}

	public ServiceAdvisor setId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * Joins the names with one space. An unset name appears as the text null, e.g. first name "A"
	 * with no last name gives "A null".
	 */
	public String getFullName() {
		return getFirstName() + " " + getLastName();
	}

	public String getFirstName() {
		return firstName;
	}

	public ServiceAdvisor setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public String getLastName() {
		return lastName;
	}

	public ServiceAdvisor setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public ServiceAdvisor setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
		return this;
	}

	/**
	 * Returns photoPath, the same value as getPhotoPath.
	 */
	public String getAvatarUrl() {
		return photoPath;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public ServiceAdvisor setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		return this;
	}
}
