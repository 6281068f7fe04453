/*
 * Stand-in for the Airpush SDK's Main, with no network. It takes the AdConfig settings when it is
 * created: with an API key an interstitial request caches a smartwall, which showCachedAd puts up
 * as a full-screen placeholder; with nothing cached, showCachedAd throws. The 360 banner is a
 * placeholder strip over the activity.
 */
package com.ucdkshy.wnmfnmq186641;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import placeholder.AdPlaceholder;

public class Main
{
	static final int COLOR = 0xff6a1b9a;

	private final Activity activity;
	private final String apiKey;
	private final String label;
	private boolean cached;
	private FrameLayout banner360;

	public Main(Activity activity, AdListener listener)
	{
		this.activity = activity;
		apiKey = AdConfig.getApiKey();
		label = "Airpush " + AdConfig.getAppId() + (AdConfig.isTestMode() ? " (test)" : "");
	}

	public void startInterstitialAd(AdConfig.AdType type, AdListener listener)
	{
		cached = apiKey != null && !apiKey.isEmpty();
	}

	public void showCachedAd(AdConfig.AdType type, AdListener listener)
	{
		if (!cached) {
			throw new IllegalStateException("No " + type + " ad is cached");
		}
		cached = false;
		AdPlaceholder.interstitial(activity, label + " " + type, COLOR, new Runnable() {
			@Override
			public void run()
			{
			}
		});
	}

	public void start360BannerAd(AdListener listener)
	{
		if (banner360 == null) {
			banner360 = new FrameLayout(activity);
			AdPlaceholder.show(banner360, label + " 360", COLOR);
			activity.addContentView(banner360, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
	}

	public void remove360BannerAd(AdListener listener)
	{
		if (banner360 != null) {
			((ViewGroup) banner360.getParent()).removeView(banner360);
			banner360 = null;
		}
	}
}
