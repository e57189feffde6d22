/*
 * Binds the message form's views by looking them up by id in source and storing them in the
 * target's title spinner and body field. Each view is cast to its field's type.
 */
package pl.jallavan.mobile.ui.message;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Views;

import pl.jallavan.mobile.R;

/**
 * View injector
 */
public class ServiceAdvisorMessageActivity$$ViewInjector {

  public static void inject(Views.Finder finder, final ServiceAdvisorMessageActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.s_title);
    target.titleSpinner = (Spinner) view;
    view = finder.findById(source, R.id.et_body);
    target.bodyText = (EditText) view;
  }
 
}
