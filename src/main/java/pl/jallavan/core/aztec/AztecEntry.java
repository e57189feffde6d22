/*
 * Serializable read-only record of a vehicle's VIN, brand, plate number, model and engine. No
 * setter or constructor here assigns these fields.
 */
package pl.jallavan.core.aztec;

import java.io.Serializable;

public class AztecEntry implements Serializable {

	private String vin;

	private String carBrand;

	private String licensePlateNumber;

	private String model;

	private String engine;

	public String getCarBrand() {
		return carBrand;
	}

	public String getVin() {
		return vin;
	}

	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}

	public String getModel() {
		return model;
	}

	public String getEngine() {
		return engine;
	}
}
