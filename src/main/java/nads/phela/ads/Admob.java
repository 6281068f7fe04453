/*
 * Wraps Google Mobile Ads for the Titanium ad view. Each instance owns one inline banner and one
 * interstitial tied to an Adsview, and it reports results as proxy events such as banner_received,
 * inter_closed and inter_show. Separately, a static map keyed by a caller-given id tracks overlay
 * banners: nbanner_request adds them on top of the current activity and nbanner_destroy removes
 * them. View work is posted with runOnUiThread. inter must run before inter_request or inter_show
 * do anything. A request made while an interstitial is showing is queued and replayed when it
 * closes.
 */
package nads.phela.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;

public class Admob
{
	/**
	 * Shared by all instances and holds one overlay banner per id. In the shown calls it is read
	 * and changed only inside UI-thread runnables.
	 */
	public static HashMap<String,AdView> banners = new HashMap<String,AdView>();
	Adsview adsView = null;
	AdView admView = null;
	InterstitialAd admInter = null;
	/**
	 * interQueued holds at most one pending request made while interShowing was true; onAdClosed
	 * clears both flags.
	 */
	boolean interQueued = false;
	boolean interShowing = false;

	public Admob(Adsview av)
	{
		adsView = av;
	}
	public static void nbanner_request(final HashMap<String,String> d)
	{
		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// String.valueOf turns a missing key into "null". That matches no size name, so
				// the code falls back to a standard 50dp banner.
				String size = String.valueOf(d.get("adSize"));
				String adUnit = String.valueOf(d.get("adUnit"));
				String did = d.get("device_id") != null ? String.valueOf(d.get("device_id")) : null;
				String id = String.valueOf(d.get("id"));
				boolean top = false;
				// The mere presence of the top key, whatever its value, pins the banner to the
				// top; without it the banner sits at the bottom.
				if (d.containsKey("top"))
					top = true;
				// A reused id first destroys the banner it named, so that each id names one banner.
				nbanner_destroy(id);
				AdView nbanner = new AdView(NadsairModule.APP.getCurrentActivity());
				banners.put(id,nbanner);
				AdSize which = AdSize.BANNER;
				// This is the container height in pixels: 50dp by default, 250 for rect_banner,
				// 100 for large_banner and 60 for full_banner, while smart_banner keeps 50. For
				// example, full_banner at density 2.0 gives 60*2+0.5, truncated to 120 px.
				int ah = Adsview.dp2px(50);
				if (size.equalsIgnoreCase("smart_banner"))
				{
				  		which = AdSize.SMART_BANNER;
				} else if (size.equalsIgnoreCase("rect_banner"))
				{
					which = AdSize.MEDIUM_RECTANGLE;
					ah = Adsview.dp2px(250);
				} else if (size.equalsIgnoreCase("large_banner"))
				{
					which = AdSize.LARGE_BANNER;
					ah = Adsview.dp2px(100);
				} else if (size.equalsIgnoreCase("full_banner"))
				{
					ah = Adsview.dp2px(60);
					which = AdSize.FULL_BANNER;
				}
				nbanner.setAdSize(which);
				nbanner.setAdUnitId(adUnit);
				// The banner is wrapped in a full-screen RelativeLayout laid over the activity.
				// nbanner_destroy and adDestroy rely on this parent chain (banner, then layout,
				// then content view) to remove it.
				RelativeLayout layout = new RelativeLayout(NadsairModule.APP.getCurrentActivity());
				RelativeLayout.LayoutParams layoutParams =
				  new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.MATCH_PARENT,ah);
				layoutParams.addRule(top? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout.addView(nbanner, layoutParams);
				NadsairModule.APP.getCurrentActivity().addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				// Check if there is any testing device id.
				if( did != null )
				{
				  adRequestBuilder = adRequestBuilder.addTestDevice(did);
				}
				nbanner.loadAd(adRequestBuilder.build());
			}
		});

	}
	/**
	 * Builds the inline banner and replaces admView, but does not load it; banner_request does
	 * that. The size names map as in nbanner_request, but here the AdSize alone decides the
	 * height.
	 */
	public AdView banner(HashMap<String,Object> d)
	{
		String size = String.valueOf(d.get("adSize"));
		String adUnit = String.valueOf(d.get("adUnit"));

		admView = new AdView(NadsairModule.APP.getCurrentActivity());
		// Load results go to the owning view's proxy as events tagged with ads=admob; a failure
		// carries its numeric error code in the text.
		admView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded()
			{
			  KrollDict data = new KrollDict();
			  data.put("ads", "admob");
			  adsView.getProxy().fireEvent(
				"banner_received", data );
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
			  KrollDict nd = new KrollDict();
			  nd.put("ads", "admob");
			  nd.put("error", "Error code is "+errorCode);
			  adsView.getProxy().fireEvent(
				"banner_failed", nd );
			}
		});
		AdSize which = AdSize.BANNER;
		if (size.equalsIgnoreCase("smart_banner"))
		{
		  		which = AdSize.SMART_BANNER;
		} else if (size.equalsIgnoreCase("rect_banner"))
		{
			which = AdSize.MEDIUM_RECTANGLE;
		} else if (size.equalsIgnoreCase("large_banner"))
		{
			which = AdSize.LARGE_BANNER;
		} else if (size.equalsIgnoreCase("full_banner"))
		{
			which = AdSize.FULL_BANNER;
		}
		admView.setAdSize(which);
		admView.setAdUnitId(adUnit);
		return admView;
	}
	/**
	 * Each call creates a new interstitial that replaces the previous one. device_id is captured
	 * so that a queued request replayed in onAdClosed uses the same test device.
	 */
	public void inter(String adUnit,final String device_id)
	{
		admInter = new InterstitialAd(NadsairModule.APP.getCurrentActivity());
		admInter.setAdUnitId(adUnit);
		admInter.setAdListener(
		  new AdListener() {

				@Override
				public void onAdLoaded()
				{
				  KrollDict data = new KrollDict();
				  data.put("ads", "admob");
				  adsView.getProxy().fireEvent(
					"inter_received", data );
				}

				@Override
				public void onAdClosed()
				{
				  // interShowing is cleared before the replay, so the replayed inter_request loads
				  // at once instead of queueing itself again.
				  interShowing = false;
				  if (interQueued)
				  {
				    interQueued = false;
					  inter_request(device_id);
				  }
				  KrollDict data = new KrollDict();
				  data.put("ads", "admob");
				  adsView.getProxy().fireEvent(
				    "inter_closed", data );
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
				  KrollDict nd = new KrollDict();
				  nd.put("ads", "admob");
				  nd.put("error", "Error code is "+errorCode);
				  adsView.getProxy().fireEvent(
					"inter_failed", nd );
				}
		  } );
	}
	public void banner_request(final String did)
	{
		// Does nothing until banner has created admView.
		if (admView != null)
		{
			NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					// Check if there is any testing device id.
					if( did != null )
					{
					  adRequestBuilder = adRequestBuilder.addTestDevice(did);
					}
					admView.loadAd(adRequestBuilder.build());
				}
			});
		}
	}
	public void inter_request(final String did)
	{
		if (admInter != null)
		{
			// While an interstitial is on screen, any number of requests collapse into a single
			// queued one.
			if (interShowing)
			{
				//queue
				if (!interQueued)
					interQueued = true;
			} else {
				NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						// Check if there is any testing device id.
						if( did != null )
						{
						  adRequestBuilder = adRequestBuilder.addTestDevice(did);
						}
						admInter.loadAd(adRequestBuilder.build());
					}
				});
			}
		}
	}
	/**
	 * Always fires inter_show. success is added only when a loaded ad was actually shown, and
	 * rotate is copied into the event only when it is true.
	 */
	public void inter_show(final boolean rotate)
	{
		if (admInter != null)
		{
			NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KrollDict d = new KrollDict();
					d.put("ads", "admob");
					if (rotate)
						d.put("rotate",true);
					if (admInter.isLoaded())
					{
						// The flag is set before show, so requests made while the ad is visible
						// are queued.
						interShowing = true;
						d.put("success", true);
						admInter.show();
					}
					adsView.getProxy().fireEvent(
					  "inter_show", d );
				}
			});
		}
	}
	/**
	 * Takes the banner and its full-screen container off the screen. An unknown id is ignored.
	 */
	public static void nbanner_destroy(final String id)
	{
		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdView nbanner = banners.get(id);
				if (nbanner != null )
				{
					nbanner.destroy();
					banners.remove(id);
					View layout = (View) nbanner.getParent();
					((ViewGroup) layout.getParent()).removeView(layout);
				}
			}
		});
	}
	/**
	 * Destroys this instance's inline banner and every overlay banner in the shared map, including
	 * those requested through other instances, and then empties the map.
	 */
	public void adDestroy()
	{
		if ( admView != null )
		{
			admView.destroy();
			admView = null;
		}
		for (AdView banner : banners.values()){
			banner.destroy();
			View layout = (View) banner.getParent();
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		banners.clear();
	}
}
