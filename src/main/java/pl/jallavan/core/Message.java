/*
 * Serializable message record with a getter and setter for each field: a type number, the id of a
 * car, a title and a body.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 3181954612630719142L;

	/**
	 * Both ints read 0 when unset, and this class cannot tell that apart from a real 0.
	 */
	private int type;

	private int carId;

	private String title;

	private String body;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
