/*
 * Binds the two views in the shop layout by ID and casts them onto the activity's indicator and
 * pager fields, so the layout must hold views of these exact types.
 */
package pl.jallavan.mobile.ui.shop;

import android.view.View;

import butterknife.Views;

public class ShopActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.shop.ShopActivity target, Object source) {
    View view;
    view = finder.findById(source, pl.jallavan.mobile.R.id.tpi_header);
    target.indicator = (com.viewpagerindicator.TabPageIndicator) view;
    view = finder.findById(source, pl.jallavan.mobile.R.id.vp_pages);
    target.pager = (android.support.v4.view.ViewPager) view;
  }
}
