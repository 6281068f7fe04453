/*
 * Robolectric tests of CustomplusoneModule against a real MediaProvider. Each test writes real
 * files under the app's Movies folder (JCodec MP4s, PNGs or raw bytes), inserts rows for them as
 * the media scanner would, and calls the module. AsyncTask work is queued instead of run, so
 * runTasks decides when tasks and their main-looper callbacks happen, and calls records every
 * callback. Thumbnails cached as phela<id>.png in the external files dir are checked by that name.
 */
package evriria.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import fb.video.downloader.novaplus.EasyFacebookVideoDownloaderPlusActivity;
import fb.video.downloader.novaplus.Events;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FdImageDecoderShadow.class)
public class MediaLibraryTest
{
	private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * The AsyncTask executor appends here, so nothing queued runs until runTasks.
	 */
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private CustomplusoneModule module;
	private ContentResolver resolver;
	private File movies, cache;
	private Events calls = new Events();

	@Before
	public void startAppWithTheMediaProvider()
	{
		Robolectric.buildActivity(EasyFacebookVideoDownloaderPlusActivity.class).setup();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Both are static and outlive a test, so each test starts with caching off and no stop
		// requested.
		CustomplusoneModule.SAVE_BITMAP = false;
		VideoUtils.taskStop = false;
		module = new CustomplusoneModule();
		resolver = CustomplusoneModule.APP.getContentResolver();
		movies = new File(CustomplusoneModule.APP.getFilesDir(), "Movies");
		new File(movies, "Sub").mkdirs();
		cache = CustomplusoneModule.APP.getExternalFilesDir(null);
	}

