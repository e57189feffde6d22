/*
 * Binds HomeFragment's view fields to views looked up by id in a source object through the Butter
 * Knife finder, casting each to the field's declared type. Each id has to resolve to a view of
 * that class, or the cast throws ClassCastException. The page indicator is not bound here;
 * onCreateView finds it by hand.
 */
package pl.jallavan.mobile.ui.user;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Views;

import com.linearlistview.LinearListView;

import pl.jallavan.mobile.R;

public class HomeFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.ll_first_run);
    target.firstRunLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.ll_contact_pager);
    target.contactPagerLayout = (RelativeLayout) view;
    view = finder.findById(source, R.id.ll_car_info);
    target.carActionsInfo = (LinearLayout) view;
    view = finder.findById(source, R.id.tv_insurance_expiration);
    target.insuranceExpirationText = (TextView) view;
    view = finder.findById(source, R.id.tv_mot_expiration);
    target.motExpirationText = (TextView) view;
    view = finder.findById(source, R.id.tbtn_torch);
    target.torchButton = (ToggleButton) view;
    view = finder.findById(source, R.id.tv_112);
    target.alarmCallText = (TextView) view;
    view = finder.findById(source, R.id.llv_actions);
    target.actionList = (LinearListView) view;
    view = finder.findById(source, R.id.ll_service_record);
    target.serviceRecordLayout = (LinearLayout) view;
    // The layout must declare the custom TorchSurfaceView class under this id, since the cast
    // expects that exact type.
    view = finder.findById(source, R.id.PREVIEW);
    target.preview = (TorchSurfaceView) view;
    view = finder.findById(source, R.id.vp_pager);
    target.pager = (ViewPager) view;
  }
}
