/*
 * A small working replacement for FFmpegMediaMetadataRetriever, which no registry serves: it grabs
 * real frames of a video with JCodec and hands them back as Bitmaps.
 */
package wseemann.media;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class FFmpegMediaMetadataRetriever
{
	public static final int OPTION_CLOSEST = 3;

	private FileChannelWrapper channel;
	private FrameGrab grab;

	public void setDataSource(String path) throws IllegalArgumentException
	{
		release();
		try {
			channel = NIOUtils.readableChannel(new File(path));
			grab = FrameGrab.createFrameGrab(channel);
		} catch (IOException | JCodecException | RuntimeException e) {
			release();
			throw new IllegalArgumentException("Cannot read a video from " + path, e);
		}
	}

	/** The first frame of the video. */
	public Bitmap getFrameAtTime()
	{
		return getFrameAtTime(0, OPTION_CLOSEST);
	}

	/** The frame at timeUs, or null past the video's end; OPTION_CLOSEST seeks to it exactly, other options to the key frame before it. */
	public Bitmap getFrameAtTime(long timeUs, int option)
	{
		if (grab == null) {
			return null;
		}
		try {
			double second = timeUs / 1000000.0;
			if (second > grab.getVideoTrack().getMeta().getTotalDuration()) {
				return null;
			}
			if (option == OPTION_CLOSEST) {
				grab.seekToSecondPrecise(second);
			} else {
				grab.seekToSecondSloppy(second);
			}
			Picture frame = grab.getNativeFrame();
			return frame == null ? null : toBitmap(frame);
		} catch (IOException | JCodecException | RuntimeException e) {
			return null;
		}
	}

	private static Bitmap toBitmap(Picture frame)
	{
		Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
		int width = frame.getCroppedWidth();
		int height = frame.getCroppedHeight();
		byte[] data = rgb.getPlaneData(0);
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = 3 * (y * rgb.getWidth() + x);
				colors[y * width + x] = 0xff000000 | ((data[i] + 128) << 16) | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	public void release()
	{
		grab = null;
		NIOUtils.closeQuietly(channel);
		channel = null;
	}
}
