package pl.jallavan.mobile.ui;

import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * List adapter wrapping another adapter, with room for header and footer views.
 *
 * @param <E> type of the wrapped adapter
 */
public class HeaderFooterListAdapter<E extends BaseAdapter> extends HeaderViewListAdapter {

    private final E wrapped;

    public HeaderFooterListAdapter(final E adapter) {
        super(new ArrayList<ListView.FixedViewInfo>(), new ArrayList<ListView.FixedViewInfo>(), adapter);
        wrapped = adapter;
    }

    @Override
    public E getWrappedAdapter() {
        return wrapped;
    }
}
