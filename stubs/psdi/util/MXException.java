/*
 * Stand-in for the host business-object framework: its checked exception.
 */
package psdi.util;

public class MXException extends Exception
{
	public MXException(String message)
	{
		super(message);
	}
}
