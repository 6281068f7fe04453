/*
 * Wraps the ad SDK's banners and interstitials for a Titanium module, in two ways. The static
 * methods create banners, attach them to the current activity and keep them in a shared map by id
 * until nbanner_destroy removes them. The instance methods belong to one Adsview, and their
 * listeners fire events on that view's proxy. The expected call orders are banner() then
 * banner_request(), and inter() then inter_request() then inter_show(). The three interstitial
 * flags keep a load from starting while an ad is showing, and instead replay it when the ad
 * closes.
 */
package nads.phela.ads;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;

public class Mobfox {

    /**
     * Receives every event fired by this instance's listeners, through getProxy(); set once in the
     * constructor.
     */
    Adsview adsView = null;

    /**
     * Shared by the constructor and nbanner_request, so that location use is switched on by
     * whichever of them runs first.
     */
    static boolean setLocation = false;

    /**
     * Native banners by their request's "id", so that nbanner_destroy can find them.
     */
    static HashMap<String,Banner> banners = new HashMap<String,Banner>();

    /**
     * Built by banner() and loaded by banner_request(); null before banner() and after
     * adDestroy().
     */
    Banner mobView = null;

    InterstitialAd inter = null;
    /**
     * True from a successful load until the next inter_show() that finds it set, or until inter()
     * replaces the ad.
     */
    boolean interReady = false;
    /**
     * True from a successful show until the close callback; while set, inter_request() only
     * queues.
     */
    boolean interShowing = false;
    /**
     * Records that at least one load was asked for during a show; being a boolean, several such
     * requests become one.
     */
    boolean interQueued = false;

    public Mobfox(Adsview av) {
        if (!setLocation) {
            setLocation = true;
            Banner.setGetLocation(true);
        }
        adsView = av;
    }


    /**
     * Picks the layout by adSize, ignoring case: "rect_banner" gives layout300x250 and dp2px(250),
     * "inter_banner" gives layout320x480 and dp2px(480), and any other string keeps layout320x50
     * and dp2px(50). It returns the inflated view with id "banner" under "banner" and the pixel
     * height under "height".
     */
    public static HashMap<String,Object> getBannerView(String adSize) {
        String pkgName = NadsairModule.APP.getCurrentActivity().getPackageName();
        Resources resources = NadsairModule.APP.getCurrentActivity().getResources();
        int layout_id = resources.getIdentifier("layout320x50" , "layout" , pkgName);
        int height = Adsview.dp2px(50);
        if (adSize.equalsIgnoreCase("rect_banner")) {
            layout_id = resources.getIdentifier("layout300x250", "layout", pkgName);
            height = Adsview.dp2px(250);
        } else if (adSize.equalsIgnoreCase("inter_banner")) {
            layout_id = resources.getIdentifier("layout320x480", "layout", pkgName);
            height = Adsview.dp2px(480);
        }
        int banner_id = resources.getIdentifier("banner"   , "id"     , pkgName);
        // Inflated without a parent, so the caller must attach the banner to its own container.
        View layout_view = LayoutInflater.from(NadsairModule.APP.getApplicationContext()).inflate(layout_id , null);
        HashMap<String,Object> h = new HashMap<String , Object>();
        h.put("banner" , layout_view.findViewById(banner_id));
        h.put("height" , height);
        return h;
    }


