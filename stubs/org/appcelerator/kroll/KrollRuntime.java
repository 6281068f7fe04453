/* Stand-in for the Titanium runtime's KrollRuntime: it holds the JavaScript runtime that the app starts. No JavaScript runs here. */
package org.appcelerator.kroll;

import android.content.Context;

public abstract class KrollRuntime
{
	private static KrollRuntime instance;

	public static void init(Context context, KrollRuntime runtime)
	{
		instance = runtime;
	}
}
