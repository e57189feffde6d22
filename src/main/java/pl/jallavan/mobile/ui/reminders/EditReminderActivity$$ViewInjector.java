/*
 * Binds the reminder editor's four widgets: inject looks up each id in the source and assigns the
 * view, cast to its type, to the matching field of the target.
 */
package pl.jallavan.mobile.ui.reminders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class EditReminderActivity$$ViewInjector {
  /**
   * If a view of another type sits under one of these ids, the cast throws ClassCastException.
   */
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.reminders.EditReminderActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.et_name);
    target.nameText = (EditText) view;
    view = finder.findById(source, R.id.tv_when);
    target.whenText = (TextView) view;
    view = finder.findById(source, R.id.tv_reminder);
    target.reminderText = (TextView) view;
    view = finder.findById(source, R.id.tv_recurrent);
    target.recurrentText = (TextView) view;
  }
}
