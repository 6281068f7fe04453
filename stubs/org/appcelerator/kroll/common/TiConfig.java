/* Stand-in for the Titanium runtime's TiConfig: the build's debug flag. */
package org.appcelerator.kroll.common;

public class TiConfig
{
	public static boolean LOGD = false;
}
