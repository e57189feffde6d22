/*
 * Serializable customer record with a getter and setter for each field except the id. The id has
 * no setter, so it can be filled only by deserialization or reflection and reads 0 when unset.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class Customer implements Serializable {

	/**
	 * Fixed explicitly so serialization does not depend on a hash of the class shape.
	 */
	private static final long serialVersionUID = 5531942201466911385L;

	private int id;

	private String firstName;

	private String lastName;

	private String email;

	private String phoneNumber;

	public int getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
