// Stand-in for the JDK-internal sun.audio.AudioDataStream (gone since Java 9), over javax.sound.sampled.
// Plays an AudioData once.
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream
{
	private AudioData audioData;

	public AudioDataStream(AudioData data)
	{
		super(data.buffer);
		audioData = data;
	}

	AudioData getAudioData()
	{
		return audioData;
	}
}
