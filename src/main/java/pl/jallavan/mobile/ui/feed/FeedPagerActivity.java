/*
 * Shows feed entries one per page in a ViewPager, backed by a CursorLoader that queries feed
 * entries newest first. The entry to open comes from saved state or from the FEED_ENTRY_ID intent
 * extra and waits in selectedItemId. When a load finishes, the cursor is swapped into the adapter,
 * updateSelected moves the pager to the row with that id, and the id is reset to 0. onNewIntent
 * sets a new id and restarts the loader, so the same path runs again.
 */
package pl.jallavan.mobile.ui.feed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.wishlist.ViewUtils;

import javax.inject.Inject;

import pl.jallavan.core.service.FeedService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;
import pl.jallavan.mobile.util.Ln;
import pl.infun.android.app.CursorPagerAdapter;

/**
 * 
 * Displays feed entries in a pager
 * 
 */
public class FeedPagerActivity extends AutoplusFragmentActivity implements
			LoaderManager.LoaderCallbacks<Cursor> {

	@InjectView(R.id.vp_pager)
	protected ViewPager viewPager;
	
	@Inject
	protected FeedService service;
	
	protected FeedPagerAdapter adapter;
	
	/**
	 * Zero means no entry is waiting to be selected, and updateSelected does nothing while it is
	 * zero.
	 */
	protected long selectedItemId = 0; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_pager);

		final Intent intent = getIntent();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setTitle(R.string.title_news);

		if (savedInstanceState != null) {
			selectedItemId = savedInstanceState.getLong("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID", 0);
		}
		
		// The intent extra is only read when saved state supplied no id.
		if (selectedItemId == 0) {
			final Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID")) {
				selectedItemId = extras.getLong("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID", 0);
			}
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Rebuilds the options menu each time a different page becomes current.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		configureList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID")) {
			selectedItemId = extras.getLong("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID", 0);
		}
	
		// Restarting loader 0 re-runs the query, so onLoadFinished fires again and applies the new
		// selectedItemId.
		getSupportLoaderManager().restartLoader(0, new Bundle(), this);
		Ln.d("restarted "+selectedItemId);
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void configureList() {
		viewPager.setAdapter(createAdapter());
		
		updateSelected();
	}
	
	private void updateSelected() {
		// Finds the pager position by scanning rows for a matching id. For example, with ids [42,
		// 17, 9] and selectedItemId 17 the loop stops at 1 and the pager moves to page 1. If no
		// row matches, newPosition stays -1 and the current page is kept.
		if (selectedItemId > 0 && adapter != null) {
			int newPosition = -1;
			for(int i=0; i<adapter.getCount(); i++) {
				if (adapter.getItemId(i) == selectedItemId) {
					newPosition = i;
					break;
				}
			}
			
			if (newPosition < adapter.getCount() && newPosition != -1) {	
				viewPager.setCurrentItem(newPosition);
			}
		}
	}

	protected CursorPagerAdapter createAdapter() {
		// The adapter starts with no cursor and gets its data later in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
		adapter = new FeedPagerAdapter(this, null);
		return adapter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every feed entry with no selection filter, sorted by created_at from newest to
		// oldest.
		return new CursorLoader(this,
				FeedContentDescriptor.FeedEntry.CONTENT_URI,
				FeedContentDescriptor.FeedEntry.projection, null, null, "created_at DESC");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ViewUtils.setGone(findViewById(R.id.pb_loading), true);
		adapter.swapCursor(data);
		updateSelected();
		// Clearing the id after use means later reloads of changed data leave the current page
		// alone.
		selectedItemId = 0;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so the loader's old cursor is no longer referenced.
		adapter.swapCursor(null);
	}
}
