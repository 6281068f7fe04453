/*
 * Stand-in for the Airpush SDK's AdView, with no network: a load shows a plain placeholder naming
 * the banner type when AdConfig holds an API key, and nothing without one.
 */
package com.ucdkshy.wnmfnmq186641;

import android.content.Context;
import android.widget.FrameLayout;

import placeholder.AdPlaceholder;

public class AdView extends FrameLayout
{
	private String bannerType;

	public AdView(Context context, AdListener listener)
	{
		super(context);
	}

	public void setBannerType(String type)
	{
		bannerType = type;
	}

	public void setBannerAnimation(String animation)
	{
	}

	public void loadAd()
	{
		String apiKey = AdConfig.getApiKey();
		if (apiKey != null && !apiKey.isEmpty()) {
			AdPlaceholder.show(this, "Airpush " + bannerType, Main.COLOR);
		}
	}
}
