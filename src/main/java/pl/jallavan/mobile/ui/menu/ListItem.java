/*
 * Menu list row that shows a label from a literal name or a string resource id, with a text
 * gravity that is Gravity.LEFT unless a constructor sets it. It also carries an optional numeric
 * id. getView reuses recycled rows through a ViewHolder kept in the view tag. It shows or hides
 * the separator by checking the view type of the row above, which it gets from the adapter.
 */
package pl.jallavan.mobile.ui.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.ViewUtils;

import pl.jallavan.mobile.R;

public class ListItem implements MenuItem {

	private String name;
	private Integer nameId;
	private int gravity;
	/**
	 * Stays -1 for the constructors that take no id argument.
	 */
	private int id = -1;

	private static class ViewHolder {
		public TextView text;
		public View separator;
	}
	
	public ListItem(String name) {
		this.name = name;
		this.gravity = Gravity.LEFT;
	}

	public ListItem(String name, int gravity) {
		this.name = name;
		this.gravity = gravity;
	}

	public ListItem(Integer resId) {
		this.nameId = resId;
		this.gravity = Gravity.LEFT;
	}
	
	public ListItem(int id, String name) {
		this.id = id;
		this.name = name;
		this.gravity = Gravity.LEFT;
	}

	public ListItem(int id, String name, int gravity) {
		this.id = id;
		this.name = name;
		this.gravity = gravity;
	}
	
	public ListItem(int id, Integer resId) {
		this.id = id;
		this.nameId = resId;
		this.gravity = Gravity.LEFT;
	}
	
	public ListItem(int id, Integer resId, int gravity) {
		this.id = id;
		this.nameId = resId;
		this.gravity = gravity;
	}

	public int getId() {
		return id;
	}
	
	@Override
	public int getViewType() {
		return MenuAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(MenuAdapter adapter, int position, LayoutInflater inflater, View view) {
		final ViewHolder holder;
	    if(view == null) {
	        view = inflater.inflate(R.layout.menu_list_item, null);
	        holder = new ViewHolder();
	        holder.text = (TextView) view.findViewById(R.id.text);
	        holder.separator = view.findViewById(R.id.v_separator);
	        
	        view.setTag(holder);
	    } else {
	        holder = (ViewHolder) view.getTag();
	    }

	    // The resource id wins over the name whenever it is non-null.
	    if (nameId == null) {
			holder.text.setText(name);
		} else {
			holder.text.setText(nameId);
		}
	    holder.text.setGravity(gravity);
	    
	    // show the separator only when the previous row is also a list item
	    if (position != 0 && adapter.getItemViewType(position-1) == getViewType()) {
	    	// Example: a list item at position 4 below another list item at 3 shows the separator.
	    	// The same item below a header at 3, or any item at position 0, hides it.
	    	ViewUtils.setGone(holder.separator, false);
	    } else {
	    	ViewUtils.setGone(holder.separator, true);
	    }
	    
	    return view;
	}

}
