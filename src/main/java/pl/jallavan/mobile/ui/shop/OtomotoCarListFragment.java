/*
 * Shows a pull-to-refresh list of cars read from the content provider and opens a preview screen
 * for the tapped car. onCreateView swaps the layout's plain ListView for a PullToRefreshListView
 * at the same position. onActivityCreated then wires the refresh, item-click and empty-view
 * listeners and creates the cursor adapter, which starts loader 0. Creating that loader also
 * starts a sync through syncUtils, and the sync's completion callback ends the refresh animation
 * and notifies the wrapped adapter. Each cursor the loader delivers is swapped into the adapter.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.ViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import javax.inject.Inject;

import pl.jallavan.core.OtomotoCar;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.persistence.provider.OtomotoCarContentDescriptor;
import pl.jallavan.mobile.persistence.util.OtomotoCarSyncUtils;
import pl.jallavan.mobile.ui.AutoplusListFragment;
import pl.jallavan.mobile.ui.HeaderFooterListAdapter;

public class OtomotoCarListFragment extends AutoplusListFragment implements LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView>, OtomotoCarSyncUtils.SyncCallbacks {

	private CursorAdapter adapter;
	@Inject protected OtomotoCarSyncUtils syncUtils;
	protected PullToRefreshListView pullToRefreshListView;
	protected TextView emptyView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflate(inflater, R.layout.item_list_pulltorefresh, container, false);
		
		// Replace ListView with PullToRefreshListView
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		// Removing the list and adding the new view at the same index, with the old layout params,
		// keeps its place and size in the parent layout.
		parent.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());
		
		pullToRefreshListView.setFadingEdgeLength(0);
        // The transparent drawable makes the dividers between rows invisible.
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        
        emptyView = (TextView) layout.findViewById(android.R.id.empty);
		
		return layout;
	}
	
	/**
     * Sync the cars
     */
    private void refresh() {
        // Only one sync runs at a time. When one is already active, this call starts no new sync
        // and so gets no callback of its own, which is why the pull indicator is closed at once.
        if(!syncUtils.isActive()) {
            syncUtils.sync(getActivity(), OtomotoCarListFragment.this);
        }
        else {
        	pullToRefreshListView.onRefreshComplete();
        }
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Clicks on the pull-to-refresh list are routed into the list fragment's own
        		// onListItemClick, so every item tap goes through one handler.
        		OtomotoCarListFragment.this.onListItemClick((ListView) parent, view, position, id);
        	}
		});

        emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
        
        // This runs last because the adapter's loader can trigger refresh, which needs syncUtils
        // and the pull-to-refresh view that onCreateView created.
        configureList();
	}
	
	private void configureList() {
        adapter = createAdapter();
        pullToRefreshListView.setAdapter(adapter);
    }
	
	protected CursorAdapter createAdapter() {
		// initLoader reuses an existing loader with id 0 if there is one, so onCreateLoader, and
		// with it the sync, runs only when the loader is new.
		getLoaderManager().initLoader(0, null, this);

		// The adapter starts with no cursor and shows rows only after onLoadFinished swaps one in.
		return new OtomotoCarAdapter(getActivity(), null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		refresh();

		final String[] projection = OtomotoCarContentDescriptor.OtomotoCar.projection;
		final Uri uri = OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI;

		// Rows come sorted ascending by brand, then model, then model extension, with no selection
		// filter.
		return new CursorLoader(getActivity(), uri,
				projection, null, null, "car_brand_name ASC, model_name ASC, model_name_extension ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loading indicator is hidden on every delivered cursor, including empty ones.
		ViewUtils.setGone(getView().findViewById(R.id.pb_loading), true);

		// swapCursor hands back the old cursor without closing it; the loader that produced it is
		// responsible for closing it.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here lets the loader close it while the adapter holds no reference
		// to it.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
    public void onListItemClick(ListView l, final View v, int position, long id) {
		TrackerTask.trackClickEvent("ShopScreen", "ShopListItem");
		// The item at a position of a cursor-backed list is the cursor itself, already moved to
		// that row.
		Cursor c = (Cursor) l.getItemAtPosition(position);
		OtomotoCar otomotoCar = OtomotoCarContentDescriptor.OtomotoCar.populate(c);
		
		Intent intent = new Intent(getActivity(), OtomotoCarPreviewActivity.class);
		// The key must match the one OtomotoCarPreviewActivity reads with getSerializableExtra.
		intent.putExtra("pl.jallavan.polMotAuto.extra.OTOMOTO_CAR", otomotoCar);
		startActivity(intent);
    }
	
	@Override
	public void onSyncFinished() {
		pullToRefreshListView.onRefreshComplete();
		notifyDataSetChanged();
	}
	
	/**
	 * Reaches the cursor adapter through the HeaderFooterListAdapter returned by getListAdapter. A
	 * null wrapper or a null wrapped adapter makes this a no-op.
	 */
	protected void notifyDataSetChanged() {
		@SuppressWarnings("unchecked")
		HeaderFooterListAdapter<CursorAdapter> root = (HeaderFooterListAdapter<CursorAdapter>) getListAdapter();
		if (root != null) {
			CursorAdapter typeAdapter = root.getWrappedAdapter();
			if (typeAdapter != null) {
				typeAdapter.notifyDataSetChanged();
			}
		}
	}

}
