/*
 * Lists one car's service records from the content provider in a pull-to-refresh list, narrowed by
 * a Filter that picks which record types the query selects. onCreateView swaps the layout's plain
 * ListView for a PullToRefreshListView. onActivityCreated resolves the car and filter, then
 * attaches the adapter, which starts loader 0. onCreateLoader builds the query and onLoadFinished
 * hands the cursor to the adapter. Pulling down restarts the loader, and a long press offers to
 * delete the record along with its stored photo file, while the car and filter survive recreation
 * through the saved instance state.
 */
package pl.jallavan.mobile.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.core.model.ServiceRecord;
import pl.jallavan.mobile.core.model.ServiceRecordDocument;
import pl.jallavan.mobile.core.model.ServiceRecordPhoto;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusListFragment;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;

/**
 * Shows the service records of a car, narrowed by a {@link Filter}.
 */
public class ServiceRecordsListFragment extends AutoplusListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    PullToRefreshBase.OnRefreshListener<ListView> {

  private PullToRefreshListView pullToRefreshListView;
  private TextView emptyView;
  /**
   * Created with no cursor; it receives the loader's cursor in onLoadFinished and drops it in
   * onLoaderReset.
   */
  private CursorAdapter adapter;
  /**
   * Supplies the local id that scopes both the query URI and the delete URI, so it must be set
   * before the loader starts.
   */
  private Car car;
  /**
   * Chooses the query selection in onCreateLoader and the tracking screen name in sendTracker.
   */
  private Filter filter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.item_list_pulltorefresh, null);

    //Pull-to-refresh support (using same ID as original listView)
    ListView lv = (ListView) layout.findViewById(android.R.id.list);
    ViewGroup parent = (ViewGroup) lv.getParent();

    // Remove ListView and add PullToRefreshListView in its place
    int lvIndex = parent.indexOfChild(lv);
    parent.removeViewAt(lvIndex);
    pullToRefreshListView = new PullToRefreshListView(getActivity());
    parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());

    pullToRefreshListView.setFadingEdgeLength(0);
    // A transparent drawable as the divider hides the lines between rows.
    pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));

    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    pullToRefreshListView.setOnRefreshListener(this);
    pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick((ListView) parent, view, position, id);

      }
    });
    pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemLongClick((ListView) parent, view, position, id);
        return true;
      }
    });


    emptyView = (TextView) view.findViewById(android.R.id.empty);
    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refresh();
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Saved state wins over the arguments, so a recreated fragment keeps the car and filter it
    // had; the arguments are the fallback on first creation.
    if (car == null && savedInstanceState != null) {
      car = (Car) savedInstanceState.get("pl.jallavan.polMotAuto.extra.CAR");
    }
    if (car == null) {
      car = (Car) getArguments().getSerializable("pl.jallavan.polMotAuto.extra.CAR");
    }
    if (filter == null && savedInstanceState != null) {
      filter = (Filter) savedInstanceState.get("service.records.filter");
    }
    if (filter == null) {
      filter = (Filter) getArguments().getSerializable("service.records.filter");
    }
    // Must come after car and filter are set, because initLoader can call onCreateLoader at once
    // and that reads both.
    configureList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (car != null) {
      outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);
    }
    if (filter != null) {
      outState.putSerializable("service.records.filter", filter);
    }
  }


  private void configureList() {
    adapter = createAdapter();
    pullToRefreshListView.setAdapter(adapter);
  }

  protected CursorAdapter createAdapter() {
    // Loader id 0 is the one onRefresh restarts; initLoader reuses an existing loader with that
    // id, for example after a configuration change, instead of building a new query.
    getLoaderManager().initLoader(0, null, this);

    return new ServiceRecordAdapter(getActivity(), null);
  }


  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    refresh();
    String[] projection = UserDataContentDescriptor.ServiceRecord.projection;
    Uri uri = UserDataContentDescriptor.ServiceRecord.buildUri(car.getLocalId());
    String selection = null;
    String[] selectionArgs = null;
    // ALL matches no case, so selection stays null and every record of the car is loaded; for CAR
    // the two arguments note and photo fill the two placeholders in order.
    switch (filter) {
      case CAR:
        selection = "( type = ? OR type = ? )";
        selectionArgs = new String[]{"note", "photo"};
        break;
      case MILEAGE:
        selection = "type = ?";
        selectionArgs = new String[]{"mileage"};
        break;
      case DOCS:
        selection = "type = ?";
        selectionArgs = new String[]{"document"};
        break;
    }
    // Newest records come first, ordered by created_at.
    return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, "created_at DESC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Hides the loading indicator on the first result and leaves it hidden on later ones.
    ViewUtils.setGone(getView().findViewById(R.id.pb_loading), true);
    adapter.swapCursor(data);
    // Only a pull-started load leaves the view refreshing, so the pull indicator is closed only
    // then.
    if (pullToRefreshListView.isRefreshing()) {
      pullToRefreshListView.onRefreshComplete();
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Releasing the cursor keeps the adapter from reading one the loader is about to close.
    adapter.swapCursor(null);
  }

  @Override
  public void onListItemClick(ListView list, View v, int position, long id) {
    sendTracker("ServiceRecordListItem");
  }

  private void refresh() {
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // Restarting drops the old loader and runs onCreateLoader again, so the query is rebuilt with
    // the current car and filter.
    getLoaderManager().restartLoader(0, null, this);
  }

  /**
   * ALL selects every type, CAR notes and photos, MILEAGE mileage entries and DOCS documents.
   */
  enum Filter {ALL, CAR, MILEAGE, DOCS}

  protected void onListItemLongClick(ListView l, View v, int position, long id) {
    sendTracker("ServiceRecordListItemLong");
    // The row URI is the car's record URI with the long-pressed row id appended.
    final Uri uri = Uri.parse(UserDataContentDescriptor.ServiceRecord.buildUri(car.getLocalId()) + "/" + id);

    // The record is read from the cursor row before the dialog opens, so the delete listener can
    // still use its type and photo afterwards.
    final ServiceRecord serviceRecord = UserDataContentDescriptor.ServiceRecord.populate((Cursor) pullToRefreshListView.getRefreshableView().getItemAtPosition(position));

    final CharSequence[] items = {getString(R.string.delete)};

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.actions);
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // The dialog has a single item, so index 0 is delete.
        switch (item) {
          case 0:
            sendTracker("ServiceRecordListItemLongDelete");
            // The row goes first; photo and document records then also have their photo file
            // removed through ServiceRecordPhotoManager, and other types have no file to remove
            // here.
            getActivity().getContentResolver().delete(uri, null, null);
            if (serviceRecord instanceof ServiceRecordPhoto) {
              ServiceRecordPhotoManager.delete(((ServiceRecordPhoto)serviceRecord).getPhoto());
            } else if (serviceRecord instanceof ServiceRecordDocument) {
              ServiceRecordPhotoManager.delete(((ServiceRecordDocument) serviceRecord).getPhoto());
            }
            break;
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  private void sendTracker(String label) {
    // Each filter maps to its own screen name; for example a long press under MILEAGE is sent as
    // ServiceRecordMileageScreen with the label ServiceRecordListItemLong.
    switch (filter) {
      case ALL:
        TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", label);
        break;
      case CAR:
        TrackerTask.trackClickEvent("ServiceRecordCarScreen", label);
        break;
      case MILEAGE:
        TrackerTask.trackClickEvent("ServiceRecordMileageScreen", label);
        break;
      case DOCS:
        TrackerTask.trackClickEvent("ServiceRecordDocsScreen", label);
        break;
    }
  }
}
