package wobs.sound.player;

import com.galnotec.player.Resource;
import com.galnotec.player.ResourceInputStream;
import com.galnotec.player.Wob;

import java.io.InputStream;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

/**
 * Plays a sound resource through the legacy sun.audio AU/WAV player that is still a part of Java.
 */
public class OldPlayer {
	InputStream audioStream;
	/**
	 * Constructor.
	 * It starts the given resource.
	 * 
	 * @param wob
	 *            the wob whose core provides the resource
	 * @param resourceName
	 *            the name of the sound resource
	 * @param loop
	 *            whether the sound is played in a loop
	 */
	public OldPlayer(Wob wob, String resourceName,boolean loop) {

		try {
			stop();

			Resource r = wob.getCore()._getResourceManager().getResource(resourceName);
			// wait until the resource is fully loaded
			while (!r.isComplete()) {
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ResourceInputStream ris = r.getInputStream();
			AudioStream soundStream;
			soundStream = new AudioStream(ris);
			AudioData data = soundStream.getData();
			if (loop) audioStream = new ContinuousAudioDataStream(data);
			else audioStream = new AudioDataStream(data);
			AudioPlayer.player.start(audioStream);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop playing, if there is still something being played.
	 */
	public void stop() {
		if (audioStream != null) AudioPlayer.player.stop(audioStream);
	}

}
