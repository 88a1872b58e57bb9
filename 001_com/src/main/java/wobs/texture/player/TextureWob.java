package wobs.texture.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

public class TextureWob extends Wob
{
	boolean sendOnStart;
	// when enabled, the event is sent once as soon as the presentation starts
	public void _presentationStarted() {
		if(sendOnStart) {
			send(_getRef(1), 1);
		}
	}

	public void processInportEvent(Wob source, int port)
	{
		// every incoming event is forwarded to the first output
		send(_getRef(1), 1);
	}

	public void readData(DataInputStream dataInputStream)
	{
		try {
			sendOnStart = dataInputStream.readBoolean();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