	private void runTasks()
	{
		// Runs tasks oldest first and idles the main looper after each, so its result callback
		// fires before the next task; tasks queued meanwhile are picked up by the same loop.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A real MP4 of the given number of one-second frames. */
	private File video(String name, int seconds) throws Exception
	{
		File file = new File(movies, name);
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
		for (int i = 0; i < seconds; i++) {
			Picture frame = Picture.create(64, 48, ColorSpace.RGB);
			// Frame i is filled with i*40-128, so frame 0 is -128 and frame 3 is -8: each second
			// has its own flat shade.
			frame.fill(i * 40 - 128);
			encoder.encodeNativeFrame(frame);
		}
		encoder.finish();
		return file;
	}

	private File file(String name, byte[] content) throws Exception
	{
		return write(new File(movies, name), content);
	}

	private static File write(File file, byte[] content) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private File png(String name) throws Exception
	{
		File file = new File(movies, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 PNG, the width later expected of its image thumbnail.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The media scanner's part: a row for the file, newer as modified grows. */
	private long row(Uri table, File file, long modified, long duration)
	{
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("_display_name", file.getName());
		values.put("bucket_display_name", file.getParentFile().getName());
		values.put("date_modified", modified);
		values.put("duration", duration);
		// album_art is the file's own path, which the audio test expects back as the thumbnail.
		values.put("album_id", modified);
		values.put("album_art", file.getPath());
		// The new row's id is the last segment of the URI the insert returns, such as 12.
		return Long.parseLong(resolver.insert(table, values).getLastPathSegment());
	}

	private boolean inLibrary(long id)
	{
		// The Files table spans every media type, so this finds a row whatever table it was
		// inserted into.
		Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), null, "_id=?",
			new String[] { String.valueOf(id) }, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	private String folder()
	{
		return Uri.fromFile(movies).toString();
	}

	private static HashMap<String, Object> elm(File file, long vid, int frameAt, int duration)
	{
		HashMap<String, Object> elm = new HashMap<String, Object>();
		elm.put("path", file.getPath());
		elm.put("vid", vid);
		elm.put("sdata", "s");
		elm.put("index", 1);
		elm.put("width", 72);
		elm.put("height", 64);
		elm.put("frameAt", frameAt);
		elm.put("duration", duration);
		return elm;
	}

	@Test
	public void videoListingKeepsTheFolderNewestFirstWithThumbnails() throws Exception
	{
		// Each row is newer as date_modified grows: made is a 4 s clip, cached has a thumb already
		// cached, tooShort claims 5000 ms for a one-second file, unreadable holds three bytes,
		// empty holds none, and nested lives in Sub.
		long made = row(VIDEO, video("made.mp4", 4), 100, 4000);
		long cached = row(VIDEO, video("cached.mp4", 1), 200, 1000);
		long tooShort = row(VIDEO, video("short.mp4", 1), 300, 5000);
		long unreadable = row(VIDEO, file("bad.mp4", new byte[] { 1, 2, 3 }), 400, 1000);
		long empty = row(VIDEO, file("empty.mp4", new byte[0]), 500, 1000);
		row(VIDEO, video("Sub/nested.mp4", 1), 600, 1000);
		File cachedThumb = write(new File(cache, "phela" + cached + ".png"), new byte[] { 9 });

		module.getAsyncVideos(folder(), "mini", 72, 64, calls.callback("videos"));
		runTasks();
		Object[] arr = (Object[]) calls.last("videos").get("arr");
		// Newest first by date_modified, 400, 300, 200, 100; empty (500) is dropped and nested
		// (600) is outside the folder.
		long[] order = { unreadable, tooShort, cached, made };
		assertEquals(order.length, arr.length);
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((Map) arr[i]).get("id"));
		}
		// The unreadable and the too-short video get the default thumb.
		assertEquals("/images/default.png", ((Map) arr[0]).get("thumb"));
		assertEquals("/images/default.png", ((Map) arr[1]).get("thumb"));
		assertEquals(Uri.fromFile(cachedThumb).toString(), ((Map) arr[2]).get("thumb"));
		// The cached thumb is reused without being rewritten, so it still holds one byte.
		assertEquals(1, cachedThumb.length());
		assertEquals(Uri.fromFile(new File(cache, "phela" + made + ".png")).toString(), ((Map) arr[3]).get("thumb"));
		// Video durations come back as Long.
		assertEquals(4000L, ((Map) arr[3]).get("duration"));
		// The empty file is removed both from disk and from the library; the unreadable one stays.
		assertFalse(new File(movies, "empty.mp4").exists() || inLibrary(empty));
		assertTrue(inLibrary(unreadable));

		assertEquals(4, module.getVideos(folder(), "mini", 72, 64).length);
		// Cancelling before the queued task runs means its callback never fires.
		module.getAsyncVideos(folder(), "mini", 72, 64, calls.callback("cancelled"));
		module.cancelFileTask();
		runTasks();
		assertEquals(0, calls.count("cancelled"));
	}

	@Test
	public void imageAndAudioListingsCarryTheirThumbnails() throws Exception
	{
		File picture = png("picture.png");
		row(IMAGES, picture, 100, 0);
		Object[] images = module.getImages(folder(), "micro", 72, 64);
		assertEquals(Uri.fromFile(picture).toString(), ((Map) images[0]).get("thumb"));
		File song = file("song.mp3", new byte[] { 1 });
		row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 7, 1500);
		module.getAsyncAudios(folder(), "mini", 72, 64, calls.callback("audios"));
		runTasks();
		Map audio = (Map) ((Object[]) calls.last("audios").get("arr"))[0];
		// Audio durations come back as Integer, unlike the Long of video.
		assertEquals(1500, audio.get("duration"));
		assertEquals(Uri.fromFile(song).toString(), audio.get("thumb"));
	}

