/*
 * Binds the two views of the accident screen: wv_content becomes the WebView contentView and
 * tv_help becomes the TextView tvHelp of the target activity.
 */
package pl.jallavan.mobile.ui.user;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class AccidentActivity$$ViewInjector {
  public static void inject(final Views.Finder finder, final AccidentActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.wv_content);
    target.contentView = (WebView) view;
    view = finder.findById(source, R.id.tv_help);
    target.tvHelp = (TextView) view;
  }
}
