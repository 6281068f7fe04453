/* Stand-in for the Flurry analytics SDK, with no network: build starts a session under the given API key. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	private static String sessionApiKey;

	public static String getSessionApiKey()
	{
		return sessionApiKey;
	}

	public static final class Builder
	{
		public Builder withLogEnabled(boolean enabled)
		{
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture)
		{
			return this;
		}

		public Builder withContinueSessionMillis(long millis)
		{
			return this;
		}

		public Builder withListener(FlurryAgentListener listener)
		{
			return this;
		}

		public void build(Context context, String apiKey)
		{
			sessionApiKey = apiKey;
		}
	}
}
