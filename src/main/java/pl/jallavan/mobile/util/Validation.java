/*
 * Validates EditText input against a regular expression and shows an error on the field when the
 * check fails, clearing any earlier error first.
 */
package pl.jallavan.mobile.util;

import android.content.res.Resources;
import android.widget.EditText;

import java.util.regex.Pattern;

import pl.jallavan.mobile.R;

public class Validation {

	public static boolean isPhoneNumber(Resources resources, EditText editText, boolean required) {
		// The pattern needs at least two characters: one or more digits or plus signs, then one or
		// more digits, dashes or commas. So "+48" passes and "5" fails.
		return isValid(resources, editText, "^[0-9\\+]{1,}[0-9\\-,]+$", R.string.phone_number_is_not_valid, required);
	}
	
	public static boolean isValid(Resources resources, EditText editText, String regex, int errMsg, boolean required) {
		boolean isValid = true;
		
		String text = editText.getText().toString().trim();
		editText.setError(null);
			
		if (!hasText(resources, editText)) {
			if(required)
				editText.setError(resources.getString(R.string.required));
			// An empty or blank field is valid only when it is not required, and in that case it
			// gets no error.
			isValid = required ? false : true;
		} else if (!Pattern.matches(regex, text)) {
			editText.setError(resources.getString(errMsg));
			isValid = false;
		} 

		return isValid;
	}
	
	protected static boolean hasText(Resources resources, EditText editText) {
		
		String text = editText.getText().toString().trim();
		editText.setError(null);

		if (text.length() == 0) {
			return false;
		}

		return true;
	}

}
