/*
 * Stand-in for the Mobfox SDK's Banner, with no network; it can be inflated from a layout. A load
 * with an inventory hash shows a plain placeholder and reports it loaded, and reloads every
 * "refresh" seconds when that is above zero; a load without a hash reports an error.
 */
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import placeholder.AdPlaceholder;

public class Banner extends FrameLayout
{
	private BannerListener listener;
	private String inventoryHash;
	private int refresh;

	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public static void setGetLocation(boolean getLocation)
	{
	}

	public void setInventoryHash(String inventoryHash)
	{
		this.inventoryHash = inventoryHash;
	}

	public void setRefresh(int seconds)
	{
		refresh = seconds;
	}

	public void setListener(BannerListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		removeCallbacks(reload);
		if (inventoryHash == null || inventoryHash.isEmpty()) {
			if (listener != null) {
				listener.onBannerError(this, new Exception("No inventory hash"));
			}
			return;
		}
		AdPlaceholder.show(this, "Mobfox", 0xffc62828);
		if (listener != null) {
			listener.onBannerLoaded(this);
		}
		if (refresh > 0) {
			postDelayed(reload, refresh * 1000L);
		}
	}

	private final Runnable reload = new Runnable() {
		@Override
		public void run()
		{
			load();
		}
	};
}
