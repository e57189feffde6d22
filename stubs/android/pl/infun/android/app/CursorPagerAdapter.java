/*
 * Stand-in for a cursor pager library that no registry serves: a fragment pager over the rows of
 * a cursor, one fragment per row, as the app's FeedPagerAdapter uses it.
 */
package pl.infun.android.app;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

    protected Cursor cursor;

    public CursorPagerAdapter(FragmentActivity activity, Cursor cursor) {
        super(activity.getSupportFragmentManager());
        this.cursor = cursor;
    }

    /** The page for the row the cursor is moved to. */
    protected abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return getItem(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** The _id of the row at the position, or -1 without one. */
    public long getItemId(int position) {
        if (cursor == null || !cursor.moveToPosition(position))
            return -1;
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    /** Uses the new cursor and returns the old one, which is not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /** Rows may have moved since the pages were made, so every page is made again. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
