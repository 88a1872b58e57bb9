// Stand-in for the JDK-internal sun.audio.AudioData (gone since Java 9), over javax.sound.sampled.
// The decoded sample bytes of a sound together with their format.
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData
{
	AudioFormat format;

	byte[] buffer;

	public AudioData(AudioFormat format, byte[] buffer)
	{
		this.format = format;
		this.buffer = buffer;
	}
}
