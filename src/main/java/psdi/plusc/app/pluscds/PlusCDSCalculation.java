/*
 * Computes instrument calibration tolerance limits and point range limits and writes them as text
 * into the record passed in. calculateTolerances walks the four tolerance sets (tol1 to tol4) of
 * the record returned by getMyInstr. For each set that has a type with a value, or a direction
 * with a summed term, it clears the lower and upper fields and then refills them, with a
 * slope-scaled linear formula or through summedToleranceEquations when any summed term is filled.
 * calculateToleranceRangeSquareRoot does the same job with square-root transfer formulas. For
 * as-found and as-left fields the desired output comes from doWOUpdateOutputValue, which maps the
 * prefixed input through the calibration and output ranges; otherwise the stored OUTPUTVALUE is
 * used. Every result passes through the same formatDouble/formatDoubleMax sequence before it is
 * written with the NOVALIDATIONORACTION flag.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.Translate;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Builds on PlusCFldToleranceUpdate, whose getMyInstr, getTranslator, formatDouble,
 * formatDoubleMax, split and locale every method here relies on.
 */
public class PlusCDSCalculation extends PlusCFldToleranceUpdate
{
	/**
	 * Flag passed to every setValue call in this class, so each tolerance field can be cleared and
	 * rewritten as many times as a calculation needs.
	 */
	public static long NOVALIDATIONORACTION = 11L;
	public static int MAXFRACTION = 10;
	
	private boolean errorAction;
	/**
	 * Field initializers run after super(mbv) returns, so this takes whatever locale the parent
	 * holds at that moment; all number parsing and the decimal separator lookups in this class use
	 * it.
	 */
	private Locale locale = super.locale;
	
	public PlusCDSCalculation(MboValue mbv) throws RemoteException, MXException
	{
		super(mbv);
	}
	
