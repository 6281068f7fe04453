/*
 * Native side of the Titanium ad view. The constructor reads the proxy's properties once and
 * decides what to show. With googlePlus set, the view becomes a +1 button and nothing else is
 * configured. Otherwise it may start Flurry and stores the Airpush settings in static fields. It
 * then picks one inline banner network through the banner property and prepares interstitials for
 * each network property present. Provider objects are kept in fields so AdsviewProxy can reach
 * them later, and adDestroy tears them down on the UI thread.
 */
package nads.phela.ads;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class  Adsview extends TiUIView {

	Admob admob = null;
	Mobfox mobfox = null;
	Airpush airpush = null;
	Googleplus googlePlus = null;

	public Adsview( final TiViewProxy proxy ) {
		super(proxy);
		if( proxy.hasProperty( "googlePlus" ) ) {
			if( googlePlus==null ) {
				googlePlus = new Googleplus(String.valueOf(proxy.getProperty("googlePlus")));
			}
			this.setNativeView(googlePlus.getButton());
			googlePlus.refresh();
		} else {
			if (proxy.hasProperty("flurry"))
				new FlurryAgent.Builder()
						.withLogEnabled(false)
						.withCaptureUncaughtExceptions(false)
						.withContinueSessionMillis(10L)
						.withListener(null)
						.build(NadsairModule.APP.getCurrentActivity(), String.valueOf(proxy.getProperty("flurry")));

			// The Airpush settings are static and must be set before any Airpush object runs init,
			// because init reads them only once until initiated is reset.
			if (proxy.hasProperty("airpushTest"))
				Airpush.test = (Boolean) proxy.getProperty("airpushTest");
			String did = null;
			if( proxy.hasProperty( "device_id" ) )
			  did = String.valueOf(proxy.getProperty("device_id"));
			if( proxy.hasProperty( "apiKey" ) )
				Airpush.apiKey = String.valueOf(proxy.getProperty("apiKey"));
			// The value is cast to Integer, so a property of any other type throws
			// ClassCastException here.
			if( proxy.hasProperty( "appId" ) )
				Airpush.appId = (Integer) proxy.getProperty( "appId" );

			// Only admob, mobfox or airpush (in any case) gives the view a native banner; any
			// other value leaves it without one.
			if( proxy.hasProperty( "banner" ) ) {
				String which = String.valueOf(proxy.getProperty("banner"));
				if (which.equalsIgnoreCase("admob")) {
					if (admob == null)
						admob = new Admob(this);
					HashMap<String, Object> d = new HashMap<String, Object>();
					d.put("adSize", proxy.getProperty("adSize"));
					d.put("adUnit", proxy.getProperty("adUnit"));
					this.setNativeView(admob.banner(d));
					admob.banner_request(did);
				}
				if (which.equalsIgnoreCase("mobfox")) {
					if (mobfox == null)
						mobfox = new Mobfox(this);
					HashMap<String, Object> h = new HashMap<String, Object>();
					h.put("invHash", proxy.getProperty("invHash"));
					h.put("adSize", proxy.getProperty("adSize"));
					if (proxy.hasProperty("refresh"))
						h.put("refresh", proxy.getProperty("refresh"));
					this.setNativeView(mobfox.banner(h));
					mobfox.banner_request();
				}
				if (which.equalsIgnoreCase("airpush")) {
					if (airpush == null)
						airpush = new Airpush(this);
					this.setNativeView(airpush.banner(String.valueOf(proxy.getProperty("adSize"))));
					airpush.banner_request();
				}
			}
			// The admob property holds the interstitial ad unit. The presence of admobLoad alone
			// triggers an immediate load.
			if( proxy.hasProperty( "admob" ) ) {
				if (admob == null)
					admob = new Admob(this);
				String adUnit = String.valueOf(proxy.getProperty("admob"));
				admob.inter(adUnit,did);
				if (proxy.hasProperty("admobLoad"))
				 	admob.inter_request(did);
			}
			if( proxy.hasProperty( "mobfox" ) ) {
				if (mobfox == null)
					mobfox = new Mobfox(this);
				mobfox.inter(String.valueOf(proxy.getProperty("mobfox")));
				if (proxy.hasProperty("mobfoxLoad"))
				 	mobfox.inter_request();
			}
			if( proxy.hasProperty( "airpush" ) ) {
				if (airpush == null)
					airpush = new Airpush(this);
				// Airpush has no separate interstitial setup. Only airpushLoad triggers a request,
				// and the view then fires airpushLoad with no data.
				if (proxy.hasProperty("airpushLoad"))
				{
					airpush.inter_request();
					proxy.fireEvent(
					  "airpushLoad", null );
				}
			}
		}
	}
	/**
	 * Rounds to the nearest pixel: 50dp at density 1.5 gives 75+0.5, truncated to 75.
	 */
	public static int dp2px(int dp)
	{
		final float scale = NadsairModule.APP.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * Resetting Airpush.initiated and _360 means the next Airpush use runs init again with the
	 * static settings current at that time.
	 */
	public void adDestroy()
	{
		NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (admob != null)
				{
					admob.adDestroy();
					admob = null;
				}
				if (mobfox != null)
				{
					mobfox.adDestroy();
					mobfox = null;
				}
				if (airpush != null)
				{
					airpush.stop360();
					airpush = null;
					Airpush.initiated = false;
					Airpush._360 = false;
				}

			}
		});
	}

}
