// Plain stand-in for the Flash renderer's control API (com.macromedia.flash.FlashApi), which no
// registry serves. It takes the movie and the commands but has no renderer: the movie has no frames
// and never plays, so no frame is ever delivered.
package com.macromedia.flash;

import java.awt.Event;
import java.io.IOException;
import java.io.InputStream;

public class FlashApi
{
	private Flash flash;

	private FlashComponent component;

	private byte[] script;

	private boolean loop;

	private int quality;

	public FlashApi(Flash flash)
	{
		this.flash = flash;
	}

	public void SetComponent(FlashComponent component)
	{
		this.component = component;
	}

	public void LoadScript(InputStream in) throws IOException
	{
		script = in.readAllBytes();
	}

	public void Startup()
	{
	}

	public void Shutdown()
	{
	}

	public void SetQuality(int quality, boolean dither)
	{
		this.quality = quality;
	}

	public void SetLoop(boolean loop)
	{
		this.loop = loop;
	}

	public void Play()
	{
	}

	public void StopPlay()
	{
	}

	public boolean IsPlaying()
	{
		return false;
	}

	public int TotalFrames()
	{
		return 0;
	}

	public int CurrentFrame()
	{
		return 0;
	}

	public void GotoFrame(int frame)
	{
	}

	public void Forward()
	{
	}

	public boolean HandleEvent(Event e)
	{
		return false;
	}
}
