/*
 * Checks start-up under Robolectric. The application Robolectric creates must be the app's
 * TiApplication subclass. By the time the test runs, each of the three modules must hold that same
 * instance in its static APP field. Building the root activity through setup() must then make it
 * the application's current activity.
 */
package fb.video.downloader.novaplus;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.zalsalia.ZalsaliaModule;

import evriria.one.CustomplusoneModule;

import java.lang.reflect.Field;

import nads.phela.ads.NadsairModule;

import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void startCreatesTheAppRunsEachModulesHookAndOpensTheRootActivity() throws Exception
	{
		TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
		assertSame(EasyFacebookVideoDownloaderPlusApplication.class, app.getClass());
		// NadsairModule's APP field is read by reflection, since the test cannot reach it
		// directly, while the other two modules' fields are read as plain statics.
		Field nadsairApp = NadsairModule.class.getDeclaredField("APP");
		nadsairApp.setAccessible(true);
		assertSame(app, nadsairApp.get(null));
		assertSame(app, ZalsaliaModule.APP);
		assertSame(app, CustomplusoneModule.APP);

		Activity root = Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup().get();
		assertSame(root, app.getCurrentActivity());
	}
}
