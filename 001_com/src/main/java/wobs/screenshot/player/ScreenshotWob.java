/*
 * Captures part of the stage and uploads it or saves it locally. Inport events start an upload or
 * a save, or set the URL and form fields; each trigger starts a ScreenshotWob$UploadThread, which
 * reads the URL, fields and cropped pixels through the static accessors and writes back progress
 * and the uploading flag. While uploading, processPlayerEvent relays that progress.
 */
package wobs.screenshot.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.awt.Component;
import java.awt.Frame;
import java.io.DataInputStream;
import java.util.Properties;

import wobs.text.player.TextWob;

public class ScreenshotWob extends Wob
{

	private boolean uploading = false;
	private int progress, lastProgress;
	private String url;
	private Properties formFields = null;

	public void init()
	{
	}

	/**
	 * Copies a width-by-height window at x,y from a row-major source of sourceWidth columns into a
	 * compact row-major array; for sourceWidth 800 and x,y of 10,20, the first output pixel comes
	 * from index 10 + 20*800 = 16010.
	 */
	private int[] crop(int[] source, int sourceWidth, int sourceHeight, int x, int y, int width, int height)
	{
		int[] newData = new int[width * height];
		for (int ix = 0; ix < width; ix++)
		{
			for (int iy = 0; iy < height; iy++)
			{
				int sourceIndex = ix + x + (iy + y) * sourceWidth;
				newData[ix + iy * width] = source[sourceIndex];
			}
		}
		return newData;
	}

	/**
	 * The walk starts at the container's parent, so the container itself is never returned; null
	 * when no ancestor is a Frame.
	 */
	private Frame findParentFrame()
	{
		Component c = getCore().getDisplay().getAwtContainer();
		while (c != null)
		{
			c = c.getParent();
			if ((c instanceof Frame) == true)
			{
				return (Frame) c;
			}
		}
		return null;
	}

	public void processPlayerEvent(PlayerEvent pe)
	{
		// Once the thread has cleared uploading, this sends 100 and the pulse, then turns off the
		// events enabled in uploadScreenshot.
		if (uploading == false)
		{
			lastProgress = 0;
			sendNumber(100.0, 1);
			sendPulse(2);
			disableEvents(-2147483648L);
		}
		else if (progress != lastProgress)
		{
			// Only changed values are sent, so repeated events at one percentage stay silent.
			sendNumber(progress, 1);
			lastProgress = progress;
		}
	}

	// Actions
	public void uploadScreenshot(boolean upload)
	{
		if (upload == true)
		{
			// A new upload is refused while one runs; saving to a file has no such guard.
			if (uploading == false)
			{
				uploading = true;
				enableEvents(-2147483648L);
				ScreenshotWob$UploadThread t = new ScreenshotWob$UploadThread(this, upload);
				t.start();
			}
		}
		else
		{
			ScreenshotWob$UploadThread t = new ScreenshotWob$UploadThread(this, upload);
			t.start();
		}
	}

	// Events
	public void processInportEvent(Wob src, int inportIndex)
	{
		if (inportIndex == 1)
		{
			uploadScreenshot(true);
		}
		else if (inportIndex == 2)
		{
			url = ((TextWob) src)._value;
		}
		else if (inportIndex == 3)
		{
			uploadScreenshot(false);
		}
		else if (inportIndex == 4)
		{
			// The table is created on first use, so until an inport 4 event arrives the upload
			// thread sees null and sends no fields.
			if (formFields == null)
			{
				formFields = new Properties();
			}
			String value = ((TextWob) src)._value;
			int index = value.indexOf("");
			if (index == -1)
			{
				System.out.println(xorDecode(""));
			}
			else
			{
				String key = value.substring(0, index);
				String val = value.substring(index + 1);
				formFields.put(key, val);
			}
		}
		super.processInportEvent(src, inportIndex);
	}


	// Load Wob: read the upload URL
	public void readData(DataInputStream dis)
	{
		try
		{
			url = dis.readUTF();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Accessors used by the upload thread
	static int[] cropPixels(ScreenshotWob wob, int[] source, int sourceWidth, int sourceHeight, int x, int y, int width, int height)
	{
		return wob.crop(source, sourceWidth, sourceHeight, x, y, width, height);
	}

	static String getUrl(ScreenshotWob wob)
	{
		return wob.url;
	}

	static Properties getFormFields(ScreenshotWob wob)
	{
		return wob.formFields;
	}

	static int setProgress(ScreenshotWob wob, int progress)
	{
		wob.progress = progress;
		return progress;
	}

	static boolean setUploading(ScreenshotWob wob, boolean uploading)
	{
		wob.uploading = uploading;
		return uploading;
	}

	static Frame getParentFrame(ScreenshotWob wob)
	{
		return wob.findParentFrame();
	}


	private static String xorDecode(String str)
	{
		char[] tmp = str.toCharArray();
		int size = tmp.length;
		for (int i = 0; i < size; i++)
		{
			char n = 0;
			switch (i % 5)
			{
				case 0:
					n = 43;
					break;

				case 1:
					n = 55;
					break;

				case 2:
					n = 107;
					break;

				case 3:
					n = 126;
					break;

				default:
					n = 23;
					break;
			}
			tmp[i] = (char) (tmp[i] ^ n);
		}
		return new String(tmp);
	}


}
