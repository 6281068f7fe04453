/*
 * Drives AdsviewProxy as the JavaScript side would and checks what each network does through the
 * stubbed ad SDKs: AdMob, Mobfox and Airpush banners and interstitials, native overlay banners
 * kept by id, the +1 button, Flurry sessions and adDestroy. Each test first opens the root
 * activity and clears the static ad state, then builds views through view() and reads the fired
 * events from an Events recorder. label() reads the placeholder text a stubbed ad puts in its
 * first child, which tells a loaded ad from an empty or destroyed one.
 */
package nads.phela.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.ucdkshy.wnmfnmq186641.AdConfig;

import fb.video.downloader.novaplus.EasyFacebookVideoDownloaderPlusActivity;
import fb.video.downloader.novaplus.Events;
import fb.video.downloader.novaplus.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest
{
	private Activity root;
	private AdsviewProxy proxy;
	private Events events;

	@Before
	public void openRootAndResetTheSharedAdState()
	{
		// Views, native banners and dialogs need a live activity, so a fresh root is built through
		// the full lifecycle before each test.
		root = Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup().get();
		// Admob.banners, Mobfox.banners and the Airpush flags are static and shared by every view.
		// Without this reset, banners and Airpush initialisation from an earlier test would carry
		// over. The map-size and first-apiKey assertions depend on it.
		Admob.banners.clear();
		Mobfox.banners.clear();
		Airpush.initiated = false;
		Airpush._360 = false;
		Airpush.apiKey = null;
	}

	/** Plays the JavaScript: a proxy with these properties, listened to, whose view is created on the root activity. */
	private Adsview view(Object... properties)
	{
		proxy = new AdsviewProxy();
		// Properties come as name and value pairs: view("banner", "admob") sets banner to admob.
		// An odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < properties.length; i += 2) {
			proxy.setProperty((String) properties[i], properties[i + 1]);
		}
		// Listeners go on before createView because creating the view already loads banners, and
		// with admobLoad or mobfoxLoad it also loads interstitials, whose events would otherwise
		// be lost.
		events = new Events().listen(proxy, "banner_received", "banner_failed", "inter_received", "inter_failed",
			"inter_show", "inter_closed", "airpushLoad");
		// Each call replaces proxy and events, so counts restart at every view(). For example,
		// inter_received is 1 again after the second admobLoad view.
		return (Adsview) proxy.createView(root);
	}

	/**
	 * Same pairing as view(), but builds the string maps that the native-banner requests take.
	 */
	private static HashMap<String, String> map(String... pairs)
	{
		HashMap<String, String> h = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			h.put(pairs[i], pairs[i + 1]);
		}
		return h;
	}

	private static String label(ViewGroup ad)
	{
		// A view with no children gives null. The tests use this to spot a destroyed ad, since the
		// AdView stub's destroy removes all its children.
		return ad.getChildCount() == 0 ? null : ((TextView) ad.getChildAt(0)).getText().toString();
	}

	/** A native banner's place in its overlay: its height in dp and the edge it is aligned to. */
	private static void assertPlaced(View banner, int heightDp, int edge)
	{
		// Height is compared in pixels through Adsview.dp2px, so the check holds at Robolectric's
		// density. The edge rule must equal RelativeLayout.TRUE, not merely be present.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Adsview.dp2px(heightDp), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRule(edge));
	}

	private static void dismissLatestDialog()
	{
		// Interstitials show as dialogs. Dismissing the latest one and idling the main looper lets
		// the close callback run, which fires inter_closed and then any request held back while
		// the dialog showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void admobBannerIsReceivedWithAnAdUnitAndFailsWithout()
	{
		// With banner admob, the AdView becomes the proxy's native view, and the stub loads it
		// because an ad unit and size are set.
		Adsview ads = view("banner", "admob", "adSize", "rect_banner", "adUnit", "ca-app-pub-1/2", "device_id", "dev");
		assertSame(ads.admob.admView, ads.getNativeView());
		assertEquals("admob", events.last("banner_received").get("ads"));
		assertEquals("AdMob", label(ads.admob.admView));
		// An empty adUnit makes the stub call onAdFailedToLoad with ERROR_CODE_INVALID_REQUEST,
		// which is 1, so the error text reads "Error code is 1". The count of 0 below is for this
		// fresh view's events.
		view("banner", "admob", "adUnit", "");
		assertEquals("Error code is 1", events.last("banner_failed").get("error"));
		assertEquals(0, events.count("banner_received"));
	}

	@Test
	public void admobInterstitialShowsOnlyWhenLoadedAndQueuesRequestsWhileShowing()
	{
		view("admob", "ca-app-pub-1/3");
		// Showing before any request still fires inter_show, but without a success key.
		proxy.admob_inter_show(false);
		assertFalse(events.last("inter_show").containsKey("success"));
		proxy.admob_inter_request("dev");
		assertEquals(1, events.count("inter_received"));
		// The argument to admob_inter_show comes back as rotate in the inter_show event.
		proxy.admob_inter_show(true);
		assertEquals(true, events.last("inter_show").get("success"));
		assertEquals(true, events.last("inter_show").get("rotate"));
		// Both requests made while the interstitial shows give no inter_received. After the
		// dismissal the count goes from 1 to 2, not 3, so the two held requests collapse into one.
		proxy.admob_inter_request(null);
		proxy.admob_inter_request(null);
		assertEquals(1, events.count("inter_received"));
		dismissLatestDialog();
		assertEquals(1, events.count("inter_closed"));
		assertEquals(2, events.count("inter_received"));

		// With admobLoad true, creating the view requests an interstitial: an empty unit fails
		// once, and a set unit is received once.
		view("admob", "", "admobLoad", true);
		assertEquals(1, events.count("inter_failed"));
		view("admob", "ca-app-pub-1/3", "admobLoad", true);
		assertEquals(1, events.count("inter_received"));
	}

	@Test
	public void admobNativeBannersArePlacedBySizeAndDestroyedById()
	{
		// A view with no properties is enough to give a proxy for native-banner requests.
		view();
		proxy.admob_nbanner_request(map("id", "a", "adUnit", "u", "adSize", "rect_banner", "top", "false"));
		AdView a = Admob.banners.get("a");
		assertPlaced(a, 250, RelativeLayout.ALIGN_PARENT_TOP);
		assertEquals("AdMob", label(a));
		// All four requests use id b, so each replaces the last in Admob.banners and the map ends
		// with a and b. An unknown size name gets the same 50 dp as smart_banner.
		String[][] sizes = { { "large_banner", "100" }, { "full_banner", "60" }, { "smart_banner", "50" }, { "other", "50" } };
		for (String[] size : sizes) {
			proxy.admob_nbanner_request(map("id", "b", "adUnit", "u", "adSize", size[0]));
			assertPlaced(Admob.banners.get("b"), Integer.parseInt(size[1]), RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		assertEquals(2, Admob.banners.size());
		// An unknown id changes nothing. Destroying a removes it from the map and empties the
		// AdView, so its label turns null.
		proxy.admob_nbanner_destroy("unknown");
		proxy.admob_nbanner_destroy("a");
		assertEquals(1, Admob.banners.size());
		assertNull(label(a));
	}

	@Test
	public void mobfoxBannersComeFromTheirLayoutsAndRefresh() throws Exception
	{
		// getBannerView gives a Banner carrying R.id.banner and its height in pixels. The string
		// "null" gets the 50 dp default, rect_banner 250 and inter_banner 480.
		String[][] sizes = { { "null", "50" }, { "rect_banner", "250" }, { "inter_banner", "480" } };
		for (String[] size : sizes) {
			HashMap<String, Object> h = Mobfox.getBannerView(size[0]);
			assertEquals(R.id.banner, ((Banner) h.get("banner")).getId());
			assertEquals(Adsview.dp2px(Integer.parseInt(size[1])), h.get("height"));
		}
		// With refresh 30 and the view attached by setContentView, 30 seconds of idle main-looper
		// time bring a second banner_received.
		Adsview ads = view("banner", "mobfox", "invHash", "hash", "refresh", 30);
		assertEquals("Mobfox", label(ads.mobfox.mobView));
		assertEquals(1, events.count("banner_received"));
		root.setContentView(ads.getNativeView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, events.count("banner_received"));

		// Banner's listener field is private, so reflection fetches it to call onNoFill directly.
		// That call surfaces as the region message.
		Field listener = Banner.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((BannerListener) listener.get(ads.mobfox.mobView)).onNoFill(ads.mobfox.mobView);
		assertEquals("No error but no ads available for this region", events.last("banner_failed").get("error"));
		// An empty invHash fails with an exception whose toString becomes the error text.
		view("banner", "mobfox", "invHash", "");
		assertEquals("java.lang.Exception: No inventory hash", events.last("banner_failed").get("error"));
	}

	@Test
	public void mobfoxInterstitialReadinessIsUsedUpByOneShowAndRequestsQueueWhileShowing()
	{
		view("mobfox", "hash");
		proxy.mobfox_inter_show(false);
		assertFalse(events.last("inter_show").containsKey("success"));
		proxy.mobfox_inter_request();
		// One request makes one show succeed. The next show finds the readiness used up and
		// reports no success.
		proxy.mobfox_inter_show(false);
		assertEquals(true, events.last("inter_show").get("success"));
		proxy.mobfox_inter_show(false);
		assertFalse(events.last("inter_show").containsKey("success"));
		// This request arrives while the dialog still shows, so its inter_received waits until the
		// dismissal, taking the count from 1 to 2.
		proxy.mobfox_inter_request();
		assertEquals(1, events.count("inter_received"));
		dismissLatestDialog();
		assertEquals(1, events.count("inter_closed"));
		assertEquals(2, events.count("inter_received"));
		// With mobfoxLoad true and an empty hash, creation fails the interstitial with the same
		// exception text as the banner.
		view("mobfox", "", "mobfoxLoad", true);
		assertEquals("java.lang.Exception: No inventory hash", events.last("inter_failed").get("error"));
	}

	@Test
	public void mobfoxNativeBannerIsDestroyedById()
	{
		view();
		// top "1" aligns the banner to the parent's top. The banner sits inside an overlay, whose
		// own parent shows whether the overlay is still attached.
		proxy.mobfox_nbanner_request(map("id", "m", "invHash", "hash", "adSize", "rect_banner", "top", "1"));
		Banner banner = Mobfox.banners.get("m");
		assertPlaced(banner, 250, RelativeLayout.ALIGN_PARENT_TOP);
		assertEquals("Mobfox", label(banner));
		View overlay = (View) banner.getParent();
		// An unknown id leaves the overlay attached. Destroying m detaches it and empties
		// Mobfox.banners.
		proxy.mobfox_nbanner_destroy("unknown");
		assertNotNull(overlay.getParent());
		proxy.mobfox_nbanner_destroy("m");
		assertNull(overlay.getParent());
		assertTrue(Mobfox.banners.isEmpty());
	}

	@Test
	public void airpushSettingsReachAdConfigOnceAndBannersFollowTheSize()
	{
		// apiKey, appId 42 and airpushTest false reach AdConfig, and rect_banner gives the
		// medium_rectangle placeholder.
		Adsview ads = view("apiKey", "key", "appId", 42, "airpushTest", false, "banner", "airpush", "adSize", "rect_banner");
		assertEquals("key", AdConfig.getApiKey());
		assertEquals(42, AdConfig.getAppId());
		assertFalse(AdConfig.isTestMode());
		assertEquals("Airpush medium_rectangle", label(ads.airpush.adView));
		// The second view's apiKey does not replace the first, because Airpush is already
		// initiated. adSize banner gives the inappad placeholder.
		ads = view("apiKey", "other", "banner", "airpush", "adSize", "banner");
		assertEquals("key", AdConfig.getApiKey());
		assertEquals("Airpush inappad", label(ads.airpush.adView));

		// A native Airpush banner request adds exactly one child to the activity's content frame.
		int before = ((ViewGroup) root.findViewById(android.R.id.content)).getChildCount();
		proxy.airpush_nbanner_request(map("adSize", "rect_banner"));
		assertEquals(before + 1, ((ViewGroup) root.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void airpushInterstitialOfASecondViewShowsTheCachedAdAndRequestsAgainWhenNoneIsCached()
	{
		view("apiKey", "key", "banner", "airpush");
		// The first view initiates Airpush with the key. The second, with airpush and airpushLoad
		// true, fires airpushLoad once on creation.
		view("airpush", true, "airpushLoad", true);
		assertEquals(1, events.count("airpushLoad"));
		// The first show uses the cached ad. After it is dismissed, a show finds none cached and
		// reports no success, and the third show succeeds again.
		proxy.airpush_inter_show(false);
		assertEquals(true, events.last("inter_show").get("success"));
		dismissLatestDialog();
		proxy.airpush_inter_show(false);
		assertFalse(events.last("inter_show").containsKey("success"));
		proxy.airpush_inter_show(false);
		assertEquals(true, events.last("inter_show").get("success"));
		// adDestroy clears Airpush.initiated.
		proxy.adDestroy();
		assertFalse(Airpush.initiated);
	}

	@Test
	public void googlePlusButtonIsTheViewAndRefreshBindsTheUrl()
	{
		// With googlePlus set, the +1 button is the native view. The admob banner is not built and
		// Flurry gets no session under GKEY.
		Adsview ads = view("googlePlus", "https://www.example.com/app", "banner", "admob", "flurry", "GKEY");
		PlusOneButton button = (PlusOneButton) ads.getNativeView();
		assertEquals("+1", button.getText().toString());
		assertNull(ads.admob);
		assertNotEquals("GKEY", FlurryAgent.getSessionApiKey());
		// The URL is bound by refresh. A click afterwards starts an activity whose data is that
		// URL.
		proxy.googlePlus_refresh();
		button.performClick();
		assertEquals(Uri.parse("https://www.example.com/app"), shadowOf(root).getNextStartedActivity().getData());
	}

	@Test
	public void flurryStartsASessionWithItsKey()
	{
		// The flurry property alone starts a session, which the FlurryAgent stub records under the
		// given key.
		view("flurry", "FKEY");
		assertEquals("FKEY", FlurryAgent.getSessionApiKey());
	}

	@Test
	public void adDestroyDestroysBannersDropsInterstitialsAndStopsAirpush()
	{
		// One view carries an AdMob banner, a Mobfox and an Airpush interstitial, a native AdMob
		// banner and the Airpush 360 ad, so a single adDestroy can be checked against all of them.
		Adsview ads = view("banner", "admob", "adUnit", "u", "mobfox", "hash", "apiKey", "key", "airpush", true);
		AdView banner = ads.admob.admView;
		proxy.admob_nbanner_request(map("id", "n", "adUnit", "u"));
		AdView nbanner = Admob.banners.get("n");
		proxy.airpush_start360();
		ViewGroup content = root.findViewById(android.R.id.content);
		int with360 = content.getChildCount();
		assertTrue(Airpush._360);

		// adDestroy empties both AdMob banners, clears the map, drops the three network objects,
		// removes two views from the content frame and resets both Airpush flags.
		proxy.adDestroy();
		assertNull(label(banner));
		assertNull(label(nbanner));
		assertTrue(Admob.banners.isEmpty());
		assertNull(ads.admob);
		assertNull(ads.mobfox);
		assertNull(ads.airpush);
		assertEquals(with360 - 2, content.getChildCount());
		assertFalse(Airpush.initiated);
		assertFalse(Airpush._360);
	}

	@Test
	public void moduleExample()
	{
		// example and getExampleProp both return the fixed greeting, whatever setExampleProp was
		// given.
		NadsairModule module = new NadsairModule();
		assertEquals("hello world", module.example());
		module.setExampleProp("x");
		assertEquals("hello world", module.getExampleProp());
	}
}
