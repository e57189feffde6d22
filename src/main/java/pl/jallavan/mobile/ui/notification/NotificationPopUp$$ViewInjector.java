/*
 * Binds the popup's car text view: inject looks up R.id.tv_car_popup in the given source and
 * stores it, cast to TextView, in the target's carTv field.
 */
package pl.jallavan.mobile.ui.notification;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class NotificationPopUp$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.notification.NotificationPopUp target, Object source) {
    View view;
    view = finder.findById(source, R.id.tv_car_popup);
    target.carTv = (TextView) view;
  }
}
