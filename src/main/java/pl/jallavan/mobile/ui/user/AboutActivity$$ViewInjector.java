/*
 * Looks up the view with id wv_content in the given source and stores it, cast to WebView, in the
 * target activity's contentView field.
 */
package pl.jallavan.mobile.ui.user;

import android.view.View;
import android.webkit.WebView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class AboutActivity$$ViewInjector {
  public static void inject(final Views.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.wv_content);
    target.contentView = (WebView) view;
  }
}
