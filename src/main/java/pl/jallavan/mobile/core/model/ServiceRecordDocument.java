package pl.jallavan.mobile.core.model;

import java.io.Serializable;

/**
 * A document record: a note and the local file name of its picture, which ServiceRecordPhotoManager
 * resolves.
 */
public class ServiceRecordDocument extends ServiceRecord implements Serializable {

	private static final long serialVersionUID = -5468217096349318224L;
	
	protected String note;

	protected String photo;
	
	public ServiceRecordDocument() {
		// Preset so a new record already has its type before conversion.
		type = "document";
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
