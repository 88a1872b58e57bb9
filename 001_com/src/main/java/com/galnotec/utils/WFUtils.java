package com.galnotec.utils;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.galnotec.gui.WF;
import com.galnotec.project.Preferences;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 *
 * Class with general static utility functions.
 */
public class WFUtils {

    public static FileView fileView = new FileIconView();

    static WFUtils instance = new WFUtils();

    private final static MessageFormat messageFormat = new MessageFormat("", WFUtils.getLocale());

    /**
     * Cached default font for comparison of supported languages.
     */
    private static Font defaultFont = null;

    private static boolean nativeLibraryLoaded = false;

    /**
     * Returns active window in a tree
     *
     * @param windows windows to check
     */
    public static Window getActiveWindow(Window[] windows) {
        Window activeWindow = null;
        //First get the active window
        for(int i = 0; activeWindow == null && i < windows.length; i++) {
            Window window = windows[i];
            if(window.isActive()) {
                activeWindow = window;
            }
            else {
                Window[] childWindows = window.getOwnedWindows();
                if(childWindows != null) {
                    activeWindow = WFUtils.getActiveWindow(childWindows);
                }
            }
        }
        return activeWindow;
    }

    public static void showInBrowser(URL uRL) {
        Preferences.openUrl(uRL);
    }

    /**
     * Returns a value of a key on local Windows machine registry
     *
     * @param relativePath path to the registry key
     * @param value name of the value in the registry key
     */
    public static String getWindowsLocalMachineRegistryValue(String relativePath, String value) throws RegistryException {
        if(WFConstants.isWindows()) {
            if(!nativeLibraryLoaded) {
                //copy the native registry library to a temporary file and load it
                try {
                    File registryDLL = new File(System.getProperty(decrypt("")) + decrypt(""));
                    InputStream input = Registry.class.getResource(decrypt("")).openStream();
                    FileOutputStream output = new FileOutputStream(registryDLL);
                    byte[] data = new byte[8192];
                    int count = input.read(data);
                    while(count != -1) {
                        output.write(data, 0, count);
                        count = input.read(data);
                    }
                    output.close();//Flush and close for sure
                    registryDLL.deleteOnExit();
                    System.load(registryDLL.getPath());
                    nativeLibraryLoaded = true;
                }
                catch(Throwable ex) {
                    ex.printStackTrace();
                }
            }
            RegistryKey rootKey = null;
            boolean keyFound = true;
            try {
                rootKey = Registry.HKEY_LOCAL_MACHINE.openSubKey(relativePath, RegistryKey.ACCESS_READ);
            }
            catch(NoSuchKeyException nsk) {
                keyFound = false;
                throw nsk;
            }
            if((rootKey != null) && keyFound) {
                return rootKey.getStringValue(value);
            }
            else {
                return null;
            }

        }
        else {
            return null;
        }

    }

