/*
 * Persists a department's contact details in SharedPreferences under department.* keys. load
 * rebuilds a Department from the same fourteen keys that store writes.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import javax.inject.Inject;

import pl.jallavan.core.Department;
import pl.jallavan.core.service.DepartmentService;

public class DepartmentResource {

	private final DepartmentService service;
	private final SharedPreferences prefs;
	
	@Inject
	public DepartmentResource(DepartmentService service, SharedPreferences prefs) {
		this.service = service;
		this.prefs = prefs;
	}
	
	/**
	 * Absent keys default to 0 for the id and to empty strings for the text fields, except the
	 * photo path, which defaults to null. Callers therefore need to handle a null photo path
	 * before anything has been stored.
	 */
	public Department load() {
		Department department = new Department();
		department.setId(prefs.getInt("department.id", 0));
		department.setName(prefs.getString("department.name", ""));
		department.setAssistancePhoneNumber(prefs.getString("department.assistance_phone_number", ""));
		department.setCarShowroomPhoneNumber(prefs.getString("department.car_showroom_phone_number", ""));
		department.setServiceStationPhoneNumber(prefs.getString("department.service_station_phone_number", ""));
		department.setInsurancePhoneNumber(prefs.getString("department.insurance_phone_number", ""));
		department.setSalesPhoneNumber(prefs.getString("department.sales_phone_number", ""));
		department.setPartsPhoneNumber(prefs.getString("department.parts_phone_number", ""));
		department.setLossNotificationPhoneNumber(prefs.getString("department.loss_notification_phone_number", ""));
		department.setContactEmail(prefs.getString("department.contact_email", ""));
		department.setZipCode(prefs.getString("department.zip_code", ""));
		department.setCity(prefs.getString("department.city", ""));
		department.setAddress(prefs.getString("department.address", ""));
		department.setPhotoPath(prefs.getString("department.photo_path", null));
		
		return department;
	}
	
	/**
	 * Every field is rewritten on each call. A null field removes its key, so load later returns
	 * that field's default. The key names must stay in step with load, or saved values read back
	 * as defaults.
	 */
	public void store(Department department) {
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("department.id", department.getId());
        editor.putString("department.name", department.getName());
        editor.putString("department.assistance_phone_number", department.getAssistancePhoneNumber());
        editor.putString("department.car_showroom_phone_number", department.getCarShowroomPhoneNumber());
        editor.putString("department.service_station_phone_number", department.getServiceStationPhoneNumber());
        editor.putString("department.insurance_phone_number", department.getInsurancePhoneNumber());
        editor.putString("department.sales_phone_number", department.getSalesPhoneNumber());
        editor.putString("department.parts_phone_number", department.getPartsPhoneNumber());
        editor.putString("department.loss_notification_phone_number", department.getLossNotificationPhoneNumber());
        editor.putString("department.contact_email", department.getContactEmail());
        editor.putString("department.zip_code", department.getZipCode());
        editor.putString("department.city", department.getCity());
        editor.putString("department.address", department.getAddress());
        editor.putString("department.photo_path", department.getPhotoPath());
        
        // commit writes the batch synchronously before returning, so a load right after it sees
        // the new values.
        editor.commit();
	}
	
}
