/*
 * Binds CarsActivity.listView by finding android.R.id.list in the source through the finder and
 * casting the view to ListView.
 */
package pl.jallavan.mobile.ui.car;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

public class CarsActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.car.CarsActivity target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.list);
    target.listView = (ListView) view;
  }
}
