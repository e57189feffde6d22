/*
 * Assigns the preview activity's view fields. Each id is looked up in source through the given
 * finder, and the result is cast to the field's widget type. It has to run while the layout
 * holding these ids is in place, or none of the lookups can find their views.
 */
package pl.jallavan.mobile.ui.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class OtomotoCarPreviewActivity$$ViewInjector {
  /**
   * Each cast assumes the layout declares that id with a compatible widget. A different widget
   * type raises ClassCastException at this point instead of later in onCreate.
   */
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.shop.OtomotoCarPreviewActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.iv_preview_car);
    target.image = (ImageView) view;
    view = finder.findById(source, R.id.tv_preview_model_value);
    target.model = (TextView) view;
    view = finder.findById(source, R.id.tv_preview_mileage_value);
    target.mileage = (TextView) view;
    view = finder.findById(source, R.id.ll_preview_more_details);
    target.moreDetails = (LinearLayout) view;
    view = finder.findById(source, R.id.ll_preview_call_seller);
    target.callSeller = (LinearLayout) view;
    view = finder.findById(source, R.id.ll_preview_call_seller_parent);
    target.callSellerParent = (LinearLayout) view;
    view = finder.findById(source, R.id.tv_preview_car_price_value);
    target.price = (TextView) view;
    view = finder.findById(source, R.id.tv_preview_status_value);
    target.status = (TextView) view;
  }
}
