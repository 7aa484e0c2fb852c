/*
 * Builds instrument and point records in memory, runs one calculation method on a point and
 * compares the limit text it writes with values worked out by hand. Unless a test's arguments
 * replace them, each instrument has calibration range 20..100 and output range 4..20. Each point
 * is owned by its instrument and wrapped in a new calculation. The default locale is set to US
 * before each test and put back after it, because the expected strings use a dot and the formatter
 * shown takes its locale from the default.
 */
package psdi.plusc.app.pluscds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;

public class PlusCDSCalculationTest
{
	/**
	 * Holds the locale in force before the test, so that restoreLocale can put it back for later
	 * tests in the same JVM.
	 */
	private Locale defaultLocale;

	@Before
	public void useUsLocale()
	{
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale()
	{
		Locale.setDefault(defaultLocale);
	}

	/**
	 * Applies name and value pairs in order, so a later pair with the same name replaces an
	 * earlier one; an odd count ends in an ArrayIndexOutOfBoundsException.
	 */
	private static Mbo set(Mbo record, String... attributes)
	{
		for (int i = 0; i < attributes.length; i += 2)
		{
			record.setValue(attributes[i], attributes[i + 1], 0L);
		}
		return record;
	}

	/** Cal 20..100, out 4..20: slope 0.2; output precision 2, input precision 1. */
	private static Mbo instrument(String... attributes)
	{
		// The defaults go in first and the caller's pairs after them, so plantype DISCRETE, for
		// example, replaces ANALOG.
		return set(set(new Mbo("PLUSCDSINSTR", null), "plantype", "ANALOG", "instrcalrangefrom", "20", "instrcalrangeto", "100",
				"instroutrangefrom", "4", "instroutrangeto", "20", "outputprecision", "2", "inputprecision", "1"), attributes);
	}

	/** A point with input 60 and output 12 on the instrument. */
	private static Mbo point(Mbo instrument, String... attributes)
	{
		return set(set(new Mbo("PLUSCDSPOINT", instrument), "inputvalue", "60", "outputvalue", "12"), attributes);
	}

	private static PlusCDSCalculation calculation(MboRemote point) throws Exception
	{
		return new PlusCDSCalculation(new MboValue(point));
	}

	/**
	 * Builds names from prefix, tol, index and lower or upper, so asfound with index 1 gives
	 * asfoundtol1lower; blank expected text matches an unset attribute.
	 */
	private static void assertLimits(MboRemote point, String prefix, int index, String lower, String upper) throws Exception
	{
		assertEquals(prefix + "tol" + index + "lower", lower, point.getString(prefix + "tol" + index + "lower"));
		assertEquals(prefix + "tol" + index + "upper", upper, point.getString(prefix + "tol" + index + "upper"));
	}

	@Test
	public void linearLimitsForEachToleranceType() throws Exception
	{
		Mbo point = point(instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1",
				"tol2type", "%SPAN", "tol2lowervalue", "-1", "tol2uppervalue", "1",
				"tol3type", "%URV", "tol3lowervalue", "-0.5", "tol3uppervalue", "0.5",
				"tol4type", "%READING", "tol4lowervalue", "-1", "tol4uppervalue", "2"));
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		// Input 60 gives output 4 + (60 - 20) * 0.2 = 12, and EU bounds of 1 move it by 1 * 0.2 =
		// 0.2.
		assertLimits(point, "", 1, "11.80", "12.20");
		// 1% of span 80 is 0.8 input units, which is 0.16 of output.
		assertLimits(point, "", 2, "11.84", "12.16");
		// 0.5% of the upper range value 100 is 0.5, which is 0.1 of output.
		assertLimits(point, "", 3, "11.90", "12.10");
		// The reading is the input 60: -1% is -0.6 and +2% is 1.2, which times 0.2 give -0.12 and
		// +0.24.
		assertLimits(point, "", 4, "11.88", "12.24");
	}

	@Test
	public void percentageTypesCountOnlyForAnalogPlants() throws Exception
	{
		Mbo point = point(instrument("plantype", "DISCRETE", "tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1",
				"tol2type", "%SPAN", "tol2lowervalue", "-1", "tol2uppervalue", "1"));
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		assertLimits(point, "", 1, "11.80", "12.20");
		// On a DISCRETE plant the %SPAN bounds add nothing, so both limits equal the output 12.
		assertLimits(point, "", 2, "12.00", "12.00");
	}

