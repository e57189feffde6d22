/*
 * Serializable record with an int id and a name. Each setter returns the same instance, so calls
 * can be chained.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class CarBrand implements Serializable {

	private static final long serialVersionUID = 3436594807604731697L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public CarBrand setId(int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public CarBrand setName(String name) {
		this.name = name;
		return this;
	}

}
