/*
 * Stand-in for the host business-object framework: the field value a field class is created for.
 */
package psdi.mbo;

public class MboValue
{
	private final MboRemote mbo;

	public MboValue(MboRemote mbo)
	{
		this.mbo = mbo;
	}

	public MboRemote getMbo()
	{
		return mbo;
	}
}
