/*
 * A menu row supplies a view type for recycling and builds its own row view.
 */
package pl.jallavan.mobile.ui.menu;

import android.view.LayoutInflater;
import android.view.View;

public interface MenuItem {

	public int getViewType();
	public View getView(MenuAdapter adapter, int position, LayoutInflater inflater, View view);

}
