// Stand-in for the JDK-internal sun.audio.AudioStream (gone since Java 9), over javax.sound.sampled.
// An AU/WAV/AIFF stream whose header is read at construction.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream
{
	private AudioInputStream audioInputStream;

	public AudioStream(InputStream in) throws IOException
	{
		super(in);
		try
		{
			audioInputStream = AudioSystem.getAudioInputStream(in.markSupported() ? in : new BufferedInputStream(in));
		}
		catch (UnsupportedAudioFileException e)
		{
			throw new IOException("could not create audio stream from input stream", e);
		}
		this.in = audioInputStream;
	}

	/** Reads the rest of the sound into memory. */
	public AudioData getData() throws IOException
	{
		return new AudioData(audioInputStream.getFormat(), audioInputStream.readAllBytes());
	}
}
