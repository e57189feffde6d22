/*
 * Applies the font named by the first Typefaceable attribute to the button's label through
 * TypefaceUtils.getTypeface, with roboto-regular used when no name is given.
 */
package pl.jallavan.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.util.TypefaceUtils;

public class ToggleButton extends android.widget.ToggleButton {
	private String fontName;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontName = "roboto-regular";
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Typefaceable);
		if (ta != null) {
			String name = ta.getString(0);
			if (!TextUtils.isEmpty(name)) {
				fontName = name;
			}
			// The TypedArray must be recycled after reading so it can be reused.
			ta.recycle();
		}
		setTypeface(TypefaceUtils.getTypeface(context, fontName));
	}
}
