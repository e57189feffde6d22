/*
 * Lists side-menu items, with each item reporting its row type and building or reusing its own
 * view with the shared inflater.
 */
package pl.jallavan.mobile.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Side-menu rows; each row builds its own view, and headers can't be clicked.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    private final LayoutInflater inflater;

    public MenuAdapter(Context context, List<MenuItem> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per RowType constant, so each item's getViewType must give an
        // ordinal from 0 to 1, and the list reuses a view only for a row of the same type.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose type is the HEADER_ITEM ordinal are disabled, so taps on headers do nothing.
        return getItemViewType(position) != RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(this, position, inflater, convertView);
    }
}