	@Test
	public void fileListingReportsEachDirectFileThatHasAThumbnail() throws Exception
	{
		long clip = row(VIDEO, video("clip.mp4", 1), 100, 1000);
		row(IMAGES, png("picture.png"), 200, 0);
		row(IMAGES, png("Sub/nested.png"), 300, 0);
		row(MediaStore.Files.getContentUri("external"), file("notes.txt", new byte[] { 1 }), 400, 0);
		// getFiles returns null and reports each file through the update callback: the picture and
		// the clip; the PNG in Sub and notes.txt are not reported.
		assertNull(module.getFiles(folder(), "mini", 72, 64, calls.callback("file")));
		assertEquals(2, calls.count("file"));
		// indexOf finds the first "file" call, which is expected to be the image; the video comes
		// last.
		assertEquals("image", ((Map) calls.data.get(calls.names.indexOf("file")).get("obj")).get("type"));
		Map video = (Map) calls.last("file").get("obj");
		assertEquals(clip, video.get("id"));
		assertEquals("video", video.get("type"));
		assertEquals(1000, video.get("duration"));

		module.getAsyncFiles(folder(), "mini", 72, 64, calls.callback("asyncFile"), calls.callback("done"));
		runTasks();
		assertEquals(2, calls.count("asyncFile"));
	}

	@Test
	public void generateThumbUsesTheCacheOrMakesOneAtFrameAtOrDropsAnEmptyFile() throws Exception
	{
		File clip = video("clip.mp4", 4);
		long id = row(VIDEO, clip, 100, 4000);
		// A frameAt of 60000 with a duration of 100000 gives no thumb for this 4 s clip, while
		// 2000 of 4000 writes phela<id>.png and returns its URI.
		assertNull(module.generateThumb(elm(clip, id, 60000, 100000)));
		assertEquals(Uri.fromFile(new File(cache, "phela" + id + ".png")).toString(),
			module.generateThumb(elm(clip, id, 2000, 4000)).get("uri"));
		// Even a frameAt of 8000 past the 4000 duration is still expected to give a thumb.
		assertNotNull(module.generateThumb(elm(clip, id + 1, 8000, 4000)));
		write(new File(cache, "phela" + (id + 2) + ".png"), new byte[] { 1 });
		// A cached phela file for the id wins even when frameAt is out of reach, and the element's
		// sdata is echoed back.
		assertEquals("s", module.generateThumb(elm(new File(movies, "clip.mp4"), id + 2, 60000, 100000)).get("sdata"));

		File empty = file("empty.mp4", new byte[0]);
		long emptyId = row(VIDEO, empty, 200, 0);
		assertNull(module.generateThumb(elm(empty, emptyId, 0, 0)));
		assertFalse(empty.exists() || inLibrary(emptyId));

		// Of the three elements with tid 5, number 71 (frameAt 60000) gives nothing, so two
		// callbacks fire, each carrying tid 5 in its data.
		module.generateThumbBatches(new Object[] { elm(clip, 70, 1000, 4000), elm(clip, 71, 60000, 100000),
			elm(clip, 72, 0, 4000) }, 5, calls.callback("batch"));
		runTasks();
		assertEquals(2, calls.count("batch"));
		assertEquals(5, ((Map) calls.last("batch").get("data")).get("tid"));
	}

	@Test
	public void libraryThumbnailsAreFetchedAndCachedWhenAsked() throws Exception
	{
		long clip = row(VIDEO, video("clip.mp4", 1), 100, 1000);
		long picture = row(IMAGES, png("picture.png"), 200, 0);
		// A video thumbnail of 64 pixels width, and no cached file while SAVE_BITMAP is off.
		assertEquals(64, module.getVideoThumbnail(clip, "mini", 72, 64).getImage().getWidth());
		assertFalse(new File(cache, "phela" + clip + ".png").exists());
		module.setSaveBitmap(true);
		// With SAVE_BITMAP on, the image thumbnail is cached as phela<id>.png; its width 8 is the
		// PNG's own.
		assertEquals(8, module.getImageThumbnail(picture, "micro", 72, 64).getImage().getWidth());
		assertTrue(new File(cache, "phela" + picture + ".png").exists());
		assertNull(module.getVideoThumbnail(picture + 1, "mini", 72, 64));
	}

