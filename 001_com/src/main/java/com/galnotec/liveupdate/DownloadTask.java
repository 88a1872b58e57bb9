/*
 * Downloads each update item held by a DownloadProgress into a local file, and reports byte counts
 * and status text through that progress object's fields as it goes. All the work happens in the
 * constructor, so building a DownloadTask is the download itself; DownloadWorker builds one in its
 * construct method. Other code reads total, done and status from the same object while the
 * download runs, and can set cancelled through cancel().
 */
package com.galnotec.liveupdate;

import com.galnotec.utils.WFConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

class DownloadTask
{
    final DownloadProgress progress;

    /**
     * Constructeur
     * 
     * @param p
     *            Suivi de progression contenant la liste des composants de la mise à jour
     */
    DownloadTask(DownloadProgress p) {
        progress = p;
        int count = 1;
        // Items are handled one after another, and each one overwrites total and done, so the
        // reported progress covers only the current item and not the whole list.
        for (Enumeration itemsEnum = p.items.elements(); itemsEnum.hasMoreElements();)
        {
            UpdateItem item = (UpdateItem) itemsEnum.nextElement();
            try
            {
                p.status = Messages.getString(decryptString(""));
                URL url = item.getUrl();
                // getContentLength returns -1 when the server sends no length; done starts at 0,
                // so isComplete is then true from the start.
                p.total = url.openConnection().getContentLength();
                p.done = 0;
                InputStream ins = url.openStream();
                String file = "";
                // The item whose wobId matches the fixed identifier gets a fixed file name; every
                // other item is saved under its wobId plus a suffix.
                if (item.getWobId().equals(decryptString("")))
                    file = decryptString("");
                else
                    file = item.getWobId() + decryptString("");
                // The file goes in a subfolder of the application data folder. If it cannot be
                // opened, the outer catch prints the error and the loop moves on to the next item.
                File f = new File(WFConstants.APPLICATION_DATA_FOLDER, decryptString("") + File.separator + file);
                FileOutputStream out = new FileOutputStream(f);
                int bytesRead = 0;
                int totalBytesRead = 0;
                p.status = Messages.getString(decryptString(""));
                try
                {
                    BufferedInputStream in = new BufferedInputStream(ins);
                    BufferedOutputStream bout = new BufferedOutputStream(out);
                    // Data is read in chunks of up to 1024 bytes; if every read filled the buffer,
                    // done would go 1024, 2048, then 2500 for a 2500-byte file.
                    byte[] data = new byte[1024];
                    while (true)
                    {
                        bytesRead = in.read(data);
                        if (bytesRead == -1)
                        {
                            bout.flush();
                            break;
                        }
                        bout.write(data, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        // After a cancel, copying still runs to the end of the stream; only the
                        // update of done is skipped, because cancel() has already set done to
                        // total.
                        if (p.cancelled)
                            continue;

                        p.done = totalBytesRead;
                    }
                } catch (Exception ioe)
                {
                    // Read and write errors are printed only; the streams below are still closed
                    // and the partial file stays on disk.
                    ioe.printStackTrace();
                }
                out.flush();
                out.close();
                ins.close();
                // Cancellation is checked once per item, after the streams are closed, so no later
                // item is started.
                if (p.cancelled)
                {
                    return;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            count++;
            // An item is marked finished even when it failed, so isComplete reports true between
            // items.
            p.done = p.total;
        }
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        // The key for each character comes from its position modulo 5. Because XOR undoes itself,
        // running the result through again gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
