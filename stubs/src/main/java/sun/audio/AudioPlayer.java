// Stand-in for the JDK-internal sun.audio.AudioPlayer (gone since Java 9), over javax.sound.sampled.
// Each started stream is written to its own SourceDataLine by a daemon thread until it ends or is stopped.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays each started stream on its own daemon thread and sound line, registered so stop can end
 * it.
 */
public class AudioPlayer
{
	public static final AudioPlayer player = new AudioPlayer();

	private Hashtable playing = new Hashtable();

	private AudioPlayer()
	{
	}

	public synchronized void start(final InputStream in)
	{
		Thread thread = new Thread("AudioPlayer")
		{
			public void run()
			{
				play(in, this);
			}
		};
		thread.setDaemon(true);
		playing.put(in, thread);
		thread.start();
	}

	public synchronized void stop(InputStream in)
	{
		if (in != null)
		{
			// Playback ends once its thread next checks, after finishing the buffer it is writing.
			playing.remove(in);
		}
	}

	private synchronized boolean isPlaying(InputStream in, Thread thread)
	{
		return playing.get(in) == thread;
	}

	private void play(InputStream in, Thread thread)
	{
		SourceDataLine line = null;
		try
		{
			AudioFormat format;
			InputStream samples;
			if (in instanceof AudioDataStream)
			{
				format = ((AudioDataStream) in).getAudioData().format;
				samples = in;
			}
			else
			{
				AudioInputStream ais = AudioSystem.getAudioInputStream(in.markSupported() ? in
						: new BufferedInputStream(in));
				format = ais.getFormat();
				samples = ais;
			}
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			byte[] buffer = new byte[4096 - 4096 % Math.max(1, format.getFrameSize())];
			int n;
			while (isPlaying(in, thread) && (n = samples.read(buffer, 0, buffer.length)) > 0)
			{
				line.write(buffer, 0, n);
			}
			if (isPlaying(in, thread))
			{
				line.drain();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (line != null)
			{
				line.close();
			}
			stop(in, thread);
		}
	}

	private synchronized void stop(InputStream in, Thread thread)
	{
		if (playing.get(in) == thread)
		{
			playing.remove(in);
		}
	}
}
