/*
 * Owns every Resource by name and shares images by reference count. The constructor unpacks zip
 * archives and loads each entry at once. After that, getResource opens unknown names by URL and
 * loads each on a new thread, while run, on the manager's own thread, opens queued names one at a
 * time until the core is destroyed. Resource shares the pending vector: getResource adds
 * unfinished resources to it, and loads that are not in it wait. A name with a numeric prefix also
 * gets an alias without that prefix.
 */
package com.galnotec.player;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
* Loads and caches the player's resources and images.<br>
* @see com.galnotec.player.Resource
*/
public class ResourceManager extends Thread
{
	public Hashtable _resources = new Hashtable();

	private Core core;
	private Vector loadQueue = new Vector();
	protected Vector pending = new Vector();
	private Vector failed = new Vector();

	private Hashtable images = new Hashtable();
	private Hashtable imageRefCounts = new Hashtable();

	private Hashtable aliases = new Hashtable();

	protected ResourceManager(Core core, Vector archives)
	{
		this.core = core;

		for (Enumeration e = archives.elements(); e.hasMoreElements();)
		{
			// Each archive needs at least one byte, because index 0 is read outside the try, and
			// unscrambling changes the caller's array in place.
			byte[] resourceBytes = (byte[])e.nextElement();
			// archives not starting with 'P' are xor-scrambled
			if (resourceBytes[0] != (byte)'P')
			{
				for (int i = 0; i < resourceBytes.length; i++)
				{
					resourceBytes[i] ^= 0xaa;
				}
			}

			try
			{
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(resourceBytes));
				ZipEntry zipEntry;
				while ((zipEntry = zip.getNextEntry()) != null)
				{
					String name = zipEntry.getName();
					// Entries share the zip stream, whose read returns -1 at the end of the
					// current entry, so load must finish before getNextEntry. pending is still
					// empty here, so these loads never wait.
					Resource resource = new Resource(core, zip, this, name);
					String strippedName = stripNumericPrefix(name);
					if (!strippedName.equals(name))
					{
						aliases.put(strippedName, name);
					}
					_resources.put(name, resource);
					resource.load();
				}
				zip.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}

	protected void flushStaleImages()
	{
		for (Enumeration e = images.elements(); e.hasMoreElements(); )
		{
			WfImage image = (WfImage)e.nextElement();
			// Only images exactly two frames behind are flushed, so at frame 10 those at 8 are
			// flushed and older ones stay.
			if (image.frameNumber == core.getFrameNumber()-2)
				image._flush();
		}
	}

	public void printMemoryUsageInfo(PrintStream out)
	{
		printUsage(out);
	}

	public int getMemoryUsage()
	{
		return printUsage((PrintStream)null);
	}

	/**
	 * Unfinished resources and images reporting 0 bytes or less are skipped, and null output only
	 * returns the total in bytes.
	 */
	private int printUsage(PrintStream out)
	{
		int totalResourceBytes = 0;
		Hashtable resourceEntries = new Hashtable();
		for (Enumeration e = _resources.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			Resource res = (Resource)_resources.get(key);
			if (res.isComplete())
			{
				int length = res.data.length;
				totalResourceBytes += length;
				resourceEntries.put(key, new Integer(length));
			}
		}

		int totalImageBytes = 0;
		Hashtable imageEntries = new Hashtable();
		for (Enumeration e = images.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			WfImage image = (WfImage)images.get(key);
			if (image.getMemoryUsage() > 0)
			{
				totalImageBytes += image.getMemoryUsage();
				imageEntries.put(key, new Integer(image.getMemoryUsage()));
			}
		}

		if (out != null)
		{
			out.println(decrypt(""));
			PlayerTools.printEntriesAboveThreshold(resourceEntries, 0, out);
			out.println(PlayerTools.cutDecimals(totalResourceBytes/1024.0, 2) + decrypt(""));
			out.println();
			out.println(decrypt(""));
			PlayerTools.printEntriesAboveThreshold(imageEntries, 0, out);
			out.println(PlayerTools.cutDecimals(totalImageBytes/1024.0, 2) + decrypt(""));
		}

		return totalImageBytes + totalResourceBytes;
	}

	protected static String stripNumericPrefix(String name)
	{
		// A filename part such as 12-logo.png becomes logo.png, while a-b.png stays the same
		// because Long.parseLong rejects "a".
		String namespace = name.substring(0, name.lastIndexOf("")+1);
		String filename = name.substring(name.lastIndexOf("")+1);
		int delimPos = filename.indexOf('-');
		if (delimPos != -1)
		{
			String num = filename.substring(0, delimPos);
			try
			{
				Long.parseLong(num);
				return namespace + filename.substring(delimPos+1, filename.length());
			}
			catch (Exception ex)
			{
				// not a numeric prefix, keep the name as it is
			}
		}
		return name;
	}

	public void addToLoadingQueue(String name)
	{
		// Inserting at index 0 while run takes the last element makes the queue first in, first
		// out.
		loadQueue.insertElementAt(name, 0);

		String strippedName = stripNumericPrefix(name);
		if (!strippedName.equals(name))
		{
			aliases.put(strippedName, name);
		}
	}

	/**
	* Returns the named resource, opening it if it is not known yet.
	*/
	public Resource getResource(String name)
	{
		// An alias maps a stripped name to its full name, so both spellings reach one Resource.
		if (aliases.get(name) != null)
		{
			name = (String)aliases.get(name);
		}
		Resource res = (Resource)_resources.get(name);
		if (res == null)
		{
			res = openResource(name);
			if (res == null)
			{
				return null;
			}
			// A newly opened resource loads on its own thread, so the caller may receive it
			// unfinished.
			new Thread(res, decrypt("")).start();
		}
		// While this resource is pending, loads of resources outside pending wait.
		if (!res.isComplete() && !pending.contains(res))
		{
			pending.addElement(res);
		}
		return res;
	}

	public Image getImage(String name)
	{
		WfImage wfImage = getWFImage(name);
		int[] pixels = wfImage.getSharedPixels();
		DirectColorModel colorModel;
		// Type 1 is opaque 24-bit RGB and every other type is 32-bit ARGB, built over the shared
		// pixels with a stride equal to the width.
		if (wfImage.getImageType() == 1)
			colorModel = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
		else
			colorModel = new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000);
		MemoryImageSource imageSource = new MemoryImageSource(wfImage.getWidth(), wfImage.getHeight(), colorModel, pixels, 0, wfImage.getWidth());
		return Toolkit.getDefaultToolkit().createImage(imageSource);
	}

