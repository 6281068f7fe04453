/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, with no network: a load with an ad unit
 * succeeds; show puts up a full-screen placeholder, and dismissing it reports the ad closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import placeholder.AdPlaceholder;

public class InterstitialAd
{
	private final Context context;
	private AdListener listener;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = adUnitId != null && !adUnitId.isEmpty();
		if (loaded) {
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded) {
			return;
		}
		loaded = false;
		AdPlaceholder.interstitial(context, "AdMob interstitial", 0xff2e7d32, new Runnable() {
			@Override
			public void run()
			{
				listener.onAdClosed();
			}
		});
	}
}