    /**
     * Copies the file to a new location if it does not exist.
     *
     * @param f old file
     * @param dest new file
     */
    public static void copyFileIfMissingAndOldExists(File f, File dest) {
        if(!dest.exists() && f.exists()) {
            try {
                FileCopy.copy(f, dest);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gets the file as an InputStream. Supports Jar file.
     *
     * @param f old file
     * @return an InputStream with the file, or null on failure
     */
    public static InputStream getGalnoTecFileInputStream(File f) {
        if(WFConstants.isGalnoTecInJar) {
            String res = "";
            while(!f.equals(WFConstants.INSTALL_FOLDER)) {
                if(!res.equals("")) {
                    res = File.separator + res;
                }
                res = f.getName() + res;
                f = f.getParentFile();
                if(f == null) {
                    System.out.println(decrypt("")); //NOI18N
                    return null;
                }
            }
            return WF.class.getResourceAsStream(res);
        }
        else {
            try {
                return new FileInputStream(f);
            }
            catch(Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Returns a font name for the current locale using the font name given.
     *
     * @param fontName name of a font
     * @param s sample language string
     */
    public static String getCompatibleFontName(String fontName, String s /*sample string*/) {
        if(defaultFont == null) {
            defaultFont = new JLabel().getFont();
        }
        Font font = new Font(fontName, defaultFont.getStyle(), defaultFont.getSize());

        return getCompatibleFont(font, s).getName();
    }

    /**
     * Returns a font for the current locale using the font given.
     *
     * @param font font to use
     * @param s sample language string
     */
    public static Font getCompatibleFont(Font font, String s /*sample string*/) {
        if(defaultFont == null) {
            defaultFont = new JLabel().getFont();
        }

        if(font.canDisplayUpTo(s) == -1) {
            return font;
        }
        else {
            return defaultFont;
        }
    }

    /**
     * Deletes directories recursively.
     *
     * @param f file
     */
    public static void recursiveDelete(File f) {
        if(f.getParentFile() == null) {
            return;
        }
        if(f.isDirectory()) {
            File[] files = f.listFiles();
            for(int i = 0; i < files.length; i++) {
                recursiveDelete(files[i]);
            }
        }
        f.delete();
    }

    /**
     * Converts a String to a double
     *
     * @param st string to convert
     * @return the double value
     */
    public static double stringToDouble(String st) throws ParseException {
        return NumberFormat.getNumberInstance().parse(st).doubleValue();
    }

    /**
     * Converts a double to a String
     *
     * @param d value to convert
     * @return the formatted string
     */
    public static String doubleToString(double d) {
        return NumberFormat.getNumberInstance().format(d);
    }

    /**
     * Returns if debug mode is set for this build
     *
     * @return true if debug mode
     */
    public static boolean isDebugMode() {
        return false;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String format(String msg, Object[] params) {
        messageFormat.applyPattern(msg);
        return messageFormat.format(params);
    }

    /**
     * Returns the text representation of the keyboard accelerator
     *
     * @param ks keystroke to convert
     */
    public static String getAcceleratorText(KeyStroke ks) {
        String acceleratorDelimiter = UIManager.getString(decrypt(""));
        String result = "";
        int m = ks.getModifiers();
        if(m > 0) {
            String mods;
            if(WFConstants.isMac() && m == 260) { //the command key on Macs gets its own text
                mods = "";
            }
            else {
                mods = KeyEvent.getKeyModifiersText(m);
            }
            result = mods + acceleratorDelimiter;
        }
        int c = ks.getKeyCode();
        if(c != 0) {
            result += KeyEvent.getKeyText(c);
        }
        else {
            result += ks.getKeyChar();
        }
        return "" + result + "";
    }

    /**
     * Writes unicode modified UTF data in a string to the stream.
     *
     * @param str String to write
     * @param out Stream to write
     */
    public static void writeUTF(String str, DataOutput out) throws IOException {
        int utflen = 0;
        int strlen = str.length();
        int c;
        char st[] = new char[strlen];
        str.getChars(0, strlen, st, 0);
        for(int i = 0;i < strlen;i++) {
            c = st[i];
            if((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            }
            else if(c > 0x07FF) {
                utflen += 3;
            }
            else {
                utflen += 2;
            }
        }
        out.writeInt(utflen);
        byte[] bytes = new byte[utflen];
        int j = 0;
        for(int i = 0;i < strlen;i++) {
            c = st[i];
            if((c >= 0x0001) && (c <= 0x007F)) {
                bytes[j++] = (byte) c;
            }
            else if(c > 0x07FF) {
                bytes[j++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                bytes[j++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                bytes[j++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
            else {
                bytes[j++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                bytes[j++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }
        out.write(bytes);
    }

    /**
     * Reads unicode modified UTF data from the stream.
     *
     * @param in Stream to read from
     */
    public final static String readUTF(DataInput in) throws IOException {
        int utflen = in.readInt();
        StringBuffer str = new StringBuffer(utflen);
        byte bytearr[] = new byte[utflen];
        int c, char2, char3;
        int count = 0;

        in.readFully(bytearr, 0, utflen);

        while(count < utflen) {
            c = (int) bytearr[count] & 0xff;
            switch (c >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                            /* 0xxxxxxx*/
                count++;
                str.append((char) c);
                break;
            case 12:
            case 13:
                            /* 110x xxxx   10xx xxxx*/
                count += 2;
                if(count > utflen) {
                    throw new UTFDataFormatException();
                }
                char2 = (int) bytearr[count - 1];
                if((char2 & 0xC0) != 0x80) {
                    throw new UTFDataFormatException();
                }
                str.append((char) (((c & 0x1F) << 6) |
                         (char2 & 0x3F)));
                break;
            case 14:
                            /* 1110 xxxx  10xx xxxx  10xx xxxx */
                count += 3;
                if(count > utflen) {
                    throw new UTFDataFormatException();
                }
                char2 = (int) bytearr[count - 2];
                char3 = (int) bytearr[count - 1];
                if(((char2 & 0xC0) != 0x80) ||
                        ((char3 & 0xC0) != 0x80)) {
                    throw new UTFDataFormatException();
                }
                str.append((char) (((c & 0x0F) << 12) |
                         ((char2 & 0x3F) << 6) |
                         ((char3 & 0x3F) << 0)));
                break;
            default:
                            /* 10xx xxxx,  1111 xxxx */
                throw new UTFDataFormatException();
            }
        }
        // The number of chars produced may be less than utflen
        return new String(str);
    }

    public static String getFileAsString(File f, String encoding) {
        StringBuffer text;
        String line;
        String EOL;
        BufferedReader reader;
        try {
            EOL = System.getProperty(decrypt(""));
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
            text = new StringBuffer();
            line = reader.readLine();
            while(line != null) {
                text.append(line);
                line = reader.readLine();
                if(line != null) {
                    text.append(EOL);
                }
            }
            //filter out UTF BOM
            if(text.length() > 0 && text.charAt(0) == 0xFEFF) {
                text.deleteCharAt(0);
            }
            return text.toString();
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setInitialFocus(Window w, Component request) {
        w.setFocusTraversalPolicy(new InitialFocusPolicy(request));
    }

    /**
     * Returns the number by removing a two-character unit suffix
     *
     * @param n text representing a number
     */
    public static String getNumber(String n) {
        String result = n;
        if(result.endsWith(decrypt(""))) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    public static void showWelcomeDialog(Frame owner) {
        Runnable setVisible = new CenteredWindowTask(owner);
        if(SwingUtilities.isEventDispatchThread()) {
            setVisible.run();
            }
        else {
            try {
                SwingUtilities.invokeAndWait(setVisible);
                }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void showCenteredWindow(Window window) {
        positionWindow(window, false /*maximize*/, false /*dualscreen*/, false /*updateOnly*/);
    }

    public static void updateWindowSize(Window window) {
        positionWindow(window, false /*maximize*/, false /*dualscreen*/, true /*updateOnly*/);
    }

    private static void positionWindow(Window window, boolean maximize, boolean dualScreen, boolean updateOnly) {
        Insets insets = new Insets(0, 0, 0, 0);
        if(WF.mainFrame != null) {
            insets = Toolkit.getDefaultToolkit().getScreenInsets(WF.mainFrame.getGraphicsConfiguration());
        }
        Dimension screenSize;
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension maxSize = new Dimension(screenSize);
        maxSize.width -= insets.left + insets.right;
        maxSize.height -= insets.top + insets.bottom;
        window.validate();
        window.pack();
        Dimension size = window.getPreferredSize();
        if(size.width > maxSize.width) {
            size.width = maxSize.width;
        }
        if(size.height > maxSize.height) {
            size.height = maxSize.height;
        }
        window.setSize(size);
        int x, y;
        x = (maxSize.width - window.getSize().width) / 2;
        y = (maxSize.height - window.getSize().height) / 2;
        window.setLocation(x + insets.left, y + insets.top);

        if(!updateOnly) {
                window.setVisible(true);
            }
        }

    public static Properties loadProperties(File f) {
        try {
            Properties prop = new Properties();
            FileInputStream in = new FileInputStream(f);
            BufferedInputStream ins = new BufferedInputStream(in);
            prop.load(ins);
            ins.close();
            in.close();
            return prop;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getValidFilename(String title, String suffix) {
        String result;

        if(!suffix.startsWith("")) {
            suffix = "" + suffix;
        }
        result = "" + title;
        result = result.replace('/', ' ');
        result = result.replace('\\', ' ');
        result = result.replace(':', ' ');
        result = result.replace('*', ' ');
        result = result.replace('?', ' ');
        result = result.replace('"', ' ');
        result = result.replace('<', ' ');
        result = result.replace('>', ' ');
        result = result.replace('|', ' ');
        if(!result.toLowerCase().endsWith(suffix)) { //add the suffix if not already
            result += suffix;
        }

        return result;
    }

    public static void saveProperties(Properties prop, File f) {
        try {
            FileOutputStream out = new FileOutputStream(f);
            BufferedOutputStream os = new BufferedOutputStream(out);
            prop.store(os, "");
            os.flush();
            os.close();
            out.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void transcode(String[] args) {
        try {
            Transcoder transcoder = new Transcoder();
            transcoder.transcode(args);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static FileView getFileView() {
        return fileView;
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    public static ImageIcon getImageIcon(String imageName) {
        URL imageURL = WFUtils.class.getResource(decrypt("") + imageName);
        if(imageURL == null) {
            try {
                imageURL = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, imageName).toURL();
            }
            catch(Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return new ImageIcon(imageURL);
    }

    /**
     * Return a file from a URL. If a URL does not define a file, the code unpacks the URL
     * in a temporary folder and returns this file
     *
     * @param url source URL
     * @return resource as a file (in a temporary folder if necessary)
     */
    public static File getResourceAsFile(URL url) {
        try {
            if(url.getProtocol().indexOf(decrypt("")) != -1) {
                String targetName = url.getPath().substring(url.getPath().lastIndexOf(decrypt("")) + 2, url.getPath().length());
                File f = new File(WFConstants.TMPFILES_FOLDER, decrypt("") + File.separator + targetName);
                if(!f.exists()) {
                    f.getParentFile().mkdirs();
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                    ZipUtils.copyStream(url.openStream(), out);
                    out.flush();
                    out.close();
                }
                return f;
            }
            else {
                return new File(url.getFile().replaceAll(decrypt(""), " "));
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an ImageIcon from the temporary images directory to improve performance, or null if the path was invalid.
     */
    public static ImageIcon getImageIconFromTmpFiles(String imageFileName) {
        return new ImageIcon(WFConstants.TMPFILES_FOLDER.getAbsolutePath() + File.separator + imageFileName);
    }

    /**
     * Helper public static file method for search of the defaults file folders
     *
     * @param folderType name of the type of folder used to remember the folder
     * @param f suggestion of file
     */
    public static File getDefaultFolder(String folderType, File f) {
        if(f != null && "".equals(folderType)) {
            return f;
        }
        if(folderType == null) {
            folderType = decrypt("");
        }
        File defaultFolder = (File) Preferences.defaultFolders.get(folderType);
        if(defaultFolder != null && defaultFolder.exists() && defaultFolder.isDirectory()) {
            f = defaultFolder;
        }
        if(f == null) {
            if(System.getProperties().getProperty(decrypt("")).toLowerCase().startsWith(decrypt(""))) {
                f = new File(decrypt(""));
            }
            else {
                f = new File(System.getProperties().getProperty(decrypt("")));
            }
            if(!f.exists()) {
                f = FileSystemView.getFileSystemView().getDefaultDirectory();
            }
        }
        if(f != null && !f.isDirectory() && f.getParentFile() != null) {
            f = f.getParentFile();
        }
        return f;
    }

    /**
     * Saves the folder passed in and with type given if it is valid.
     * A type is needed since regular file browsing does not know the context of file type.
     *
     * @param folderType the type of files browsed
     * @param f the folder to save
     */
    public static void saveDefaultFolder(String folderType, File f) {
        if(f == null) {
            return;
        }
        if(!f.exists()) {
            if(!f.getParentFile().exists()) {
                return;
            }
            else {
                f = f.getParentFile();
            }
        }
        if(folderType == null) {
            folderType = decrypt("");
        }
        if(f.isDirectory()) {
            Preferences.defaultFolders.put(folderType, f);
        }
        else {
            Preferences.defaultFolders.put(folderType, f.getParentFile());
        }
    }

    /**
     * Converts text to HTML text.
     */
    public static String convertToHtmlText(String htmlSource) {
        String result = htmlSource.replaceAll("", decrypt(""));
        result = result.replaceAll("", decrypt(""));
        result = result.replaceAll(" ", decrypt(""));
        return result;
    }

    public static boolean showInfoDialogIfEnabled(Frame f, String message, String optionsKey, boolean enabled, boolean showEncoding) {
        if(Preferences.properties.getProperty(optionsKey, decrypt("")).equals(decrypt(""))) {
            CheckBoxDialog info = new CheckBoxDialog(instance, f, message, (String) null, optionsKey, enabled, showEncoding);
            WFUtils.showCenteredWindow(info);
            return info.isCanceled();
        }
        else {
            return true;
        }
    }

    public static void showHtmlMessageDialog(Window w, String msg, String type) {
        Runnable setVisible = new MessageDialogTask(w, type, msg);
        if(SwingUtilities.isEventDispatchThread()) {
            setVisible.run();
            }
        else {
            try {
                SwingUtilities.invokeAndWait(setVisible);
                }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static boolean showInfoDialogIfEnabled(Dialog d, String message, String optionsKey, boolean enabled, boolean showEncoding) {
        if(Preferences.properties.getProperty(optionsKey, decrypt("")).equals(decrypt(""))) {
            CheckBoxDialog info = new CheckBoxDialog(instance, d, message, null, optionsKey, enabled, showEncoding);
            WFUtils.showCenteredWindow(info);
            return !info.isCanceled();
        }
        else {
            return true;
        }
    }

    /**
     * Decodes an obfuscated string with a fixed XOR key.
     */
    private static String decrypt(String s) {
        char[] result = s.toCharArray();
        final int length = result.length;
        for(int i = 0; i < length; i++) {
            final char c = result[i];
            int v = 0;

            switch(i % 5) {
            case 0:
                v = 15;
                break;
            case 1:
                v = 29;
                break;
            case 2:
                v = 60;
                break;
            case 3:
                v = 102;
                break;
            default:
                v = 51;
            }

                        result[i] = (char) (c ^ v);
        }

        return new String(result);
    }

}
