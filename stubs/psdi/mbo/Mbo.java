/*
 * Stand-in for the host business-object framework: an in-memory record whose attribute names
 * ignore case.
 */
package psdi.mbo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Mbo implements MboRemote
{
	private static final Translate TRANSLATOR = new Translate();

	private final String name;
	private final MboRemote owner;
	private final Map<String, String> values = new HashMap<String, String>();

	public Mbo(String name, MboRemote owner)
	{
		this.name = name;
		this.owner = owner;
	}

	public String getString(String attribute)
	{
		String value = values.get(attribute.toUpperCase(Locale.ROOT));
		return value == null ? "" : value;
	}

	public int getInt(String attribute)
	{
		return isNull(attribute) ? 0 : Integer.parseInt(getString(attribute).trim());
	}

	public boolean getBoolean(String attribute)
	{
		String value = getString(attribute);
		return value.equalsIgnoreCase("Y") || value.equals("1") || value.equalsIgnoreCase("true");
	}

	public boolean isNull(String attribute)
	{
		return getString(attribute).equals("");
	}

	/**
	 * Stores the text; the access flags change nothing here.
	 */
	public void setValue(String attribute, String value, long accessFlags)
	{
		// Only stores the text, unlike the host framework, whose setValue also runs the
		// attribute's validation and field classes unless the flags skip them.
		values.put(attribute.toUpperCase(Locale.ROOT), value);
	}

	public String getName()
	{
		return name;
	}

	public MboRemote getOwner()
	{
		return owner;
	}

	public Translate getTranslator()
	{
		return TRANSLATOR;
	}
}
