/*
 * Sets the text's typeface from the first Typefaceable attribute, resolved through
 * TypefaceUtils.getTypeface. When the attribute is missing or empty, it keeps roboto-regular.
 */
package pl.jallavan.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.util.TypefaceUtils;

public class TextView extends android.widget.TextView {
	private String fontName;

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontName = "roboto-regular";
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Typefaceable);
		if (ta != null) {
			String name = ta.getString(0);
			if (!TextUtils.isEmpty(name)) {
				fontName = name;
			}
			// Recycling hands the TypedArray back for reuse once the name has been copied out.
			ta.recycle();
		}
		setTypeface(TypefaceUtils.getTypeface(context, fontName));
	}
}
