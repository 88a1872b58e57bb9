/*
 * Plays a named sound resource when an input port fires, and stops it on a higher port or a system
 * event. The name comes from readData, so it must be read before any port event. Playback uses
 * either OldPlayer or WFSound, chosen per instance, with the core paused while a sound starts.
 */
package wobs.sound.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;
import java.io.InputStream;

import sun.audio.AudioPlayer;

public class SoundWob extends Wob {
	private String resourceName;
	/**
	 * Set once per instance by checking whether a system property starts with a given prefix;
	 * every later playback branch follows it.
	 */
	private boolean useLegacyPlayer = System.getProperty(decodeString("")) //$NON-NLS-1$
			.startsWith(decodeString(""));  //$NON-NLS-1$
	private OldPlayer legacyPlayer;
	private WFSound wfSound;

	@Override
	public void init() {
		_enableSysEv(2);
		try {
			if (useLegacyPlayer) AudioPlayer.player.stop((InputStream) null);
		}
		catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void _handleSysEv(Event e) {
		stopPlayback();
	}

	private void stopPlayback() {
		if (useLegacyPlayer) {
			if (legacyPlayer != null) legacyPlayer.stop();
		}
		else {
			stopWfSound();
		}
	}

	@Override
	public void processInportEvent(Wob origin, int inportNumber) {
		// Ports up to 2 start playback and only port 2 loops: port 1 plays once, port 2 loops,
		// port 3 stops.
		if (inportNumber <= 2) {
			boolean loop = inportNumber == 2;
			getCore()._pause(true);
			if (useLegacyPlayer) {
				if (legacyPlayer != null) legacyPlayer.stop();
				legacyPlayer = new OldPlayer(this, resourceName, loop);
			}
			else {
				// The WFSound is built once and reused, so a later change of resourceName does not
				// reach it.
				if (wfSound == null) {
					wfSound = new WFSound(getCore()._getResourceManager().getResource(resourceName));
				}
				wfSound.start(loop);
			}
			getCore()._pause(false);
		}
		else {
			// stop playback.
			stopPlayback();
		}
	}

	private void stopWfSound() {
		if (wfSound != null) wfSound.stop();
	}

	@Override
	public void readData(final DataInputStream in) {
		try {
			// If reading fails, resourceName keeps its earlier value, which is null before the
			// first successful read.
			resourceName = in.readUTF();
		}
		catch (final Exception e) {
			System.out.println(e);
		}
	}
	/**
	 * Trivial string decoder.
	 */
	private static String decodeString(final String encodedString) {
		final char[] charArray = encodedString.toCharArray();
		final int len = charArray.length;
		for (int i = 0; i < len; i++) {
			charArray[i] ^= ((i % 5) == 0 ? 0x0E : (i % 5) == 1 ? 0x2C : (i % 5) == 2 ? 0x69 : (i % 5) == 3 ? 0x6E : 0x03);
		}
		return new String(charArray);
	}
}
