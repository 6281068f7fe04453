/*
 * Boots the app's activity under Robolectric and prints the application's name, id and version,
 * and whether the tracked current activity is the one just built. It then makes a browser view
 * proxy on the url from the "url" system property and mounts its native view as the root
 * activity's content. Each of the eleven browser events it listens for is echoed to standard
 * output by a KrollFunction from print. When the "folder" system property is set, listVideos adds
 * a media-library row for each video file in that folder and prints what the module's asynchronous
 * video listing hands back.
 */
package fb.video.downloader.novaplus;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.android.providers.media.MediaProvider;
import com.zalsalia.MyviewProxy;

import evriria.one.CustomplusoneModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host here, Robolectric, and prints what the runtime then holds. An
 * example, not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so by the next lines the
		// application has a current activity to compare with root.
		Activity root = Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup().get();
		ITiAppInfo info = app.getAppInfo();
		System.out.println("App: " + info.getName() + " (" + info.getId() + ") " + info.getVersion());
		// The comparison is by identity, so the suffix appears only when the application tracks
		// this very instance.
		System.out.println("Current activity: " + app.getCurrentActivity().getClass().getName()
			+ (app.getCurrentActivity() == root ? " (the root activity)" : ""));

		// The JavaScript's first step: a browser view on the given url, placed in the root activity.
		MyviewProxy browser = new MyviewProxy();
		// Without -Durl the example.com page is used; the property is set before getOrCreateView,
		// so it is in place when the view is made.
		browser.setProperty("url", System.getProperty("url", "https://www.example.com/"));
		for (String event : new String[] { "wv_ua", "beforeload", "load", "loadprogress", "title", "favicon",
			"error", "sslerror", "vdl", "download", "fullscreen" }) {
			// Listeners go on before the view exists, so events raised while it is being built are
			// printed too.
			browser.addEventListener(event, print(event));
		}
		// getOrCreateView runs createView on first use, which fills the proxy's myView; getURL on
		// the next line needs that.
		root.setContentView(browser.getOrCreateView().getNativeView());
		System.out.println("Browser URL: " + browser.getURL());

		String folder = System.getProperty("folder");
		if (folder != null) {
			listVideos(app, new File(folder));
		}
	}

	/**
	 * The host's media provider and scanner, then the JavaScript's listing of the folder's videos.
	 */
	private static void listVideos(TiApplication app, File folder) throws Exception
	{
		// Registers MediaProvider under the "media" authority so the MediaStore URIs used below
		// resolve through the content resolver.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// AsyncTask work now runs inline on the calling thread, so the listing's background part
		// is done before the main looper is idled at the end.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is not a readable directory; the empty array turns
		// that into a listing with no rows instead of a NullPointerException.
		for (File file : files == null ? new File[0] : files) {
			// The type comes only from the extension of the file's URI; a file whose extension
			// maps to nothing, or to a non-video type, gets no row.
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
			if (file.isFile() && mime != null && mime.startsWith("video/")) {
				ContentValues row = new ContentValues();
				// The canonical path matches the canonical folder URI passed to getAsyncVideos, so
				// both name the file the same way.
				row.put(MediaStore.Video.Media.DATA, file.getCanonicalPath());
				row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
				row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder.getName());
				// MediaStore keeps this column in seconds while lastModified is in milliseconds:
				// 5000 ms becomes 5.
				row.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
				row.put(MediaStore.Video.Media.MIME_TYPE, mime);
				row.put(MediaStore.Video.Media.DURATION, durationMs(file));
				app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
			}
		}
		// Asks for "mini" thumbnails at 72 by 64; the result map's "arr" holds one map per video.
		new CustomplusoneModule().getAsyncVideos(Uri.fromFile(folder.getCanonicalFile()).toString(), "mini", 72, 64,
			new KrollFunction() {
				public Object call(KrollObject krollObject, HashMap args)
				{
					Object[] items = (Object[]) args.get("arr");
					System.out.println("Videos in " + folder + ": " + items.length);
					for (Object item : items) {
						Map video = (Map) item;
						System.out.println("  " + video.get("displayName") + ", " + video.get("duration") + " ms, thumb "
							+ video.get("thumb"));
					}
					return null;
				}

				// The array form of the callback is ignored; only the map form prints.
				public Object call(KrollObject krollObject, Object[] args)
				{
					return null;
				}
			});
		// Runs what was posted to the main looper, so the listing's callback prints before this
		// method returns.
		ShadowLooper.idleMainLooper();
	}

	private static long durationMs(File video)
	{
		try {
			// The track's total duration is in seconds, so 4.0 becomes 4000 ms after rounding.
			return Math.round(FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getVideoTrack().getMeta()
				.getTotalDuration() * 1000);
		} catch (Exception e) {
			// Any failure, such as a file that is not an MP4 JCodec can read, records a duration
			// of 0.
			return 0;
		}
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
				// Each element is printed as its own event under the same name.
				for (Object arg : args) {
					call(krollObject, (HashMap) arg);
				}
				return null;
			}
		};
	}
}
