/*
 * Writes an 8-bit AU file, runs WFUtils.transcode on it with the file URLs in the argument slots
 * the code reads, and checks that the output is a 16-bit WAVE with the same number of frames.
 */
package com.galnotec.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Sound import: an 8 bit sound transcoded to a 16 bit linear WAVE, args placed as the sound panel places them. */
public class TranscoderTest {

	@Test
	public void soundBecomesLinearWave() throws Exception {
		File in = File.createTempFile("sound", ".au");
		File out = File.createTempFile("linear", ".wav");
		in.deleteOnExit();
		out.deleteOnExit();
		// Each sample is i % 50, which stays between 0 and 49.
		byte[] samples = new byte[800];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (byte) (i % 50);
		// The format is 8000 Hz, 8 bits, one channel, signed and little-endian.
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
				AudioFileFormat.Type.AU, in);

		// Slot 1 holds the output URL and slot 4 the input URL. The other slots are empty strings.
		WFUtils.transcode(new String[] { "", out.toURI().toURL().toExternalForm(), "", "",
				in.toURI().toURL().toExternalForm() });

		AudioInputStream result = AudioSystem.getAudioInputStream(out);
		assertEquals(AudioFileFormat.Type.WAVE, AudioSystem.getAudioFileFormat(out).getType());
		assertEquals(16, result.getFormat().getSampleSizeInBits());
		// 800 frames for 800 input samples means no sample is dropped or added.
		assertEquals(800, result.getFrameLength());
		result.close();
	}
}
