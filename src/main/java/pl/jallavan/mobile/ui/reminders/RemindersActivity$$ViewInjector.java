/*
 * Finds the view with id android.R.id.list in the source and assigns it, cast to ListView, to the
 * activity's listView field.
 */
package pl.jallavan.mobile.ui.reminders;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

public class RemindersActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.reminders.RemindersActivity target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.list);
    target.listView = (ListView) view;
  }
}
