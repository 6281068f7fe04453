/*
 * Stand-in for the Mobfox SDK's InterstitialAd, with no network: a load with an inventory hash
 * succeeds; show puts up a full-screen placeholder, and dismissing it reports the ad closed.
 */
package com.mobfox.sdk.interstitialads;

import android.content.Context;

import placeholder.AdPlaceholder;

public class InterstitialAd
{
	private final Context context;
	private InterstitialAdListener listener;
	private String inventoryHash;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void setInventoryHash(String inventoryHash)
	{
		this.inventoryHash = inventoryHash;
	}

	public void load()
	{
		if (inventoryHash == null || inventoryHash.isEmpty()) {
			listener.onInterstitialFailed(this, new Exception("No inventory hash"));
		} else {
			listener.onInterstitialLoaded(this);
		}
	}

	public void show()
	{
		listener.onInterstitialShown(this);
		AdPlaceholder.interstitial(context, "Mobfox interstitial", 0xffc62828, new Runnable() {
			@Override
			public void run()
			{
				listener.onInterstitialClosed(InterstitialAd.this);
			}
		});
	}
}
