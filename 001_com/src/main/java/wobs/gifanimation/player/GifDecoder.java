/*
 * Reads an animated GIF through the ImageIO GIF reader and keeps each frame as a full-canvas pixel
 * copy, with its delay stored at the same index of a second vector. read must run first; the
 * getters then index both vectors with the same frame number. The canvas carries over from frame
 * to frame, so each frame shows its own pixels over what earlier frames left.
 */
package wobs.gifanimation.player;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Decodes an animated GIF into whole frames of the logical screen size, with the frame delays.
 * Each frame is composed over the previous ones as the GIF's disposal methods say.
 */
public class GifDecoder
{
	public static final int STATUS_OK = 0;

	public static final int STATUS_FORMAT_ERROR = 1;

	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Frames and delays always grow together, one element each per decoded image, so an index is
	 * valid in both.
	 */
	private Vector frames = new Vector();

	private Vector delays = new Vector();

	private int width;

	private int height;

	/**
	 * Reads all frames of a GIF.
	 * 
	 * @return STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
	 */
	public int read(InputStream in)
	{
		// Clearing first means a second read drops the frames of the first, even when the new read
		// fails.
		frames.removeAllElements();
		delays.removeAllElements();
		ImageReader reader = null;
		ImageInputStream iis = null;
		try
		{
			iis = ImageIO.createImageInputStream(in);
			Iterator readers = ImageIO.getImageReadersByFormatName("gif");
			// No image stream or no GIF reader counts as an open error, not a format error.
			if (iis == null || !readers.hasNext())
			{
				return STATUS_OPEN_ERROR;
			}
			reader = (ImageReader) readers.next();
			reader.setInput(iis, false);

			// Every frame is composed on a canvas the size of the logical screen, not the size of
			// the single image.
			Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
					"LogicalScreenDescriptor");
			width = attribute(screen, "logicalScreenWidth");
			height = attribute(screen, "logicalScreenHeight");

			int[] canvas = new int[width * height];
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++)
			{
				BufferedImage image = reader.read(i);
				IIOMetadata metadata = reader.getImageMetadata(i);
				Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
				Node descriptor = child(root, "ImageDescriptor");
				Node control = child(root, "GraphicControlExtension");
				int left = attribute(descriptor, "imageLeftPosition");
				int top = attribute(descriptor, "imageTopPosition");
				String disposal = control == null ? "none" : control.getAttributes().getNamedItem(
						"disposalMethod").getNodeValue();
				// The GIF delay is in hundredths of a second; times 10 gives milliseconds, so 5
				// becomes 50. A frame without a control extension gets 0.
				int delay = control == null ? 0 : attribute(control, "delayTime") * 10;

				// The copy from before this frame is drawn is what restoreToPrevious brings back
				// after the frame is stored.
				int[] previous = canvas.clone();
				int w = image.getWidth();
				int h = image.getHeight();
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						int px = x + left;
						int py = y + top;
						int argb = image.getRGB(x, y);
						// Fully transparent pixels leave the canvas as it is, and pixels beyond
						// the right or bottom edge are dropped.
						if (px < width && py < height && (argb >>> 24) != 0)
						{
							canvas[px + py * width] = argb;
						}
					}
				}
				// The clone keeps the stored frame unchanged when later frames draw on the canvas.
				frames.addElement(new PixelImage(canvas.clone(), width, height));
				delays.addElement(new Integer(delay));

				// Disposal runs after the frame is stored, so it only changes what the next frame
				// is drawn over.
				if (disposal.equals("restoreToBackgroundColor"))
				{
					for (int y = top; y < Math.min(top + h, height); y++)
					{
						for (int x = left; x < Math.min(left + w, width); x++)
						{
							canvas[x + y * width] = 0;
						}
					}
				}
				else if (disposal.equals("restoreToPrevious"))
				{
					canvas = previous;
				}
			}
			return STATUS_OK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a missing metadata attribute, ends up here; frames decoded
			// before it stay in the vectors.
			return STATUS_FORMAT_ERROR;
		}
		finally
		{
			if (reader != null)
			{
				reader.dispose();
			}
			if (iis != null)
			{
				try
				{
					iis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public PixelImage getFrame(int index)
	{
		return (PixelImage) frames.elementAt(index);
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	/**
	 * @return the time that frame index stays, in milliseconds
	 */
	public int getDelay(int index)
	{
		return ((Integer) delays.elementAt(index)).intValue();
	}

	public Dimension getFrameSize()
	{
		return new Dimension(width, height);
	}

	public int getMemoryUsage()
	{
		// Four bytes per ARGB pixel: 10 frames of 100 by 50 give 200000.
		return frames.size() * width * height * 4;
	}

	private static Node child(Node node, String name)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeName().equals(name))
			{
				return n;
			}
		}
		return null;
	}

	private static int attribute(Node node, String name)
	{
		// A missing attribute makes this throw, which read turns into STATUS_FORMAT_ERROR.
		return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
	}
}
