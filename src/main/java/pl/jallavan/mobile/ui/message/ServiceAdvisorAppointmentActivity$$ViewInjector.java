/*
 * Binds the appointment form's views by looking up the date, time and body views by id in source
 * and storing them in the target's fields. Each view is cast to its field's type, so a layout with
 * a different view type throws ClassCastException here.
 */
package pl.jallavan.mobile.ui.message;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

/**
 * View injector
 */
public class ServiceAdvisorAppointmentActivity$$ViewInjector {

  public static void inject(Views.Finder finder, final ServiceAdvisorAppointmentActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.tv_date_edit);
    target.dateText = (TextView) view;
    view = finder.findById(source, R.id.tv_time_edit);
    target.timeText = (TextView) view;
    view = finder.findById(source, R.id.et_body);
    target.bodyText = (EditText) view;
  }
 
}
