/*
 * Reads one named resource's bytes from a stream into a doubling buffer, either on its own thread
 * through run or directly through load. While loading, it waits whenever the manager's pending
 * vector is non-empty and does not contain it. Readers handed out before completion are tracked,
 * and the resource leaves pending when the last of them is removed. At the end, data is trimmed to
 * loadedBytes and complete is set.
 */
package com.galnotec.player;

import java.awt.Image;
import java.io.InputStream;
import java.util.Vector;

/**
* A named resource whose bytes are read from a stream into memory.
*/
public class Resource implements Runnable
{
	private Core core;
	private InputStream input;
	private String name;
	protected byte data[];
	protected int loadedBytes;
	private boolean complete = false;
	private ResourceManager manager;
	private Vector streams = new Vector();

	/**
	 * Once loadedBytes passes this cap, load returns with complete still false and data untrimmed.
	 */
	protected static int maxBytes = Integer.MAX_VALUE;

	protected Resource(Core core, InputStream input, ResourceManager manager, String name)
	{
		this.core = core;
		this.input = input;
		this.manager = manager;
		this.name = name;
		data = new byte[2048];
	}

	public boolean isComplete()
	{
		return complete;
	}

	protected void removeStream(InputStream in)
	{
		streams.removeElement(in);
		if (streams.size() == 0)
		{
			manager.pending.removeElement(this);
		}
	}

	/**
	 * A finished resource gives a reader over data, while an unfinished one gives a reader tied to
	 * this resource and tracks it.
	 */
	public ResourceInputStream getInputStream()
	{
		if (complete)
		{
			return new ResourceInputStream(data);
		}
		else
		{
			ResourceInputStream in = new ResourceInputStream(this);
			streams.addElement(in);
			return in;
		}
	}

	public Image getImage()
	{
		return manager.getImage(name);
	}

	public WfImage getWfImage()
	{
		return manager.getWFImage(name);
	}

	protected void load()
	{
		try
		{
			int numBytes;
			// Each read needs 2048 free bytes after loadedBytes, and the growth check keeps that
			// true: with a 4096-byte buffer, 1024 bytes loaded and 2048 bytes just read, 5120 >
			// 4096, so the buffer doubles to 8192.
			while ((numBytes = input.read(data, loadedBytes, 2048)) != -1)
			{
				if (core.destroyed || loadedBytes > maxBytes)
				{
					return;
				}
				
				// let requested resources load first
				while (!manager.pending.contains(this) && manager.pending.size() > 0)
				{
					core.sleep(100L);
				}

				if (loadedBytes + numBytes + 2048 > data.length)
				{
					byte new_data[] = new byte[data.length*2];
					System.arraycopy(data, 0, new_data, 0, data.length);
					data = new_data;
				}
				loadedBytes += numBytes;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached at end of stream or after an exception alike.
		byte new_data[] = new byte[loadedBytes];
		System.arraycopy(data, 0, new_data, 0, loadedBytes);
		data = new_data;

		complete = true;
		manager.pending.removeElement(this);
		streams.removeAllElements();
	}

	public void run()
	{
		load();
	}
}
