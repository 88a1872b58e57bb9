/*
 * Captures the stage pixels under the screenshot wob when constructed, then in run either streams
 * them to the wob's URL or lets the user save them as an image file. The constructor runs on the
 * caller's thread, so the snapshot is taken at trigger time while the slow upload or dialog runs
 * here. During an upload it writes progress and the uploading flag back into the owner through
 * ScreenshotWob's static accessors, which the owner's event handling reads.
 */
package wobs.screenshot.player;

import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

class ScreenshotWob$UploadThread
    extends Thread
{
    private int[] pixels;
    private int width;
    private final ScreenshotWob owner;
    private int height;
    private boolean upload;

    public ScreenshotWob$UploadThread(final ScreenshotWob screenshotWob, boolean _upload)
    {
        owner = screenshotWob;
        upload = _upload;
        pixels = screenshotWob.getCore()._getActiveScene().getStageImage().getPixels();
        // The stage rectangle starts at 0,0, so the intersection clips the capture to the stage;
        // for an 800x600 stage and bounds of 200x200 at 700,500 the area is 100x100 at 700,500.
        Rectangle areaRect = new Rectangle(screenshotWob._getRealScene().getStageDimension()).intersection(screenshotWob.getBounds());
        width = areaRect.width;
        height = areaRect.height;
        // keep only the pixels inside this wob's rectangle
        pixels = ScreenshotWob.cropPixels(screenshotWob, pixels, screenshotWob.getCore()._getActiveScene().getStageDimension().width,
            screenshotWob.getCore()._getActiveScene().getStageDimension().height, areaRect.x, areaRect.y,
            width, height);
    }

    public void run()
    {
        if (upload == true)
        {
            sendToServer();
        }
        else
        {
            saveToFile();
        }
    }

    private void sendToServer()
    {
        try
        {
            URLConnection con = new URL(ScreenshotWob.getUrl(owner)).openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            con.setRequestProperty(xorDecode(""), xorDecode(""));
            con.setRequestProperty(xorDecode(""), xorDecode(""));
            OutputStream urlOutputStream = con.getOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlOutputStream);
            DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
            // write form elements
            if (ScreenshotWob.getFormFields(owner) != null)
            {
                Enumeration keys = ScreenshotWob.getFormFields(owner).keys();
                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();
                    String val = ScreenshotWob.getFormFields(owner).getProperty(key);
                    // Each form field goes out as one modified-UTF string "key=val", and the empty
                    // string written after them ends the field list.
                    dataOutputStream.writeUTF(key + '=' + val);
                }
            }
            dataOutputStream.writeUTF("");
            // write image data
            dataOutputStream.writeShort(width);
            dataOutputStream.writeShort(height);
            // After the two 16-bit dimensions, each pixel is sent as three bytes in red, green,
            // blue order; the top byte of each int is dropped.
            for (int i = 0; i < pixels.length; i++)
            {
                int pixel = pixels[i];
                dataOutputStream.write((pixel & 0xFF0000) >> 16);
                dataOutputStream.write((pixel & 0xFF00) >> 8);
                dataOutputStream.write((pixel & 0x00FF));
                // Progress is the share of pixels written so far; with 50000 pixels, pixel 25000
                // gives 50, and the loop never reports 100 itself.
                ScreenshotWob.setProgress(owner, i * 100 / pixels.length);
                // give the other threads a chance to run
                if ((i % 1000) == 0)
                {
                    Thread.sleep(8);
                }
            }
            dataOutputStream.flush();
            dataOutputStream.close();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Clearing the flag lets the owner's next player event report 100 and send its
            // completion pulse, before the server's reply is read.
            ScreenshotWob.setUploading(owner, false);
            // dummy read
            InputStream inputStream = con.getInputStream();
            // Fetching the input stream makes the connection exchange the request with the server;
            // the reply body is drained and ignored.
            while (true)
            {
                int inchar = inputStream.read();
                if (inchar == -1)
                {
                    break;
                }
            }
            inputStream.close();
            urlOutputStream.flush();
            urlOutputStream.close();
        }
        catch (Exception e)
        {
            // The flag is also cleared on failure so a later trigger can start a new upload.
            ScreenshotWob.setUploading(owner, false);
            e.printStackTrace();
        }
    }

    private void saveToFile()
    {
        try
        {
            // The output format is chosen by testing a system property against a decoded prefix;
            // the same flag picks the dialog's default file name and the writer class.
            boolean bmpSupport = System.getProperty(xorDecode("")).startsWith(xorDecode(""));
            // A 24-bit direct color model reads red, green and blue from the low three bytes of
            // each cropped int.
            MemoryImageSource memoryImageSource = new MemoryImageSource(width, height, new DirectColorModel(24,
                0xFF0000, 0x00FF00, 0x0000FF), pixels, 0, width);
            Image image = Toolkit.getDefaultToolkit().createImage(memoryImageSource);
            FileDialog fileDialog = new FileDialog(ScreenshotWob.getParentFrame(owner), xorDecode(""), FileDialog.SAVE);
            if (bmpSupport == true)
            {
                fileDialog.setFile(xorDecode(""));
            }
            else
            {
                fileDialog.setFile(xorDecode(""));
            }
            // show blocks until the dialog closes; getFile is null on cancel, and then nothing is
            // written.
            fileDialog.show();
            if (fileDialog.getFile() != null)
            {
                File file = new File(fileDialog.getDirectory(), fileDialog.getFile());
                if (bmpSupport == true)
                {
                    BMPFile bmpFile = new BMPFile();
                    bmpFile.saveBitmap(file.getAbsolutePath(), image, image.getWidth(null), image.getHeight(null));
                }
                else
                {
                    JPEGFile jpgFile = new JPEGFile();
                    jpgFile.saveBitmap(file.getAbsolutePath(), image, image.getWidth(null), image.getHeight(null));
                }
            }
            fileDialog.dispose();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each character is XORed with one of five constants picked by its index modulo 5, so applying
     * it twice returns the input.
     */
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
                    n = 5;
                    break;

                case 1:
                    n = 52;
                    break;

                case 2:
                    n = 32;
                    break;

                case 3:
                    n = 92;
                    break;

                default:
                    n = 26;
                    break;
            }
            tmp[i] = (char) (tmp[i] ^ n);
        }
        return new String(tmp);
    }

}
