/* Stand-in for the Titanium runtime's ITiAppInfo: the app's metadata as the runtime reads it. */
package org.appcelerator.titanium;

public interface ITiAppInfo
{
	String getId();

	String getName();

	String getVersion();
}
