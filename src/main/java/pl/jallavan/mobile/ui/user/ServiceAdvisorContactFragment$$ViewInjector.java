/*
 * Looks up the banner's details layout, name text and surname text by id in source and assigns
 * them to the target fragment's fields. Each view must exist in source with a matching type, or
 * the cast fails.
 */
package pl.jallavan.mobile.ui.user;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class ServiceAdvisorContactFragment$$ViewInjector {
    public static void inject(Views.Finder finder, final ServiceAdvisorContactFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.rl_details);
        target.detailsLayout = (RelativeLayout) view;
        view = finder.findById(source, R.id.tv_name);
        target.nameText = (TextView) view;
        view = finder.findById(source, R.id.tv_subname);
        target.subnameText = (TextView) view;
    }
}