	@Test
	public void clipLimitsPutsTheOutputRangeBoundInPlace() throws Exception
	{
		Mbo point = point(instrument("cliplimits", "Y", "tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1",
				"tol2type", "EU", "tol2lowervalue", "-100", "tol2uppervalue", "100"), "outputvalue", "19.9");
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		// 19.9 + 0.2 = 20.1 is cut to the output bound 20.
		assertLimits(point, "", 1, "19.70", "20.00");
		// Bounds of 100 EU move 20 output units, so 19.9 - 20 and 19.9 + 20 are cut to 4 and 20.
		assertLimits(point, "", 2, "4.00", "20.00");

		// a falling output range is clipped at its oriented bounds 4..20
		point = point(instrument("instroutrangefrom", "20", "instroutrangeto", "4", "cliplimits", "Y",
				"tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "outputvalue", "4.1");
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		// The slope is -0.2 here; the limits 3.9 and 4.3 around 4.1 are expected lowest first,
		// with 3.9 raised to 4.
		assertLimits(point, "", 1, "4.00", "4.30");
	}

	@Test
	public void unknownTypeOrNoBoundsLeavesStoredLimits() throws Exception
	{
		Mbo point = point(instrument("tol1type", "PERCENT", "tol1lowervalue", "-1", "tol2type", "EU"),
				"tol1lower", "1.00", "tol2upper", "2.00");
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		// An unknown tol1 type and a tol2 with no bounds are expected to keep the stored 1.00 and
		// 2.00, with the unset sides left blank.
		assertLimits(point, "", 1, "1.00", "");
		assertLimits(point, "", 2, "", "2.00");
	}

	@Test
	public void asFoundAndAsLeftLimitsAroundTheDerivedOutput() throws Exception
	{
		// cal 20..100, out 4..20: input 40 gives 8; reversed out 20..4 gives 16
		Mbo point = point(instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "asfoundinput", "40");
		calculation(point).calculateTolerances(point, "ASFOUNDINPUT");
		assertLimits(point, "asfound", 1, "7.80", "8.20");
		// Only the as-found limits are written; the unprefixed ones stay unset.
		assertLimits(point, "", 1, "", "");

		point = point(instrument("instroutrangefrom", "20", "instroutrangeto", "4",
				"tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "asleftinput", "40");
		calculation(point).calculateTolerances(point, "ASLEFTINPUT");
		// With the falling range 20..4, the output 16 still gets 15.80 below and 16.20 above.
		assertLimits(point, "asleft", 1, "15.80", "16.20");
	}

	@Test
	public void squareRootInstrumentOutputFromThePrefixedInput() throws Exception
	{
		// cal 0..100, out 4..20, input -25: 4 - sqrt(0.25) * 16 = -4
		Mbo point = point(instrument("squareroot", "Y", "instrcalrangefrom", "0",
				"tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "asfoundinput", "-25");
		calculation(point).calculateTolerances(point, "ASFOUNDINPUT");
		// The ±1 EU bound moves the square-root output by the linear slope 16 / 100 = 0.16.
		assertLimits(point, "asfound", 1, "-4.16", "-3.84");

		// as-left input 64 with no as-found input: sqrt(0.64) * 16 + 4 = 16.8
		point = point(instrument("squareroot", "Y", "instrcalrangefrom", "0",
				"tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "asleftinput", "64");
		calculation(point).calculateTolerances(point, "ASLEFTINPUT");
		assertLimits(point, "asleft", 1, "16.64", "16.96");
	}

	@Test
	public void blankInputBlanksTheLimits() throws Exception
	{
		Mbo point = point(instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"));
		calculation(point).calculateTolerances(point, "ASFOUNDINPUT");
		// The point has no asfoundinput, so the as-found limits are expected blank.
		assertLimits(point, "asfound", 1, "", "");
	}

	@Test
	public void blankOutputAndInputBlankTheLimits() throws Exception
	{
		for (String prefix : new String[] {"asfound", "asleft"})
		{
			Mbo point = point(instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1"),
					prefix + "tol1lower", "1.00", prefix + "tol1upper", "2.00");
			// The name becomes asfoundOUTPUT or asleftOUTPUT. With the prefixed input and output
			// blank, the stored 1.00 and 2.00 are cleared, while the plain limits still come from
			// input 60 and output 12.
			calculation(point).calculateTolerances(point, prefix + "OUTPUT");
			assertLimits(point, prefix, 1, "", "");
			assertLimits(point, "", 1, "11.80", "12.20");
		}
	}

	@Test
	public void commaDecimalLocaleWritesCommas() throws Exception
	{
		// Set after useUsLocale and before the calculation is built, so that this test's number
		// text uses a comma.
		Locale.setDefault(Locale.GERMANY);
		Mbo point = point(instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "0,5"), "asleftinput", "40,5");
		calculation(point).calculateTolerances(point, "ASLEFTINPUT");
		// Input 40.5 gives 4 + 20.5 * 0.2 = 8.1, and bounds -1 and 0.5 give 8.1 - 0.2 = 7.9 and
		// 8.1 + 0.1 = 8.2.
		assertLimits(point, "asleft", 1, "7,90", "8,20");
	}

	@Test
	public void setpointLimitsAtInputPrecision() throws Exception
	{
		Mbo instrument = instrument("tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1.55");
		Mbo point = point(instrument, "setpointvalue", "50");
		calculation(point).calculateTolerances(point, "SETPOINTVALUE");
		// Setpoint limits stay in input units at input precision 1: 50 - 1 = 49.0, and 50 + 1.55 =
		// 51.55 rounds half up to 51.6.
		assertLimits(point, "", 1, "49.0", "51.6");

		Mbo workOrderPoint = set(new Mbo("PLUSCWODSPOINT", instrument), "outputvalue", "12", "setpointvalue", "50", "tol1lower", "1.00");
		calculation(workOrderPoint).calculateTolerances(workOrderPoint, "SETPOINTVALUE");
		calculation(workOrderPoint).calculateTolerances(workOrderPoint, "OUTPUTVALUE");
		// On a PLUSCWODSPOINT record neither call is expected to change tol1, so the stored 1.00
		// and the blank upper limit remain.
		assertLimits(workOrderPoint, "", 1, "1.00", "");
	}

	@Test
	public void summedLimitsForEachDirection() throws Exception
	{
		// EU 0.5 * slope 0.2 + span 1% of 80 * 0.2 = 0.1 + 0.16 = 0.26
		Mbo point = point(instrument("tol1sumdirection", "+/-", "tol1sumeu", "0.5", "tol1sumspan", "1",
				"tol2sumdirection", "+", "tol2sumeu", "0.5", "tol2sumspan", "1",
				"tol3sumdirection", "-", "tol3sumeu", "0.5", "tol3sumspan", "1",
				"tol4type", "EU", "tol4lowervalue", "-1", "tol4sumeu", "0.5"));
		calculation(point).calculateTolerances(point, "INPUTVALUE");
		assertLimits(point, "", 1, "11.74", "12.26");
		// Direction + widens only the upper side and - only the lower one, leaving the other side
		// at the output 12.
		assertLimits(point, "", 2, "12.00", "12.26");
		assertLimits(point, "", 3, "11.74", "12.00");
		// no sum direction: 0 is written
		assertLimits(point, "", 4, "0.00", "0.00");
	}

	@Test
	public void summedReadingAndUrvTerms() throws Exception
	{
		// reading 10% of |input -60| * 0.2 = 1.2, URV 1% of 100 * 0.2 = 0.2
		Mbo point = point(instrument("tol1sumdirection", "+/-", "tol1sumread", "10", "tol1sumurv", "1"), "inputvalue", "-60");
		calculation(point).summedToleranceEquations(point, "INPUTVALUE", 1, new boolean[] {false, true, false, true});
		// Flags 1 and 3 switch on the reading and URV terms. The limits center on the stored
		// output 12, not on the -12 that input -60 maps to, so 12 ± 1.4.
		assertLimits(point, "", 1, "10.60", "13.40");
	}

	@Test
	public void squareRootDesiredOutput() throws Exception
	{
		// sqrt(50 / 100) * 16 + 4 = 15.3137
		Mbo point = point(instrument("instrcalrangefrom", "0"), "inputvalue", "50");
		assertEquals("15.31", calculation(point).squareRootDesiredOutputValue(point));
		// A null point gives blank text.
		assertEquals("", calculation(point).squareRootDesiredOutputValue(null));
	}

	@Test
	public void squareRootLimitsForTypesAndSums() throws Exception
	{
		// cal 0..100, out 4..20, input 25: sqrt(0.24) and sqrt(0.26); sums of 2% span: sqrt(0.23) and sqrt(0.27);
		// EU sum 30 takes the input below 0 only when subtracted: 4 - sqrt(0.05) * 16 and sqrt(0.55) * 16 + 4
		Mbo point = point(instrument("instrcalrangefrom", "0", "tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1",
				"tol2sumdirection", "+/-", "tol2sumspan", "2", "tol3sumdirection", "+/-", "tol3sumeu", "30",
				"tol4sumdirection", "+", "tol4sumeu", "30"), "inputvalue", "25");
		// A null point returns false.
		assertFalse(calculation(point).calculateToleranceRangeSquareRoot(null, "INPUTVALUE"));
		calculation(point).calculateToleranceRangeSquareRoot(point, "INPUTVALUE");
		// EU ±1 takes input 25 to 24 and 26: sqrt(0.24) * 16 + 4 = 11.84 and sqrt(0.26) * 16 + 4 =
		// 12.16.
		assertLimits(point, "", 1, "11.84", "12.16");
		assertLimits(point, "", 2, "11.67", "12.31");
		assertLimits(point, "", 3, "0.42", "15.87");
		// Direction + keeps the lower limit at the output 12.
		assertLimits(point, "", 4, "12.00", "15.87");
	}

	@Test
	public void squareRootLimitsMirroredForANegativeInput() throws Exception
	{
		// input -1: 4 - sqrt(2 / 100) * 16 = 1.737, and the upper bound reaches 0, giving 4
		Mbo point = point(instrument("instrcalrangefrom", "0", "tol1type", "EU", "tol1lowervalue", "-1", "tol1uppervalue", "1",
				"tol2sumdirection", "+/-", "tol2sumeu", "1", "tol3sumeu", "1"), "inputvalue", "-1");
		calculation(point).calculateToleranceRangeSquareRoot(point, "INPUTVALUE");
		// The upper bound -1 + 1 = 0 maps to the low end of the output range, 4.
		assertLimits(point, "", 1, "1.74", "4.00");
		assertLimits(point, "", 2, "1.74", "4.00");
		// no sum direction: 0 is written
		assertLimits(point, "", 3, "0.00", "0.00");

		// cal 0..1000: 1% of span is 10, so input -5 turns positive at the upper bound and 5 negative at the lower one
		String[][] expected = {{"-5", "2.04", "5.13"}, {"5", "2.87", "5.96"}};
		for (String[] row : expected)
		{
			point = point(instrument("instrcalrangefrom", "0", "instrcalrangeto", "1000",
					"tol1type", "%SPAN", "tol1lowervalue", "-1", "tol1uppervalue", "1"), "inputvalue", row[0]);
			calculation(point).calculateToleranceRangeSquareRoot(point, "INPUTVALUE");
			// Input -5 goes to -15, giving 4 - sqrt(0.015) * 16 = 2.04, and to 5, giving
			// sqrt(0.005) * 16 + 4 = 5.13; input 5 mirrors these to 2.87 and 5.96.
			assertLimits(point, "", 1, row[1], row[2]);
		}
	}

	@Test
	public void pointRangeLimitsForEachType() throws Exception
	{
		// cal 20..50: span 30, URV 50; input 60, bounds -2/+2
		String[][] expected = {{"EU", "58.0", "62.0"}, {"%SPAN", "59.4", "60.6"}, {"%URV", "59.0", "61.0"},
			{"%READING", "58.8", "61.2"}, {"", "", ""}};
		for (String[] row : expected)
		{
			Mbo point = point(instrument("instrcalrangeto", "50", "ron1type", row[0], "ron1lowervalue", "-2", "ron1uppervalue", "2"));
			calculation(point).calcPointRangeLimits(point);
			// 2% is 0.6 of span 30 for %SPAN, 1 of URV 50 for %URV and 1.2 of input 60 for
			// %READING. The limits stay in input units at precision 1, and the upper-case names
			// work because the record ignores case.
			assertEquals(row[0], row[1], point.getString("RON1LOWER"));
			assertEquals(row[0], row[2], point.getString("RON1UPPER"));
		}
	}
}
