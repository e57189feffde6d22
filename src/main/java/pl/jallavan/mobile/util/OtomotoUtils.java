/*
 * Formats a price with two decimals, adding "zł" for PLN and the currency code otherwise.
 */
package pl.jallavan.mobile.util;

public class OtomotoUtils {

	public static String adjustPrice(Double price, String currencyType) {
		String priceValue = String.format("%.2f", price);
		if (currencyType.equals("PLN")) {
			priceValue = priceValue + " zł";
		} else {
			priceValue = priceValue + " " + currencyType;
		}

		return priceValue;

	}

}
