/*
 * Supplies the pages of a contact pager for one car: signed-in users get a service advisor page
 * followed by a department page, others only the department page. Each page fragment gets the car
 * in its arguments. The tags of the fragments made are recorded, so that setAuthenticated can
 * remove them and rebuild the pages, and setCar can reach the live fragments by position and pass
 * them the new car.
 */
package pl.jallavan.mobile.ui.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.jallavan.mobile.core.model.Car;

public class CarContactPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Every tag seen so far, used only to remove fragments when the sign-in state changes.
	 */
	private final Set<String> tags = new HashSet<String>();
	/**
	 * Latest tag per position, used by getFragment to find the fragment now shown there.
	 */
	private final Map<Integer, String> positionTags = new HashMap<Integer, String>();

	private final FragmentManager fragmentManager;

	private final Resources resources;

	private Car car;

	private boolean isAuthenticated;

	public CarContactPagerAdapter(final Resources resources,
			final FragmentManager fragmentManager, final Car car,
			final boolean isAuthenticated) {
		super(fragmentManager);

		this.fragmentManager = fragmentManager;
		this.resources = resources;
		this.car = car;
		this.isAuthenticated = isAuthenticated;
	}

	public void setAuthenticated(boolean isAuthenticated) {
		if (this.isAuthenticated != isAuthenticated) {
			this.isAuthenticated = isAuthenticated;

			// A page's fragment is found by its position, so the fragments made for the old pages
			// are removed; else the department page would stay at position 0.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (String tag : tags) {
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment != null) {
					transaction.remove(fragment);
				}
			}
			transaction.commit();
			// Runs the removal now, so the pager does not find the old fragments by tag when
			// notifyDataSetChanged rebuilds the pages.
			fragmentManager.executePendingTransactions();
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return isAuthenticated ? 2 : 1;
	}

	public Fragment getItem(int position) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		args.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);

		if (isAuthenticated) {
			switch (position) {
			case 0:
				fragment = new ServiceAdvisorContactFragment();
				fragment.setArguments(args);
				break;
			case 1:
				fragment = new DepartmentContactFragment();
				fragment.setArguments(args);
				break;
			}
		} else {
			switch (position) {
			case 0:
				fragment = new DepartmentContactFragment();
				fragment.setArguments(args);
				break;
			}
		}

		// Null for a position beyond getCount.
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// After a sign-in or sign-out each page is made again, as the pages move.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The superclass either finds an existing fragment for this position by tag or creates one
		// through getItem; either way its tag is recorded.
		Object fragment = super.instantiateItem(container, position);
		if (fragment instanceof Fragment) {
			String tag = ((Fragment) fragment).getTag();
			tags.add(tag);
			positionTags.put(position, tag);
		}
		return fragment;
	}

	public Fragment getFragment(int position) {
		return positionTags.get(position) != null ? fragmentManager
				.findFragmentByTag(positionTags.get(position)) : null;
	}

	public void setCar(Car car) {
		this.car = car;

		// Only fragments that exist and implement OnCarChangedListener are told; fragments made
		// later get the new car from getItem's arguments.
		for (int i = 0; i < getCount(); i++) {
			if (getFragment(i) instanceof OnCarChangedListener) {
				OnCarChangedListener fragment = (OnCarChangedListener) getFragment(i);
				fragment.onCarChanged(car);
			}
		}
	}
}
