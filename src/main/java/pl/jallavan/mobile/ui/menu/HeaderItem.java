/*
 * Menu header row that shows its label either from a string resource id or from a literal name. It
 * applies a text gravity that is Gravity.LEFT unless a constructor sets it, plus an optional color
 * for the top border view. getView reuses a recycled row through a ViewHolder stored in the view's
 * tag and only inflates menu_header_item when no view is passed in.
 */
package pl.jallavan.mobile.ui.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.jallavan.mobile.R;

public class HeaderItem implements MenuItem {

	private String name;
	private Integer nameId;
	/**
	 * When null, the border view's background is not touched.
	 */
	protected Integer borderColor;
	private int gravity;

	private static class ViewHolder {
		public TextView text;
		public View borderTop;
	}
	
	public HeaderItem(String name) {
		this.name = name;
		this.gravity = Gravity.LEFT;
	}

	public HeaderItem(Integer resId) {
		this.nameId = resId;
		this.gravity = Gravity.LEFT;
	}
	
	public HeaderItem(String name, int borderColor) {
		this.name = name;
		this.borderColor = borderColor;
		this.gravity = Gravity.LEFT;
	}

	public HeaderItem(Integer resId, int borderColor) {
		this.nameId = resId;
		this.borderColor = borderColor;
		this.gravity = Gravity.LEFT;
	}

	public HeaderItem(String name, int borderColor, int gravity) {
		this.name = name;
		this.borderColor = borderColor;
		this.gravity = gravity;
	}

	public HeaderItem(Integer resId, int borderColor, int gravity) {
		this.nameId = resId;
		this.borderColor = borderColor;
		this.gravity = gravity;
	}
	
	@Override
	public int getViewType() {
		return MenuAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(MenuAdapter adapter, int position, LayoutInflater inflater, View view) {
		final ViewHolder holder;
	    // The tag cast assumes any recycled view was inflated by this method. It is null-safe only
	    // because fresh views are inflated here first.
	    if(view == null) {
	        view = inflater.inflate(R.layout.menu_header_item, null);
	        holder = new ViewHolder();
	        holder.text = (TextView) view.findViewById(R.id.text);
	        holder.borderTop = view.findViewById(R.id.v_separator);

	        view.setTag(holder);
	    } else {
	        holder = (ViewHolder) view.getTag();
	    }

	    // A non-null resource id takes priority over the literal name.
	    if (nameId == null) {
			holder.text.setText(name);
		} else {
			holder.text.setText(nameId);
		}
	    
	    holder.text.setGravity(gravity);
	    
	    if (borderColor != null) {
	    	holder.borderTop.setBackgroundColor(borderColor);	    	
	    }
	    
	    return view;
	}

}
