/*
 * Butter Knife view injector that looks up the vp_pager view in source through the finder and
 * assigns it, cast to ViewPager, to target.viewPager.
 */
package pl.jallavan.mobile.ui.feed;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class FeedPagerActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.feed.FeedPagerActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.vp_pager);
    target.viewPager = (ViewPager) view;
  }
}
