/*
 * Extends the core car bean with a local id and makes it serializable; source id reads and writes
 * the inherited id.
 */
package pl.jallavan.mobile.core.model;

import java.io.Serializable;

public class Car extends pl.jallavan.core.Car implements Serializable {
	
	private static final long serialVersionUID = -8047780082159398906L;

	protected Integer localId;

	public Integer getLocalId() {
		return localId;
	}

	public void setLocalId(Integer localId) {
		this.localId = localId;
	}

	/*
	 * Delegate to core bean property
	 */
	
	public Integer getSourceId() {
		return getId();
	}

	public void setSourceId(Integer sourceId) {
		setId(sourceId);
	}
	
	/**
	 * Copies only the listed core fields into a new instance; localId is left null.
	 */
	public static Car fromCar(pl.jallavan.core.Car c) {
		Car car = new Car();
		car.setId(c.getId());
		car.setCarBrand(c.getCarBrand());
		car.setDepartment(c.getDepartment());
		car.setServiceAdvisor(c.getServiceAdvisor());
		car.setName(c.getName());
        car.setModel(c.getModel());
        car.setEngine(c.getEngine());
        car.setVinNumber(c.getVinNumber());
        car.setInsuranceExpiresAt(c.getInsuranceExpiresAt());
        car.setMotExpiresAt(c.getMotExpiresAt());
        return car;
    }

}
