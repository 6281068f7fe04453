/*
 * Lists the media of a device folder from MediaStore and makes PNG thumbnails cached in the app's
 * external files directory under the name "phela" + media id + ".png". The synchronous listings
 * (getVideos, getImages, getAudios, getFiles) query the content resolver with a LIKE prefix on the
 * file path and turn each row into a HashMap. The getAsync methods run those listings on AsyncTask
 * workers and pass the resulting array to a Kroll callback. Thumbnails come from MediaStore's own
 * thumbnail API or from a frame decoded with FFmpegMediaMetadataRetriever. Video thumbnailing,
 * cleanUp and deleteBatches delete zero-length files they meet and remove their MediaStore rows.
 * One static flag, taskStop, is shared by all instances: the batch and getAsync methods clear it
 * when they start, cancelFileTask sets it, and the listing and batch loops stop once they see it
 * set.
 */
package evriria.one;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiBlob;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoUtils {

	/**
	 * Copied once from CustomplusoneModule.APP when the instance is built. Every path under
	 * getExternalFilesDir(null) and every content-resolver query or delete in the instance methods
	 * goes through it.
	 */
	TiApplication APP = null;
	/**
	 * The module given to the constructor. Its getKrollObject() is passed as the receiver of every
	 * callback.call made by the instance methods.
	 */
	KrollModule KM = null;
	/**
	 * Static, so one flag is shared by every instance and every task started here. It is volatile
	 * so that a true written by cancelFileTask on one thread is seen by a loop on an AsyncTask
	 * worker at its next check. generateThumbBatches and each getAsync method set it back to false
	 * when they start, and that also lets any loop still running from an earlier start carry on.
	 */
	static volatile boolean taskStop = false;

	/**
	 * APP is read here, so this instance only ever sees the value CustomplusoneModule.APP had at
	 * construction.
	 */
	public VideoUtils(KrollModule km) {
		KM = km;
		APP = CustomplusoneModule.APP;

	}

	/*
	 * save Bitmap as file
	 */
	private void saveBitmap(Bitmap bitmap, Long id) {
		// This is the same "phela" + id + ".png" name that getVideos, getImages and generateThumb
		// check. A bitmap saved here is later picked up as the cached thumbnail for that id.
		File file = new File(APP.getExternalFilesDir(null), "phela" + id
				+ ".png");
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 50 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush and close each have their own try, so a failed flush still lets the stream be
			// closed.
			if (outStream != null) {
				try {
					outStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * generate and save a thumbnail for a single video, returns its file uri
	 * or null; empty files are deleted and removed from the library
	 */
	private String generateThumb(String path, long vid, long duration) {
		String val = null;
		File cf = new File(path);
		// File.length() returns 0 both for an empty file and for a path that does not exist. A
		// video that has vanished from disk therefore also takes the else branch and has its
		// MediaStore row removed by vid.
		if (cf.length() > 0) {
			FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
			try {
				// When the retriever rejects the source, it is released and null is returned. The
				// file and its row are left alone, so the caller falls back to its default
				// thumbnail.
				mmr.setDataSource(path);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				if (mmr != null) {
					mmr.release();
				}
				return null;
			}
			Bitmap thumb_raw = null;
			// duration is in milliseconds. A 2500 ms clip takes the retriever's default frame. A
			// clip of 3000 ms or more is sought to 2,000,000 microseconds with OPTION_CLOSEST,
			// which gives the frame nearest 2 s.
			if (duration < 3000) {
				thumb_raw = mmr.getFrameAtTime();
			} else {
				// frame at 2 s (microseconds)
				thumb_raw = mmr.getFrameAtTime(2000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			}
			FileOutputStream outputStream = null;
			if (thumb_raw != null) {
				try {
					// The frame is scaled and center-cropped to Utility.dp2px(72) by
					// Utility.dp2px(64). thumb_raw now refers to the new bitmap, and that is the
					// one the finally block recycles.
					thumb_raw = ThumbnailUtils.extractThumbnail(thumb_raw,
							Utility.dp2px(72), Utility.dp2px(64));
					String name = "phela" + vid + ".png";
					File tfile = new File(APP.getExternalFilesDir(null), name);
					outputStream = new FileOutputStream(tfile);
					thumb_raw.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
					// val is set only after compress returns, so a FileNotFoundException from
					// opening the output leaves val null.
					val = Uri.fromFile(tfile).toString();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (thumb_raw != null) {
						thumb_raw.recycle();
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Reached whether or not a frame was decoded, so the retriever is released on every
			// path past setDataSource.
			if (mmr != null) {
				mmr.release();
			}
		} else {
			// delete returns false without throwing when the path does not exist. The MediaStore
			// row is removed either way.
			cf.delete();
			removeFromLibrary(String.valueOf(vid));
		}
		return val;
	}

	/**
	 * Public variant driven by a map. path and vid are always read; sdata, index, width, height,
	 * frameAt and duration are read only for a non-empty file. It returns a KrollDict of vid, uri,
	 * index and sdata. It returns null when the file is empty or missing (the file is then deleted
	 * and its row removed), when the retriever rejects the source, when no frame decodes, or when
	 * opening or writing the PNG fails.
	 */
	public KrollDict generateThumb(HashMap<String, Object> elm) {
		KrollDict data = null;
		// String.valueOf turns a missing key into the text "null". As a path that names no file,
		// so the empty-file branch runs.
		String fpath = String.valueOf(elm.get("path"));
		String vid = String.valueOf(elm.get("vid"));
		File cf = new File(fpath);
		if (cf.length() > 0) {

			String sdata = String.valueOf(elm.get("sdata"));
			// Each cast unboxes an Integer. A missing key throws NullPointerException, and a value
			// of another boxed type such as Double throws ClassCastException.
			int index = (Integer) elm.get("index");
			int width = (Integer) elm.get("width");
			int height = (Integer) elm.get("height");
			int frameAt = (Integer) elm.get("frameAt");
			int duration = (Integer) elm.get("duration");

			File tfile = new File(APP.getExternalFilesDir(null), "phela" + vid
					+ ".png");
			// An existing thumbnail is returned as it is, whatever width, height or frameAt this
			// call asks for. A new size only appears after the cached PNG is removed.
			if (tfile.exists()) {
				Uri _fpath = Uri.fromFile(tfile);
				data = new KrollDict();
				data.put("vid", vid);
				data.put("uri", _fpath.toString());
				data.put("index", index);
				data.put("sdata", sdata);
			} else {
				FileOutputStream outputStream = null;
				ByteArrayOutputStream byteOutput = null;
				FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
				try {
					mmr.setDataSource(fpath);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
					if (mmr != null) {
						mmr.release();
					}
					return null;
				}
				Bitmap thumb_raw = null;
				// A frameAt at or past the duration falls back to the retriever's default frame.
				// The microsecond product is computed in long; for example, 1500 becomes 1,500,000.
				if (frameAt < duration) {
					// frameAt is in milliseconds
					thumb_raw = mmr.getFrameAtTime(frameAt * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				} else {
					thumb_raw = mmr.getFrameAtTime();
				}
				if (thumb_raw != null) {
					Bitmap thumb = null;
					try {
						String name = "phela" + vid + ".png";
						File _file = new File(
								APP.getExternalFilesDir(null), name);
						outputStream = new FileOutputStream(_file);
						// extractThumbnail may return null. In that case the raw frame is encoded
						// at its own size instead.
						thumb = ThumbnailUtils.extractThumbnail(thumb_raw,
								Utility.dp2px(width), Utility.dp2px(height));
						// The PNG is first built in memory, then written to the already opened
						// file in one write call.
						byteOutput = new ByteArrayOutputStream();
						if (thumb != null) {
							thumb.compress(Bitmap.CompressFormat.PNG, 50,
									byteOutput);
						} else {
							thumb_raw.compress(Bitmap.CompressFormat.PNG, 50,
									byteOutput);
						}
						byte[] byteArray = byteOutput.toByteArray();
						outputStream.write(byteArray);
						Uri _fpath = Uri.fromFile(_file);
						data = new KrollDict();
						data.put("vid", vid);
						data.put("uri", _fpath.toString());
						data.put("index", index);
						data.put("sdata", sdata);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// These releases run on the success path and after either caught
						// exception. The bitmaps are recycled only after their bytes are in
						// byteOutput.
						if (mmr != null) {
							mmr.release();
						}
						if (thumb_raw != null) {
							thumb_raw.recycle();
						}
						if (thumb != null) {
							thumb.recycle();
						}
						if (byteOutput != null) {
							try {
								byteOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// No frame was decoded. The finally above covers only the frame branch, so the
					// retriever is released here, and data stays null.
					mmr.release();
				}
			}
		} else {
			// Reached for a zero-length file or a missing path. Either way the vid's MediaStore
			// row is deleted and null is returned.
			if (cf.exists()) {
				cf.delete();
			}
			removeFromLibrary(vid);
			return null;
		}
		return data;
	}

	/**
	 * Runs in the background, returns at once and sends no callback. args must be an Object[] of
	 * maps. Each entry whose path is empty or missing on disk is deleted, and if the map also has
	 * a vid, that MediaStore row is removed. Entries without a path key are skipped.
	 */
	public void deleteBatches(Object args) {
		AsyncTask<Object, Void, Void> dtask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Object[] _args = (Object[]) params[0];
				int dlen = _args.length;
				String fpath = null, s = null;
				HashMap<String, String> elm;
				for (int x = 0; x < dlen; x++) {
					elm = (HashMap<String, String>) _args[x];
					fpath = (elm.containsKey("path")) ? String.valueOf(elm
							.get("path")) : null;
					if (fpath != null) {
						File df = new File(fpath);
						// length() is 0 for a missing path too. The exists check only guards the
						// delete; the row is removed in both cases.
						if (df.length() <= 0) {
							if (df.exists()) {
								df.delete();
							}
							s = (elm.containsKey("vid")) ? String
									.valueOf(elm.get("vid")) : null;
							if (s != null) {
								removeFromLibrary(s);
							}
						}
					}
				}
				return null;
			}
		};
		// execute queues the task on AsyncTask's default serial executor, so this work waits
		// behind any earlier AsyncTask started through execute.
		dtask.execute(args);
	}

	/*
	 * batches of thumbnails
	 */
	public void generateThumbBatches(Object args, final int tid,
			final KrollFunction callback) {
		// Cleared before the task starts, so a cancel from an earlier run does not end this batch
		// at its first item.
		taskStop = false;
		AsyncTask<Object, KrollDict, Void> task = new AsyncTask<Object, KrollDict, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Object[] _args = (Object[]) params[0];
				int len = _args.length;
				for (int i = 0; i < len; i++) {
					// Each entry goes through the public generateThumb on the worker thread.
					// Entries that give null (empty file, rejected source, no frame, write
					// failure) produce no callback.
					KrollDict result = generateThumb((HashMap<String,Object>) _args[i]);
					if (result != null) {
						KrollDict data = new KrollDict();
						// tid is stored in the result dict itself, which is then nested under the
						// key "data".
						result.put("tid", tid);
						data.put("data", result);
						publishProgress(data);
					}
					// The flag is checked after the current item is published, so a cancel lets at
					// most one more thumbnail through. No completion callback is sent, so the
					// caller sees only the items that arrived.
					if (taskStop) {
						break;
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(KrollDict... kdata) {
				// Runs on the main thread. kdata is the array given to publishProgress, here
				// always a single dict, and it is passed as the call's arguments.
				callback.call(KM.getKrollObject(), kdata);
			}
		};
		task.execute(args);
	}

	/**
	 * Runs on the caller's thread. vid is bound as a selection argument, so it is matched as a
	 * literal value against _id, and a vid that matches no row deletes nothing.
	 */
	public void removeFromLibrary(String vid) {
		APP.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				"_id=?", new String[] { vid });
	}

	/**
	 * Static, so it reads CustomplusoneModule.APP when the task runs rather than through an
	 * instance's APP. The method returns before the delete happens.
	 */
	public static void asyncRemoveFromLibrary(String vid) {
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... args) {
				String vid = args[0];
				CustomplusoneModule.APP.getContentResolver()
						.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_id=?", new String[] { vid });
				return null;
			}
		};
		task.execute(vid);
	}

	/**
	 * Scans the MediaStore video rows of one folder in the background and removes the rows whose
	 * file is empty or missing. No callback is made.
	 */
	public void cleanUp(String suri) {
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... arg) {
				Uri folder_path = Uri.parse(arg[0]);
				String fpath = null;
				String lastPath = folder_path.getLastPathSegment();
				fpath = folder_path.getPath();

				File folder_file = new File(fpath);
				if (folder_file.exists()) {
					try {
						// The path is made canonical only when the folder exists. If that fails,
						// or the folder is missing, the path from the URI is used as it is.
						fpath = folder_file.getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String[] proj = {MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA };
				// The prefix LIKE alone would also match a sibling folder such as "Camera2/x.mp4".
				// The bucket-name test keeps only rows whose folder is named exactly lastPath.
				String selection = MediaStore.Video.Media.DATA
						+ " like? AND "
						+ MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?";
				String[] selectionArgs = { fpath + "%", lastPath };
				String pt = null, id = null;
				File fpt = null;
				Cursor cursor = APP.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
						selection, selectionArgs, null);
				if (cursor != null) {
					boolean iscur = cursor.moveToFirst();
					while (iscur) {
						id = String.valueOf(cursor.getLong(0));
						pt = cursor.getString(1);
						fpt = new File(pt);
						// Zero length covers both an empty file and one that no longer exists.
						// removeFromLibrary then deletes that row by its _id.
						if (fpt.length() < 1) {
							if (fpt.exists()) {
								fpt.delete();
							}
							removeFromLibrary(id);
						}
						iscur = cursor.moveToNext();
					}
					cursor.close();
				}
				return null;
			}
		};
		task.execute(suri);
	}

	/*
	 * for files synchronous
	 */
	public Object[] getFiles(String fpath, String which, int width,
			int height, KrollFunction callbackUpdate) {
		// Columns are read below by index, as the numbers beside them show. Reordering this array
		// changes what each getXxx(n) call returns.
		String[] proj = {
				MediaStore.Files.FileColumns._ID, // 0
				MediaStore.Files.FileColumns.DISPLAY_NAME, // 1
				MediaStore.Files.FileColumns.PARENT, // 2
				MediaStore.Files.FileColumns.DATE_ADDED, // 3
				MediaStore.Files.FileColumns.MEDIA_TYPE, // 4
				MediaStore.Files.FileColumns.MIME_TYPE, // 5
				MediaStore.Files.FileColumns.DATA, // 6
				MediaStore.Files.FileColumns.SIZE, // 7
				MediaStore.Files.FileColumns.HEIGHT, // 8
				MediaStore.Files.FileColumns.WIDTH // 9
		};

		// fpath is a folder URI. lastPath is its final segment and is used below to keep only rows
		// that sit directly in a folder of that name.
		Uri folder_path = Uri.parse(fpath);
		String fpath2 = null;
		String lastPath = folder_path.getLastPathSegment();
		fpath2 = folder_path.getPath();
		File folder_file = new File(fpath2);
		if (folder_file.exists()) {
			try {
				fpath2 = folder_file.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Unlike the video and image queries, this one has no bucket filter. Rows in subfolders
		// pass the query and are filtered by path below. Results are sorted newest modified first.
		String selection = MediaStore.Files.FileColumns.DATA + " like?";
		String[] selectionArgs = { fpath2 + "%" };
		String pt, dn, mime = null;
		Cursor cursor = APP.getContentResolver().query(
				MediaStore.Files.getContentUri("external"), proj, selection,
				selectionArgs,
				MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
		Long id = null;

		int dura = 0;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				pt = cursor.getString(6);
				dn = cursor.getString(1);
				// A row is kept only if its path is a regular file and ends with lastPath + "/" +
				// display name. For folder ".../Camera", "/x/Camera/a.jpg" is kept, while
				// "/x/Camera/sub/b.jpg" is dropped.
				if (dn != null && pt != null) {
					if ((new File(pt)).isFile()
							&& pt.endsWith(lastPath + "/" + dn)) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						id = cursor.getLong(0);
						mime = cursor.getString(5);
						if (mime != null) {
							mime = mime.toLowerCase();
						}
						item.put(
								"content",
								ContentUris
										.withAppendedId(MediaStore.Files
												.getContentUri("external"), id)
										.toString());

						item.put("id", id);
						item.put("displayName", dn);
						item.put("data", pt);
						item.put("uri", Uri.fromFile(new File(pt)).toString());
						// MediaStore's DATE_ADDED is in seconds, not milliseconds.
						item.put("dateTaken", cursor.getInt(3));
						item.put("mimeType", mime);
						item.put("size", cursor.getInt(7));
						item.put("height", cursor.getString(8));
						item.put("width", cursor.getString(9));
						TiBlob thumb = null;
						// Only video and image rows get a type and a thumbnail. Any other media
						// type leaves thumb null and is never reported.
						if (MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == cursor
								.getInt(4)) {
							item.put("type", "video");
							thumb = getVideoThumbnail(id, which, width, height);
							if (thumb != null) {
								// The duration is looked up only when a video thumbnail exists,
								// because items without one are never reported.
								String[] _proj = { MediaStore.Video.Media.DURATION };
								String _selection = MediaStore.Video.Media._ID
										+ "=" + id;
								Cursor _cursor = APP.getContentResolver()
										.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												_proj, _selection, null, null);
								if (_cursor != null && _cursor.moveToFirst()) {
									dura = _cursor.getInt(0);
									item.put("duration", dura);
								}
								if (_cursor != null) {
									_cursor.close();
								}
							}
						} else if (MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == cursor
								.getInt(4)) {
							item.put("type", "image");
							thumb = getImageThumbnail(id, which, width, height);
						}
						item.put("thumb", thumb);
						// Items reach the caller only here: one callbackUpdate call per item that
						// has a thumbnail, made on the thread that runs getFiles.
						if (thumb != null && callbackUpdate != null) {
							KrollDict kd = new KrollDict();
							kd.put("obj", item);
							callbackUpdate.call(KM.getKrollObject(), kd);
						}
						// Checked only for rows that passed the file filters. The method returns
						// null whether or not it was cancelled.
						if (taskStop) {
							break;
						}
					}
				}
			} while (cursor.moveToNext());

		}

		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	/*
	 * for audios synchronous
	 */
	public Object[] getAudios(String fpath, String which, int width,
			int height) {
		String[] proj = {
				MediaStore.Audio.Media._ID, // 0
				MediaStore.Audio.Media.DISPLAY_NAME, // 1
				MediaStore.Audio.Media.TITLE, // 2
				MediaStore.Audio.Media.ARTIST, // 3
				MediaStore.Audio.Media.ALBUM, // 4
				MediaStore.Audio.Media.ALBUM_ID, // 5
				MediaStore.Audio.Media.DATA, // 6
				MediaStore.Audio.Media.DATE_MODIFIED, // 7
				MediaStore.Audio.Media.MIME_TYPE, // 8
				MediaStore.Audio.Media.SIZE, // 9
				MediaStore.Audio.Media.DURATION // 10
		};

		Uri folder_path = Uri.parse(fpath);
		String fpath2 = null;
		fpath2 = folder_path.getPath();
		File folder_file = new File(fpath2);
		if (folder_file.exists()) {
			try {
				fpath2 = folder_file.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Prefix match only, so audio files in every subfolder of fpath are included, newest
		// modified first.
		String selection = MediaStore.Audio.Media.DATA + " like?";
		String[] selectionArgs = { fpath2 + "%" };
		Cursor cursor = APP.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection,
				selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
		ArrayList<HashMap<String, Object>> arrl = new ArrayList<HashMap<String, Object>>();

		Long id = null, albumId = null;
		String pt = null, artwork = null;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, Object> item = new HashMap<String, Object>();
				id = cursor.getLong(0);
				pt = cursor.getString(6);
				albumId = cursor.getLong(5);

				item.put(
						"content",
						ContentUris.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								id).toString());
				item.put("id", id);
				item.put("displayName", cursor.getString(1));
				item.put("title", cursor.getString(2));
				item.put("artist", cursor.getString(3));
				item.put("album", cursor.getString(4));
				item.put("data", pt);
				item.put("uri", Uri.fromFile(new File(pt)).toString());
				item.put("dateTaken", cursor.getInt(7));
				item.put("mimeType", cursor.getString(8));
				item.put("size", cursor.getInt(9));
				item.put("duration", cursor.getInt(10));
				item.put("type", "audio");
				// One extra query per row fetches the album art path by ALBUM_ID, and thumb is set
				// only when that path is non-null. albumId is a long from the cursor, so _sel
				// contains only a number.
				String[] _proj = { MediaStore.Audio.Albums.ALBUM_ART };
				String _sel = MediaStore.Audio.Albums._ID + "=" + albumId;
				Cursor _cursor = APP.getContentResolver().query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, _proj,
						_sel, null, null);
				if (_cursor != null && _cursor.moveToFirst()) {
					artwork = _cursor.getString(0);
					if (artwork != null) {
						artwork = Uri.fromFile(new File(artwork)).toString();
						item.put("thumb", artwork);
					}
				}
				if (_cursor != null) {
					_cursor.close();
				}
				arrl.add(item);

				if (taskStop) {
					break;
				}
			} while (cursor.moveToNext());

		}

		if (cursor != null) {
			cursor.close();
		}
		// A cancelled run discards the partial list and returns null. The async wrapper takes null
		// to mean that no callback is sent.
		if (taskStop) {
			arrl = null;
		}
		return (arrl != null ? arrl.toArray() : null);
	}

	/*
	 * for videos synchronous
	 */
	public Object[] getVideos(String fpath, String which, int width,
			int height) {

		// Columns are read by index below. Duration (column 15) is read as a long in milliseconds
		// and is also passed to generateThumb to choose the frame.
		String[] proj = {
				MediaStore.Video.Media._ID, // 0
				MediaStore.Video.Media.DISPLAY_NAME, // 1
				MediaStore.Video.Media.BUCKET_ID, // 2
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // 3
				MediaStore.Video.Media.DATA, // 4
				MediaStore.Video.Media.DATE_MODIFIED, // 5
				MediaStore.Video.Media.LATITUDE, // 6
				MediaStore.Video.Media.LONGITUDE, // 7
				MediaStore.Video.Media.MIME_TYPE, // 8
				MediaStore.Video.Media.SIZE, // 9
				MediaStore.Video.Media.DESCRIPTION, // 10
				MediaStore.Video.Media.IS_PRIVATE, // 11
				MediaStore.Video.Media.WIDTH, // 12
				MediaStore.Video.Media.HEIGHT, // 13
				MediaStore.Video.Media.CATEGORY, // 14
				MediaStore.Video.Media.DURATION, // 15
				MediaStore.Video.Media.ALBUM, // 16
				MediaStore.Video.Media.ARTIST // 17
		};

		Uri folder_path = Uri.parse(fpath);
		String fpath2 = null;
		String lastPath = folder_path.getLastPathSegment();
		fpath2 = folder_path.getPath();
		File folder_file = new File(fpath2);
		if (folder_file.exists()) {
			try {
				fpath2 = folder_file.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String selection = MediaStore.Video.Media.DATA + " like? AND "
				+ MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?";
		// The same prefix-plus-bucket match as cleanUp, so a sibling folder that shares the
		// prefix, such as "Camera2", is excluded.
		String[] selectionArgs = { fpath2 + "%", lastPath };
		Cursor cursor = APP.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection,
				selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		ArrayList<HashMap<String, Object>> arrl = new ArrayList<HashMap<String, Object>>();

		Long id = null, duration = 0L;
		String pt = null;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, Object> item = new HashMap<String, Object>();
				id = cursor.getLong(0);
				pt = cursor.getString(4);
				duration = cursor.getLong(15);
				item.put(
						"content",
						ContentUris.withAppendedId(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
								.toString());
				item.put("id", id);
				item.put("displayName", cursor.getString(1));
				item.put("bucketId", cursor.getString(2));
				item.put("bucketDisplayName", cursor.getString(3));
				item.put("data", pt);
				item.put("uri", Uri.fromFile(new File(pt)).toString());
				item.put("dateTaken", cursor.getInt(5));
				item.put("latitude", cursor.getDouble(6));
				item.put("longitude", cursor.getDouble(7));
				item.put("mimeType", cursor.getString(8));
				item.put("size", cursor.getInt(9));
				item.put("description", cursor.getString(10));
				item.put("isPrivate", cursor.getInt(11));
				item.put("width", cursor.getString(12));
				item.put("height", cursor.getString(13));
				item.put("category", cursor.getString(14));
				item.put("duration", duration);
				item.put("album", cursor.getString(16));
				item.put("artist", cursor.getString(17));
				item.put("type", "video");
				// A PNG already at this name is reused. Otherwise one is decoded from the video
				// and written here, so later listings find it.
				File tfile = new File(APP.getExternalFilesDir(null), "phela"
						+ id + ".png");
				if (tfile.exists()) {
					item.put("thumb", Uri.fromFile(tfile).toString());
				} else {
					String thumb = generateThumb(pt,id,duration);
					if(thumb == null){
						// Used whenever generation returns null for a file that is kept: an
						// unreadable file, no decodable frame, or a PNG file that could not be opened.
						thumb = "/images/default.png";
					}
					item.put("thumb", thumb);
				}
				// generateThumb deletes an empty or missing video and its MediaStore row, and the
				// item is then left out of the list.
				if (tfile.exists() || new File(pt).exists()) {
					arrl.add(item);
				}
				if (taskStop) {
					break;
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		if (taskStop) {
			arrl = null;
		}
		return (arrl != null ? arrl.toArray() : null);
	}

	/*
	 * for images synchronous
	 */
	public Object[] getImages(String fpath, String which, int width,
			int height) {

		String[] proj = {
				MediaStore.Images.Media._ID, // 0
				MediaStore.Images.Media.DISPLAY_NAME, // 1
				MediaStore.Images.Media.BUCKET_ID, // 2
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 3
				MediaStore.Images.Media.DATA, // 4
				MediaStore.Images.Media.DATE_MODIFIED, // 5
				MediaStore.Images.Media.LATITUDE, // 6
				MediaStore.Images.Media.LONGITUDE, // 7
				MediaStore.Images.Media.MIME_TYPE, // 8
				MediaStore.Images.Media.SIZE, // 9
				MediaStore.Images.Media.DESCRIPTION, // 10
				MediaStore.Images.Media.IS_PRIVATE, // 11
				MediaStore.Images.Media.WIDTH, // 12
				MediaStore.Images.Media.HEIGHT // 13
		};

		Uri folder_path = Uri.parse(fpath);
		String fpath2 = null;
		String lastPath = folder_path.getLastPathSegment();
		fpath2 = folder_path.getPath();
		File folder_file = new File(fpath2);
		if (folder_file.exists()) {
			try {
				fpath2 = folder_file.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String selection = MediaStore.Images.Media.DATA + " like? AND "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";
		String[] selectionArgs = { fpath2 + "%", lastPath };
		Cursor cursor = APP.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection,
				selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		ArrayList<HashMap<String, Object>> arrl = new ArrayList<HashMap<String, Object>>();

		Long id = null;
		String pt = null;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, Object> item = new HashMap<String, Object>();
				id = cursor.getLong(0);
				pt = cursor.getString(4);

				item.put(
						"content",
						ContentUris.withAppendedId(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								id).toString());
				item.put("id", id);
				item.put("displayName", cursor.getString(1));
				item.put("bucketId", cursor.getString(2));
				item.put("bucketDisplayName", cursor.getString(3));
				item.put("data", pt);
				item.put("uri", Uri.fromFile(new File(pt)).toString());
				item.put("dateTaken", cursor.getInt(5));
				item.put("latitude", cursor.getDouble(6));
				item.put("longitude", cursor.getDouble(7));
				item.put("mimeType", cursor.getString(8));
				item.put("size", cursor.getInt(9));
				item.put("description", cursor.getString(10));
				item.put("isPrivate", cursor.getInt(11));
				item.put("width", cursor.getString(12));
				item.put("height", cursor.getString(13));
				item.put("type", "image");

				File tfile = new File(APP.getExternalFilesDir(null), "phela"
						+ id + ".png");
				// Three sources are tried in turn: the cached "phela" PNG, the file of
				// MediaStore's stored mini or micro thumbnail, then getImageThumbnail. "thumb"
				// therefore holds a file URI string, a TiBlob, or null when all three fail.
				if (tfile.exists()) {
					item.put("thumb", Uri.fromFile(tfile).toString());
				} else {
					int i = 0;
					// which must be non-null. "micro" in any letter case selects MICRO_KIND, and
					// any other value selects MINI_KIND.
					if (which.equalsIgnoreCase("micro")) {
						i = MediaStore.Images.Thumbnails.MICRO_KIND;
					} else {
						i = MediaStore.Images.Thumbnails.MINI_KIND;
					}
					String[] _proj = { MediaStore.Images.Media.DATA };
					// Looks up a stored thumbnail row for this image id and kind and reads its
					// file path from the DATA column.
					Cursor _cursor = MediaStore.Images.Thumbnails
							.queryMiniThumbnail(APP.getContentResolver(), id,
									i, _proj);
					if (_cursor != null && _cursor.moveToFirst()) {
						item.put("thumb", Uri.fromFile(
								new File(_cursor.getString(0))).toString());
					}
					if (_cursor != null) {
						_cursor.close();
					}

					if (!(item.containsKey("thumb"))) {
						item.put("thumb",
								getImageThumbnail(id, which, width, height));
					}
				}
				arrl.add(item);
				if (taskStop) {
					break;
				}
			} while (cursor.moveToNext());

		}

		if (cursor != null) {
			cursor.close();
		}
		if (taskStop) {
			arrl = null;
		}
		return (arrl != null ? arrl.toArray() : null);
	}

	/*
	 * for mimeType
	 */
	public static String getMimeType(String fpath) {
		String val = "unknown";
		Uri uri = Uri.parse(fpath);
		String pth = uri.getLastPathSegment();
		int i = -1;
		String tmp = null;
		if (pth != null) {
			i = pth.lastIndexOf(".");
			if (i != -1) {
				tmp = pth.substring(i + 1);
			}
			if (tmp != null) {
				val = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(tmp);
			}
		}
		return val;
	}

	/**
	 * Lists the direct child files of a folder with java.io rather than MediaStore, so unindexed
	 * files are included and directories are skipped. The callback gets {all: true, arr}, with arr
	 * sorted newest first by last-modified time.
	 */
	public static void getAllFiles(final String uri,final KrollFunction callback) {
		AsyncTask<String,Void,Object[]> task = new AsyncTask<String,Void,Object[]>(){
			@Override
			protected Object[] doInBackground(String... arg0) {
				Object[] os = new Object[0];
				ArrayList<HashMap<String, Object>> arrl = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hash;
				String path = Uri.parse(arg0[0]).getPath();
				File file = new File(path);
				// listFiles returns null when the path is not a readable directory. The empty
				// array os is then sent to the callback.
				File[] dir = file.listFiles();
				if (dir != null) {
					String name = null;
					int lastIndex = -1;
					String s = null;
					String mimeType = null;
					for (File child : dir) {
						if (child.isFile()) {
							hash = new HashMap<String, Object>();
							name = child.getName();
							lastIndex = name.lastIndexOf(".");
							s = null;
							// Only a name with a dot gets the extension and mimeType keys. For
							// "notes." the extension is the empty string, and mimeType is null.
							if (lastIndex != -1) {
								s = name.substring(lastIndex + 1);
							}
							mimeType = null;
							if (s != null) {
								mimeType = MimeTypeMap
										.getSingleton()
										.getMimeTypeFromExtension(s);
								hash.put("extension", s);
								hash.put("mimeType", mimeType);
							}
							hash.put("displayName", child.getName());
							hash.put("size", child.length());
							hash.put("data", child.getAbsolutePath());
							hash.put("uri", Uri.fromFile(child).toString());
							// lastModified is a long in milliseconds. It is autoboxed to Long,
							// which the comparator below casts back.
							hash.put("dateTaken", child.lastModified());

							arrl.add(hash);
						}
					}
					os = arrl.toArray();
				}
				return os;
			}
			@Override
			protected void onPostExecute(Object[] arr) {
				// The sort runs here on the main thread, after the background listing has
				// finished.
				KrollDict data = new KrollDict();
				data.put("all",true);
				// newest first
				Arrays.sort(arr, new Comparator<Object>() {
					public int compare(Object ob1, Object ob2) {
						HashMap<String, Object> a = (HashMap<String, Object>) ob1;
						HashMap<String, Object> b = (HashMap<String, Object>) ob2;
						return ((Long) b.get("dateTaken"))
								.compareTo(((Long) a.get("dateTaken")));
					}
				});
				data.put("arr", arr);
				// This static method uses CustomplusoneModule.KM in place of the instance field
				// KM.
				callback.call(CustomplusoneModule.KM.getKrollObject(), data);
			}
		};
		task.execute(uri);
		
	}

	/**
	 * Returns MediaStore's thumbnail for an image id as a TiBlob, or null if there is none, and
	 * the call can block while MediaStore produces it. When CustomplusoneModule.SAVE_BITMAP is
	 * true, a PNG copy is written as "phela" + id + ".png", which getImages then reuses.
	 */
	public TiBlob getImageThumbnail(Long id, String which, int w, int h) {
		TiBlob blob = null;
		int i = 0;
		if (which.equalsIgnoreCase("micro")) {
			i = MediaStore.Images.Thumbnails.MICRO_KIND;
		} else {
			i = MediaStore.Images.Thumbnails.MINI_KIND;
		}
		Bitmap artwork = MediaStore.Images.Thumbnails.getThumbnail(
				APP.getContentResolver(), id, i, null);
		if (artwork != null) {
			if (CustomplusoneModule.SAVE_BITMAP) {
				saveBitmap(artwork, id);
			}
			blob = TiBlob.blobFromImage(artwork);
		}
		return blob;
	}

	/**
	 * Same flow as getImageThumbnail, using MediaStore's video thumbnails. getFiles calls it for
	 * each video row.
	 */
	public TiBlob getVideoThumbnail(Long id, String which, int w, int h) {

		TiBlob blob = null;
		int i = 0;
		if (which.equalsIgnoreCase("micro")) {
			i = MediaStore.Video.Thumbnails.MICRO_KIND;
		} else {
			i = MediaStore.Video.Thumbnails.MINI_KIND;
		}
		Bitmap artwork = MediaStore.Video.Thumbnails.getThumbnail(
				APP.getContentResolver(), id, i, null);

		if (artwork != null) {
			if (CustomplusoneModule.SAVE_BITMAP) {
				saveBitmap(artwork, id);
			}
			blob = TiBlob.blobFromImage(artwork);
		}
		return blob;
	}

	/*
	 * async for videos of a folder
	 */
	public void getAsyncVideos(String fpath, String which, final int width,
			final int height, final KrollFunction callback) {
		// Clears the shared flag and runs getVideos on a worker, with fpath and which passed as
		// the task's parameters. It calls back on the main thread with {arr}, unless the listing
		// was cancelled and returned null.
		taskStop = false;
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(String... str) {
				return getVideos(str[0], str[1], width, height);
			}

			@Override
			protected void onPostExecute(Object[] arr) {
				if (arr != null) {
					KrollDict data = new KrollDict();
					data.put("arr", arr);
					callback.call(KM.getKrollObject(), data);
				}
			}
		};
		task.execute(fpath, which);
	}

	/*
	 * async for images of a folder
	 */
	public void getAsyncImages(String fpath, String which, final int width,
			final int height, final KrollFunction callback) {
		// Same flow as getAsyncVideos, over getImages.
		taskStop = false;
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(String... str) {
				return getImages(str[0], str[1], width, height);
			}

			@Override
			protected void onPostExecute(Object[] arr) {
				if (arr != null) {
					KrollDict data = new KrollDict();
					data.put("arr", arr);
					callback.call(KM.getKrollObject(), data);
				}
			}
		};
		task.execute(fpath, which);
	}

	/*
	 * async for audios of a folder
	 */
	public void getAsyncAudios(String fpath, String which, final int width,
			final int height, final KrollFunction callback) {
		// Same flow as getAsyncVideos, over getAudios.
		taskStop = false;
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(String... str) {
				return getAudios(str[0], str[1], width, height);
			}

			@Override
			protected void onPostExecute(Object[] arr) {
				if (arr != null) {
					KrollDict data = new KrollDict();
					data.put("arr", arr);
					callback.call(KM.getKrollObject(), data);
				}
			}
		};
		task.execute(fpath, which);
	}

	// cancel the file task
	public void cancelFileTask() {
		// Sets the flag shared by every listing and batch. Each loop finishes its current row or
		// item and then stops. The listings then return null and the async wrappers skip their
		// completion callbacks.
		taskStop = true;
	}

	/*
	 * async for files of a folder
	 */
	public void getAsyncFiles(String fpath, String which, final int width,
			final int height, final KrollFunction callbackUpdate,
			final KrollFunction callback) {
		// Cleared so that a cancel from a previous listing does not end this one at once.
		taskStop = false;
		AsyncTask<String, Void, Object[]> fileTask = new AsyncTask<String, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(String... str) {
				// getFiles calls callbackUpdate from this worker thread for each item. callback,
				// by contrast, runs on the main thread in onPostExecute.
				return getFiles(str[0], str[1], width, height, callbackUpdate);
			}

			@Override
			protected void onPostExecute(Object[] arr) {
				// getFiles reports its items through callbackUpdate and returns null, so this
				// callback only tells that the listing ended. A cancelled listing skips it.
				if (callback != null && !taskStop) {
					KrollDict data = new KrollDict();
					data.put("arr", arr);
					callback.call(KM.getKrollObject(), data);
				}
			}
		};
		fileTask.execute(fpath, which);

	}

}
