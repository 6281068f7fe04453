/*
 * Robolectric tests that drive a real MyviewProxy and its WebView through the shadows. Each test
 * starts from a freshly built app activity and a proxy opened on PAGE with a fixed user agent and
 * listeners for every browser event. The tests then call the WebViewClient and WebChromeClient
 * callbacks directly, as a page would, and check the events fired, the WebView shadow's state and
 * the activities started. resetSettings turns the ZalsaliaModule switches back on after each test,
 * so one test's settings cannot carry into the next.
 */
package com.zalsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import fb.video.downloader.novaplus.EasyFacebookVideoDownloaderPlusActivity;
import fb.video.downloader.novaplus.Events;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest
{
	private static final String PAGE = "https://www.example.com/watch";

	private Activity root;
	/**
	 * Used only for its setting switches; a view opened after a change picks it up, as
	 * settingsChangeWhatANewViewAllows shows.
	 */
	private ZalsaliaModule module = new ZalsaliaModule();
	private MyviewProxy proxy;
	/**
	 * Records each event the proxy fires, so tests can read the last payload for a name or count
	 * how often it fired.
	 */
	private Events events;
	private WebView webView;
	/**
	 * The proxy's view is expected to install a WebClient as its WebViewClient; the cast fails
	 * otherwise.
	 */
	private WebClient webClient;
	private WebChromeClient chrome;

	@Before
	public void openPage()
	{
		root = Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup().get();
		open(PAGE);
	}

	@After
	public void resetSettings()
	{
		// Passing true turns each switch back on; OLDER_DEVICE is a static field and is reset
		// directly.
		module.getVideo(true);
		module.getAudio(true);
		module.getCookie(true);
		module.setThirdPartyCookie(true);
		module.setMixedContent(true);
		ZalsaliaModule.OLDER_DEVICE = false;
	}

	/**
	 * Properties and listeners must be in place before getOrCreateView, since the load of the url
	 * and the wv_ua event happen while the view is built.
	 */
	private void open(String url)
	{
		proxy = new MyviewProxy();
		proxy.setProperty("url", url);
		proxy.setProperty("userAgent", "PhelaAgent/1.0");
		events = new Events().listen(proxy, "wv_ua", "beforeload", "load", "loadprogress", "title", "favicon",
			"error", "sslerror", "vdl", "download", "fullscreen");
		webView = (WebView) proxy.getOrCreateView().getNativeView();
		// The clients are taken from the shadow so tests can invoke their callbacks without a real
		// page.
		webClient = (WebClient) shadowOf(webView).getWebViewClient();
		chrome = shadowOf(webView).getWebChromeClient();
	}

	@Test
	public void openingAPageLoadsTheUrlWithTheUserAgentAndTheJavascriptInterface()
	{
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals("PhelaAgent/1.0", events.last("wv_ua").get("ua"));
		assertEquals("PhelaAgent/1.0", proxy.getUserAgentString());
		assertTrue(shadowOf(webView).getJavascriptInterface("phwebjs") instanceof WebJs);
	}

	@Test
	public void settingsChangeWhatANewViewAllows()
	{
		// Mixed content starts in compatibility mode; after setMixedContent(false) only a view
		// opened afterwards shows another mode, which is why the page is opened again.
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		module.setMixedContent(false);
		open(PAGE);
		assertNotEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
	}

	@Test
	public void navigationFollowsTheHistoryAndDestroyReleasesTheView()
	{
		proxy.setUrl("https://www.example.com/next");
		assertEquals("https://www.example.com/next", proxy.getURL());
		ShadowWebView shadow = shadowOf(webView);
		// The shadow history now holds PAGE then next, with next current, so back is possible and
		// forward is not.
		shadow.pushEntryToHistory(PAGE);
		shadow.pushEntryToHistory("https://www.example.com/next");
		assertTrue(proxy.canGoBack());
		assertFalse(proxy.canGoForward());
		proxy.goBack();
		// The second goBack comes at the start of history, so only one goBack is expected to reach
		// the WebView; the same holds for the doubled goForward below.
		proxy.goBack();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(PAGE, proxy.getURL());
		assertTrue(proxy.canGoForward());
		proxy.goForward();
		proxy.goForward();
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals("https://www.example.com/next", proxy.getURL());
		proxy.reload();
		proxy.stopLoading();
		proxy.pause();
		proxy.resume();
		assertEquals(1, shadow.getReloadInvocations());
		assertTrue(shadow.wasOnPauseCalled() && shadow.wasOnResumeCalled());

		// Attaching the view to the activity gives it a parent, so the test can check that destroy
		// detaches it.
		root.setContentView(webView);
		proxy.destroy();
		assertTrue(shadow.wasDestroyCalled());
		assertNull(webView.getParent());
		// After destroy the proxy answers with defaults: a null URL, the "Webview not ready" text
		// and false for history.
		assertNull(proxy.getURL());
		assertEquals("Webview not ready", proxy.getUserAgentString());
		assertFalse(proxy.canGoBack());
	}

	@Test
	public void pageCallbacksFireTheirEvents()
	{
		webClient.onPageStarted(webView, "https://m.example.org/a", null);
		assertEquals("https", events.last("beforeload").get("scheme"));
		assertEquals("m.example.org", events.last("beforeload").get("host"));
		webClient.onPageFinished(webView, "https://m.example.org/a");
		assertEquals("https://m.example.org/a", events.last("load").get("url"));
		chrome.onProgressChanged(webView, 42);
		// Progress 42 is reported both as the number and as the text "42%".
		assertEquals(42, events.last("loadprogress").get("progress"));
		assertEquals("42%", events.last("loadprogress").get("percent"));
		chrome.onReceivedTitle(webView, "A title");
		assertEquals("A title", events.last("title").get("title"));
		chrome.onReceivedIcon(webView, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(events.last("favicon").get("favicon"));
		// A null icon fires no event, so the favicon count stays at 1.
		chrome.onReceivedIcon(webView, null);
		assertEquals(1, events.count("favicon"));
	}

	@Test
	public void errorsFireOnceAtThisSdk()
	{
		// At this SDK the old code-and-description form fires nothing; only the WebResourceError
		// form below does, carrying the url, code -2 and description as message.
		webClient.onReceivedError(webView, -2, "old form", "https://bad.example.com/");
		assertEquals(0, events.count("error"));
		webClient.onReceivedError(webView, request("https://bad.example.com/"), new WebResourceError() {
			public int getErrorCode()
			{
				return -2;
			}

			public CharSequence getDescription()
			{
				return "net::ERR_NAME_NOT_RESOLVED";
			}
		});
		Map error = events.last("error");
		assertEquals("https://bad.example.com/", error.get("url"));
		assertEquals(-2, error.get("errorCode"));
		assertEquals("net::ERR_NAME_NOT_RESOLVED", error.get("message"));
	}

	@Test
	public void sslErrorsProceedOnlyWhenIgnored()
	{
		// The handler is cancelled by default and when ignoreSslError is false, and told to
		// proceed only when it is true; the sslerror event carries the error code.
		assertEquals("cancel", sslOutcome());
		proxy.setProperty("ignoreSslError", false);
		assertEquals("cancel", sslOutcome());
		proxy.setProperty("ignoreSslError", true);
		assertEquals("proceed", sslOutcome());
		assertEquals(SslError.SSL_UNTRUSTED, events.last("sslerror").get("errorCode"));
	}

	private String sslOutcome()
	{
		// A one-element array lets the anonymous handler record which method the client called.
		final String[] outcome = new String[1];
		webClient.onReceivedSslError(webView, new SslErrorHandler() {
			public void proceed()
			{
				outcome[0] = "proceed";
			}

			public void cancel()
			{
				outcome[0] = "cancel";
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE));
		return outcome[0];
	}

	@Test
	public void mediaResourcesFireVdlAsTheSettingsAllow()
	{
		// While getCookie is on, this cookie for the cdn host is expected in the vdl payload.
		CookieManager.getInstance().setCookie("https://cdn.example.net/", "session=1");
		webClient.onPageStarted(webView, "https://host.example.org/page", null);
		webClient.onLoadResource(webView, "https://cdn.example.net/v/clip.mp4");
		Map vdl = events.last("vdl");
		assertEquals("https://cdn.example.net/v/clip.mp4", vdl.get("url"));
		assertEquals("clip.mp4", vdl.get("name"));
		// The host is the page's, from onPageStarted, not the resource's cdn host.
		assertEquals("host.example.org", vdl.get("host"));
		assertEquals("session=1", vdl.get("cookie"));

		webClient.onLoadResource(webView, "https://cdn.example.net/a/song.mp3");
		assertEquals("song.mp3", events.last("vdl").get("name"));
		// With audio off the mp3 fires nothing and with video off the mp4 fires nothing, so the
		// count stays at 2: clip.mp4 and song.mp3.
		module.getAudio(false);
		webClient.onLoadResource(webView, "https://cdn.example.net/a/other.mp3");
		module.getVideo(false);
		webClient.onLoadResource(webView, "https://cdn.example.net/v/other.mp4");
		assertEquals(2, events.count("vdl"));

		module.getVideo(true);
		module.getCookie(false);
		webClient.onLoadResource(webView, "https://cdn.example.net/v/third.mp4");
		assertFalse(events.last("vdl").containsKey("cookie"));
		// A path with no extension and a .txt file fire no vdl, so the count is 3: clip.mp4,
		// song.mp3 and third.mp4.
		webClient.onLoadResource(webView, "https://cdn.example.net/v/noext");
		webClient.onLoadResource(webView, "https://cdn.example.net/v/notes.txt");
		assertEquals(3, events.count("vdl"));
	}

	@Test
	public void downloadsFireWithAReadableLength()
	{
		// Lengths are shown in binary units with one decimal: 0 gives "NA", 1536/1024 gives
		// "1.5Kb", 2621440/1048576 gives "2.5Mb" and 3·1024³ gives "3.0Gb".
		assertEquals("NA", download(0).get("contentLengthString"));
		Map kb = download(1536);
		assertEquals("https://dl.example.com/files/movie.mp4", kb.get("url"));
		assertEquals("movie.mp4", kb.get("name"));
		assertEquals("PhelaAgent/1.0", kb.get("userAgent"));
		assertEquals("attachment", kb.get("contentDisposition"));
		assertEquals("1.5Kb", kb.get("contentLengthString"));
		assertEquals("2.5Mb", download(2621440).get("contentLengthString"));
		assertEquals("3.0Gb", download(3L * 1024 * 1024 * 1024).get("contentLengthString"));
	}

	private Map download(long length)
	{
		shadowOf(webView).getDownloadListener().onDownloadStart("https://dl.example.com/files/movie.mp4",
			"PhelaAgent/1.0", "attachment", "video/mp4", length);
		return events.last("download");
	}

	@Test
	public void outsideLinksGoToAnAppWhenOneHandlesThem()
	{
		// Before any app can handle them, store and video links stay in the WebView.
		assertFalse(webClient.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		assertFalse(webClient.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=1"));
		handle("market://details?id=x");
		handle("https://play.google.com/store/apps/details?id=x");
		handle("https://www.youtube.com/watch?v=1");
		assertTrue(webClient.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		// getNextStartedActivity hands back the started intents one by one in order, so each check
		// consumes one.
		assertEquals(Uri.parse("market://details?id=x"), shadowOf(root).getNextStartedActivity().getData());
		assertTrue(webClient.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(root).getNextStartedActivity().getAction());
		assertTrue(webClient.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=1"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(root).getNextStartedActivity().getAction());
		assertEquals("www.example.com", events.last("beforeload").get("host"));
		// A link no registered app handles stays in the WebView and starts no activity.
		assertFalse(webClient.shouldOverrideUrlLoading(webView, "https://www.example.org/other"));
		assertNull(shadowOf(root).getNextStartedActivity());
	}

	private void handle(String url)
	{
		// Registers a made-up viewer app for ACTION_VIEW on the url, so the package manager
		// resolves such an intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.viewer";
		info.activityInfo.name = "com.example.viewer.ViewActivity";
		shadowOf(root.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	@Test
	public void fullScreenVideoTakesTheScreenUntilHiddenOrIntercepted()
	{
		ZalsaliaModule.OLDER_DEVICE = true;
		View video = new FrameLayout(root);
		final int[] hidden = new int[1];
		WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden()
			{
				hidden[0]++;
			}
		};
		// Showing a custom view fires fullscreen true, hides the WebView and puts the video into a
		// visible FrameLayout container.
		chrome.onShowCustomView(video, callback);
		assertEquals(true, events.last("fullscreen").get("fullscreen"));
		assertEquals(View.GONE, webView.getVisibility());
		FrameLayout container = (FrameLayout) video.getParent();
		assertEquals(View.VISIBLE, container.getVisibility());

		// A second show while one is already up calls the callback once and fires no event,
		// leaving the container with its single child.
		chrome.onShowCustomView(new View(root), callback);
		assertEquals(1, hidden[0]);
		assertEquals(1, container.getChildCount());

		// Hiding restores the WebView, hides the container and calls the callback, bringing the
		// count to 2.
		chrome.onHideCustomView();
		assertEquals(false, events.last("fullscreen").get("fullscreen"));
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(2, hidden[0]);

		chrome.onShowCustomView(video, callback);
		// intercept ends fullscreen like a hide: the events so far are show, hide, show and this
		// one, four in all; a second intercept with nothing shown adds none.
		proxy.intercept();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(4, events.count("fullscreen"));
		proxy.intercept();
		assertEquals(4, events.count("fullscreen"));
	}

	@Test
	public void pageDialogsAlertAskForGeolocationAndLogConsole()
	{
		final boolean[] confirmed = new boolean[1];
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r)
			{
				confirmed[0] = r.getResult();
			}
		});
		// The alert is reported as handled and shows a dialog with the page's message; the result
		// is confirmed only after the OK click and a main-looper idle.
		assertTrue(chrome.onJsAlert(webView, PAGE, "Hello from the page", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello from the page", shadowOf(dialog).getMessage());
		assertFalse(confirmed[0]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		final Object[] granted = new Object[2];
		// The prompt is answered with the negative button first, then the positive, and the
		// grant's allow flag must follow the button; granted[1] is cleared so each round can check
		// that nothing is granted before the click.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", new GeolocationPermissions.Callback() {
				public void invoke(String origin, boolean allow, boolean retain)
				{
					granted[0] = origin;
					granted[1] = allow;
				}
			});
			assertNull(granted[1]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("https://maps.example.com", granted[0]);
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, granted[1]);
			granted[1] = null;
		}
		// Console messages are reported as consumed.
		assertTrue(chrome.onConsoleMessage(new ConsoleMessage("hi", PAGE, 3, ConsoleMessage.MessageLevel.DEBUG)));
	}

	/**
	 * A minimal main-frame GET request for the newer onReceivedError form.
	 */
	private static WebResourceRequest request(final String url)
	{
		return new WebResourceRequest() {
			public Uri getUrl()
			{
				return Uri.parse(url);
			}

			public boolean isForMainFrame()
			{
				return true;
			}

			public boolean isRedirect()
			{
				return false;
			}

			public boolean hasGesture()
			{
				return false;
			}

			public String getMethod()
			{
				return "GET";
			}

			public Map<String, String> getRequestHeaders()
			{
				return null;
			}
		};
	}
}