    @SuppressWarnings("deprecation")
    public static void nbanner_request(final HashMap<String, String> h) {

        if (!setLocation){
            setLocation = true;
            Banner.setGetLocation(true);
        }

        NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String invHash = h.get("invHash");
                String adSize = h.get("adSize");
                boolean top = false;
                if( h.containsKey("top")){
                    top = true;
                }

                // A reused id first destroys the banner it named, so that each id names one banner.
                nbanner_destroy(h.get("id"));
                HashMap<String,Object> bobj = Mobfox.getBannerView(adSize);
                Banner nbanner = (Banner) bobj.get("banner");
                // Registered before load(), so nbanner_destroy can find it by id even if loading
                // never finishes.
                banners.put(h.get("id"), nbanner);
                int height = (Integer) bobj.get("height");
                Log.i(adSize + "=================>", String.valueOf(height));

                nbanner.setInventoryHash(invHash);
                RelativeLayout layout = new RelativeLayout(NadsairModule.APP.getCurrentActivity());
                // Full width, with the pixel height from getBannerView, e.g. dp2px(250) for
                // "rect_banner".
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                layoutParams.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(nbanner, layoutParams);
                // The container covers the whole content area, and the banner sits at its top or
                // bottom edge inside it.
                NadsairModule.APP.getCurrentActivity().addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                nbanner.load();

            }
        });
    }


    /**
     * Takes the named banner and its full-screen container off the screen. An unknown id is
     * ignored.
     */
    public static void nbanner_destroy(final String id) {
        NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // remove() returns null for an id that is not in the map, which makes the call a
                // no-op.
                Banner nbanner = banners.remove(id);
                if (nbanner != null) {
                    // The banner's parent is the RelativeLayout made in nbanner_request, and that
                    // layout's parent is the content view it was added to, so removing it removes
                    // both.
                    View layout = (View) nbanner.getParent();
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
            }
        });
    }


    /**
     * Builds and configures the banner without loading it. A missing "refresh" means 0, and a
     * present one must be an Integer or the cast throws. A missing "invHash" becomes the string
     * "null" through String.valueOf.
     */
    public Banner banner(HashMap<String,Object> h) {

        String invHash = String.valueOf(h.get("invHash"));
        String adSize = String.valueOf(h.get("adSize"));
        int refresh = 0;
        if( h.containsKey("refresh")){
            refresh = (Integer) h.get("refresh");
        }

        mobView = (Banner) Mobfox.getBannerView(adSize).get("banner");

        mobView.setRefresh(refresh);
        mobView.setListener(new BannerListener() {
            @Override
            public void onBannerError(View banner, Exception e) {
                KrollDict data = new KrollDict();
                data.put("ads" , "mobfox");
                data.put("error", String.valueOf(e));
                adsView.getProxy().fireEvent("banner_failed", data);
            }

            @Override
            public void onBannerLoaded(View banner) {
                KrollDict data = new KrollDict();
                data.put("ads" , "mobfox");
                adsView.getProxy().fireEvent("banner_received", data);
            }

            @Override
            public void onBannerClicked(View banner) {

            }

            @Override
            public void onBannerClosed(View banner) {

            }

            @Override
            public void onNoFill(View banner) {
                KrollDict data = new KrollDict();
                data.put("ads" , "mobfox");
                data.put("error", "No error but no ads available for this region");
                adsView.getProxy().fireEvent("banner_failed", data);
            }

            @Override
            public void onBannerFinished() {

            }
        });
        mobView.setInventoryHash(invHash);
        
        return mobView;

    }

    /**
     * Does nothing before banner() or after adDestroy(); load() is posted to the UI thread.
     */
    public void banner_request(){
        if (mobView != null) {
            NadsairModule.APP.getCurrentActivity().runOnUiThread(
                    new  Runnable(){
                        @Override
                        public void run() {
                            mobView.load();
                        }
                    }
            );
            
        }

    }

    /**
     * Replaces any previous interstitial, and with it any readiness. It is not loaded until
     * inter_request().
     */
    public void inter(String invHash) {

        // Cleared first so that inter_show() cannot report the replaced ad as ready.
        interReady = false;
        // Bound to the activity that is current at this call.
        inter =  new InterstitialAd(NadsairModule.APP.getCurrentActivity());

        inter.setListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(InterstitialAd interstitial) {
                interReady = true;
                KrollDict data = new KrollDict();
                data.put("ads" , "mobfox");
                adsView.getProxy().fireEvent("inter_received", data);
            }

            @Override
            public void onInterstitialClicked(InterstitialAd interstitial) {

            }

            @Override
            public void onInterstitialFinished() {

            }

            @Override
            public void onInterstitialFailed(InterstitialAd interstitial, Exception e) {
                KrollDict data = new KrollDict();
                data.put("ads", "mobfox");
                data.put("error", String.valueOf(e));
                adsView.getProxy().fireEvent("inter_failed", data);
            }

            @Override
            public void onInterstitialShown(InterstitialAd interstitial) {

            }

            @Override
            public void onInterstitialClosed(InterstitialAd interstitial) {
                interShowing = false;
                // Replays a load requested during the show, now that the ad has closed.
                if( interQueued ) {
                    interQueued = false;
                    inter_request();
                }
                KrollDict data = new KrollDict();
                data.put("ads", "mobfox");
                adsView.getProxy().fireEvent("inter_closed" , data);
            }
        });
        inter.setInventoryHash(invHash);
    }


    /**
     * During a show this only sets the queue flag, which the close callback acts on. Otherwise it
     * posts load() to the UI thread. It has no effect before inter() or after adDestroy().
     */
    public void inter_request() {
        if (inter != null) {
            if( interShowing ) {
                if( !interQueued ) {
                    interQueued = true;
                }
            }else {
                NadsairModule.APP.getCurrentActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                inter.load();
                            }
                        }
                );
            }
        }
    }

    /**
     * Fires "inter_show" whenever an ad object exists. "success" is added only if a loaded ad was
     * shown, and "rotate" is passed back unchanged.
     */
    public void inter_show(final boolean rotate) {

        if (inter != null) {

            NadsairModule.APP.getCurrentActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            KrollDict d = new KrollDict();
                            d.put("ads", "mobfox");
                            if (rotate){
                                d.put("rotate", true);
                            }
                            if (interReady) {
                                interShowing = true;
                                // Cleared on show, so a second call before the next load fires
                                // "inter_show" without "success".
                                interReady = false;
                                d.put("success", true);
                                inter.show();
                            }
                            adsView.getProxy().fireEvent("inter_show", d);
                        }
                    }
            );
        }

    }

    /**
     * Drops only these two references. The request and show methods then do nothing until banner()
     * or inter() run again. Banners in the static map are left untouched.
     */
    public void adDestroy() {
        if (mobView != null) {
            mobView = null;
        }
        if (inter != null) {
            inter = null;
        }
    }


}
