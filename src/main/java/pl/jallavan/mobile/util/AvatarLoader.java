/*
 * Loads avatar and department logo bitmaps into image views through three cache levels: a map of
 * recently decoded drawables in memory, PNG files under the app cache directory, and an HTTP
 * download. Each bind method first shows a placeholder and tags the view with the resource id. It
 * then queues a FetchAvatarTask that reads from disk or the network on one shared worker thread.
 * The view tag is checked before that work and again on success, so a view rebound to another item
 * in the meantime keeps its newer image.
 */
package pl.jallavan.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.ImageUtils;

/**
 * Load and cache avatars
 */
public class AvatarLoader {

	private static final String TAG = "AvatarLoader";

	private final BitmapFactory.Options options;

	private final Drawable loadingAvatar;

	private final Drawable loadingDepartmentAvatar;

	private final float            cornerRadius;

	private final Context context;

	/**
	 * Holds the decoded PNG for each resource id and, while a download is in progress, the
	 * temporary "<id>-raw" file.
	 */
	private final File avatarDir;

	/**
	 * In-memory cache keyed by resource id; it keeps insertion order, so eviction drops the
	 * earliest put entry even if it was read recently.
	 */
	private final Map<Object, BitmapDrawable> loaded = new LinkedHashMap<Object, BitmapDrawable>(75, 1) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<Object, BitmapDrawable> eldest) {
			// Checked after each put: when the 75th entry arrives the eldest is removed, so the
			// map holds at most 74 drawables.
			return size() >= 75;
		}
	};

	/**
	 * AvatarLoader constructor
	 * 
	 * @param context
	 */
	@Inject
	public AvatarLoader(final Context context) {
		this.context = context;

		loadingAvatar = context.getResources().getDrawable(R.drawable.avatar_icon);
		loadingDepartmentAvatar = context.getResources().getDrawable(R.drawable.dealer_logo);

		// Create avatar directory if it does not already exist
		avatarDir = new File(context.getCacheDir(), "avatars/pl.jallavan");
		if (!avatarDir.isDirectory())
			avatarDir.mkdirs();

		// Use the screen density to determine how round the avatar images should be
		final float density = context.getResources().getDisplayMetrics().density;
		// For example, a density of 2.0 gives a 90 px radius; it is applied only when fetchAvatar
		// is asked for an indexed image.
		cornerRadius = 45 * density;

		// Shared decode options giving full 32-bit colour without dithering, used for both cached
		// and freshly downloaded files.
		options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Reads the disk-cached image for id; a missing or empty file returns null, and a file that
	 * fails to decode is deleted so the next bind downloads it again.
	 */
	protected BitmapDrawable getImage(final String id) {
		BitmapDrawable bitmap = null;
		File file = new File(avatarDir, id);
		if (file.exists() && file.length() != 0) {
			final Bitmap raw = decode(file);
			if (raw != null)
				bitmap = new BitmapDrawable(context.getResources(), raw);
			else
				file.delete();
		}
		return bitmap;
	}

	protected Bitmap decode(final File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private AvatarLoader setImage(final Drawable drawable, final ImageView view) {
		return setImage(drawable, view, null);
	}

	/**
	 * The tag under R.id.iv_avatar records which resource the view is waiting for; the
	 * two-argument form clears it, so a shown image or untagged placeholder stops any pending task
	 * from matching.
	 */
	private AvatarLoader setImage(final Drawable drawable, final ImageView view, final Object tag) {
		view.setImageDrawable(drawable);
		view.setTag(R.id.iv_avatar, tag);
		view.setVisibility(View.VISIBLE);

		return this;
	}

	private String getAvatarUrl(final ServiceAdvisor resource) {
		final String url = resource.getAvatarUrl();
		if (TextUtils.isEmpty(url))
			return null;
		return url;
	}

	private String getAvatarUrl(final Department resource) {
		final String url = resource.getAvatarUrl();
		if (TextUtils.isEmpty(url))
			return null;
		return url;
	}

	/**
	 * Bind user avatar from item to view with itemView ID
	 * @param view
	 * @param advisor
	 * @return AvatarLoader
	 */
	public AvatarLoader bind(final ImageView view, final ServiceAdvisor advisor) {
		Drawable loadingDrawable = loadingAvatar;

		// Without a photo path there is no resource id to cache under, so only the untagged
		// placeholder is shown.
		if (TextUtils.isEmpty(advisor.getPhotoPath()))
			return setImage(loadingDrawable, view);

		// The resource id is both the memory key and the file name; a negative hash gives ids like
		// "service-advisor--42".
		final String resourceId = "service-advisor-" + advisor.getPhotoPath().hashCode();

		final String url = getAvatarUrl(advisor);
		if (TextUtils.isEmpty(url))
			return setImage(loadingDrawable, view);

		// A memory hit sets the image at once and clears the tag; on a miss the placeholder is
		// shown tagged, so the task below can check it.
		final BitmapDrawable bitmap = loaded.get(resourceId);
		if (bitmap != null)
			return setImage(bitmap, view);
		else
			setImage(loadingDrawable, view, resourceId);

		new FetchAvatarTask(context) {

			@Override
			public BitmapDrawable call() throws Exception {
				// Runs on the worker thread: if the view was rebound since, the disk and network
				// work is skipped.
				if (!resourceId.equals(view.getTag(R.id.iv_avatar)))
					return null;

				BitmapDrawable bitmap = getImage(resourceId);
				if (bitmap == null)
					bitmap = fetchAvatar(url, resourceId, false);

				return bitmap;
			}

			@Override
			protected void onSuccess(final BitmapDrawable bitmap) throws Exception {
				if (bitmap == null)
					return;

				// Cached even when the view has moved on, so a later bind for this id is served
				// from memory.
				loaded.put(resourceId, bitmap);

				if (resourceId.equals(view.getTag(R.id.iv_avatar)))
					setImage(bitmap, view);
			}
		}.execute();

		return this;
	}

	/**
	 * Bind department logo
	 * @param view
	 * @param department
	 * @return AvatarLoader
	 */
	public AvatarLoader bind(final ImageView view, final Department department) {
		// Mirrors the advisor bind, with the department placeholder and a "department-" id prefix.
		Drawable loadingDrawable = loadingDepartmentAvatar;

		if (TextUtils.isEmpty(department.getPhotoPath()))
			return setImage(loadingDrawable, view);

		final String resourceId = "department-" + department.getPhotoPath().hashCode();

		final String url = getAvatarUrl(department);
		if (TextUtils.isEmpty(url))
			return setImage(loadingDrawable, view);

		final BitmapDrawable bitmap = loaded.get(resourceId);
		if (bitmap != null)
			return setImage(bitmap, view);
		else
			setImage(loadingDrawable, view, resourceId);

		new FetchAvatarTask(context) {

			@Override
			public BitmapDrawable call() throws Exception {
				if (!resourceId.equals(view.getTag(R.id.iv_avatar)))
					return null;

				BitmapDrawable bitmap = getImage(resourceId);
				if (bitmap == null)
					bitmap = fetchAvatar(url, resourceId, false);

				return bitmap;
			}

			@Override
			protected void onSuccess(final BitmapDrawable bitmap) throws Exception {
				if (bitmap == null)
					return;

				loaded.put(resourceId, bitmap);

				if (resourceId.equals(view.getTag(R.id.iv_avatar)))
					setImage(bitmap, view);
			}
		}.execute();

		return this;
	}

	/**
	 * FETCH AVATAR
	 */
	abstract static class FetchAvatarTask extends SafeAsyncTask<BitmapDrawable> {

		/**
		 * One thread shared by every avatar task, so downloads and disk decodes run one at a time.
		 */
		private final static Executor EXECUTOR = Executors.newFixedThreadPool(1);

		private FetchAvatarTask(final Context context) {
			super(EXECUTOR);
		}

		/**
		 * Failures are only logged; the view keeps its placeholder.
		 */
		@Override
		protected void onException(final Exception e) throws RuntimeException {
			Ln.d(e, "%s %s", TAG, "Avatar load failed");
		}
	}

	/**
	 * Loads a service advisor avatar into the action bar logo
	 */
	static class ServiceAdvisorAvatarTask extends FetchAvatarTask {

		/**
		 * The caller assigns these fields before execute; the constructor sets none of them.
		 */
		AvatarLoader loader;
		ActionBar    actionBar;
		String       avatarUrl;
		AtomicReference serviceManReference;
		String serviceManId;

		// the task does not use the context
		protected ServiceAdvisorAvatarTask() {
			super(null);
		}

		@Override
		public BitmapDrawable call() throws Exception {
			BitmapDrawable bitmap = loader.getImage(serviceManId);
			if (bitmap == null)
				bitmap = loader.fetchAvatar(avatarUrl, serviceManId, false);
			return bitmap;
		}

		@Override
		protected void onSuccess(final BitmapDrawable bitmap) throws Exception {
			// The logo is applied only if the advisor in serviceManReference still has the id this
			// task started with, e.g. "17" against getId() 17.
			if (serviceManId.equals(Integer.toString(((ServiceAdvisor) serviceManReference.get()).getId())))
				actionBar.setLogo(bitmap);
		}
	}

	/**
	 * Downloads url into "<id>-raw", decodes it, rounds the corners if indexed is true, and
	 * rewrites it as a PNG "<id>" file that getImage reads. The drawable is returned only when
	 * that write succeeds. A non-OK response skips the download.
	 */
	protected BitmapDrawable fetchAvatar(final String url, final String id, final boolean indexed) {
		final File raw = new File(avatarDir, id + "-raw");
		BitmapDrawable bitmap = null;

		final HttpRequest request = HttpRequest.get(url);
		if (request.ok())
			request.receive(raw);

		if (raw.exists() && raw.length() != 0) {
			Bitmap scaled = decode(raw);
			if (scaled == null) {
				raw.delete();
				return null;
			}

			if (indexed)
				scaled = ImageUtils.roundCorners(scaled, cornerRadius);

			// Checked again because roundCorners may return null.
			if (scaled == null) {
				raw.delete();
				return null;
			}

			final File file = new File(avatarDir, id);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument is ignored; the drawable is created
				// only if compress reports success.
				if (scaled.compress(Bitmap.CompressFormat.PNG, 100, out))
					bitmap = new BitmapDrawable(context.getResources(), scaled);
			} catch (final IOException e) {
				Ln.d(e, "%s %s", TAG, "Exception writing rounded avatar");
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (final IOException ignored) {
						// Closing quietly
					}

				// The raw download is removed on every path after decoding, whether or not the PNG
				// was written.
				raw.delete();
			}
		}
		return bitmap;
	}

}
