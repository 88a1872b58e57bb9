/*
 * Describes one updatable component, either the application itself or an external wob, by
 * comparing the latest version passed in with the installed one. When the two differ, the item is
 * marked as needing an update and selected, and its description text is fetched from the update
 * folder during construction. The download URL and size are worked out on demand.
 */
package com.galnotec.liveupdate;

import com.galnotec.WobHandler;
import com.galnotec.utils.WFConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Classe contenant les composant consitutif de la mise à jour
 */
public class UpdateItem
{
    private String wobId;
    private boolean needsUpdate = false;
    private boolean selected = false;
    private String version;
    private String content = "";
    /**
     * 0 means not fetched yet; the content length is kept after the first fetch.
     */
    private int size = 0;

    public int getSize() {
        // If the server reports -1, size becomes -1 and stays so, since only 0 triggers a new
        // fetch.
        if (size == 0)
            try
            {
                size = getUrl().openConnection().getContentLength();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        return size;
    }

    public URL getUrl() {
        try
        {
        	// The URL is resolved against updateFolderURL from a prefix, WFConstants.version,
        	// wobId and a suffix; the application's fixed id has its own prefix and suffix. On a
        	// bad URL the error is printed and null is returned.
        	if (wobId.equals(decryptString("")))
                return new URL(WFConstants.updateFolderURL, decryptString("") + WFConstants.version + "" + wobId + decryptString(""));
            return new URL(WFConstants.updateFolderURL, decryptString("") + WFConstants.version + "" + wobId + decryptString(""));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public UpdateItem(String wobId, String version) {
        this.wobId = wobId;
        this.version = version;
        String oldVersion = null;
        if (wobId.equals(decryptString("")))
            oldVersion = "" + WFConstants.getFullGalnoTecVersion(false);
        else
            oldVersion = "" + WobHandler.getFastAccessData(wobId).getVersion();
        // Versions are compared as strings, so "1.0" against "1.00" counts as an update.
        if (!oldVersion.equals(version))
        {
            selected = true;
            needsUpdate = true;
            try
            {
                // The description file name uses the lower-cased wobId.
                URL url = new URL(WFConstants.updateFolderURL.toExternalForm() + "" + wobId.toLowerCase() + decryptString(""));
                InputStream inputStream = url.openStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = bufferedReader.readLine();
                while (line != null) {
                    // readLine strips line endings, so a separator is added after each line.
                    content += line + decryptString("");
                    line = bufferedReader.readLine();
                }
                // If reading fails part way, content keeps the lines already read.
                inputStream.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public String getWobId() {
        return wobId;
    }

    public String getName() {
        // The application's fixed id maps to a fixed name; any other id uses the wob's birth name.
        if (wobId.equals(decryptString("")))
            return decryptString("");
        return WobHandler.getFastAccessData(wobId).getBirthName();
    }

    public boolean isSelected() {
        // Always false for items needing no update, whatever setSelected was given.
        return isNeedsUpdate() && selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        // Same five-key rotating XOR, using this class's own keys.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