	/**
	* creates or retrieves a shared image and counts its references.
	*/
	public WfImage getWFImage(String name)
	{
		WfImage image;
		// One cached WfImage is kept per name. Each call adds a reference and returns a new
		// WfImage built from the cached one. A name with no resource yields null and caches
		// nothing.
		image = (WfImage)images.get(name);
		if (image != null)
		{
			Integer refCount = (Integer)imageRefCounts.get(name);
			imageRefCounts.put(name, new Integer(refCount.intValue()+1));
			WfImage realImage = new WfImage(image);
			return realImage;
		}
		else if (getResource(name) != null)
		{
			image = new WfImage(core, name);
			imageRefCounts.put(name, new Integer(1));
			images.put(name, image);
			return new WfImage(image);
		}
		else
		{
			return null;
		}
	}

	protected void releaseImage(String name)
	{
		// At zero the image is flushed but keeps its entry with a count of 0, so a later
		// getWFImage counts up from 0 again.
		int refCount = ((Integer)imageRefCounts.get(name)).intValue() - 1;
		if (refCount == 0)
			((WfImage)images.get(name))._flush();
		imageRefCounts.put(name, new Integer(refCount));
	}

	private synchronized Resource openResource(String name)
	{
		try
		{
			URLConnection con = null;
			if (name.startsWith(decrypt("")))
			{
				// Such names lose their first four characters, resolve against a display parameter
				// when one is set, skip URL caching, and are stored under the trimmed name.
				name = name.substring(4);
				URL resourceFolder = core.getResourceFolderUrl();
				String resourceFolderParam = core.getDisplay().getParameter(decrypt(""));
				if (resourceFolderParam != null)
				{
					resourceFolder = new URL(resourceFolderParam);
				}
				con = new URL(resourceFolder, name).openConnection();
				con.setUseCaches(false);
			}
			else if (name.indexOf(decrypt("")) != -1)
			{
				con = new URL(((Applet)core.getDisplay().getAwtContainer()).getCodeBase(), decrypt("") + name).openConnection();
			}
			else
			{
				con = new URL(core.getResourceFolderUrl(), name).openConnection();
			}

			// Only the connection opens here, and bytes are read later by load on whichever thread
			// calls it.
			Resource res = new Resource(core, new BufferedInputStream(con.getInputStream()), this, name);
			_resources.put(name, res);

			return res;
		}
		catch (Exception e)
		{
			// A failure is printed once per name, but later calls still retry and return null.
			if (!failed.contains(name))
			{
				failed.addElement(name);
				System.out.println(name + decrypt(""));
			}
			return null;
		}
	}

	public void run()
	{
		while (!core.destroyed)
		{
			core.sleep(70L);
			if (loadQueue.size() > 0)
			{
				// Names already registered are skipped, and the others load on this thread before
				// the next name is taken.
				String name = loadQueue.lastElement().toString();
				loadQueue.removeElementAt(loadQueue.size()-1);
				if (_resources.get(name) == null)
				{
					Resource res = openResource(name);
					if (res != null)
					{
						res.load();
					}
				}
			}
		}
	}

	/**
	 * Works as Java2Code.decrypt does, but with its own five keys.
	 */
	private static String decrypt(String sInput)
	{
		int iKey = 0;
		char[] cInput = sInput.toCharArray();

		int length = cInput.length;
		for (int i = 0; i < length; i++)
		{
			switch (i % 5)
			{
				case 0: iKey = 0x51; break;
				case 1: iKey = 0x70; break;
				case 2: iKey = 0x7f; break;
				case 3: iKey = 0x01; break;
				case 4: iKey = 0x57; break;
			}
			cInput[i] ^= iKey;
		}
		return new String(cInput);
	}
}
