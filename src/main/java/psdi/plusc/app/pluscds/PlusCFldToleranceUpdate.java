package psdi.plusc.app.pluscds;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.Translate;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Base of the calibration tolerance field classes: reaches the instrument and the translator, and
 * formats numbers in the user's locale.
 */
public class PlusCFldToleranceUpdate extends MboValueAdapter
{
	protected Locale locale;

	public PlusCFldToleranceUpdate(MboValue mbv)
	{
		super(mbv);
		locale = Locale.getDefault();
	}

	/**
	 * The instrument that the point record belongs to: its owner record.
	 */
	public MboRemote getMyInstr(MboRemote point) throws MXException, RemoteException
	{
		return point.getOwner();
	}

	public Translate getTranslator() throws MXException, RemoteException
	{
		return getMboValue().getMbo().getTranslator();
	}

	/**
	 * The number in the locale with at least precision and at most MAXFRACTION fraction digits.
	 * Blank text stays blank.
	 */
	public String formatDouble(String text, int precision) throws MXException
	{
		return format(text, precision, PlusCDSCalculation.MAXFRACTION);
	}

	/**
	 * The number in the locale rounded to at most precision fraction digits, without trailing
	 * zeros. Blank text stays blank.
	 */
	public String formatDoubleMax(String text, int precision) throws MXException
	{
		return format(text, 0, precision);
	}

	public String[] split(String text, String regex)
	{
		return text.split(regex);
	}

	private String format(String text, int minFraction, int maxFraction) throws MXException
	{
		if (text == null || text.trim().equals("")) return "";
		DecimalFormat format = new DecimalFormat("0", new DecimalFormatSymbols(locale));
		format.setMaximumFractionDigits(maxFraction);
		format.setMinimumFractionDigits(minFraction);
		format.setRoundingMode(RoundingMode.HALF_UP);
		double value = MXFormat.stringToDouble(text, locale);
		if (Double.isNaN(value) || Double.isInfinite(value)) return format.format(value);
		// The decimal text of the value is rounded, so 51.55 gives 51.6 and not the 51.5 of its
		// binary value.
		return format.format(new BigDecimal(String.valueOf(value)));
	}
}