	@Test
	public void cleanUpDropsEmptyOrMissingFilesAndTheirRows() throws Exception
	{
		File kept = file("kept.mp4", new byte[] { 1 });
		long keptId = row(VIDEO, kept, 100, 0);
		File empty = file("empty.mp4", new byte[0]);
		long emptyId = row(VIDEO, empty, 200, 0);
		File noVid = file("novid.mp4", new byte[0]);
		long noVidId = row(VIDEO, noVid, 300, 0);
		HashMap<String, String> withVid = new HashMap<String, String>();
		withVid.put("path", empty.getPath());
		withVid.put("vid", String.valueOf(emptyId));
		HashMap<String, String> keptVid = new HashMap<String, String>(withVid);
		keptVid.put("path", kept.getPath());
		keptVid.put("vid", String.valueOf(keptId));
		HashMap<String, String> pathOnly = new HashMap<String, String>();
		pathOnly.put("path", noVid.getPath());
		// Expected outcomes: empty with a vid loses file and row, kept with content stays,
		// pathOnly loses its empty file but keeps its row, and the empty map changes nothing.
		module.deleteBatches(new Object[] { withVid, keptVid, pathOnly, new HashMap<String, String>() });
		runTasks();
		assertFalse(empty.exists() || inLibrary(emptyId));
		assertTrue(kept.exists() && inLibrary(keptId));
		assertFalse(noVid.exists());
		assertTrue(inLibrary(noVidId));

		// A row whose file never existed; cleanUp of the folder is expected to drop it along with
		// noVid's row, whose file is now gone.
		long missing = row(VIDEO, new File(movies, "gone.mp4"), 400, 0);
		module.cleanUp(folder());
		runTasks();
		assertFalse(inLibrary(noVidId) || inLibrary(missing));
		assertTrue(inLibrary(keptId));

		// The plain removal takes effect at once; the async one needs runTasks.
		module.removeFromLibrary(String.valueOf(keptId));
		assertFalse(inLibrary(keptId));
		long other = row(VIDEO, kept, 500, 0);
		module.asyncRemoveFromLibrary(String.valueOf(other));
		runTasks();
		assertFalse(inLibrary(other));
	}

	@Test
	public void allFilesListsTheFoldersOwnFilesNewestFirst() throws Exception
	{
		// notes (3000000 ms) is newer than old.mp4 (1000000 ms), so it comes first; Sub and its
		// inner file are not listed.
		file("old.mp4", new byte[] { 1 }).setLastModified(1000000L);
		file("notes", new byte[] { 1 }).setLastModified(3000000L);
		file("Sub/inner.mp4", new byte[] { 1 });
		module.getAllFiles(folder(), calls.callback("all"));
		runTasks();
		Object[] arr = (Object[]) calls.last("all").get("arr");
		assertEquals(2, arr.length);
		assertEquals("notes", ((Map) arr[0]).get("displayName"));
		// A name with no extension carries neither an extension nor a mimeType key.
		assertFalse(((Map) arr[0]).containsKey("extension") || ((Map) arr[0]).containsKey("mimeType"));
		assertEquals("mp4", ((Map) arr[1]).get("extension"));
		assertEquals("video/mp4", ((Map) arr[1]).get("mimeType"));

		// A missing folder and a plain file both still call back, each with an empty arr.
		module.getAllFiles(Uri.fromFile(new File(movies, "missing")).toString(), calls.callback("none"));
		module.getAllFiles(Uri.fromFile(new File(movies, "old.mp4")).toString(), calls.callback("none"));
		runTasks();
		assertEquals(2, calls.count("none"));
		assertEquals(0, ((Object[]) calls.last("none").get("arr")).length);
		assertEquals(0, ((Object[]) calls.data.get(calls.names.indexOf("none")).get("arr")).length);
	}

	@Test
	public void mimeTypeByExtension()
	{
		// mp4 maps to video/mp4, an unknown extension gives null and no extension gives "unknown".
		assertArrayEquals(new String[] { "video/mp4", null, "unknown" }, new String[] {
			module.getMimeType("/sdcard/Movies/a.mp4"), module.getMimeType("/sdcard/a.qqzz"), module.getMimeType("/sdcard/a") });
	}
}
