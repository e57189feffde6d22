/*
 * Turns each cursor row into a feed page: getItem reads the row into a feed entry and hands it to
 * a new FeedEntryFragment through its arguments.
 */
package pl.jallavan.mobile.ui.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import pl.infun.android.app.CursorPagerAdapter;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;

/**
 * One {@link FeedEntryFragment} per feed row of the cursor.
 */
public class FeedPagerAdapter extends CursorPagerAdapter {

    public FeedPagerAdapter(FragmentActivity activity, Cursor cursor) {
        super(activity, cursor);
    }

    @Override
    protected Fragment getItem(Cursor cursor) {
        Bundle arguments = new Bundle();
        // The entry goes in serialized under this key, so FeedEntryFragment has to read it back
        // under the same key.
        arguments.putSerializable("pl.jallavan.polMotAuto.extra.FEED_ENTRY",
                FeedContentDescriptor.FeedEntry.populate(cursor));
        Fragment fragment = new FeedEntryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
