/*
 * Supplies the shop pager with exactly two pages, each built as a new fragment that receives the
 * department in its arguments bundle, and gives each page a title from string resources that the
 * tab indicator can show. Positions outside 0 and 1 produce a null fragment and a null title.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.R;

public class ShopPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;
    private final Department department;

    public ShopPagerAdapter(Resources resources, FragmentManager fm, Department department) {
        super(fm);
        this.resources = resources;
        this.department = department;
    }

    @Override
    public int getCount() {
        // Has to match the cases in getItem and getPageTitle; raising it without adding cases
        // would make the pager ask for a position whose fragment is null.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        final Fragment answer;
        final Bundle args = new Bundle();
        args.putSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT", department);
        switch (i) {
            case 0:
                answer = new OtomotoCarListFragment();
                answer.setArguments(args);
                break;
            case 1:
                answer = new SpecialOfferListFragment();
                answer.setArguments(args);
                break;
            default:
                answer = null;
                break;
        }
        return answer;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final String answer;
        switch (position) {
            case 0:
                answer = resources.getString(R.string.page_otomoto_cars);
                break;
            case 1:
                answer = resources.getString(R.string.page_special_offers);
                break;
            default:
                answer = null;
                break;
        }
        return answer;
    }
}
