/*
 * Shows the saved reminders in a list ordered by reminder time and lets the user add, edit or
 * delete them. Loader 0 queries the reminder content URI, and when it finishes its cursor is
 * swapped into a ReminderAdapter while the progress bar is hidden and the list shown. A tap opens
 * the edit screen for that row, a long press offers edit or delete, and the menu's create item
 * opens the same screen with no reminder. A delete goes straight through the content resolver,
 * then the loader is restarted so the list is queried again.
 */
package pl.jallavan.mobile.ui.reminders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.wishlist.ViewUtils;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

public class RemindersActivity extends AutoplusFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Assigned by the view injector from android.R.id.list; configureList dereferences it, so it
     * must be set before that call.
     */
    ListView listView;
    private CursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_reminders);

        this.setContentView(R.layout.item_list);

        configureList();
    }

    private void configureList() {
        this.adapter = createAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentList, View view, int position, long idSelectedEvent) {
                onListItemClick((ListView) parentList, view, position, idSelectedEvent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentList, View view, int position, long idSelectedEvent) {
                onListItemLongClick((ListView) parentList, view, position, idSelectedEvent);
                // Returning true consumes the long press, so the plain click handler does not also
                // fire for it.
                return true;
            }
        });
    }

    private void onListItemClick(ListView parentList, View view, int position, long idSelectedEvent) {
        TrackerTask.trackClickEvent("RemindersScreen", "RemindersListItem");
        // For a cursor adapter, getItem returns the shared cursor moved to this position, so it is
        // read into a Reminder right away rather than kept.
        final Cursor selectedReminderCursor = (Cursor)adapter.getItem(position);
        final Reminder reminder = UserDataContentDescriptor.Reminder.populate(selectedReminderCursor);

        // Request code 2 marks an edit of an existing reminder; the create action uses 1.
        startActivityForResult(EditReminderActivity.createIntent(reminder), 2);
    }

    protected void onListItemLongClick(ListView l, View v, int position, long id) {
        TrackerTask.trackClickEvent("RemindersScreen", "RemindersListItemLong");

        // when id is the same as database line id
        final Uri uri = Uri.parse(UserDataContentDescriptor.Reminder.CONTENT_URI + "/" + id);

        final Cursor selectedReminderCursor = (Cursor)adapter.getItem(position);
        final Reminder reminder = UserDataContentDescriptor.Reminder.populate(selectedReminderCursor);

        final CharSequence[] items = {this.getString(R.string.edit), this.getString(R.string.delete)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A reminder with no name or an empty one gets the generic actions title instead.
        if (!TextUtils.isEmpty(reminder.getName())) {
            builder.setTitle(reminder.getName());
        } else {
            builder.setTitle(R.string.actions);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                case 0: // EDIT
                    TrackerTask.trackClickEvent("RemindersEditScreen", "RemindersListItemLongEdit");
                    startActivityForResult(EditReminderActivity.createIntent(reminder), 2);
                    break;
                case 1: //DELETE
                    TrackerTask.trackClickEvent("RemindersEditScreen", "RemindersListItemLongDelete");
                    getContentResolver().delete(uri, null, null);
                    // Restarts the same loader id 0 used in createAdapter so the list is queried
                    // again without the deleted row; onCreateLoader ignores the bundle.
                    getSupportLoaderManager().restartLoader(0, new Bundle(), RemindersActivity.this);
                    break;
                default:
                    //do nothing
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private CursorAdapter createAdapter() {
        // If loader 0 already exists, for example across a configuration change, it is reused
        // rather than starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
        return new ReminderAdapter(this, R.layout.reminder_item) {
        };
    }

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
        String[] projection = UserDataContentDescriptor.Reminder.projection;
        Uri uri = UserDataContentDescriptor.Reminder.CONTENT_URI;
        // Rows come sorted by the when_ column ascending, so the earliest reminder is listed
        // first.
        return new CursorLoader(this, uri, projection, null, null, "when_ ASC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor reminderCursor) {
        ViewUtils.setGone(findViewById(R.id.pb_loading), true);
        ViewUtils.setGone(listView, false);
        // swapCursor leaves the previous cursor open; the loader owns its cursors and closes them
        // itself.
        adapter.swapCursor(reminderCursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor keeps the adapter from reading one the loader is about to close.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        getSupportMenuInflater().inflate(R.menu.reminders, options);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            TrackerTask.trackClickEvent("RemindersScreen", "HomeButtton");
            finish();
            break;
        case R.id.m_create:
            TrackerTask.trackClickEvent("RemindersScreen", "RemindersADD");
            // A null reminder asks the edit screen for a new one; request code 1 marks creation.
            startActivityForResult(EditReminderActivity.createIntent(null), 1);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackerTask.trackScreen("RemindersScreen");
    }
}
