/*
 * Lists the user's saved cars from a content provider through a cursor loader, and shows the list
 * once the first query finishes. A tap opens the car editor. A long press offers edit or delete,
 * and delete removes the row by URI and restarts the loader. The action bar's create item opens
 * the editor with no car, and home finishes the activity. Clicks and screen views are reported
 * through TrackerTask.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.wishlist.ViewUtils;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

public class CarsActivity extends AutoplusFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Assigned by the view injector, which looks up android.R.id.list.
     */
    @InjectView(android.R.id.list)
    ListView listView;
    /**
     * Starts with no cursor; onLoadFinished and onLoaderReset swap the cursor in and out.
     */
    private CursorAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_cars);

        // configureList uses listView, so it runs only after the layout is set.
        setContentView(R.layout.item_list);
        configureList();
    }

    private void configureList() {
        // createAdapter also starts loader 0, the same id that restartLoader uses after a delete.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick((ListView) adapterView, view, i, l);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemLongClick((ListView) adapterView, view, i, l);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void onListItemClick(final ListView l, final View v, final int position, final long id) {
        TrackerTask.trackClickEvent("CarsScreen", "CarsListItem");
        // adapter.getItem moves the cursor to this position, and the Car is built from that row.
        final Car car = UserDataContentDescriptor.Car.populate((Cursor) adapter.getItem(position));
        // Request code 3 marks editing an existing car; creating one uses 2.
        startActivityForResult(EditCarActivity.createIntent(car), 3);
    }

    protected void onListItemLongClick(final ListView l, final View v, final int position, final long id) {
        TrackerTask.trackClickEvent("CarsScreen", "CarsListItemLong");
        // The row id becomes the last path segment: id 7 gives CONTENT_URI followed by "/7".
        final Uri itemUri = Uri.parse(UserDataContentDescriptor.Car.CONTENT_URI + "/" + id);
        // The car is read now, while the cursor sits on this row, because the dialog callback runs
        // later when the cursor may have moved.
        final Car car = UserDataContentDescriptor.Car.populate((Cursor) adapter.getItem(position));
        final CharSequence[] items = new CharSequence[]{getString(R.string.edit), getString(R.string.delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item indexes follow the items array: 0 is edit and 1 is delete.
                switch (item) {
                    case 0:
                        TrackerTask.trackClickEvent("CarsScreen", "CarsListItemLongEdit");
                        startActivityForResult(EditCarActivity.createIntent(car), 3);
                        return;

                    case 1:
                        TrackerTask.trackClickEvent("CarsScreen", "CarsListItemLongDelete");
                        getContentResolver().delete(itemUri, null, null);
                        // Restarting the loader runs the query again, so the deleted row drops out
                        // of the list.
                        getSupportLoaderManager().restartLoader(0, new Bundle(), CarsActivity.this);
                        return;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        TrackerTask.trackScreen("CarsListItemLongList");
    }

    private CursorAdapter createAdapter() {
        getSupportLoaderManager().initLoader(0, null, this);
        return new CarAdapter(this, null);
    }

    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final String[] projection = UserDataContentDescriptor.Car.projection;
        final Uri uri = UserDataContentDescriptor.Car.CONTENT_URI;
        // Queries every car row with the descriptor's projection, with no selection and no sort
        // order.
        return new CursorLoader(this, uri, projection, null, null, null);
    }

    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The progress bar is hidden and the list shown only once data arrives, so the loading
        // indicator stays up until the first query ends.
        ViewUtils.setGone(findViewById(R.id.pb_loading), true);
        ViewUtils.setGone(listView, false);

        adapter.swapCursor(data);
    }

    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.cars, menu);
        return true;
    }


    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to true, so the handled cases only need to break.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                TrackerTask.trackClickEvent("CarsScreen", "HomeButtton");
                // Home just finishes this screen, returning to the previous one, instead of
                // falling through to super.
                finish();
                break;

            case R.id.m_create:
                TrackerTask.trackClickEvent("CarsScreen", "CarsAdd");
                // Passes no car, unlike the list taps, and uses request code 2.
                startActivityForResult(EditCarActivity.createIntent(null), 2);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked every time the activity starts, including on return from the editor.
        TrackerTask.trackScreen("CarsScreen");
    }
}
