/*
 * Accumulates items from a paged source into an insertion-ordered map keyed by each item's id, so
 * a repeated id replaces the earlier entry in place. Subclasses supply the iterator and the id,
 * and may filter items through register. Callers call next while hasMore is true; clear resets
 * paging so the next call reloads from page one.
 */
package pl.jallavan.mobile.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.jallavan.core.client.NoSuchPageException;
import pl.jallavan.core.client.PageIterator;

abstract public class ResourcePager<E> {

	protected int page = 1;
	protected int count = 1;
	protected boolean hasMore;
	protected final Map<Object, E> resources = new LinkedHashMap<Object, E>();

	public ResourcePager() {
		super();
	}

	public ResourcePager<E> reset() {
		page = 1;
		return clear();
	}

	public ResourcePager<E> clear() {
		return clear(false);
	}

	public ResourcePager<E> clear(boolean resetCount) {
		if (resetCount) count = 1;
		else count = Math.max(1, page-1);
		page = 1;
		resources.clear();
		hasMore = true;
		return this;
	}

	public int size() {
		return resources.size();
	}

	public List<E> getResources() {
		return new ArrayList<E>(resources.values());
	}

	public boolean next() throws IOException {
		final PageIterator<E> iterator = createIterator(page, -1);
		try {
			boolean empty = false;
			for (int i = 0; i < count && iterator.hasNext(); ++i) {
				Collection<E> resourcePage = iterator.next();
				empty = resourcePage.isEmpty();
				if (empty) break;

				for (E r : resourcePage) {
					r = register(r);
					// A null from register drops the item.
					if (r == null) continue;
					resources.put(getId(r), r);
				}

			}
			// After a multi-page reload, page jumps to the last page loaded: with count 3, page
			// becomes 3, then 4 below.
			if (count > 1) {
				page = count;
				count = 1;
			}
			++page;
			hasMore = iterator.hasNext() && !empty;
			return hasMore;
		} catch (NoSuchPageException e) {
			hasMore = false;
			// Marks the end of paging and rethrows the wrapped cause.
			throw e.getCause();
		}
	}

	protected E register(E r) {
		return r;
	}

	public boolean hasMore() {
		return hasMore;
	}

	abstract public PageIterator<E> createIterator(int page, int size);
	abstract protected Object getId(E r);

}
