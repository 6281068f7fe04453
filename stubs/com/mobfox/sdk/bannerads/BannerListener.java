/* Stand-in for the Mobfox SDK's BannerListener: the outcomes of a banner load. */
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener
{
	void onBannerError(View banner, Exception e);

	void onBannerLoaded(View banner);

	void onBannerClicked(View banner);

	void onBannerClosed(View banner);

	void onNoFill(View banner);

	void onBannerFinished();
}
