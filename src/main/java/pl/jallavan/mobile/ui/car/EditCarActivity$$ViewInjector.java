/*
 * Looks up each widget of the car edit layout by its resource id through the given finder. It
 * casts each one to its widget type and stores it in the matching EditCarActivity field.
 */
package pl.jallavan.mobile.ui.car;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class EditCarActivity$$ViewInjector {
  /**
   * source is whatever the finder searches for ids. A view whose actual type differs from the cast
   * fails with a ClassCastException.
   */
  public static void inject(Views.Finder finder, final EditCarActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.rl_scan_code);
    target.scanCode = (RelativeLayout) view;
    view = finder.findById(source, R.id.tv_car_brand_edit);
    target.carBrandText = (TextView) view;
    // The name and service advisor rows are assigned here even though the activity only makes them
    // visible for authenticated users.
    view = finder.findById(source, R.id.rl_name);
    target.nameRow = (RelativeLayout) view;
    view = finder.findById(source, R.id.et_name);
    target.nameText = (EditText) view;
    view = finder.findById(source, R.id.et_model);
    target.modelText = (EditText) view;
    view = finder.findById(source, R.id.et_engine);
    target.engineText = (EditText) view;
    view = finder.findById(source, R.id.et_vin_number);
    target.vinNumberText = (EditText) view;
    view = finder.findById(source, R.id.tv_insurance_to_edit);
    target.insuranceToText = (TextView) view;
    view = finder.findById(source, R.id.tv_mot_to_edit);
    target.motToText = (TextView) view;
    view = finder.findById(source, R.id.tv_department_edit);
    target.departmentText = (TextView) view;
    view = finder.findById(source, R.id.rl_service_advisor);
    target.serviceAdvisorRow = (RelativeLayout) view;
    view = finder.findById(source, R.id.tv_service_advisor_edit);
    target.serviceAdvisorText = (TextView) view;
  }
}
