/*
 * Stand-in for the host business-object framework: synonym-domain translation, read from the
 * rows of synonymdomains.csv (domain,value,internal value) on the class path.
 */
package psdi.mbo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Translate
{
	private final Map<String, String> internalValues = new HashMap<String, String>();

	public Translate()
	{
		InputStream in = Translate.class.getResourceAsStream("/synonymdomains.csv");
		if (in == null) throw new IllegalStateException("synonymdomains.csv is not on the class path");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] row = line.split(",");
				if (row.length == 3) internalValues.put(row[0] + "," + row[1], row[2]);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("synonymdomains.csv cannot be read", e);
		}
	}

	/**
	 * Gives the internal value of a synonym value in the domain, or null for a blank value or one
	 * that the domain does not hold.
	 */
	public String toInternalString(String domain, String value)
	{
		return internalValues.get(domain + "," + value);
	}
}
