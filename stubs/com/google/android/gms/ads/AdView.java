/*
 * Stand-in for the Google Mobile Ads SDK's AdView, with no network: a load with an ad unit shows a
 * plain placeholder and reports it loaded; a load without one reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import placeholder.AdPlaceholder;

public class AdView extends FrameLayout
{
	private AdListener listener;
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
			if (listener != null) {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
			return;
		}
		AdPlaceholder.show(this, "AdMob", 0xff2e7d32);
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void destroy()
	{
		removeAllViews();
		listener = null;
	}
}
