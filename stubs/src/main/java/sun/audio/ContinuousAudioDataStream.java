// Stand-in for the JDK-internal sun.audio.ContinuousAudioDataStream (gone since Java 9).
// Plays an AudioData over and over: at its end the stream starts again.
package sun.audio;

public class ContinuousAudioDataStream extends AudioDataStream
{
	public ContinuousAudioDataStream(AudioData data)
	{
		super(data);
	}

	public synchronized int read()
	{
		int b = super.read();
		if (b == -1 && count > 0)
		{
			reset();
			b = super.read();
		}
		return b;
	}

	public synchronized int read(byte[] data, int off, int len)
	{
		int n = super.read(data, off, len);
		if (n == -1 && count > 0)
		{
			reset();
			n = super.read(data, off, len);
		}
		return n;
	}
}
