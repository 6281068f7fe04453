/*
 * Titanium proxy that exposes the ad view's methods to JavaScript. createView builds the Adsview,
 * and each method forwards to the matching provider. The AdMob and Mobfox overlay calls are static
 * and work without a view. The rest go through adsView and its provider fields, so they need
 * createView to have run and the properties that created that provider to have been set.
 */
package nads.phela.ads;

import android.app.Activity;

import java.util.HashMap;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class AdsviewProxy extends TiViewProxy {

	Adsview adsView = null;

	@Override
	public TiUIView createView(Activity activity) {
		adsView = new Adsview(this);
		return adsView;
	}
	/**
	 * Does nothing when there is no view yet or no +1 button.
	 */
	public void googlePlus_refresh()
	{
		if (adsView != null)
			if (adsView.googlePlus != null)
				adsView.googlePlus.refresh();
	}
	public void admob_nbanner_request(HashMap h)
	{
		Admob.nbanner_request(h);
	}
	public void admob_nbanner_destroy(String id)
	{
		Admob.nbanner_destroy(id);
	}
	public void admob_banner_request(String did)
	{
		adsView.admob.banner_request(did);
	}
	public void admob_inter_request(String did)
	{
		adsView.admob.inter_request(did);
	}
	public void admob_inter_show(boolean rotate)
	{
		adsView.admob.inter_show(rotate);
	}
	public void airpush_nbanner_request(HashMap h)
	{
		adsView.airpush.nbanner_request(h);
	}
	public void airpush_nbanner_destroy(String id)
	{
	}
	public void airpush_banner_request()
	{
		adsView.airpush.banner_request();
	}
	public void airpush_inter_request()
	{
		adsView.airpush.inter_request();
	}
	public void airpush_inter_show(boolean rotate)
	{
		adsView.airpush.inter_show(rotate);
	}
	public void airpush_start360()
	{
		adsView.airpush.start360();
	}
	public void mobfox_nbanner_request(HashMap h)
	{
		Mobfox.nbanner_request(h);
	}
	public void mobfox_nbanner_destroy(String id)
	{
		Mobfox.nbanner_destroy(id);
	}
	public void mobfox_banner_request()
	{
		adsView.mobfox.banner_request();
	}
	public void mobfox_inter_request()
	{
		adsView.mobfox.inter_request();
	}
	public void mobfox_inter_show(boolean rotate)
	{
		adsView.mobfox.inter_show(rotate);
	}
	public void adDestroy()
	{
		adsView.adDestroy();
	}
};
