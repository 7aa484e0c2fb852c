/*
 * Stand-in for the host business-object framework: number parsing for the user's locale.
 */
package psdi.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MXFormat
{
	/**
	 * Reads plain Java text ("11.84", "1.0E-4") and text in the given locale ("11,84" where the
	 * decimal separator is a comma). A blank or null text gives 0.0.
	 */
	public static double stringToDouble(String text, Locale locale) throws MXException
	{
		if (text == null || text.trim().equals("")) return 0.0;
		char separator = new DecimalFormatSymbols(locale).getDecimalSeparator();
		try
		{
			return Double.parseDouble(text.trim().replace(separator, '.'));
		}
		catch (NumberFormatException e)
		{
			throw new MXException("Not a number: " + text);
		}
	}
}
