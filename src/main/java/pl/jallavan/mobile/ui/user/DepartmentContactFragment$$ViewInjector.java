/*
 * Binds the contact banner's views to the target fragment: rl_details to detailsLayout, tv_name to
 * nameText and tv_subname to subnameText, each cast to its view type.
 */
package pl.jallavan.mobile.ui.user;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class DepartmentContactFragment$$ViewInjector {
  public static void inject(final Views.Finder finder, final DepartmentContactFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.rl_details);
    target.detailsLayout = (RelativeLayout) view;
    view = finder.findById(source, R.id.tv_name);
    target.nameText = (TextView) view;
    view = finder.findById(source, R.id.tv_subname);
    target.subnameText = (TextView) view;
  }
}
