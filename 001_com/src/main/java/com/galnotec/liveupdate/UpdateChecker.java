/*
 * Entry point for update checks and for the online check they start with. checkForUpdates starts a
 * thread running UpdateCheckTask, which calls back into performOnlineCheck and uses parentFrame as
 * the parent of its dialogs. performOnlineCheck builds a request URL from the encrypted serial
 * number, the version, the OS, the country and the check file's timestamp. It then reads the reply
 * line by line and reports 0 only if some line matches a fixed marker.
 */
package com.galnotec.liveupdate;

import com.galnotec.LicenseManager;
import com.galnotec.utils.CipherUtils;
import com.galnotec.utils.WFConstants;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Classe de fonction de recherche de mise à jour
 */
public class UpdateChecker
{
    /**
     * Parent window for the dialogs that UpdateCheckTask and ShowUpdateListTask open.
     */
    Frame parentFrame;
    
    /**
     * Looked up once, when the class is initialised; ShowUpdateListTask shows it after the
     * download dialog.
     */
    static final String message = Messages.getString(decryptString(""));

    /**
     * Constructeur
     * 
     * @param parentFrame
     *            Fenêtre principale de GalnoTec
     */
    public UpdateChecker(Frame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * Returns 0 only when a reply line, after trimming, equals the marker. Any exception at any
     * stage yields 1, the same value as a reply without the marker.
     */
    final int performOnlineCheck() {
        try
        {
            String lastChecked = "";
            try
            {
                // File.lastModified returns 0 for a missing file, so lastChecked becomes "0"; if
                // an exception is thrown, lastChecked stays empty.
                lastChecked = String.valueOf(WFConstants.DATE_CHECK_FILE.lastModified());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            String serialNumber = LicenseManager.getSerialNumber();
            KeyGenerator generator = KeyGenerator.getInstance(decryptString(""));
            SecureRandom random = new SecureRandom(decryptString("").getBytes());
            generator.init(random);
            SecretKey key = generator.generateKey();
            // Each value is URL-encoded with the same charset name, so spaces and separators in
            // values cannot break the query string.
            serialNumber = URLEncoder.encode(CipherUtils.encrypt(serialNumber, key), decryptString(""));
            String os = URLEncoder.encode(System.getProperty(decryptString("")), decryptString(""));
            String country = URLEncoder.encode(Locale.getDefault().getCountry(), decryptString(""));
            String version = URLEncoder.encode(WFConstants.getFullGalnoTecVersion(false), decryptString(""));
            String urlString = decryptString("");
            // Parameters are appended in a fixed order: serial, version, OS, country, then
            // lastChecked, each after its own separator text.
            urlString += "" + decryptString("") + decryptString("") + serialNumber + decryptString("") + version + decryptString("") + os + decryptString("") + country
                    + decryptString("") + lastChecked;
            URL url = new URL(urlString);
            try
            {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The 10000 ms limit applies only to connecting; reading the reply is not bounded
                // by it.
                connection.setConnectTimeout(10000);
                connection.setRequestMethod(decryptString(""));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                boolean isFake = false;
                String line = "";
                // Every line is read to the end, even after a match, so the flag is set if any
                // line matches.
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.trim().equals(decryptString("")))
                    {
                        isFake = true;
                    }
                }
                bufferedReader.close();
                connection.disconnect();
                if (isFake)
                {
                    return 0;
                }
            } catch (Exception e)
            {
                return 1;
            }
            return 1;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Méthode de recherche des mises à jour
     * 
     * @param silent
     *            Affiche ou masque la boite de dialogue
     */
    public synchronized void checkForUpdates(final boolean silent) {
        // synchronized covers only creating the thread; each call starts a new thread, so two
        // calls can run checks at the same time.
        UpdateCheckTask updateCheckTask = new UpdateCheckTask(this, silent);
        new Thread(updateCheckTask).start();
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
