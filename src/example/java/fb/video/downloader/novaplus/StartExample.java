package fb.video.downloader.novaplus;

import android.app.Activity;

import com.zalsalia.MyviewProxy;

import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, and prints what the runtime then holds. An
 * example, not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
		Activity root = Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup().get();
		ITiAppInfo info = app.getAppInfo();
		System.out.println("App: " + info.getName() + " (" + info.getId() + ") " + info.getVersion());
		System.out.println("Current activity: " + app.getCurrentActivity().getClass().getName()
			+ (app.getCurrentActivity() == root ? " (the root activity)" : ""));

		// The JavaScript's first step: a browser view on the given url, placed in the root activity.
		MyviewProxy browser = new MyviewProxy();
		browser.setProperty("url", System.getProperty("url", "https://www.example.com/"));
		for (String event : new String[] { "wv_ua", "beforeload", "load", "loadprogress", "title", "favicon",
			"error", "sslerror", "vdl", "download", "fullscreen" }) {
			browser.addEventListener(event, print(event));
		}
		root.setContentView(browser.getOrCreateView().getNativeView());
		System.out.println("Browser URL: " + browser.getURL());
	}

	private static KrollFunction print(final String name)
	{
		return new KrollFunction() {
			public Object call(KrollObject krollObject, HashMap args)
			{
				System.out.println("Event " + name + ": " + args);
				return null;
			}

			public Object call(KrollObject krollObject, Object[] args)
			{
				for (Object arg : args) {
					call(krollObject, (HashMap) arg);
				}
				return null;
			}
		};
	}
}
