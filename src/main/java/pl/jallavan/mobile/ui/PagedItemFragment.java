/*
 * Shows a list that grows one page at a time from the ResourcePager made in onCreate.
 * onActivityCreated installs an empty adapter and starts loader 0, whose background load calls
 * pager.next and returns pager.getResources. onLoadFinished then hands that list to the adapter.
 * onScroll restarts the same loader when the last row is visible, and refreshWithProgress resets
 * the pager first. The loading flag is set before each start and cleared in onLoadFinished. It
 * stops a scroll from starting a second load while one runs, and stops setEmptyText from replacing
 * the loading message.
 */
package pl.jallavan.mobile.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.auth.RequestHelper;
import pl.jallavan.mobile.core.ResourcePager;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.util.ViewUtils;

/**
 * List of items loaded page by page through a {@link ResourcePager}; the next page loads when
 * the list is scrolled to its end.
 *
 * @param <E> type of the items
 */
public abstract class PagedItemFragment<E> extends AutoplusListFragment implements
        LoaderManager.LoaderCallbacks<List<E>>, AbsListView.OnScrollListener {

    protected ResourcePager<E> pager;

    protected SingleTypeAdapter<E> adapter;

    protected TextView emptyView;

    protected View progressView;

    /**
     * This is the string resource shown when the list is empty. 0 means none was set, and then the
     * loading message stays in place after a load.
     */
    private int emptyText;

    private boolean loading;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is created here because onActivityCreated and the loader both use it later.
        pager = createPager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.item_list_pulltorefresh, container, false);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        progressView = view.findViewById(R.id.pb_loading);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter(Collections.<E> emptyList());
        setListAdapter(adapter);
        getListView().setOnScrollListener(this);
        emptyView.setText(getLoadingMessage());
        loading = true;
        // initLoader reuses an existing loader 0, so a recreated view gets the last result rather
        // than starting a fresh load.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Loads the list again from its first page.
     */
    protected void refreshWithProgress() {
        // restartLoader, unlike initLoader, always starts a new load, which calls pager.next on
        // the freshly reset pager.
        pager.reset();
        ViewUtils.setGone(progressView, false);
        emptyView.setText(getLoadingMessage());
        loading = true;
        getLoaderManager().restartLoader(0, null, this);
    }

    protected void setEmptyText(final int resId) {
        emptyText = resId;
        // During a load the text is only stored; onLoadFinished applies it, so the loading message
        // stays until the load ends.
        if (!loading)
            emptyView.setText(resId);
    }

    @Override
    public Loader<List<E>> onCreateLoader(final int id, final Bundle args) {
        return new ThrowableLoader<List<E>>(getActivity(), pager.getResources()) {
            @Override
            public List<E> loadData() throws Exception {
                try {
                    // The boolean from next is ignored here; what the loader delivers is read from
                    // pager.getResources below.
                    pager.next();
                } catch (IOException e) {
                    // A 401 gets a new token and one more try, as every other request does.
                    RequestHelper.processIOException(getActivity(), new CustomerResourceStore(
                            PreferenceManager.getDefaultSharedPreferences(getActivity())), e,
                            new RequestHelper.Callbacks<Boolean>() {
                                @Override
                                public Boolean onSuccess() throws Exception {
                                    return pager.next();
                                }

                                @Override
                                public boolean onForbidden(Context context, Account account) {
                                    return false;
                                }
                            });
                }
                return pager.getResources();
            }
        };
    }

    @Override
    public void onLoadFinished(final Loader<List<E>> loader, final List<E> items) {
        loading = false;
        ViewUtils.setGone(progressView, true);
        // Taking the exception out of the loader lets a toast report it once, and the items are
        // still shown afterwards.
        Exception exception = ((ThrowableLoader<List<E>>) loader).clearException();
        if (exception != null)
            ToastUtils.show(getActivity(), exception, getErrorMessage(exception));
        if (emptyText != 0)
            emptyView.setText(emptyText);
        // The adapter's items are replaced by the delivered list rather than appended to.
        adapter.setItems(items.toArray());
    }

    @Override
    public void onLoaderReset(final Loader<List<E>> loader) {
    }

    @Override
    public void onScroll(final AbsListView view, final int first, final int visible, final int total) {
        // This fires when the last visible row reaches the end: first 10, visible 5 and total 15
        // give 15 >= 15. total > 0 keeps an empty list (0 + 0 >= 0) from loading on its own. The
        // loading check keeps repeated scroll events from restarting a load that is already
        // running.
        if (!loading && pager.hasMore() && first + visible >= total && total > 0) {
            loading = true;
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onListItemClick(final ListView list, final View view, final int position, final long id) {
    }

    protected abstract ResourcePager<E> createPager();

    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    protected abstract int getLoadingMessage();

    protected abstract int getErrorMessage(Exception exception);
}
