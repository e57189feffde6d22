/*
 * Loads font files from the app's fonts/ assets folder by short name and keeps up to 12 loaded
 * Typefaces in one LRU cache shared by all callers. getTypeface resolves the name to a file name,
 * reuses or loads that font, and falls back to Roboto-Regular.ttf when nothing loads.
 */
package pl.jallavan.mobile.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);
	static Map<String, String> fonts;

	static {
		final Map<String, String> fontsTemp = new HashMap<String, String>();
		fontsTemp.put("roboto-thin", "Roboto-Thin.ttf");
		fontsTemp.put("roboto-light", "Roboto-Light.ttf");
		fontsTemp.put("roboto-bold", "Roboto-Bold.ttf");
		fontsTemp.put("roboto-regular", "Roboto-Regular.ttf");
		fonts = Collections.unmodifiableMap(fontsTemp);
	}

	public static Typeface getTypeface(final Context context, final String fontName) {
		Typeface typeface = loadTypeface(context, fontName);
		// A null or empty fontName also yields null from loadTypeface, so it gets the fallback
		// too.
		if (typeface == null) {
			typeface = loadTypeface(context, "roboto-regular");
		}
		return typeface;
	}
	
	private static Typeface loadTypeface(final Context context, final String fontName) {
		Typeface typeface = null;
		if (TextUtils.isEmpty(fontName)) {
			return null;
		}
		final String typefaceName = getTypefaceName(fontName);
		typeface = sTypefaceCache.get(typefaceName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
			if (typeface != null) {
				sTypefaceCache.put(typefaceName, typeface);
			}
		}
		return typeface;
	}

	/**
	 * Maps an alias to its file, appends .ttf to other names, and keeps names already ending in
	 * .ttf. For example, "roboto-light" gives "Roboto-Light.ttf" and "Custom" gives "Custom.ttf".
	 */
	private static String getTypefaceName(final String name) {
		final String fontName;
		if (fonts.get(name) != null) {
			fontName = fonts.get(name);
		} else if (!name.endsWith(".ttf")) {
			fontName = String.format("%s.ttf", name);
		} else {
			fontName = name;
		}
		return fontName;
	}
}
