/*
 * A service record holding a text note; its constructor presets the type to note, matching the
 * conversions' label.
 */
package pl.jallavan.mobile.core.model;

import java.io.Serializable;

public class ServiceRecordNote extends ServiceRecord implements Serializable {

	private static final long serialVersionUID = -317883294931932299L;
	
	protected String note;
	
	public ServiceRecordNote() {
		type = "note";
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
}
