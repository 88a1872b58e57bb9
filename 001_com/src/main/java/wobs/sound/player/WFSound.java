/*
 * Plays a Resource through a javax.sound.sampled Clip. start first stops any earlier clip, waits
 * for the resource to finish loading, converts non-PCM_SIGNED audio to PCM_SIGNED, then opens a
 * new clip and plays it once or in a loop. stop halts whichever clip start opened last.
 */
package wobs.sound.player;

import com.galnotec.player.Resource;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

/**
 * A class to play sound files.
 */
public class WFSound {
	private Clip clip;
	Resource resource;

	/**
	 * Constructor.
	 * Creates a player for the given resource.
	 */
	public WFSound(Resource resource) {
		this.resource = resource;
	}

	public void start(boolean loop) {
		stop();

		// get the audio input stream
		try {
			// Blocks the calling thread, polling every 10 ms until the resource is complete.
			while (!resource.isComplete()) {
				try {
					Thread.sleep(10);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			AudioInputStream ain = AudioSystem.getAudioInputStream(new BufferedInputStream(
					resource.getInputStream()));

			AudioFormat af = ain.getFormat();
			if (af.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
				// Keeps rate, channels and frame rate but doubles sample and frame size,
				// big-endian: 8-bit mono with 1-byte frames becomes 16-bit with 2-byte frames.
				af = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, af.getSampleRate(),
						af.getSampleSizeInBits() * 2, af.getChannels(), af.getFrameSize() * 2,
						af.getFrameRate(), true);
				ain = AudioSystem.getAudioInputStream(af, ain);
			}

			// the line class is loaded once and cached
			DataLine.Info inf = new DataLine.Info(lineClass == null
					? (lineClass = loadClass(decodeString(""))) : lineClass, ain.getFormat(), //$NON-NLS-1$
					(int) ain.getFrameLength() * af.getFrameSize());
			// The buffer size given to the Info above is frame length times af's frame size, e.g.
			// 1000 frames of 2 bytes give 2000 bytes.
			clip = (Clip) AudioSystem.getLine(inf);
			clip.open(ain);
			if (loop) clip.loop(100000000);
			else clip.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (clip != null) clip.stop();
	}

	/**
	 * Static, so it is shared by all instances and loaded only on the first start that builds a
	 * line Info.
	 */
	static Class lineClass;

	/**
	 * Load a class by name.
	 * 
	 * @param n
	 *            The name of the class.
	 */
	static Class loadClass(String n) {
		try {
			// A missing class becomes NoClassDefFoundError, an Error that the catch of Exception
			// in start does not stop.
			return Class.forName(n);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Trivial string decoder.
	 */
	private static String decodeString(final String encodedString) {
		final char[] charArray = encodedString.toCharArray();
		final int len = charArray.length;
		for (int i = 0; i < len; i++) {
			charArray[i] ^= ((i % 5) == 0 ? 0x01 : (i % 5) == 1 ? 0x23 : (i % 5) == 2 ? 0x19 : (i % 5) == 3 ? 0x39 : 0x6D);
		}
		return new String(charArray);
	}

}
