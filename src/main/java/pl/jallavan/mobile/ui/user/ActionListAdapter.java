/*
 * Shows a list of actions, each an optional icon with a name, as rows of the action_item layout.
 * getView either inflates and initializes a new row or takes the recycled one, then update fills
 * the icon slot (index 0) and the name slot (index 1), in the order getChildViewIds lists them.
 * Action is serializable so that a list of actions can travel in a Bundle.
 */
package pl.jallavan.mobile.ui.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.io.Serializable;

import pl.jallavan.mobile.R;

/**
 * Adapter for list of actions
 * 
 */
public class ActionListAdapter extends SingleTypeAdapter<ActionListAdapter.Action> {
    private final LayoutInflater inflater;
    private final int layout;
 
    /**
     * Create actions adapter for an activity
     * 
     * @param activity
     * @param elements
     */
    public ActionListAdapter(final Activity activity, final Action[] elements) {
        this(activity.getLayoutInflater(), elements);
    }
 
    /**
     * Create actions adapter with layout inflater
     * 
     * @param inflater
     * @param elements
     */
    public ActionListAdapter(final LayoutInflater inflater, final Action[] elements) {
        super(inflater, R.layout.action_item);
 
        setItems(elements);
 
        this.inflater = inflater;
 
        layout = R.layout.action_item;
    }
 
    protected int[] getChildViewIds() {
        return new int[] { R.id.iv_action_icon, R.id.tv_action_name };
    }
 
    @Override
    protected void update(final int position, final Action item) {
        // Name-only actions carry a null icon, so a reused row's image is cleared for them.
        if (item.getIconResourceId() != null)
            imageView(0).setImageResource(item.getIconResourceId());
        else
            imageView(0).setImageDrawable(null);
        setText(1, item.getName());
    }
 
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
 
        // A null convertView means no row is free for reuse, so one is inflated without attaching
        // it to the parent, which the list view does itself.
        if (convertView == null)
            view = initialize(inflater.inflate(layout, parent, false));
        else
            view = convertView;
 
        update(position, view, getItem(position));
 
        return view;
    }
 
    public static class Action implements Serializable {
        private static final long serialVersionUID = -6315080273835229523L;
 
        protected String name;
        /**
         * Integer rather than int, so that an action built from a name alone has no icon (null)
         * and update can tell it apart.
         */
        protected Integer iconResourceId;
 
        public Action(final String name) {
            this.name = name;
        }
 
        public Action(final int iconResourceId, final String name) {
            this.iconResourceId = iconResourceId;
            this.name = name;
        }
 
        public Integer getIconResourceId() {
            return iconResourceId;
        }
 
        public String getName() {
            return name;
        }
    }
}
