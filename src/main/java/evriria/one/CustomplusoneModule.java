/*
 * Forwards each media-library call from JavaScript to VideoUtils, either to the instance made in
 * the constructor or to its static methods. Static fields carry state across the app: onAppCreate
 * sets APP, each constructor overwrites KM, and setSaveBitmap flips the global SAVE_BITMAP. The
 * plain getters return arrays or blobs directly, while the Async forms take a KrollFunction for
 * their results.
 */
package evriria.one;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiBlob;

/**
 * Hands the app's JavaScript the media-library calls of VideoUtils.
 */
@Kroll.module(name="Customplusone", id="evriria.one")
public class CustomplusoneModule extends KrollModule
{
	private static final String LCAT = "CustomplusoneModule";
	/**
	 * Set only by onAppCreate; code that reads it, such as Utility.dp2px, needs that call to have
	 * happened first.
	 */
	public static TiApplication APP = null;
	public static CustomplusoneModule KM = null;
	/**
	 * When on, thumbnails fetched from the media library are also cached as phela<id>.png.
	 */
	public static boolean SAVE_BITMAP = false;

	VideoUtils videoUtils = null;

	public static void onAppCreate(TiApplication app){
		APP = app;
		Log.d(LCAT, "inside onAppCreate");
	}

	public CustomplusoneModule()
	{
		super();
		// KM always points at the most recently constructed module, so making a second module
		// changes it for every reader.
		KM = this;
		// VideoUtils is handed this module, so each module has its own VideoUtils.
		videoUtils = new VideoUtils(this);
	}

	public void setSaveBitmap(boolean save)
	{
		// A static field, so this changes the behaviour of every module instance, not just this
		// one.
		SAVE_BITMAP = save;
	}
	public Object[] getVideos(String fpath, String which, int width, int height)
	{
		return videoUtils.getVideos(fpath, which, width, height);
	}
	public Object[] getImages(String fpath, String which, int width, int height)
	{
		return videoUtils.getImages(fpath, which, width, height);
	}
	public Object[] getAudios(String fpath, String which, int width, int height)
	{
		return videoUtils.getAudios(fpath, which, width, height);
	}
	public void getAsyncVideos(String fpath, String which, int width, int height, KrollFunction callback)
	{
		videoUtils.getAsyncVideos(fpath, which, width, height, callback);
	}
	public void getAsyncImages(String fpath, String which, int width, int height, KrollFunction callback)
	{
		videoUtils.getAsyncImages(fpath, which, width, height, callback);
	}
	public void getAsyncAudios(String fpath, String which, int width, int height, KrollFunction callback)
	{
		videoUtils.getAsyncAudios(fpath, which, width, height, callback);
	}
	public Object[] getFiles(String fpath, String which, int width, int height, KrollFunction callbackUpdate)
	{
		return videoUtils.getFiles(fpath, which, width, height, callbackUpdate);
	}
	public void getAsyncFiles(String fpath, String which, int width, int height, KrollFunction callbackUpdate, KrollFunction callback)
	{
		videoUtils.getAsyncFiles(fpath, which, width, height, callbackUpdate, callback);
	}
	public TiBlob getVideoThumbnail(Long id, String which, int w, int h)
	{
		return videoUtils.getVideoThumbnail(id, which, w, h);
	}
	public TiBlob getImageThumbnail(Long id, String which, int w, int h)
	{
		return videoUtils.getImageThumbnail(id, which, w, h);
	}
	public KrollDict generateThumb(HashMap<String, Object> elm)
	{
		return videoUtils.generateThumb(elm);
	}
	public void generateThumbBatches(Object args, int tid, KrollFunction callback)
	{
		videoUtils.generateThumbBatches(args, tid, callback);
	}
	public void deleteBatches(Object args)
	{
		videoUtils.deleteBatches(args);
	}
	public void cleanUp(String suri)
	{
		videoUtils.cleanUp(suri);
	}
	public void removeFromLibrary(String vid)
	{
		videoUtils.removeFromLibrary(vid);
	}
	public void asyncRemoveFromLibrary(String vid)
	{
		// These three go to VideoUtils' static methods and never touch this instance's videoUtils.
		VideoUtils.asyncRemoveFromLibrary(vid);
	}
	public void getAllFiles(String uri, KrollFunction callback)
	{
		VideoUtils.getAllFiles(uri, callback);
	}
	public String getMimeType(String fpath)
	{
		return VideoUtils.getMimeType(fpath);
	}
	public void cancelFileTask()
	{
		videoUtils.cancelFileTask();
	}

}
