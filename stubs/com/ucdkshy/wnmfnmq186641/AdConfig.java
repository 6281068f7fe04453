/* Stand-in for the Airpush SDK's AdConfig: the settings that must be made before Main is created. */
package com.ucdkshy.wnmfnmq186641;

public final class AdConfig
{
	public enum AdType { smartwall }

	private static int appId;
	private static String apiKey;
	private static boolean cachingEnabled;
	private static int placementId;
	private static boolean testMode;

	public static void setAppId(int id)
	{
		appId = id;
	}

	public static void setApiKey(String key)
	{
		apiKey = key;
	}

	public static void setCachingEnabled(boolean enabled)
	{
		cachingEnabled = enabled;
	}

	public static void setPlacementId(int id)
	{
		placementId = id;
	}

	public static void setTestMode(boolean test)
	{
		testMode = test;
	}

	public static int getAppId()
	{
		return appId;
	}

	public static String getApiKey()
	{
		return apiKey;
	}

	public static boolean isTestMode()
	{
		return testMode;
	}
}
