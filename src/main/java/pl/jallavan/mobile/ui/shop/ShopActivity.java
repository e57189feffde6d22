/*
 * Shows a two-tab shop screen, with a tab indicator above a swipeable pager, for an optional
 * department. The department is looked up in the saved state first and then in the launching
 * intent, and is handed to ShopPagerAdapter, which passes it on to each page fragment. Selecting a
 * tab reports a screen view to TrackerTask. Pressing the action bar home button closes the
 * activity. The department is written back to the saved state so that it survives recreation.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

public class ShopActivity extends AutoplusFragmentActivity {

    @InjectView(R.id.tpi_header)
    TabPageIndicator indicator;

    @InjectView(R.id.vp_pages)
    ViewPager pager;

    /**
     * Stays null when neither the saved state nor the intent supplies one, and it is passed on as
     * null in that case.
     */
    Department department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // long overload so the Sherlock implementation is used
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carousel_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_offer);


        // Saved state takes precedence, so a recreated activity keeps the department it already
        // had, even if the intent differs.
        if (savedInstanceState != null) {
            department = (Department) savedInstanceState.get("pl.jallavan.polMotAuto.extra.DEPARTMENT");

        }

        // The intent is consulted only when nothing was restored, and only if it carries the extra
        // under the same key used for saving.
        if(department == null) {
            final Intent intent = getIntent();
            final Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                if (intentExtras.containsKey("pl.jallavan.polMotAuto.extra.DEPARTMENT")) {
                    department = (Department) intentExtras.get("pl.jallavan.polMotAuto.extra.DEPARTMENT");

                }
            }
        }

        // The indicator and pager fields must already have been bound from carousel_view by this
        // point; ShopActivity$$ViewInjector assigns them from vp_pages and tpi_header.
        pager.setAdapter(new ShopPagerAdapter(getResources(), getSupportFragmentManager(), department));
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            // Page indexes follow ShopPagerAdapter: page 0 is the shop list and page 1 is special
            // offers, and each maps to the screen name that is reported.
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    TrackerTask.trackScreen("ShopScreen");
                }
                if (i == 1) {
                    TrackerTask.trackScreen("SpecialOffersScreen");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The department is saved only when it is non-null, so a missing key on restore leads back
        // to the intent lookup.
        super.onSaveInstanceState(outState);
        if (department != null) {
            outState.putSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT", department);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // Home is handled here by tracking the click and finishing; every other item goes to
            // the superclass, which decides whether it was handled.
            case android.R.id.home:
                TrackerTask.trackClickEvent("ShopScreen", "HomeButtton");
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
