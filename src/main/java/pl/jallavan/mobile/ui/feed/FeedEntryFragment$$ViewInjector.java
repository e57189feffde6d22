package pl.jallavan.mobile.ui.feed;

import android.view.View;

import butterknife.Views;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.widget.TextView;

/**
 * A class calling methods to inject the View fields of target class.
 */
public class FeedEntryFragment$$ViewInjector {

  /**
   * Finds and sets all views annotated with {@link butterknife.InjectView}.
   *
   * @param finder The object to find the views with.
   * @param target The target object whose fields should be set.
   * @param source The view hierarchy root to start searching from.
   */
  public static void inject(Views.Finder finder, FeedEntryFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.tv_title);
    // tv_title must be the app's own TextView widget, while the other two are platform TextViews.
    // A different view class in the layout makes these casts throw ClassCastException.
    target.titleText = (TextView) view;
    view = finder.findById(source, R.id.tv_body);
    target.bodyText = (android.widget.TextView) view;
    view = finder.findById(source, R.id.tv_updated_at);
    target.updateAtText = (android.widget.TextView) view;
  }
}
