package pl.jallavan.mobile.core.model;

import java.io.Serializable;

/**
 * A photo record: a note and the local file name of its picture, which ServiceRecordPhotoManager
 * resolves.
 */
public class ServiceRecordPhoto extends ServiceRecord implements Serializable {

	private static final long serialVersionUID = 4125913392286650147L;
	
	protected String note;

	protected String photo;
	
	public ServiceRecordPhoto() {
		// Preset so a new record already has its type before conversion.
		type = "photo";
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
}
