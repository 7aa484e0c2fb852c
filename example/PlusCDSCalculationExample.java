/*
 * Builds an analog instrument record with calibration range 0..100, output range 4..20 and
 * tolerance, sum and range settings, and a point owned by it with input 50 and output 12. It then
 * runs each calculation method on that point and prints the attributes the method writes. All
 * calls share the point, so each print shows what the latest call left there.
 */
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.plusc.app.pluscds.PlusCDSCalculation;

/**
 * Does the host's part: makes an instrument and a point owned by it, creates the field class for
 * the point and calls each public method once. Run after the build with
 * java -cp target/classes example/PlusCDSCalculationExample.java
 */
public class PlusCDSCalculationExample
{
	public static void main(String[] args) throws Exception
	{
		Mbo instrument = new Mbo("PLUSCDSINSTR", null);
		// Name and text pairs; tol2 holds only sum settings, and the ron1 settings feed
		// calcPointRangeLimits.
		String[][] instrumentValues = {{"plantype", "ANALOG"}, {"instrcalrangefrom", "0"}, {"instrcalrangeto", "100"},
			{"instroutrangefrom", "4"}, {"instroutrangeto", "20"}, {"inputprecision", "1"}, {"outputprecision", "2"},
			{"tol1type", "%SPAN"}, {"tol1lowervalue", "-1"}, {"tol1uppervalue", "1"},
			{"tol2sumdirection", "+/-"}, {"tol2sumeu", "0.5"}, {"tol2sumspan", "1"},
			{"ron1type", "%SPAN"}, {"ron1lowervalue", "-2"}, {"ron1uppervalue", "2"}};
		for (String[] value : instrumentValues)
		{
			instrument.setValue(value[0], value[1], 0L);
		}
		// Making the instrument the owner is what lets getMyInstr reach it from this point.
		Mbo point = new Mbo("PLUSCDSPOINT", instrument);
		point.setValue("inputvalue", "50", 0L);
		point.setValue("outputvalue", "12", 0L);
		PlusCDSCalculation calculation = new PlusCDSCalculation(new MboValue(point));

		calculation.calculateTolerances(point, "INPUTVALUE");
		print(point, "calculateTolerances", "tol1lower", "tol1upper", "tol2lower", "tol2upper");
		// Index 2 targets the tol2 attributes, and the printed label treats the first flag as the
		// EU term.
		calculation.summedToleranceEquations(point, "INPUTVALUE", 2, new boolean[] {true, false, false, false});
		print(point, "summedToleranceEquations with the EU term only", "tol2lower", "tol2upper");
		System.out.println("squareRootDesiredOutputValue: " + calculation.squareRootDesiredOutputValue(point));
		calculation.calculateToleranceRangeSquareRoot(point, "INPUTVALUE");
		print(point, "calculateToleranceRangeSquareRoot", "tol1lower", "tol1upper", "tol2lower", "tol2upper");
		calculation.calcPointRangeLimits(point);
		print(point, "calcPointRangeLimits", "ron1lower", "ron1upper");
	}

	private static void print(Mbo point, String method, String... attributes)
	{
		StringBuilder line = new StringBuilder(method + ":");
		for (String attribute : attributes)
		{
			// In the stub record, unset attributes print as blank text.
			line.append(" ").append(attribute).append("=").append(point.getString(attribute));
		}
		System.out.println(line);
	}
}
