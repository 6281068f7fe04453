package fb.video.downloader.novaplus;

import android.app.Activity;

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
	}
}
