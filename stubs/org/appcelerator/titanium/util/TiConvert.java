/* Stand-in for the Titanium runtime's TiConvert: JavaScript values to Java. */
package org.appcelerator.titanium.util;

public class TiConvert
{
	public static String toString(Object value)
	{
		return value == null ? null : value.toString();
	}
}
