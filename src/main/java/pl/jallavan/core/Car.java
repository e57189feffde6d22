/*
 * Serializable car record with one getter and one setter for each of its ten fields. No method
 * checks, copies or changes a value, so any field can stay null, or 0 for the id, until a setter
 * or deserialization fills it.
 */
package pl.jallavan.core;

import java.io.Serializable;
import java.util.Date;

public class Car implements Serializable {

	/**
	 * Fixed explicitly so Java serialization does not depend on a hash computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 6422410736028519513L;

	/**
	 * A plain int, so an id that was never set reads as 0.
	 */
	private int id;

	private String name;

	private String model;

	private String engine;

	private String vinNumber;

	/**
	 * The getter and setter pass this Date object itself, so a caller that changes it changes the
	 * car too; the same holds for the other date.
	 */
	private Date insuranceExpiresAt;

	private Date motExpiresAt;

	/**
	 * Held by reference and serialized with the car, so CarBrand, Department and ServiceAdvisor
	 * must be serializable as well.
	 */
	private CarBrand carBrand;

	private Department department;

	private ServiceAdvisor serviceAdvisor;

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getVinNumber() {
		return vinNumber;
	}

	public void setVinNumber(String vinNumber) {
		this.vinNumber = vinNumber;
	}

	public Date getInsuranceExpiresAt() {
		return insuranceExpiresAt;
	}

	public void setInsuranceExpiresAt(Date insuranceExpiresAt) {
		this.insuranceExpiresAt = insuranceExpiresAt;
	}

	public Date getMotExpiresAt() {
		return motExpiresAt;
	}

	public void setMotExpiresAt(Date motExpiresAt) {
		this.motExpiresAt = motExpiresAt;
	}

	public CarBrand getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(CarBrand carBrand) {
		this.carBrand = carBrand;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public ServiceAdvisor getServiceAdvisor() {
		return serviceAdvisor;
	}

	public void setServiceAdvisor(ServiceAdvisor serviceAdvisor) {
		this.serviceAdvisor = serviceAdvisor;
	}
}
