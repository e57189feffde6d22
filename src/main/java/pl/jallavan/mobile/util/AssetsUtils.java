package pl.jallavan.mobile.util;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Assets utilities
 */
public class AssetsUtils {

	private Context context;

	/**
	 * The assets utilities
	 * @param context
	 */
	public AssetsUtils(Context context) {
		this.context = context;
	}

	/**
	 * Look for HTML files in assets
	 * 
	 * @param fileName
	 * @return String representation of the URL or null if no asset was found
	 */
	public String getHtmlAsset(String fileName) {
		return getAsset("html", fileName);
	}

	private String getAsset(String assetRoot, String fileName) {
		String locale = Locale.getDefault().toString();
		// Most specific directory first. For locale "pl_PL" this tries "html-pl_PL", then
		// "html-pl", then "html". The locale string needs at least two characters for substring.
		String[] dirs = new String[] {
				assetRoot + "-" + locale,
				assetRoot + "-" + locale.substring(0, 2),
				assetRoot };
		String directoryFound = null;
		for (String dir : dirs) {
			if (this.assetExists(dir, fileName)) {
				directoryFound = dir;
				break;
			}
		}
		return directoryFound != null ? "file:///android_asset/" + directoryFound + "/" + fileName : null;
	}

	private boolean assetExists(String dir, String file) {
		boolean exists;
		try {
			// A missing or unreadable directory counts as not found.
			exists = Arrays.asList(this.context.getResources().getAssets().list(dir)).contains(file);
		} catch (IOException e) {
			exists = false;
		}
		return exists;
	}
}