	/**
	 * Always returns true, including when mr is null or the record is skipped, so the boolean does
	 * not tell a caller whether any field was written.
	 */
	public boolean calculateTolerances(MboRemote mr, String field) throws MXException, RemoteException
	{
		// Field name picks the target column prefix: ASFOUNDINPUT or ASFOUNDSETPOINT give
		// "asfound", so set 2 writes asfoundtol2lower; any other field, such as INPUTVALUE, leaves
		// it empty and writes tol2lower.
		String prepend = "";
		if (field.equalsIgnoreCase("ASFOUNDINPUT") || field.equalsIgnoreCase("ASFOUNDSETPOINT")) prepend = "asfound";
		if (field.equalsIgnoreCase("ASLEFTINPUT") || field.equalsIgnoreCase("ASLEFTSETPOINT")) prepend = "asleft";
		if (mr == null) return true;
		// Instrument settings (ranges, precisions, tolerance definitions, CLIPLIMITS) come from
		// this record, while readings and the written limits belong to mr.
		MboRemote mi = getMyInstr(mr);
		String plantType = getTranslator().toInternalString("PLUSCDSPLANTYPE", mi.getString("plantype"));

		// This check comes before the loop, so for these fields no tolerance column is cleared or
		// rewritten.
		if (mr.getName().equalsIgnoreCase("PLUSCWODSPOINT") &&
			(field.equalsIgnoreCase("OUTPUTVALUE") ||
			 field.equalsIgnoreCase("SETPOINTVALUE")))
		{
			// do not update calculated fields
			return true;
		}

		// linearCalc is fixed at true in this method, so the slope-scaled formulas are the ones
		// applied below.
		boolean linearCalc = true;

		// z runs from 1 to 4, one pass per tolerance set, and every field name below is built from
		// it.
		for (int z = 1; z < 5; z++)
		{
			Translate translator = getTranslator();
			String tolType = translator.toInternalString("PLUSCTOLTYPE", mi.getString("tol" + z + "type"));
			if (tolType == null) tolType = "";
			String sumDirection = translator.toInternalString("PLUSCTOLDIRECTION", mi.getString("tol" + z + "SUMDIRECTION"));
			if (sumDirection == null) sumDirection = "";
			// A set is processed only when it has a type plus a lower or upper value, or a
			// direction plus at least one summed term; any other set keeps its current lower and
			// upper text.
			if (!tolType.equals("") && (!mi.isNull("TOL" + z + "LOWERVALUE") || !mi.isNull("TOL" + z + "UPPERVALUE"))
				|| !sumDirection.equals("") && (!mi.isNull("TOL" + z + "SUMEU") || !mi.isNull("TOL" + z + "SUMREAD")
					|| !mi.isNull("TOL" + z + "SUMSPAN") || !mi.isNull("TOL" + z + "SUMURV")))
			{
				// Both limits are cleared before they are recomputed, so a set that ends in the
				// summed branch or the blanking steps below never keeps a stale value.
				mr.setValue(prepend + "tol" + z + "lower", "", NOVALIDATIONORACTION);
				mr.setValue(prepend + "tol" + z + "upper", "", NOVALIDATIONORACTION);
				String lowerValue = mi.getString("tol" + z + "lowervalue");
				String upperValue = mi.getString("tol" + z + "uppervalue");

				// Each summed term counts as present only when its text is non-null and non-empty;
				// missing ones are normalised to "" so the later equals("") tests need no null
				// check.
				boolean sumEU = false, sumRead = false, sumSpan = false, sumURV = false;
				String sumEUValue = mi.getString("tol" + z + "sumeu");
				if (sumEUValue != null && !sumEUValue.equals(""))
				{
					sumEU = true;
				}
				else
				{
					sumEUValue = "";
				}
				String sumReadValue = mi.getString("tol" + z + "sumread");
				if (sumReadValue != null && !sumReadValue.equals(""))
				{
					sumRead = true;
				}
				else
				{
					sumReadValue = "";
				}
				String sumSpanValue = mi.getString("tol" + z + "sumspan");
				if (sumSpanValue != null && !sumSpanValue.equals(""))
				{
					sumSpan = true;
				}
				else
				{
					sumSpanValue = "";
				}
				String sumURVValue = mi.getString("tol" + z + "sumurv");
				if (sumURVValue != null && !sumURVValue.equals(""))
				{
					sumURV = true;
				}
				else
				{
					sumURVValue = "";
				}

				// Only a set with no summed terms at all uses the plain lower/upper values; one
				// filled summed term sends the whole set to summedToleranceEquations.
				if (!sumEU && !sumRead && !sumSpan && !sumURV)
				{
					// inputPrecision is used only for the setpoint case, where it replaces
					// outputPrecision.
					int inputPrecision = mi.getInt("INPUTPRECISION");
					int outputPrecision = mi.getInt("OUTPUTPRECISION");
					// base stays 0 when none of the type branches below match (for example a plant
					// type other than ANALOG), and lower and upper then both equal the output
					// value.
					double base = 0.0;
					double calFrom;
					double calTo;
					double outFrom;
					double outTo;
					// orient the output range against the calibration range
					if (MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale)
							- MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale) < 0.0
							&& MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale)
							- MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale) >= 0.0)
					{
						// Calibration rising and output falling: the output ends are swapped. With
						// cal 0 to 100 and output 20 to 4 this gives outFrom 4, outTo 20, so the
						// slope (20 − 4) / (100 − 0) is 0.16.
						calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
						calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
						outFrom = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
						outTo = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
					}
					else if (MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale)
							- MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale) > 0.0
							&& MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale)
							- MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale) <= 0.0)
					{
						// Calibration falling and output rising: the calibration ends are swapped
						// instead, so calFrom is the smaller calibration end.
						calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
						calTo = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
						outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
						outTo = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
					}
					else
					{
						// Any other combination, such as both ranges in the same direction, keeps
						// the stored ends as they are.
						calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
						calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
						outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
						outTo = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
					}

					String lower;
					String upper;
					// Inside this block every summed term is empty, so this test reduces to
					// whether the tolerance type is something other than EU.
					if (!tolType.equals("EU") && sumEUValue.equals(""))
					{
						if (linearCalc)
						{
							double outputValue;
							// For as-found or as-left fields the output is computed from the
							// prefixed input rather than read from a stored column.
							if (!prepend.equals("")) outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
							else outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
							// deltaoutputspan / deltainputspan
							double slope = (outTo - outFrom) / (calTo - calFrom);
							// The base is the quantity the percentage applies to; as with the
							// summed terms, only tolType decides here, and each case requires the
							// ANALOG plant type.
							if ((tolType.equals("%SPAN") || !sumSpanValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								base = calTo - calFrom;
							}
							else if ((tolType.equals("%URV") || !sumURVValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								base = calTo;
							}
							else if ((tolType.equals("%READING") || !sumReadValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								// %READING takes the magnitude of the input, so a negative reading
								// widens the band the same way a positive one does.
								if (!prepend.equals("")) base = Math.abs(MXFormat.stringToDouble(mr.getString(prepend + "INPUT"), locale));
								else base = Math.abs(MXFormat.stringToDouble(mr.getString("INPUTVALUE"), locale));
							}
							// The percentage is applied in input units and then converted to
							// output units by the slope. With output 12, lower −1, %SPAN base 100
							// and slope 0.16: 12 + (−1)(100/100)(0.16) = 11.84.
							lower = String.valueOf(outputValue + MXFormat.stringToDouble(lowerValue, locale) * (base / 100.0) * slope);
							upper = String.valueOf(outputValue + MXFormat.stringToDouble(upperValue, locale) * (base / 100.0 * slope));
						}
						else
						{
							double outputValue;
							if (!prepend.equals("")) outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
							else outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
							// This branch computes the base from the output range and output
							// reading instead of the calibration range, and applies no slope.
							if ((tolType.equals("%SPAN") || !sumSpanValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								base = outTo - outFrom;
							}
							else if ((tolType.equals("%URV") || !sumURVValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								base = outTo;
							}
							else if ((tolType.equals("%READING") || !sumReadValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
							{
								if (!prepend.equals("")) base = MXFormat.stringToDouble(mr.getString(prepend + "OUTPUT"), locale);
								else base = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
							}
							lower = String.valueOf(outputValue + MXFormat.stringToDouble(lowerValue, locale) * (base / 100.0));
							upper = String.valueOf(outputValue + MXFormat.stringToDouble(upperValue, locale) * (base / 100.0));
						}
					}
					else
					{
						double outputValue;
						if (!prepend.equals("")) outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
						else outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
						// For an EU tolerance on a non-setpoint field, the engineering-unit offset
						// is converted to output units by the slope: output 12, lower −0.5, slope
						// 0.16 gives 11.92.
						if (linearCalc && !field.equalsIgnoreCase("SETPOINTVALUE"))
						{
							double slope = (outTo - outFrom) / (calTo - calFrom);
							lower = String.valueOf(outputValue + MXFormat.stringToDouble(lowerValue, locale) * slope);
							upper = String.valueOf(outputValue + MXFormat.stringToDouble(upperValue, locale) * slope);
						}
						else
						{
							String rawLower;
							String rawUpper;
							// Add tolerance value to instrument setpoint value
							if (field.equalsIgnoreCase("SETPOINTVALUE"))
							{
								// For a setpoint the limits are expressed around the setpoint
								// value, so its input precision governs formatting for the rest of
								// this set.
								outputPrecision = inputPrecision;
								double setPoint = MXFormat.stringToDouble(formatDouble(mr.getString("SETPOINTVALUE"), outputPrecision), locale);
								rawLower = String.valueOf(setPoint + MXFormat.stringToDouble(lowerValue, locale));
								rawUpper = String.valueOf(setPoint + MXFormat.stringToDouble(upperValue, locale));
							}
							else
							{
								rawLower = String.valueOf(outputValue + MXFormat.stringToDouble(lowerValue, locale));
								rawUpper = String.valueOf(outputValue + MXFormat.stringToDouble(upperValue, locale));
							}
							// Text from this path is passed through formatDoubleMax before the
							// shared formatting below.
							lower = formatDoubleMax(rawLower, outputPrecision);
							upper = formatDoubleMax(rawUpper, outputPrecision);
						}
					}

					// With CLIPLIMITS set, a limit beyond the oriented output bounds is replaced
					// by that bound.
					if (mi.getBoolean("CLIPLIMITS"))
					{
						// Double.parseDouble is used here on text that may have come from
						// String.valueOf or from formatDoubleMax in the branches above.
						if (Double.parseDouble(lower) < outFrom)
						{
							lower = String.valueOf(outFrom);
						}
						if (Double.parseDouble(upper) > outTo)
						{
							upper = String.valueOf(outTo);
						}
					}

					// Both limits are first formatted to outputPrecision and then checked digit by
					// digit after the locale's decimal separator.
					String lowerText = formatDouble(lower, outputPrecision);
					String upperText = formatDouble(upper, outputPrecision);
					DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
					// The locale's decimal separator in square brackets is the split pattern, so
					// parts[1] holds the digits after the separator.
					String separator = "[" + symbols.getDecimalSeparator() + "]";
					String[] parts = split(lowerText, separator);
					if (parts.length > 1)
					{
						// When formatDouble still leaves more fraction digits than
						// outputPrecision, formatDoubleMax is applied, and formatDouble again if
						// that leaves fewer digits or no separator.
						if (parts[1].length() > outputPrecision)
						{
							lowerText = formatDoubleMax(lowerText, outputPrecision);
							String[] newParts = split(lowerText, separator);
							if (newParts.length > 1)
							{
								if (newParts[1].length() < outputPrecision)
								{
									lowerText = formatDouble(lowerText, outputPrecision);
								}
							}
							else
							{
								// If the trimmed lower limit has no fraction part left, both
								// limits are reformatted, which keeps the upper text in the same
								// form as the lower.
								lowerText = formatDouble(lowerText, outputPrecision);
								upperText = formatDouble(upperText, outputPrecision);
							}
						}
						// The upper limit goes through the same trim-and-refill sequence, but only
						// when the lower limit had a fraction part.
						if (split(upperText, separator)[1].length() > outputPrecision)
						{
							upperText = formatDoubleMax(upperText, outputPrecision);
							String[] newParts = split(upperText, separator);
							if (newParts.length > 1)
							{
								if (newParts[1].length() < outputPrecision)
								{
									upperText = formatDouble(upperText, outputPrecision);
								}
							}
							else
							{
								lowerText = formatDouble(lowerText, outputPrecision);
								upperText = formatDouble(upperText, outputPrecision);
							}
						}
					}
					// These writes replace the blanks set at the start of this pass.
					mr.setValue(prepend + "tol" + z + "lower", lowerText, NOVALIDATIONORACTION);
					mr.setValue(prepend + "tol" + z + "upper", upperText, NOVALIDATIONORACTION);

					// blank out the tolerance fields if the input field is blank
					if ((field.equalsIgnoreCase("ASFOUNDINPUT") || field.equalsIgnoreCase("ASLEFTINPUT")) && mr.getString(field).equals(""))
					{
						// An empty as-found or as-left input field empties this set's limits
						// again, right after they were written.
						mr.setValue(prepend + "tol" + z + "lower", "", NOVALIDATIONORACTION);
						mr.setValue(prepend + "tol" + z + "upper", "", NOVALIDATIONORACTION);
					}
					// blank out the as-found or as-left tolerance fields if both output and input fields are blank
					String outputPrepend = field.toLowerCase().replace("output", "");
					if ((field.equalsIgnoreCase("ASFOUNDOUTPUT") || field.equalsIgnoreCase("ASLEFTOUTPUT")) && mr.getString(field).equals("")
							&& mr.getString(outputPrepend + "INPUT").equals(""))
					{
						mr.setValue(outputPrepend + "tol" + z + "lower", "", NOVALIDATIONORACTION);
						mr.setValue(outputPrepend + "tol" + z + "upper", "", NOVALIDATIONORACTION);
					}
				}
				else
				{
					// The flags are passed in the order EU, reading, span, URV, which is the order
					// summedToleranceEquations unpacks them.
					summedToleranceEquations(mr, field, z, new boolean[] {sumEU, sumRead, sumSpan, sumURV});
				}
			}
		}
		return true;
	}

	/**
	 * Computes one tolerance set (ndx) from its summed terms and direction and writes its lower
	 * and upper text; returns true in every case, including a null mr.
	 */
	public boolean summedToleranceEquations(MboRemote mr, String field, int ndx, boolean[] values) throws MXException, RemoteException
	{
		if (mr == null) return true;
		MboRemote mi = getMyInstr(mr);
		Translate translator = getTranslator();
		String plantType = getTranslator().toInternalString("PLUSCDSPLANTYPE", mi.getString("plantype"));
		boolean linearCalc = true;
		double lowerLimit = 0.0;
		double upperLimit = 0.0;
		double sumEUValue = 0.0;
		double sumReadValue = 0.0;
		double sumSpanValue = 0.0;
		double sumURVValue = 0.0;
		boolean plusMinus = false;
		boolean plusOnly = false;
		boolean minusOnly = false;
		// values must hold at least four entries in the order EU, reading, span, URV.
		boolean sumEU = values[0];
		boolean sumRead = values[1];
		boolean sumSpan = values[2];
		boolean sumURV = values[3];
		String prepend = "";
		if (field.equalsIgnoreCase("ASFOUNDINPUT") || field.equalsIgnoreCase("ASFOUNDSETPOINT")) prepend = "asfound";
		if (field.equalsIgnoreCase("ASLEFTINPUT") || field.equalsIgnoreCase("ASLEFTSETPOINT")) prepend = "asleft";
		int outputPrecision = mi.getInt("OUTPUTPRECISION");

		// Only "+", "-" and "+/-" set a direction; any other value leaves all three false, and
		// both limits are then written from 0.0.
		String sumDirection = translator.toInternalString("PLUSCTOLDIRECTION", mi.getString("tol" + ndx + "SUMDIRECTION"));
		if (sumDirection == null) sumDirection = "";
		if (sumDirection.equals("+"))
		{
			plusOnly = true;
		}
		else if (sumDirection.equals("-"))
		{
			minusOnly = true;
		}
		else if (sumDirection.equals("+/-"))
		{
			plusMinus = true;
		}

		// With linearCalc fixed at true, the slope-scaled branch runs; sumEUValue is then set
		// again from the oriented ranges further down.
		if (sumEU)
		{
			if (!linearCalc)
			{
				sumEUValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "sumeu"), locale);
			}
			else
			{
				double calSpan = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale)
						- MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
				double slope = (MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale)
						- MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale)) / calSpan;
				sumEUValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "sumeu"), locale) * slope;
			}
		}

		double calFrom;
		double calTo;
		double outFrom;
		double outTo;
		// orient the output range against the calibration range
		if (MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale)
				- MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale) < 0.0
				&& MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale)
				- MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale) >= 0.0)
		{
			calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
			calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
			outFrom = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
			outTo = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
		}
		else if (MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale)
				- MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale) > 0.0
				&& MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale)
				- MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale) <= 0.0)
		{
			calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
			calTo = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
			outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
			outTo = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
		}
		else
		{
			calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
			calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
			outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
			outTo = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
		}

		// Each present term is converted into output units by multiplying by the slope of the
		// oriented ranges, as in the plain linear case.
		double outputValue;
		if (linearCalc)
		{
			if (!prepend.equals("")) outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
			else outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
			double slope = (outTo - outFrom) / (calTo - calFrom);
			sumEUValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "sumeu"), locale) * slope;
			if (sumSpan && plantType.equalsIgnoreCase("ANALOG"))
			{
				// %SPAN term: percent of the calibration span times slope. With 1, cal 0 to 100
				// and slope 0.16 this adds 0.16.
				sumSpanValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumSpan"), locale) * ((calTo - calFrom) / 100.0 * slope);
			}
			if (sumURV && plantType.equalsIgnoreCase("ANALOG"))
			{
				sumURVValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumURV"), locale) * (calTo / 100.0 * slope);
			}
			if (sumRead && plantType.equalsIgnoreCase("ANALOG"))
			{
				double inputValue;
				if (!prepend.equals("")) inputValue = MXFormat.stringToDouble(mr.getString(prepend + "INPUT"), locale);
				else inputValue = MXFormat.stringToDouble(mr.getString("INPUTVALUE"), locale);
				// The reading term uses the magnitude of the input, prefixed for as-found and
				// as-left, as a percentage base.
				sumReadValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumRead"), locale) * (Math.abs(inputValue) / 100.0 * slope);
			}
		}
		else
		{
			// This branch works in output units directly, using the output span, output URV or
			// formatted OUTPUTVALUE as bases.
			if (!prepend.equals("")) outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
			else outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
			if (sumSpan && plantType.equalsIgnoreCase("ANALOG"))
			{
				sumSpanValue = MXFormat.stringToDouble(formatDouble(String.valueOf(MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumSpan"), locale)
						* ((outTo - outFrom) / 100.0)), outputPrecision), locale);
			}
			if (sumURV && plantType.equalsIgnoreCase("ANALOG"))
			{
				sumURVValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumURV"), locale) * (outTo / 100.0);
			}
			if (sumRead && plantType.equalsIgnoreCase("ANALOG"))
			{
				double formattedOutput = MXFormat.stringToDouble(formatDouble(mr.getString("OUTPUTVALUE"), outputPrecision), locale);
				sumReadValue = MXFormat.stringToDouble(mi.getString("tol" + ndx + "SumRead"), locale) * (formattedOutput / 100.0);
			}
		}

		// "-" puts the whole sum below the output: output 12, EU 0.5 × 0.16 = 0.08 and span 0.16
		// give lower 11.76 and upper 12.
		if (minusOnly)
		{
			lowerLimit = outputValue - sumEUValue - sumSpanValue - sumURVValue - sumReadValue;
			upperLimit = outputValue;
		}
		else if (plusOnly)
		{
			lowerLimit = outputValue;
			upperLimit = outputValue + sumEUValue + sumSpanValue + sumURVValue + sumReadValue;
		}
		else if (plusMinus)
		{
			// "+/-" subtracts the same sum for the lower limit and adds it for the upper, so the
			// band is symmetric about the output.
			lowerLimit = outputValue - sumEUValue - sumSpanValue - sumURVValue - sumReadValue;
			upperLimit = outputValue + sumEUValue + sumSpanValue + sumURVValue + sumReadValue;
		}

		// Formatting follows the same trim-and-refill sequence as calculateTolerances before both
		// fields are written.
		String lowerText = formatDouble(String.valueOf(lowerLimit), outputPrecision);
		String upperText = formatDouble(String.valueOf(upperLimit), outputPrecision);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		String separator = "[" + symbols.getDecimalSeparator() + "]";
		String[] parts = split(lowerText, separator);
		if (parts.length > 1)
		{
			if (parts[1].length() > outputPrecision)
			{
				lowerText = formatDoubleMax(lowerText, outputPrecision);
				String[] newParts = split(lowerText, separator);
				if (newParts.length > 1)
				{
					if (newParts[1].length() < outputPrecision)
					{
						lowerText = formatDouble(lowerText, outputPrecision);
					}
				}
				else
				{
					lowerText = formatDouble(lowerText, outputPrecision);
					upperText = formatDouble(upperText, outputPrecision);
				}
			}
			if (split(upperText, separator)[1].length() > outputPrecision)
			{
				upperText = formatDoubleMax(upperText, outputPrecision);
				String[] newParts = split(upperText, separator);
				if (newParts.length > 1)
				{
					if (newParts[1].length() < outputPrecision)
					{
						upperText = formatDouble(upperText, outputPrecision);
					}
				}
				else
				{
					lowerText = formatDouble(lowerText, outputPrecision);
					upperText = formatDouble(upperText, outputPrecision);
				}
			}
		}
		mr.setValue(prepend + "tol" + ndx + "lower", lowerText, NOVALIDATIONORACTION);
		mr.setValue(prepend + "tol" + ndx + "upper", upperText, NOVALIDATIONORACTION);
		return true;
	}

	/**
	 * Returns the square-root transfer output for the stored inputvalue, or an empty string when
	 * mr is null; nothing is written to the record.
	 */
	public String squareRootDesiredOutputValue(MboRemote mr) throws MXException, RemoteException
	{
		if (mr == null) return "";
		MboRemote mi = getMyInstr(mr);
		double inputValue = MXFormat.stringToDouble(mr.getString("inputvalue"), locale);
		double calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
		double outSpan = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale)
				- MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
		double outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
		int precision = mi.getInt("OUTPUTPRECISION");
		// Output is sqrt(input / calTo) × outSpan + outFrom; with input 25, calTo 100 and output 4
		// to 20: sqrt(0.25) × 16 + 4 = 12.
		String output = formatDouble(String.valueOf(Math.sqrt(inputValue / calTo) * outSpan + outFrom), precision);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		String separator = "[" + symbols.getDecimalSeparator() + "]";
		String[] parts = split(output, separator);
		// The trim-and-refill step runs only when formatDouble leaves more fraction digits than
		// precision.
		if (parts.length > 1 && parts[1].length() > precision)
		{
			output = formatDoubleMax(output, precision);
			String[] newParts = split(output, separator);
			if (newParts.length > 1)
			{
				if (newParts[1].length() < precision)
				{
					output = formatDouble(output, precision);
				}
			}
			else
			{
				output = formatDouble(output, precision);
			}
		}
		return output;
	}

	/**
	 * Square-root counterpart of calculateTolerances: for each of the four sets it writes limits
	 * from either the plain lower and upper values or the summed terms. Unlike
	 * calculateTolerances, it returns false for a null mr and does not blank the fields first.
	 */
	public boolean calculateToleranceRangeSquareRoot(MboRemote mr, String field) throws MXException, RemoteException
	{
		if (mr == null) return false;
		MboRemote mi = getMyInstr(mr);
		Translate translator = getTranslator();
		// Plant type, prefix, ranges and readings are read again on every pass, though they do not
		// depend on i.
		for (int i = 1; i < 5; i++)
		{
			String plantType = getTranslator().toInternalString("PLUSCDSPLANTYPE", mi.getString("plantype"));
			String tolType = translator.toInternalString("PLUSCTOLTYPE", mi.getString("tol" + i + "type"));
			String prepend = "";
			if (field.equalsIgnoreCase("ASFOUNDINPUT") || field.equalsIgnoreCase("ASFOUNDSETPOINT")) prepend = "asfound";
			if (field.equalsIgnoreCase("ASLEFTINPUT") || field.equalsIgnoreCase("ASLEFTSETPOINT")) prepend = "asleft";
			double calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
			double calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
			double calSpan = calTo - calFrom;
			double outSpan = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale)
					- MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
			double outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
			double lowerTol = 0.0;
			double upperTol = 0.0;
			// The lower and upper values are parsed only if at least one is non-empty; otherwise
			// both tolerances stay 0.
			if (!mi.getString("tol" + i + "lowervalue").equals("") || !mi.getString("tol" + i + "uppervalue").equals(""))
			{
				lowerTol = MXFormat.stringToDouble(mi.getString("tol" + i + "lowervalue"), locale);
				upperTol = MXFormat.stringToDouble(mi.getString("tol" + i + "uppervalue"), locale);
			}
			int precision = mi.getInt("OUTPUTPRECISION");
			double outputValue;
			double inputValue;
			// As-found and as-left fields take the prefixed input and the output computed from it;
			// other fields use the stored inputvalue and OUTPUTVALUE.
			if (!prepend.equals(""))
			{
				outputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mr, prepend), locale);
				inputValue = MXFormat.stringToDouble(mr.getString(prepend + "input"), locale);
			}
			else
			{
				outputValue = MXFormat.stringToDouble(mr.getString("OUTPUTVALUE"), locale);
				inputValue = MXFormat.stringToDouble(mr.getString("inputvalue"), locale);
			}
			double lowerOut = 0.0;
			double upperOut = 0.0;
			boolean sumRead = false, sumEU = false, sumSpan = false, sumURV = false;
			String sumEUValue = mi.getString("tol" + i + "sumeu");
			if (sumEUValue != null && !sumEUValue.equals(""))
			{
				sumEU = true;
			}
			else
			{
				sumEUValue = "";
			}
			String sumReadValue = mi.getString("tol" + i + "sumread");
			if (sumReadValue != null && !sumReadValue.equals(""))
			{
				sumRead = true;
			}
			else
			{
				sumReadValue = "";
			}
			String sumSpanValue = mi.getString("tol" + i + "sumspan");
			if (sumSpanValue != null && !sumSpanValue.equals(""))
			{
				sumSpan = true;
			}
			else
			{
				sumSpanValue = "";
			}
			String sumURVValue = mi.getString("tol" + i + "sumurv");
			if (sumURVValue != null && !sumURVValue.equals(""))
			{
				sumURV = true;
			}
			else
			{
				sumURVValue = "";
			}

			// As in calculateTolerances, one filled summed term moves the whole set to the summed
			// branch below.
			if (!sumEU && !sumRead && !sumSpan && !sumURV)
			{
				// A set with no tolerance type and no summed terms is skipped and its fields are
				// left as they were.
				if (tolType != null)
				{
					// The sign of the input plus the lower bound, scaled as its type scales it,
					// chooses between the normal and the mirrored square-root formulas.
					double scale = tolType.equals("%SPAN") ? calSpan / 100.0 : tolType.equals("%URV") ? calTo / 100.0
							: tolType.equals("%READING") ? inputValue / 100.0 : 1.0;
					boolean negative = inputValue + lowerTol * scale < 0.0;
					String lower;
					String upper;
					// Each ANALOG type offsets the input by its scaled tolerance before taking the
					// square root; if no type matches, lowerOut and upperOut stay 0.
					if (!negative)
					{
						if ((tolType.equals("EU") || !sumEUValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							// EU adds the tolerance unscaled: input 25, lower −9, calTo 100,
							// output 4 to 20 gives sqrt(0.16) × 16 + 4 = 10.4.
							lowerOut = Math.sqrt((inputValue + lowerTol) / calTo) * outSpan + outFrom;
							upperOut = Math.sqrt((inputValue + upperTol) / calTo) * outSpan + outFrom;
						}
						else if ((tolType.equals("%SPAN") || !sumSpanValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = Math.sqrt((inputValue + lowerTol * (calSpan / 100.0)) / calTo) * outSpan + outFrom;
							upperOut = Math.sqrt((inputValue + upperTol * (calSpan / 100.0)) / calTo) * outSpan + outFrom;
						}
						else if ((tolType.equals("%URV") || !sumURVValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = Math.sqrt((inputValue + lowerTol * (calTo / 100.0)) / calTo) * outSpan + outFrom;
							upperOut = Math.sqrt((inputValue + upperTol * (calTo / 100.0)) / calTo) * outSpan + outFrom;
						}
						else if ((tolType.equals("%READING") || !sumReadValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = Math.sqrt((inputValue + lowerTol * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
							upperOut = Math.sqrt((inputValue + upperTol * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
						}
						lower = formatDouble(String.valueOf(lowerOut), precision);
						upper = formatDouble(String.valueOf(upperOut), precision);
					}
					else
					{
						// negative input: mirror the square root below the output range start
						if ((tolType.equals("EU") || !sumEUValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							// The lower limit is known to be negative here, so it is mirrored
							// below outFrom using the magnitude of input plus tolerance.
							lowerOut = outFrom - Math.sqrt(Math.abs(inputValue + lowerTol) / calTo) * outSpan;
							// The upper limit may still be non-negative: input −2 with EU upper +3
							// gives 1, which takes the normal formula, while upper +1 gives −1 and
							// is mirrored.
							if (inputValue + upperTol * scale < 0.0)
							{
								upperOut = outFrom - Math.sqrt(Math.abs(inputValue + upperTol) / calTo) * outSpan;
							}
							else
							{
								upperOut = Math.sqrt((inputValue + upperTol) / calTo) * outSpan + outFrom;
							}
						}
						else if ((tolType.equals("%SPAN") || !sumSpanValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = outFrom - Math.sqrt(Math.abs(inputValue + lowerTol * (calSpan / 100.0)) / calTo) * outSpan;
							if (inputValue + upperTol * scale < 0.0)
							{
								upperOut = outFrom - Math.sqrt(Math.abs(inputValue + upperTol * (calSpan / 100.0)) / calTo) * outSpan;
							}
							else
							{
								upperOut = Math.sqrt((inputValue + upperTol * (calSpan / 100.0)) / calTo) * outSpan + outFrom;
							}
						}
						else if ((tolType.equals("%URV") || !sumURVValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = outFrom - Math.sqrt(Math.abs(inputValue + lowerTol * (calTo / 100.0)) / calTo) * outSpan;
							if (inputValue + upperTol * scale < 0.0)
							{
								upperOut = outFrom - Math.sqrt(Math.abs(inputValue + upperTol * (calTo / 100.0)) / calTo) * outSpan;
							}
							else
							{
								upperOut = Math.sqrt((inputValue + upperTol * (calTo / 100.0)) / calTo) * outSpan + outFrom;
							}
						}
						else if ((tolType.equals("%READING") || !sumReadValue.equals("")) && plantType.equalsIgnoreCase("ANALOG"))
						{
							lowerOut = outFrom - Math.sqrt(Math.abs(inputValue + lowerTol * (inputValue / 100.0)) / calTo) * outSpan;
							if (inputValue + upperTol * scale < 0.0)
							{
								upperOut = outFrom - Math.sqrt(Math.abs(inputValue + upperTol * (inputValue / 100.0)) / calTo) * outSpan;
							}
							else
							{
								upperOut = Math.sqrt((inputValue + upperTol * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
							}
						}
						lower = formatDouble(String.valueOf(lowerOut), precision);
						upper = formatDouble(String.valueOf(upperOut), precision);
					}
					// Both limits go through the same trim-and-refill sequence used elsewhere
					// before being written.
					DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
					String separator = "[" + symbols.getDecimalSeparator() + "]";
					String[] parts = split(lower, separator);
					if (parts.length > 1)
					{
						if (parts[1].length() > precision)
						{
							lower = formatDoubleMax(lower, precision);
							String[] newParts = split(lower, separator);
							if (newParts.length > 1)
							{
								if (newParts[1].length() < precision)
								{
									lower = formatDouble(lower, precision);
								}
							}
							else
							{
								lower = formatDouble(lower, precision);
								upper = formatDouble(upper, precision);
							}
						}
						if (split(upper, separator)[1].length() > precision)
						{
							upper = formatDoubleMax(upper, precision);
							String[] newParts = split(upper, separator);
							if (newParts.length > 1)
							{
								if (newParts[1].length() < precision)
								{
									upper = formatDouble(upper, precision);
								}
							}
							else
							{
								lower = formatDouble(lower, precision);
								upper = formatDouble(upper, precision);
							}
						}
					}
					mr.setValue(prepend + "tol" + i + "lower", lower, NOVALIDATIONORACTION);
					mr.setValue(prepend + "tol" + i + "upper", upper, NOVALIDATIONORACTION);
				}
			}
			else
			{
				// Summed terms are combined into one offset, applied in the directions chosen by
				// SUMDIRECTION; with no recognised direction both outputs stay 0.
				boolean plusMinus = false;
				boolean plusOnly = false;
				boolean minusOnly = false;
				// A null term text is read as "0", so it contributes nothing to the offset.
				double sumEUNumber = MXFormat.stringToDouble(mi.getString("tol" + i + "sumeu") == null ? "0"
						: mi.getString("tol" + i + "sumeu"), locale);
				double sumSpanNumber = MXFormat.stringToDouble(mi.getString("tol" + i + "SumSpan") == null ? "0"
						: mi.getString("tol" + i + "SumSpan"), locale);
				double sumURVNumber = MXFormat.stringToDouble(mi.getString("tol" + i + "SumURV") == null ? "0"
						: mi.getString("tol" + i + "SumURV"), locale);
				double sumReadNumber = MXFormat.stringToDouble(mi.getString("tol" + i + "SumRead") == null ? "0"
						: mi.getString("tol" + i + "SumRead"), locale);
				String sumDirection = translator.toInternalString("PLUSCTOLDIRECTION", mi.getString("tol" + i + "SUMDIRECTION"));
				if (sumDirection == null) sumDirection = "";
				if (sumDirection.equals("+"))
				{
					plusOnly = true;
				}
				else if (sumDirection.equals("-"))
				{
					minusOnly = true;
				}
				else if (sumDirection.equals("+/-"))
				{
					plusMinus = true;
				}
				// The mirrored branch is picked when the input moved by the scaled term sum is
				// negative: "+" adds the sum, "-" and "+/-" subtract it.
				double termSum = sumEUNumber + sumSpanNumber * (calSpan / 100.0) + sumURVNumber * (calTo / 100.0)
						+ sumReadNumber * (inputValue / 100.0);
				double check = plusOnly ? inputValue + termSum : inputValue - termSum;
				boolean negative = check < 0.0;
				String lower;
				String upper;
				if (!negative)
				{
					// "+" keeps the current output as the lower limit and puts the whole offset on
					// the upper side.
					if (plusOnly)
					{
						lowerOut = outputValue;
						upperOut = Math.sqrt((inputValue + sumEUNumber + sumSpanNumber * (calSpan / 100.0)
								+ sumURVNumber * (calTo / 100.0)
								+ sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
					}
					else if (minusOnly)
					{
						// With input 10, EU 1 and span 2% of a 100 span, the offset is 3, so "-"
						// gives sqrt(7 / calTo) × outSpan + outFrom as the lower limit.
						lowerOut = Math.sqrt((inputValue - sumEUNumber - sumSpanNumber * (calSpan / 100.0)
								- sumURVNumber * (calTo / 100.0)
								- sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
						upperOut = outputValue;
					}
					else if (plusMinus)
					{
						lowerOut = Math.sqrt((inputValue - sumEUNumber - sumSpanNumber * (calSpan / 100.0)
								- sumURVNumber * (calTo / 100.0)
								- sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
						upperOut = Math.sqrt((inputValue + sumEUNumber + sumSpanNumber * (calSpan / 100.0)
								+ sumURVNumber * (calTo / 100.0)
								+ sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
					}
					lower = formatDouble(String.valueOf(lowerOut), precision);
					upper = formatDouble(String.valueOf(upperOut), precision);
				}
				else
				{
					// When the shifted input is negative, the shifted side is mirrored below
					// outFrom; for "+/-" only the lower side is mirrored and the upper still uses
					// the normal formula.
					if (plusOnly)
					{
						lowerOut = outputValue;
						upperOut = outFrom - Math.sqrt(Math.abs(inputValue + sumEUNumber
								+ sumSpanNumber * (calSpan / 100.0) + sumURVNumber * (calTo / 100.0)
								+ sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan;
					}
					else if (minusOnly)
					{
						lowerOut = outFrom - Math.sqrt(Math.abs(inputValue - sumEUNumber
								- sumSpanNumber * (calSpan / 100.0) - sumURVNumber * (calTo / 100.0)
								- sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan;
						upperOut = outputValue;
					}
					else if (plusMinus)
					{
						lowerOut = outFrom - Math.sqrt(Math.abs(inputValue - sumEUNumber
								- sumSpanNumber * (calSpan / 100.0) - sumURVNumber * (calTo / 100.0)
								- sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan;
						upperOut = Math.sqrt((inputValue + sumEUNumber + sumSpanNumber * (calSpan / 100.0)
								+ sumURVNumber * (calTo / 100.0)
								+ sumReadNumber * (inputValue / 100.0)) / calTo) * outSpan + outFrom;
					}
					lower = formatDouble(String.valueOf(lowerOut), precision);
					upper = formatDouble(String.valueOf(upperOut), precision);
				}
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
				String separator = "[" + symbols.getDecimalSeparator() + "]";
				String[] parts = split(lower, separator);
				if (parts.length > 1)
				{
					if (parts[1].length() > precision)
					{
						lower = formatDoubleMax(lower, precision);
						String[] newParts = split(lower, separator);
						if (newParts.length > 1)
						{
							if (newParts[1].length() < precision)
							{
								lower = formatDouble(lower, precision);
							}
						}
						else
						{
							lower = formatDouble(lower, precision);
							upper = formatDouble(upper, precision);
						}
					}
					if (split(upper, separator)[1].length() > precision)
					{
						upper = formatDoubleMax(upper, precision);
						String[] newParts = split(upper, separator);
						if (newParts.length > 1)
						{
							if (newParts[1].length() < precision)
							{
								upper = formatDouble(upper, precision);
							}
						}
						else
						{
							lower = formatDouble(lower, precision);
							upper = formatDouble(upper, precision);
						}
					}
				}
				// Both limits are written for every set that reaches this branch, whatever the
				// direction.
				mr.setValue(prepend + "tol" + i + "lower", lower, NOVALIDATIONORACTION);
				mr.setValue(prepend + "tol" + i + "upper", upper, NOVALIDATIONORACTION);
			}
		}
		return true;
	}

	/**
	 * Calculates the desired output value from the entered input value of the given prefix.
	 */
	private String doWOUpdateOutputValue(MboRemote mr, String prepend) throws MXException, RemoteException
	{
		// An empty prefixed input yields an empty string, which callers then parse as the output
		// value.
		if (mr.isNull(prepend + "input")) return "";
		// Ranges come from the instrument record, and the input from mr, under the prefix given
		// (asfound or asleft).
		MboRemote mi = getMyInstr(mr);
		double inputValue = MXFormat.stringToDouble(mr.getString(prepend + "input"), locale);
		double calFrom = MXFormat.stringToDouble(mi.getString("instrcalrangefrom"), locale);
		double calTo = MXFormat.stringToDouble(mi.getString("instrcalrangeto"), locale);
		double calSpan = calTo - calFrom;
		double outFrom = MXFormat.stringToDouble(mi.getString("instroutrangefrom"), locale);
		double outTo = MXFormat.stringToDouble(mi.getString("instroutrangeto"), locale);
		double outSpan = outTo - outFrom;
		String result = "";
		// With square root set, a negative input is mirrored below outFrom and a zero input gives
		// outFrom. Anything else takes the formula of squareRootDesiredOutputValue.
		if (mi.getBoolean("squareroot"))
		{
			// With square root set, a negative input is mirrored: input −25, calTo 100, output 4
			// to 20 gives 4 − sqrt(0.25) × 16 = −4.
			if (inputValue < 0.0)
			{
				result = String.valueOf(outFrom - Math.sqrt(-inputValue / calTo) * outSpan);
			}
			else if (inputValue == 0.0)
			{
				result = String.valueOf(outFrom);
			}
			else
			{
				result = String.valueOf(Math.sqrt(inputValue / calTo) * outSpan + outFrom);
			}
		}
		else if (calFrom - calTo < 0.0 && outFrom - outTo <= 0.0
				|| calFrom - calTo > 0.0 && outFrom - outTo >= 0.0)
		{
			// Ranges in the same direction map linearly: cal 0 to 100, output 4 to 20, input 50
			// gives 50 × 0.16 + 4 = 12.
			result = String.valueOf((inputValue - calFrom) * (outSpan / calSpan) + outFrom);
		}
		else if (calFrom - calTo < 0.0 && outFrom - outTo >= 0.0
				|| calFrom - calTo > 0.0 && outFrom - outTo <= 0.0)
		{
			// Ranges in opposite directions: cal 0 to 100, output 20 to 4, input 25 gives 20 − 25
			// × (16/100) = 16.
			result = String.valueOf(outFrom - (inputValue - calFrom) * ((outFrom - outTo) / calSpan));
		}
		// Equal calibration ends match neither linear test, so without square root the result
		// stays an empty string.
		return result;
	}

	/**
	 * Writes RON1LOWER and RON1UPPER around the stored input, using the RON1 settings and ranges
	 * of mr's owner rather than the record from getMyInstr.
	 */
	public void calcPointRangeLimits(MboRemote mr) throws MXException, RemoteException
	{
		double inputValue = MXFormat.stringToDouble(mr.getString("inputvalue"), locale);
		// The owner record must exist; every range, precision and RON1 value below is read from
		// it.
		double ronLower = MXFormat.stringToDouble(mr.getOwner().getString("RON1LOWERVALUE"), locale);
		double ronUpper = MXFormat.stringToDouble(mr.getOwner().getString("RON1UPPERVALUE"), locale);
		double calFrom = MXFormat.stringToDouble(mr.getOwner().getString("INSTRCALRANGEFROM"), locale);
		double calTo = MXFormat.stringToDouble(mr.getOwner().getString("INSTRCALRANGETO"), locale);
		double outFrom = MXFormat.stringToDouble(mr.getOwner().getString("INSTROUTRANGEFROM"), locale);
		double outTo = MXFormat.stringToDouble(mr.getOwner().getString("INSTROUTRANGETO"), locale);
		double calSpan = calTo - calFrom;
		String lower = "";
		String upper = "";
		// These limits are in input units, so input precision governs their formatting.
		int precision = mr.getOwner().getInt("INPUTPRECISION");
		String ronType = getTranslator().toInternalString("PLUSCTOLTYPE", mr.getOwner().getString("RON1TYPE"));
		if (ronType == null) ronType = "";
		// Each type offsets the input by its scaled tolerance; with cal 0 to 200, input 50 and
		// %SPAN lower −2: 50 + (200/100)(−2) = 46.
		if (ronType.equals("EU"))
		{
			lower = String.valueOf(inputValue + ronLower);
			upper = String.valueOf(inputValue + ronUpper);
		}
		else if (ronType.equals("%SPAN"))
		{
			lower = String.valueOf(inputValue + calSpan / 100.0 * ronLower);
			upper = String.valueOf(inputValue + calSpan / 100.0 * ronUpper);
		}
		else if (ronType.equals("%URV"))
		{
			lower = String.valueOf(inputValue + calTo / 100.0 * ronLower);
			upper = String.valueOf(inputValue + calTo / 100.0 * ronUpper);
		}
		else if (ronType.equals("%READING"))
		{
			lower = String.valueOf(inputValue + inputValue / 100.0 * ronLower);
			upper = String.valueOf(inputValue + inputValue / 100.0 * ronUpper);
		}
		// An unrecognised or missing RON1 type leaves both strings empty, and they are formatted
		// as they are.
		String lowerText = formatDouble(lower, precision);
		String upperText = formatDouble(upper, precision);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		String separator = "[" + symbols.getDecimalSeparator() + "]";
		String[] parts = split(lowerText, separator);
		if (parts.length > 1)
		{
			if (parts[1].length() > precision)
			{
				lowerText = formatDoubleMax(lowerText, precision);
				String[] newParts = split(lowerText, separator);
				if (newParts.length > 1)
				{
					if (newParts[1].length() < precision)
					{
						lowerText = formatDouble(lowerText, precision);
					}
				}
				else
				{
					lowerText = formatDouble(lowerText, precision);
					upperText = formatDouble(upperText, precision);
				}
			}
			if (split(upperText, separator)[1].length() > precision)
			{
				upperText = formatDoubleMax(upperText, precision);
				String[] newParts = split(upperText, separator);
				if (newParts.length > 1)
				{
					if (newParts[1].length() < precision)
					{
						upperText = formatDouble(upperText, precision);
					}
				}
				else
				{
					upperText = formatDouble(formatDouble(upperText, precision), precision);
				}
			}
		}
		// Both range limits are written even when the RON1 type matched no case.
		mr.setValue("RON1LOWER", lowerText, NOVALIDATIONORACTION);
		mr.setValue("RON1UPPER", upperText, NOVALIDATIONORACTION);
	}
}
