/*
 * Sets the field's typeface from the first attribute of the Typefaceable styleable, resolved
 * through TypefaceUtils.getTypeface. It uses roboto-regular when that attribute is absent or
 * empty.
 */
package pl.jallavan.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.util.TypefaceUtils;

public class EditText extends android.widget.EditText {
	private String fontName;

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontName = "roboto-regular";
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Typefaceable);
		if (ta != null) {
			String name = ta.getString(0);
			if (!TextUtils.isEmpty(name)) {
				fontName = name;
			}
			// The TypedArray is recycled once its value has been read, so the system can reuse it.
			ta.recycle();
		}
		setTypeface(TypefaceUtils.getTypeface(context, fontName));
	}
}
