/* Stand-in for the Google Mobile Ads SDK's AdRequest: what a load asks for. It goes to no network. */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static final class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
