package com.galnotec.player.codec;

import com.galnotec.player.ServerRendererPlayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Renders the frames of a published animation with the server renderer, from a start to an end
 * time, and writes them either as one animated GIF to a stream or as one image file per frame.
 */
public class AnimationWriter {
	/** Parameter of the renderer that holds the time of the frame in seconds. */
	private static final String TIME = "time";

	private final ServerRendererPlayer player;
	private Properties params = new Properties();
	private long time, endMs;
	private int frameMs;
	private int frameCount;
	private double zoom = 100;
	private Color background;
	private AnimatedGifEncoder gif;
	private File folder;
	private String imageFormat;

	public AnimationWriter() {
		this(new ServerRendererPlayer());
	}

	public AnimationWriter(ServerRendererPlayer player) {
		this.player = player;
	}

	/**
	 * Starts an animated GIF on the stream (server renderer). mode selects the colour reduction
	 * (AnimatedGifEncoder.QUANTIZER_*), quality the bits per pixel (1..8), zoom the size in percent.
	 */
	public void begin(OutputStream out, Properties params, long startMs, int endMs, int frameMs, int loop, Color transparent,
			int mode, int quality, double zoom) throws IOException {
		if (params != null) this.params = params;
		this.zoom = zoom;
		startGif(out, startMs, endMs, frameMs, loop, transparent, mode, quality, 10);
	}

	/**
	 * Starts an animated GIF on the stream (export of the editor). formatIndex gives the bits per pixel (1..8),
	 * sampleRate the percentage of pixels the colour reduction looks at.
	 */
	public void openStream(OutputStream out, Long startMs, Long endMs, Integer frameMs, Integer loop, Color transparent,
			Integer mode, Integer formatIndex, Double sampleRate) throws IOException {
		int sample = (int) Math.round(100.0 / Math.max(1.0, sampleRate.doubleValue()));
		startGif(out, startMs.longValue(), endMs.longValue(), frameMs.intValue(), loop.intValue(), transparent,
				mode.intValue(), formatIndex.intValue(), sample);
	}

	/** Starts writing one image file per frame, in the image format (an ImageIO format name), on the background colour. */
	public void openFolder(File dir, long startMs, long endMs, int frameMs, int loop, String imageFormat, Color background) {
		this.folder = dir;
		this.imageFormat = imageFormat;
		this.background = background;
		setTimes(startMs, endMs, frameMs);
		dir.mkdirs();
	}

	private void startGif(OutputStream out, long startMs, long endMs, int frameMs, int loop, Color transparent, int mode,
			int depth, int sample) throws IOException {
		setTimes(startMs, endMs, frameMs);
		gif = new AnimatedGifEncoder();
		gif.setDelay(frameMs);
		gif.setRepeat(loop);
		gif.setTransparent(transparent);
		gif.setQuantizer(mode);
		gif.setColorDepth(depth);
		gif.setSample(sample);
		gif.start(out);
	}

	private void setTimes(long startMs, long endMs, int frameMs) {
		this.time = startMs;
		this.endMs = endMs;
		this.frameMs = Math.max(1, frameMs);
		frameCount = 0;
	}

	/** True while frames before the end time are left. */
	public boolean hasNextFrame() {
		return time < endMs;
	}

	/** Renders and writes the next frame. */
	public void writeNextFrame() throws Exception {
		writeFrame();
	}

	/** Renders and writes the next frame; returns its file when writing to a folder, else null. */
	public File writeFrame() throws Exception {
		Properties frameParams = new Properties();
		frameParams.putAll(params);
		frameParams.put(TIME, String.valueOf(time / 1000.0));
		BufferedImage image = player.createBufferedImage(frameParams, false, zoom, background);
		time += frameMs;
		File file = null;
		if (gif != null) gif.addFrame(image);
		else {
			String number = String.valueOf(100000 + frameCount).substring(1);
			file = new File(folder, number + "." + imageFormat);
			ImageIO.write(image, imageFormat, file);
		}
		frameCount++;
		return file;
	}

	/** Ends the animation and frees the renderer. */
	public void finish() throws IOException {
		try {
			if (gif != null) gif.finish();
		} finally {
			player.shutDown();
		}
	}
}
