/*
 * A service record carrying a mileage value as text; the constructor presets its type string to
 * mileage, the same label the conversions assign.
 */
package pl.jallavan.mobile.core.model;

import java.io.Serializable;

public class ServiceRecordMileage extends ServiceRecord implements Serializable {

	private static final long serialVersionUID = 4474496368892803951L;
	
	protected String mileage;
	
	public ServiceRecordMileage() {
		type = "mileage";
	}
	
	public String getMileage() {
		return mileage;
	}
	
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	
}
