/*
 * Stand-in for the host business-object framework: the base of field classes.
 */
package psdi.mbo;

public class MboValueAdapter
{
	private final MboValue mboValue;

	public MboValueAdapter(MboValue mboValue)
	{
		this.mboValue = mboValue;
	}

	public MboValue getMboValue()
	{
		return mboValue;
	}
}
