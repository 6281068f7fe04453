/*
 * Drives the Airpush SDK for the ad view. A Main instance is created by init from the static
 * settings and stored in a static field, and interstitials, inline banners, overlay banners and
 * the 360 banner all go through it. The static flags initiated and _360 are shared by every
 * instance; Adsview.adDestroy resets them, so a later call runs init again. UI work is posted to
 * the current activity's UI thread.
 */
package nads.phela.ads;

import android.widget.RelativeLayout;

import com.ucdkshy.wnmfnmq186641.AdConfig;
import com.ucdkshy.wnmfnmq186641.AdListener;
import com.ucdkshy.wnmfnmq186641.AdView;
import com.ucdkshy.wnmfnmq186641.Main;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;

public class Airpush {

	/**
	 * These static settings are read by init and written by Adsview from proxy properties. Test
	 * mode stays on unless airpushTest is given.
	 */
	public static int appId = -1;
	public static boolean test = true;
	public static String apiKey = null;
	public static boolean initiated = false;
	public static boolean _360 = false;

	AdView adView = null;
	private static Main main = null;
	Adsview adsView = null;
	public Airpush(Adsview av)
	{
		adsView = av;
	}

	/**
	 * Configures AdConfig and then creates Main. Settings changed after the first successful call
	 * have no effect until initiated is cleared.
	 */
	public void init()
	{
		if (initiated)
			return;

		// Set the AdConfig values before instantiation
		AdConfig.setAppId(appId);
		AdConfig.setApiKey(apiKey);
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
		AdConfig.setTestMode(test);

		// Instantiate the Main class
		main = new Main(NadsairModule.APP.getCurrentActivity(), null);

		initiated = true;
	}
	public void start360()
	{
		if (!initiated)
			init();

		// _360 records that the 360 banner was started; Adsview.adDestroy clears it.
		_360 = true;
		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				main.start360BannerAd(null);
			}
		});
	}
	public void stop360()
	{
		// Skips the removal if init never ran, because main would still be null.
		if (!initiated)
			return;

		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				main.remove360BannerAd(null);
			}
		});
	}
	public void inter_request()
	{
		if (!initiated)
			init();

		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdListener adListener = null;
				main.startInterstitialAd(AdConfig.AdType.smartwall,adListener);
			}
		});
	}
	/**
	 * Does not call init itself. If showCachedAd throws, the exception is caught, a fresh request
	 * is made and the event goes out without success. When init never ran, main is null and the
	 * resulting NullPointerException is caught the same way, so that retry also performs init.
	 */
	public void inter_show(final boolean rotate)
	{
		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KrollDict d = new KrollDict();
				d.put("ads", "airpush");
				if (rotate)
					d.put("rotate", true);

				AdListener adListener = null;
				try {
					main.showCachedAd(AdConfig.AdType.smartwall,adListener);
					d.put("success", true);
				} catch (Exception ex) {
					inter_request();
					ex.printStackTrace();
				}
				adsView.getProxy().fireEvent(
				  "inter_show", d );
			}
		});
	}
	/**
	 * Creates the view once per instance; later calls return the same view whatever size is
	 * passed. Only rect_banner gives a rectangle, and every other size gets the inappad type.
	 */
	public AdView banner(String which)
	{
		if (!initiated)
			init();

		if (adView == null)
		{
			AdListener adListener = null;
			adView = new AdView(NadsairModule.APP.getCurrentActivity(),adListener);
			if (which.equalsIgnoreCase("rect_banner"))
				adView.setBannerType("medium_rectangle");
			else
				adView.setBannerType("inappad");
			adView.setBannerAnimation("fade");
		}
		return adView;
	}
	public void banner_request()
	{
		if (adView != null)
		{
			NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView.loadAd();
				}
			});
		}
	}
	/**
	 * Each call adds a new overlay pinned to the bottom, 50dp high or 250dp for rect_banner. The
	 * overlay is not recorded anywhere, so nothing here removes it.
	 */
	public void nbanner_request(final HashMap<String,String> d)
	{
		if (!initiated)
			init();

		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String which = String.valueOf(d.get("adSize"));
				AdListener adListener = null;
				AdView nadView = new AdView(NadsairModule.APP.getCurrentActivity(),adListener);
				int h = Adsview.dp2px(50);
				if (which.equalsIgnoreCase("rect_banner"))
				{
					h = Adsview.dp2px(250);
					nadView.setBannerType("medium_rectangle");
				} else
					nadView.setBannerType("inappad");

				nadView.setBannerAnimation("fade");
				RelativeLayout layout = new RelativeLayout(NadsairModule.APP.getCurrentActivity());
				RelativeLayout.LayoutParams layoutParams =
				  new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.MATCH_PARENT,h);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout.addView(nadView,layoutParams);
				NadsairModule.APP.getCurrentActivity().addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				nadView.loadAd();
			}
		});
	}
}
