/*
 * Converts between the core service record types and these serializable local ones, adding local
 * ids for the record and its car. Both directions test the concrete type in the same order (note,
 * mileage, document, photo), build the matching counterpart and copy its one specific field. They
 * then copy id, type string and creation date; anything else throws InvalidClassException.
 */
package pl.jallavan.mobile.core.model;

import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.Date;

public class ServiceRecord extends pl.jallavan.core.serviceRecord.ServiceRecord implements Serializable {

	private static final long serialVersionUID = -302065203563230135L;

	/**
	 * The type string comes from the matched class, not from the entry, and localId and localCarId
	 * stay null on the result.
	 */
	public static ServiceRecord fromServiceRecord(pl.jallavan.core.serviceRecord.ServiceRecord entry)
			throws InvalidClassException {
		String type;
		ServiceRecord e;
		if (entry instanceof pl.jallavan.core.serviceRecord.ServiceRecordNote) {
			type = "note";
			ServiceRecordNote note = new ServiceRecordNote();
			note.setNote(((pl.jallavan.core.serviceRecord.ServiceRecordNote) entry).getNote());
			e = note;

		} else if (entry instanceof pl.jallavan.core.serviceRecord.ServiceRecordMileage) {
			type = "mileage";
			ServiceRecordMileage mileage = new ServiceRecordMileage();
			mileage.setMileage(((pl.jallavan.core.serviceRecord.ServiceRecordMileage) entry).getMileage());
			e = mileage;

		} else if (entry instanceof pl.jallavan.core.serviceRecord.ServiceRecordDocument) {
			type = "document";
			ServiceRecordDocument document = new ServiceRecordDocument();
			document.setNote(((pl.jallavan.core.serviceRecord.ServiceRecordDocument) entry).getNote());
			e = document;

		} else if (entry instanceof pl.jallavan.core.serviceRecord.ServiceRecordPhoto) {
			type = "photo";
			ServiceRecordPhoto photo = new ServiceRecordPhoto();
			photo.setNote(((pl.jallavan.core.serviceRecord.ServiceRecordPhoto) entry).getNote());
			e = photo;

		} else {
			// A null entry matches no branch and throws NullPointerException here from getClass,
			// not InvalidClassException.
			throw new InvalidClassException("Unsupported class: " + entry.getClass());
		}
		e.setId(entry.getId());
		e.setType(type);
		e.setCreatedAt(entry.getCreatedAt());

		return e;
	}

	/**
	 * Converts this record to its core counterpart; also updates this record's type.
	 */
	public pl.jallavan.core.serviceRecord.ServiceRecord toServiceRecord()
			throws InvalidClassException {
		// Local ids are dropped; beyond the specific field the core object gets only id, type and
		// creation date.
		pl.jallavan.core.serviceRecord.ServiceRecord e;
		if (this instanceof ServiceRecordNote) {
			type = "note";
			pl.jallavan.core.serviceRecord.ServiceRecordNote note = new pl.jallavan.core.serviceRecord.ServiceRecordNote();
			note.setNote(((ServiceRecordNote) this).getNote());
			e = note;

		} else if (this instanceof ServiceRecordMileage) {
			type = "mileage";
			pl.jallavan.core.serviceRecord.ServiceRecordMileage mileage = new pl.jallavan.core.serviceRecord.ServiceRecordMileage();
			mileage.setMileage(((ServiceRecordMileage) this).getMileage());
			e = mileage;

		} else if (this instanceof ServiceRecordDocument) {
			type = "document";
			pl.jallavan.core.serviceRecord.ServiceRecordDocument document = new pl.jallavan.core.serviceRecord.ServiceRecordDocument();
			document.setNote(((ServiceRecordDocument) this).getNote());
			e = document;

		} else if (this instanceof ServiceRecordPhoto) {
			type = "photo";
			pl.jallavan.core.serviceRecord.ServiceRecordPhoto photo = new pl.jallavan.core.serviceRecord.ServiceRecordPhoto();
			photo.setNote(((ServiceRecordPhoto) this).getNote());
			e = photo;

		} else {
			throw new InvalidClassException("Unsupported class: " + this);
		}
		e.setId(getId());
		e.setType(type);
		e.setCreatedAt(getCreatedAt());

		return e;
	}

	/**
	 * Local ids the core type lacks; neither conversion carries them over.
	 */
	protected Integer localId;
	protected Integer localCarId;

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

	public Integer getLocalCarId() {
		return localCarId;
	}

	public void setLocalCarId(Integer localCarId) {
		this.localCarId = localCarId;
	}

	/**
	 * These overrides read and write the inherited createdAt field directly.
	 */
	@Override
	public Date getCreatedAt() {
		return createdAt;
	}

	@Override
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

}
