/*
 * Supplies the four pages of the service record screen, each a ServiceRecordsListFragment for the
 * same car with a different filter. getItem puts the car and the filter into the fragment's
 * arguments, and getPageTitle gives the matching tab titles from resources. The position order (0
 * all records, 1 car, 2 mileage, 3 documents) is the same one the activity uses for analytics.
 */
package pl.jallavan.mobile.ui.car;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Car;

/**
 * Describes the 4 service record pages (history, car, mileage and doc list).
 */
public class ServiceRecordPagerAdapter extends FragmentPagerAdapter {


    private final Resources resources;
	private final Car car;


    public ServiceRecordPagerAdapter(Resources resources, FragmentManager fragmentManager, Car car) {
        super(fragmentManager);
        
        this.resources = resources;
        this.car = car;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
    	// FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
    	// position yet, so the arguments set here are the ones the page keeps. Positions outside 0
    	// to 3 return null.
    	Fragment fragment = null;
    	Bundle b = new Bundle();
    	// Each page gets its own Bundle, holding the car under the same key the activity uses plus
    	// the page's filter.
    	b.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);
    	
        switch (position) {
            case 0:
            	fragment = new ServiceRecordsListFragment();
                b.putSerializable("service.records.filter", ServiceRecordsListFragment.Filter.ALL);
                fragment.setArguments(b);        
                break;
            case 1:
            	fragment = new ServiceRecordsListFragment();
                b.putSerializable("service.records.filter", ServiceRecordsListFragment.Filter.CAR);
                fragment.setArguments(b);
                break;            	
            case 2:
            	fragment = new ServiceRecordsListFragment();
            	b.putSerializable("service.records.filter", ServiceRecordsListFragment.Filter.MILEAGE);
                fragment.setArguments(b);
                break;
            case 3:
            	fragment = new ServiceRecordsListFragment();
                b.putSerializable("service.records.filter", ServiceRecordsListFragment.Filter.DOCS);
                fragment.setArguments(b);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem; an unknown position gives null.
        String pageTitle = null;
        switch (position) {
            case 0:
                pageTitle = resources.getString(R.string.page_history);
                break;
            case 1:
                pageTitle = resources.getString(R.string.page_car);
                break;
            case 2:
                pageTitle = resources.getString(R.string.page_mileage);
                break;
            case 3:
                pageTitle = resources.getString(R.string.page_documents);
                break;
        }
        return pageTitle;
    }
}
