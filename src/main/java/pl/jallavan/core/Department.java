/*
 * Serializable record of a department's contact data: an id, a name, seven phone numbers, a
 * contact email, a postal address and a photo path. Most setters return the instance for chaining.
 * The zip code, city and address setters return void, so they end a chain. getAvatarUrl and
 * getPhotoPath read the same field.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class Department implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized instances readable while the fields stay
	 * compatible; changing it makes those streams fail to deserialize.
	 */
	private static final long serialVersionUID = -1992643085171025755L;

	private int id;

	private String name;

	private String assistancePhoneNumber;

	private String carShowroomPhoneNumber;

	private String serviceStationPhoneNumber;

	private String insurancePhoneNumber;

	private String salesPhoneNumber;

	private String partsPhoneNumber;

	private String lossNotificationPhoneNumber;

	private String contactEmail;

	private String zipCode;

	private String city;

	private String address;

	private String photoPath;

	public int getId() {
		return id;
	}

	public Department setId(int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public Department setName(String name) {
		this.name = name;
		return this;
	}

	public String getAssistancePhoneNumber() {
		return assistancePhoneNumber;
	}

	public Department setAssistancePhoneNumber(String assistancePhoneNumber) {
		this.assistancePhoneNumber = assistancePhoneNumber;
		return this;
	}

	public String getCarShowroomPhoneNumber() {
		return carShowroomPhoneNumber;
	}

	public Department setCarShowroomPhoneNumber(String carShowroomPhoneNumber) {
		this.carShowroomPhoneNumber = carShowroomPhoneNumber;
		return this;
	}

	public String getServiceStationPhoneNumber() {
		return serviceStationPhoneNumber;
	}

	public Department setServiceStationPhoneNumber(String serviceStationPhoneNumber) {
		this.serviceStationPhoneNumber = serviceStationPhoneNumber;
		return this;
	}

	public String getInsurancePhoneNumber() {
		return insurancePhoneNumber;
	}

	public Department setInsurancePhoneNumber(String insurancePhoneNumber) {
		this.insurancePhoneNumber = insurancePhoneNumber;
		return this;
	}

	public String getSalesPhoneNumber() {
		return salesPhoneNumber;
	}

	public Department setSalesPhoneNumber(String salesPhoneNumber) {
		this.salesPhoneNumber = salesPhoneNumber;
		return this;
	}

	public String getPartsPhoneNumber() {
		return partsPhoneNumber;
	}

	public Department setPartsPhoneNumber(String partsPhoneNumber) {
		this.partsPhoneNumber = partsPhoneNumber;
		return this;
	}

	public String getLossNotificationPhoneNumber() {
		return lossNotificationPhoneNumber;
	}

	public Department setLossNotificationPhoneNumber(String lossNotificationPhoneNumber) {
		this.lossNotificationPhoneNumber = lossNotificationPhoneNumber;
		return this;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public Department setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
		return this;
	}

	public String getZipCode() {
		return zipCode;
	}

	/**
	 * Returns void, unlike the fluent setters, so it can only be the last call in a chain.
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Returns void like setZipCode, so it cannot be followed by another chained call.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Also returns void; set the address after the chainable setters, or in a separate statement.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public Department setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
		return this;
	}

	/**
	 * No separate field backs this: it returns photoPath, so setPhotoPath changes both getters'
	 * results.
	 */
	public String getAvatarUrl() {
		return photoPath;
	}
}
