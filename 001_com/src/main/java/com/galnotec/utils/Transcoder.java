package com.galnotec.utils;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Transcodes a sound into a linear (16 bit PCM) WAVE file.
 */
public class Transcoder {

	/**
	 * @param args an option followed by the output URL, an option pair for
	 *            the codec, and the input URL as the last argument
	 */
	public void transcode(String[] args) throws Exception {
		URL output = new URL(args[1]);
		URL input = new URL(args[args.length - 1]);
		AudioInputStream in = AudioSystem.getAudioInputStream(input);
		try {
			AudioFormat source = in.getFormat();
			AudioFormat linear = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
					source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
			AudioInputStream converted = AudioSystem.getAudioInputStream(linear, in);
			AudioSystem.write(converted, AudioFileFormat.Type.WAVE, new File(output.toURI()));
			converted.close();
		} finally {
			in.close();
		}
	}
}
