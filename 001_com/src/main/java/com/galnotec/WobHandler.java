package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.project.Preferences;
import com.galnotec.sdk.SerialEntryDialog;
import com.galnotec.sdk.SerialNumberValidator;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.ResourceUtils;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;
import com.galnotec.utils.ZipUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class WobHandler {

    private static Hashtable iconCache = new Hashtable();

    public static HelpSet helpSet = null;

    public static HelpBroker helpBroker;

    private static Window helpWindow;

    private static Hashtable wobTable;

    private static Properties licenses = null;

    public static WobHandler instance;

    private static WobTreeNode wobRoot = new WobTreeNode(Messages.getString(decode("")), null, true);

    private static WobTreeNode favoriteFolder = new WobTreeNode(Messages.getString(decode("")), null, true);

    /**
     * Holds the menu items built from the top level nodes of the wob tree.
     */
    private static Vector wobTreeMenus = new Vector();

    public WobHandler() {
        licenses = new Properties();
        loadLicenses();
        loadWobTable();
        addProjectLibs();
        generateWobHelp();
        updateWobTree();
        instance = this;
    }

    public static Enumeration getWobIDs() {
        return wobTable.keys();
    }

    /**
     * Resolves the project libraries of each wob.
     */
    public void addProjectLibs() {
        Enumeration wobs = wobTable.elements();
        while (wobs.hasMoreElements()) {
            WobDescriptor wobData = (WobDescriptor) wobs.nextElement();
            if (wobData.getProjectLibs() != null) {
                try {
                    Enumeration libs = wobData.getProjectLibs();
                    while (libs.hasMoreElements()) {

                        // -- Get the current lib:
                        String currentlib = (String) libs.nextElement();

                        // -- Get the URL of the Resource:
                        URL wobRes = getWobResource(wobData.getNameId(), currentlib);

                        if (wobRes.toExternalForm().toLowerCase().startsWith(decode(""))) {
                            // -- Use the file location of the lib instead:
                            wobRes = getWobResourceAsFile(wobData.getNameId(), currentlib).toURI().toURL();
                        }

                        WF.class.getClassLoader().equals(wobRes);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static WobTreeNode getWobRoot() {
        return wobRoot;
    }

    public static WobTreeNode getFavoriteFolder() {
        return favoriteFolder;
    }

    /**
     * Loads the license file into memory (a properties table).
     */
    private void loadLicenses() {

        try {
            File licProperties = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""));
            if (licProperties.exists()) {
                FileInputStream fin = new FileInputStream(licProperties);
                InputStream is = new ScrambledInputStream(fin);
                licenses.load(is);
                is.close();
                fin.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // -- For each default Wob we add the license:
        for (int i = 0; i < WFConstants.defaultWobs.length; i++) {
            licenses.setProperty("" + WFConstants.defaultWobs[i], decode(""));
        }
    }

    public static HashSet getExternalWobIds() {
        HashSet externals = new HashSet();
        File dataClassFolder = new File(WFConstants.APPLICATION_DATA_CLASSES_FOLDER, decode("") + File.separator);
        if (dataClassFolder.exists()) { // -- There are some external wobs
            File[] entries = dataClassFolder.listFiles();
            for (int i = 0; i < entries.length; i++) {
                String name = entries[i].getName();
                externals.add(name);
            }
        }
        return externals;
    }

    /**
     * Returns the URLs of every wob folder.
     */
    public static Enumeration getWobFolders() {
        Vector wobFolders = new Vector();
        HashSet externals = new HashSet();
        try {
            // -- Start with the wobs stored in the data folder:
            File dataClassFolder = new File(WFConstants.APPLICATION_DATA_CLASSES_FOLDER, decode("") + File.separator);
            if (dataClassFolder.exists()) { // -- There are some external wobs
                File[] entries = dataClassFolder.listFiles();
                for (int i = 0; i < entries.length; i++) {
                    externals.add(entries[i].getName());
                    wobFolders.add(entries[i].toURI().toURL());
                }
            }

            URL baseResource = WobHandler.class.getResource(decode(""));
            URL descript = new URL(baseResource, decode(""));
            Enumeration dirs = null;

            // -- Check the protocol of the descriptor URL:
            if (descript.getProtocol().indexOf(decode("")) != -1) {
                File dir = new File(descript.getFile().replaceAll(decode(""), " "));
                File wobFoldersName[] = dir.listFiles();
                for (int i = 0; i < wobFoldersName.length; i++) {
                    // If we have not already loaded a wob with that name then
                    // we add it:
                    if (!externals.contains(wobFoldersName[i].getName())) {
                        wobFolders.add(wobFoldersName[i].toURI().toURL());
                    }
                }
            }
            else {
                dirs = ResourceUtils.listResources(descript);
                while (dirs.hasMoreElements()) {
                    String currentWobName = dirs.nextElement().toString();
                    // If we have not already loaded a wob with that name then
                    // we add it:
                    if (!externals.contains(currentWobName)) {
                        URL currentItem = new URL(descript, currentWobName);
                        wobFolders.add(currentItem);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return wobFolders.elements();
    }

    /**
     * Loads the table that maps each wob ID to its descriptor.
     */
    static void loadWobTable() {
        WobHandler.wobTable = new Hashtable();
        Enumeration wobFolders = getWobFolders();
        while (wobFolders.hasMoreElements()) {
            URL currentWob = (URL) wobFolders.nextElement();
            if (currentWob.getFile().endsWith("")) {
                try {

                    // -- Add a new WobDescriptor:
                    WobDescriptor newWobDescriptor = new WobDescriptor(currentWob, WFConstants.PROGRAM_RESOURCES_FOLDER.toURI().toURL());
                    WobHandler.wobTable.put(newWobDescriptor.getNameId(), newWobDescriptor);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void enableOperators(boolean enable) {
        java.util.Enumeration iter = getWobActions();
        while (iter.hasMoreElements()) {
            ToolAction action = (ToolAction) iter.nextElement();
            if (action.getKey().equals(decode(""))) {
                action.setEnabled(true);
            }
            else
                if (action.getKey().equals(decode(""))) {
                    action.setEnabled(true);
                }
                else
                    if (action.getKey().equals(decode(""))) {
                        action.setEnabled(enable);
                    }
                    else {
                        if (action.isChecked()) {
                            action.setEnabled(enable);
                        }
                        else {
                            action.setEnabled(true);
                        }
                    }
        }
        WF.mainFrame.getWobLibrary().repaint();
    }

    public static void disableOperators() {
        Enumeration iter = getWobActions();
        while (iter.hasMoreElements()) {
            ToolAction action = (ToolAction) iter.nextElement();
            action.setEnabled(false);
        }
        WF.mainFrame.getWobLibrary().repaint();
    }

    public static Enumeration getWobActions() {
        Vector actions = new Vector();
        Enumeration iter = wobRoot.breadthFirstEnumeration();
        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter.nextElement();
            if (node.getUserObject() instanceof ToolAction) {
                actions.add(node.getUserObject());
            }
        }
        return actions.elements();
    }

    /**
     * Returns the license of the given wob, or the default one if it has none.
     */
    public static String getLicense(String key) {
        String lic = licenses.getProperty("" + key);
        if (lic == null) {
            lic = 
                decode("");
        }
        return lic;
    }

    public void installAddonPrompt() {
        JFileChooser chooser = new JFileChooser(WFUtils.getDefaultFolder(null, null));
        String wFile = Messages.getString(decode(""));
        MyFileFilter filter = new MyFileFilter(decode(""), wFile);
        filter.addExtension(decode(""));
        filter.setDescription(wFile);
        chooser.setFileFilter(filter);
        chooser.setFileView(WFUtils.getFileView());
        int retval = chooser.showOpenDialog(WF.mainFrame);
        WFUtils.saveDefaultFolder(null, chooser.getSelectedFile());
        if (retval == JFileChooser.APPROVE_OPTION) {
            File fileName = chooser.getSelectedFile();
            if (fileName.getName().toLowerCase().endsWith(decode(""))) {
                installAddonObject(fileName, decode(""), false);
                JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decode("")), Messages.getString(decode("")), JOptionPane.INFORMATION_MESSAGE);
            }
            else
                if (fileName.getName().toLowerCase().endsWith(decode(""))) {
                    installAddon(fileName, false);
                }
        }
    }

    public static Properties getAddonProperties(String addonId) {
        try {
            File propertiesFile = new File(WFConstants.ADDONS_FOLDER, addonId.replace(' ', '_') + File.separator + decode(""));
            FileInputStream fin = new FileInputStream(propertiesFile);
            InputStream is = new ScrambledInputStream(fin);
            Properties p = new Properties();
            p.load(is);
            is.close();
            fin.close();
            return p;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Displays the AddOn plugin information dialog.
     */
    public void showPluginInfoDialog(String addonId) {
        Properties p = getAddonProperties(addonId);
        File addonFolder = new File(WFConstants.ADDONS_FOLDER, addonId.replace(' ', '_'));

        // Create the modal dialog
        JDialog managerDialog = new JDialog(WF.mainFrame, addonId, true);
        Container content = managerDialog.getContentPane();
        Container main;
        content.setLayout(new BorderLayout());
        main = content;

        // Logo and description:
        StatusLabel ruler = new StatusLabel(this, new ImageIcon(new File(addonFolder, decode("")).getPath()), p, addonId);
        ruler.setBorder(BorderFactory.createRaisedBevelBorder());

        JPanel controlPanel = new JPanel();
        main.add(decode(""), ruler);

        // Generate the buttons:
        JButton ok;

        if (p.getProperty(decode("")).equals(decode(""))) {
            ok = new JButton(Messages.getString(decode("")));
            ok.addActionListener(new InstallAddonAction(this, managerDialog, addonFolder));
            controlPanel.add(ok);
        }

        ok = new JButton(WFStrings.CLOSE_BUTTON_STRING);
        ok.addActionListener(new CloseDialogAction(this, managerDialog));
        controlPanel.add(ok);

        content.add(decode(""), controlPanel);

        // --Show it:
        WF.showCenteredWindow(managerDialog);
    }

    public static void uninstallAddon(String addonId) {
        // ---- Folder of the installed addon
        File pluginFolder = new File(WFConstants.ADDONS_FOLDER, addonId.replace(' ', '_'));

        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(new File(pluginFolder, decode("")));
            InputStream is = new ScrambledInputStream(fin);
            p.load(is);
            is.close();
            fin.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Delete each object installed by the addon
        String indivIds = p.getProperty(decode(""));
        StringTokenizer tokens = new StringTokenizer(indivIds, "");
        while (tokens.hasMoreTokens()) {
            try {
                String objectId = tokens.nextToken();
                File wfileFolder = new File(WFConstants.APPLICATION_DATA_CLASSES_FOLDER, decode("") + File.separator + objectId);
                deleteRecursively(wfileFolder);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Delete the plugin folder
        deleteRecursively(pluginFolder);

        // Inform the user:
        JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decode("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Deletes a file, or a folder with all its content.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] entries = f.listFiles();
            for (int i = 0; i < entries.length; i++) {
                deleteRecursively(entries[i]);
            }
        }
        f.delete(); // Delete the file
    }

    public static void showAddonLicense(String addonName) {
        getAddonProperties(addonName);
        File addonFolder = new File(WFConstants.ADDONS_FOLDER, addonName.replace(' ', '_'));

        File helpFile = new File(addonFolder, decode(""));
        String desc = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(helpFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                desc += line + decode("");
            }
            reader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String dtitle = WFUtils.format(Messages.getString(decode("")), new Object[] { addonName });
        JDialog dialog = new JDialog(WF.mainFrame, dtitle, true);
        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        JTextArea txtField = new JTextArea(desc, 25, 60);
        txtField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(decode(""), new JScrollPane(txtField));
        JPanel panel = new JPanel();
        JButton btn = new JButton(WFStrings.CLOSE_BUTTON_STRING);

        btn.addActionListener(new DisposeDialogListener(dialog));
        panel.add(btn);
        content.add(decode(""), panel);
        WF.showCenteredWindow(dialog);

    }

    public static void showAddonNotes(String addonName) {
        File addonFolder = new File(WFConstants.ADDONS_FOLDER, addonName.replace(' ', '_'));

        File helpFile = new File(addonFolder, decode(""));
        String desc = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(helpFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                desc += line + decode("");
            }
            reader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        JDialog dialog = new JDialog(WF.mainFrame, addonName, true);
        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        JTextArea txtField = new JTextArea(desc, 25, 60);
        txtField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(decode(""), new JScrollPane(txtField));
        JPanel panel = new JPanel();
        JButton btn = new JButton(WFStrings.CLOSE_BUTTON_STRING);
        btn.addActionListener(new CancelDialogListener(dialog));
        panel.add(btn);
        content.add(decode(""), panel);
        WF.showCenteredWindow(dialog);

    }

    public static File getAddonFolder(String addonName) {
        File addonFolder = new File(WFConstants.ADDONS_FOLDER, addonName.replace(' ', '_'));
        if (addonFolder.exists()) {
            return addonFolder;
        }
        return null;
    }

    /**
     * Installs a new addon file to the Addon Library Folder.
     */
    public void installAddon(File pluginFile, boolean overWrite) {
        // --Temporary folder for the unpacked addon:
        File unzipped = new File(WFConstants.TMPFILES_FOLDER, decode(""));
        try {
            FileInputStream fin = new FileInputStream(pluginFile);
            ScrambledInputStream fund = new ScrambledInputStream(fin);
            ZipInputStream zin = new ZipInputStream(fund);

            // -- Delete temp folder if needed:
            if (unzipped.exists()) {
                WFUtils.recursiveDelete(unzipped);
            }

            // -- Create a tmp temp folder:
            unzipped.mkdirs();

            // -- Unzip the addon archive:
            ZipEntry zipEntry = zin.getNextEntry();
            while (zipEntry != null) {
                String ename = zipEntry.getName().replace('/', File.separatorChar).replace('\\', File.separatorChar);
                File file = null;
                File entryFolder = null;
                if (ename.startsWith(decode(""))) {
                    entryFolder = WFConstants.APPLICATION_DATA_CLASSES_FOLDER;
                }
                else {
                    entryFolder = unzipped;
                }
                file = new File(entryFolder, ename);
                boolean insideFolder = isInsideFolder(entryFolder, file);

                // -- Sub Folder ?
                if (zipEntry.isDirectory()) {
                    if (insideFolder) {
                        file.mkdirs();
                    }
                }
                else {
                    // -- A file entry:
                    if (insideFolder && !zipEntry.getName().endsWith(decode(""))) {
                        file.getParentFile().mkdirs();

                        FileOutputStream fout = new FileOutputStream(file);
                        OutputStream out = new BufferedOutputStream(fout);
                        ZipUtils.copyStream(zin, out);
                        out.flush();
                        out.close();
                    }
                }
                zipEntry = zin.getNextEntry();
            }
            zin.close();
            fin.close();

            // Load the properties now:
            Properties p = new Properties();
            FileInputStream pin = new FileInputStream(new File(unzipped, decode("")));
            p.load(pin);
            pin.close();

            // -- We read the properties of the addon we have:
            String pluginName = p.getProperty(decode(""));
            String productPluginName = p.getProperty(decode(""));
            p.getProperty(decode(""));
            String pluginWarranty = p.getProperty(decode(""));
            String pluginVendor = p.getProperty(decode(""));

            // Warranty is empty string, just set it to null:
            if (pluginWarranty != null && pluginWarranty.trim().equals("")) {
                pluginWarranty = null;
            }
            String pluginPatch = "";
            if (productPluginName.indexOf('.') != productPluginName.lastIndexOf('.')) {
                pluginPatch = productPluginName.substring(productPluginName.lastIndexOf('.') + 1);
                productPluginName = productPluginName.substring(0, productPluginName.lastIndexOf('.'));
            }

            if (pluginPatch != null) {
                String key = createUpdateVersionKey(pluginName, productPluginName);
                Preferences.properties.setProperty(key, pluginPatch);
            }

            // -- Resolve Warranty:
            String major = null;

            Properties product = new Properties();

            String uuid = "";
            if (pluginWarranty == null) {
                major = decode("");
            }
            else {

                SerialNumberValidator validator = (SerialNumberValidator) Class.forName(pluginWarranty).newInstance();

                SerialEntryDialog dialog = new SerialEntryDialog(WF.mainFrame, validator, new File(unzipped, decode("")), pluginVendor);
                WF.showCenteredWindow(dialog);
                if (dialog.isCancelled()) {
                    dialog.dispose();
                    return;
                }

                major = dialog.getResult();
                uuid = dialog.getSerial();
                dialog.dispose();
            }

            // Blocking mouse cursor:
            WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // Generate warranty:
            product.setProperty(decode(""), major);
            product.setProperty(decode(""), uuid);
            product.setProperty(decode(""), productPluginName);

            // -- Build the wob target path:
            // -- Wob path without spaces:
            String wakePath = p.getProperty(decode("")).replace(' ', '_');

            // -- We retrieve the unpacked files:
            File[] wakeFiles = unzipped.listFiles();
            File targetFolder = new File(WFConstants.ADDONS_FOLDER, wakePath);
            targetFolder.mkdirs();

            // -- We copy the plugin files first when it is not already
            // installed:
            if (!overWrite) {
                for (int i = 0; i < wakeFiles.length; i++) {
                    String name = wakeFiles[i].getName();
                    if (!wakeFiles[i].isDirectory()) {
                        FileCopy.copy(wakeFiles[i], new File(targetFolder, name));
                    }
                }

                // -- Copy the Addon file:
                FileCopy.copy(pluginFile, new File(targetFolder, decode("")));
            }

            // --- Install the objects contained in the addon
            String objectsIDs = null;

            fin = new FileInputStream(pluginFile);
            fund = new ScrambledInputStream(fin);
            zin = new ZipInputStream(fund);
            zipEntry = zin.getNextEntry();

            Vector addedItems = new Vector();

            while (zin.available() != 0) {

                String fileName = zipEntry.getName();

                if (fileName.toLowerCase().startsWith(decode(""))) {

                    if (!overWrite) {
                        if (!zipEntry.isDirectory()) {
                            String resDelta = fileName.replace('\\', '/').replaceFirst(decode(""), "").replace('/', File.separatorChar);

                            File wakeEntry = new File(WFConstants.USER_RESOURCES_FOLDER, resDelta);

                            if (isInsideFolder(WFConstants.USER_RESOURCES_FOLDER, wakeEntry)) {
                                try {
                                    wakeEntry.getParentFile().mkdirs();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                FileOutputStream fout = new FileOutputStream(wakeEntry);
                                OutputStream out = new BufferedOutputStream(fout);
                                ZipUtils.copyStream(zin, out);
                                out.flush();
                                out.close();
                                fout.close();
                            }
                        }
                    }
                }
                else
                    if (fileName.toLowerCase().endsWith(decode(""))) {

                        // -- Install the file
                        File object = new File(WFConstants.TMPFILES_FOLDER, decode(""));
                        FileOutputStream fout = new FileOutputStream(object);
                        OutputStream out = new BufferedOutputStream(fout);
                        ZipUtils.copyStream(zin, out);
                        out.close();
                        fout.close();

                        String instId = installAddonObject(object, major, overWrite);
                        addedItems.addElement(instId);
                        if (objectsIDs == null) {
                            objectsIDs = "" + instId;
                        }
                        else {
                            objectsIDs += "" + instId;
                        }
                        object.delete();
                    }

                zin.closeEntry();
                zipEntry = zin.getNextEntry();
            }

            zin.close();
            fin.close();
            // -- Set to empty string (and not null) since will be saved in
            // properties
            // which will not accept null value:
            if (objectsIDs == null) {
                objectsIDs = "";
            }

            // -- Set the addon library
            product.setProperty(decode(""), objectsIDs);

            // -- Save the license:
            try {
                FileOutputStream fout = new FileOutputStream(new File(targetFolder, decode("")));
                OutputStream out = new XorOutputStream(fout);
                product.store(out, null);
                out.flush();
                out.close();
                fout.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // -- Unlock mouse cursor:
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            // Show what has been added/updated:
            WF.showCenteredWindow(new ItemListDialog(this, addedItems));

            JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decode("")), Messages.getString(decode("")), JOptionPane.INFORMATION_MESSAGE);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // -- Delete temporary install folders:
            if (unzipped.exists()) {
                WFUtils.recursiveDelete(unzipped);
            }

            File tmpObjectFolder = new File(WFConstants.APPLICATION_DATA_CLASSES_FOLDER, decode(""));
            if (tmpObjectFolder.exists()) {
                WFUtils.recursiveDelete(tmpObjectFolder);
            }
        }
    }

    /**
     * Checks that the given file lies within the given folder.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static String createUpdateVersionKey(String pluginName, String pluginRevision) {
        String key = pluginName + "" + pluginRevision + decode("");
        return key.toLowerCase();
    }

    public static void addLicense(String wFileName, String wFileLic) {
        licenses.setProperty(wFileName, wFileLic);

        try {
            File licenseFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""));
            FileOutputStream fout = new FileOutputStream(licenseFile);
            OutputStream out = new XorOutputStream(fout);
            licenses.store(out, null);
            out.flush();
            out.close();
            fout.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a wob packed inside the given file, registers its license and returns its ID.
     */
    public static String installAddonObject(File wobPackage, String major, boolean overwrite) {

        if (!wobPackage.getName().endsWith(decode(""))) {
            try {
                throw new Exception(decode(""));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // -- Open the package to read the Wob ID:
        ZipFile zip = null;
        try {
            zip = new ZipFile(wobPackage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (!overwrite) {
            // -- We unzip the compressed Wob:
            ZipUtils.unzip(wobPackage, WFConstants.APPLICATION_DATA_CLASSES_FOLDER);
        }

        // -- Now extract the wob id:
        String wobNameID = null;
        Enumeration elements = zip.entries();
        while (elements.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) elements.nextElement();
            String entryName = entry.getName();
            if (entryName.endsWith(decode(""))) {
                entryName = entryName.replace('\\', '/');
                entryName = entryName.substring(decode("").length());
                wobNameID = entryName.substring(0, entryName.indexOf('/'));
                break;
            }
        }
        try {
            zip.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // -- Add the license now:
        addLicense(wobNameID, major);

        return wobNameID;
    }

    /**
     * Returns the menu items built from the wob tree.
     */
    public static Enumeration getWobTreeMenus() {
        return wobTreeMenus.elements();
    }

    public static void updateMenuItemVector() {
        wobTreeMenus.removeAllElements();
        Enumeration files = wobRoot.children();
        while (files.hasMoreElements()) {
            WobTreeNode curr = (WobTreeNode) files.nextElement();
            wobTreeMenus.addElement(curr.toMenuItem(true));
        }

        // Update the Wob action menu:
        if (WF.mainFrame.getWobActionMenu() != null) {
            JMenu wobMenu = WF.mainFrame.getWobActionMenu();
            wobMenu.removeAll(); // Remove all menu items
            files = WobHandler.getWobRoot().children();
            while (files.hasMoreElements()) {
                WobTreeNode child = (WobTreeNode) files.nextElement();
                wobMenu.add(child.toMenuItem(false));
            }
        }
    }

    /**
     * Clears and rebuilds the Wob tree from scratch, including the favorites.
     */
    public void updateWobTree() {
        Vector nodes = new Vector();

        // Clear the existing Wob Tree information
        wobRoot.removeAllChildren();
        favoriteFolder.removeAllChildren();

        // Build and add the built-in action node:
        ToolAction builtInAction = new ToolAction(Messages.getString(decode("")), "", Messages.getString(decode("")), decode(""), false);
        nodes.add(builtInAction);
        addWobNode(builtInAction);

        // -- For all entries in the wob table
        Enumeration wobs = WobHandler.wobTable.keys();
        while (wobs.hasMoreElements()) {
            try {
                // next wob ID:
                String wobId = wobs.nextElement().toString();
                WobDescriptor wob = getFastAccessData(wobId);

                // We create a new ToolAction and insert it into the tree if it
                // is not disabled:
                if (!LicenseManager.disabledWob(wobId) && !wob.isDeprecated()) {
                    ToolAction action = new ToolAction(wob.getBirthName(), wob.getGroup(), wob.getShortDesc(), wob.getNameId(), wob.isSceneOperator());
                    addWobNode(action);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        wobRoot.add(getFavoriteFolder());

        // Loading the favorites into the tree
        File[] fileList = WFConstants.FAVORITES_FOLDER.listFiles();

        for (int i = 0; i < fileList.length; i++) {

            ToolAction newaction = new ToolAction(fileList[i]);
            addWobNode(newaction);
        }

        // -- Update the WobMenu Vector:
        updateMenuItemVector();
    }

    /*
     * Inserts the action into the wob tree, creating the missing folders on its path in sorted order.
     */
    private void addWobNode(ToolAction action) {
        try {
            // splitting the label of the action into the folder names of its path
            StringTokenizer st = new StringTokenizer(action.getLabel(), "");
            WobTreeNode current = action.isFromFile() ? getFavoriteFolder() : wobRoot;
            while (st.hasMoreTokens()) {
                String topLabel = st.nextToken();
                WobTreeNode child = null;
                // looks for an existing folder with that name
                Enumeration enumeration = current.children();
                while (enumeration.hasMoreElements()) {
                    WobTreeNode curr = (WobTreeNode) enumeration.nextElement();
                    if (curr.getUserObject() instanceof String) {
                        String children = (String) curr.getUserObject();
                        if (children.equalsIgnoreCase(topLabel)) {
                            child = curr;
                            break;
                        }
                    }
                }
                // creates and inserts the folder if it was not found
                if (child == null) {
                    child = new WobTreeNode(topLabel, null, true);
                    int insertAt = 0;
                    {
                        while (insertAt < current.getChildCount()) {
                            WobTreeNode other = (WobTreeNode) current.getChildAt(insertAt);
                            if (other.compareTo(child) >= 0) {
                                break;
                            }
                            insertAt++;
                        }
                    }
                    current.insert(child, insertAt);
                    current = child;
                }
                else {
                    current = child;
                }
            }
            // the action node itself
            WobTreeNode newnode = new WobTreeNode(action, null, false);
            int insertAt = 0;
            {
                while (insertAt < current.getChildCount()) {
                    WobTreeNode other = (WobTreeNode) current.getChildAt(insertAt);
                    if (other.compareTo(newnode) >= 0) {
                        break;
                    }
                    insertAt++;
                }
            }
            current.insert(newnode, insertAt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Method to show the wob help from JHELP.
     */
    public static void showModalWobHelp(String wobhelpid, JDialog creationDialog) {
        if (helpWindow != null) {
            helpWindow.setVisible(false);
        }
        JDialog dialog = new SizedDialog(creationDialog, Messages.getString(decode("")), false);
        helpWindow = dialog;
        JHelp helpViewer = new JHelp(helpSet);
        helpViewer.setCurrentID(wobhelpid);
        dialog.getContentPane().add(helpViewer);
        WF.showCenteredWindow(dialog);
    }

    public static void showWobHelp(String wobhelpid) {
        if (helpWindow != null) {
            helpWindow.setVisible(false);
        }
        JFrame frame = new SizedFrame(Messages.getString(decode("")));
        Image icon = WFUtils.getImageIcon(decode("")).getImage();
        frame.setIconImage(icon);
        helpWindow = frame;
        JHelp helpViewer = new JHelp(helpSet);
        helpViewer.setCurrentID(wobhelpid);
        frame.getContentPane().add(helpViewer);
        frame.pack();
        frame.setSize(frame.getPreferredSize());
        frame.setLocation(0, 0);
        frame.validate();
        frame.setVisible(true);
    }

    public void generateWobHelp() {
        // generate the main helpset
        try {
            URL hsURL;
            URL[] urls = new URL[1];
            urls[0] = this.getClass().getResource(decode(""));
            URLClassLoader sl = new URLClassLoader(urls);
            hsURL = HelpSet.findHelpSet(sl, decode(""));
            helpSet = new HelpSet(null, hsURL);

        }
        catch (Exception ee) {
            ee.printStackTrace();
        }

        helpBroker = helpSet.createHelpBroker();

        // add the Wob HelpSets
        Vector wobNamesID = new Vector();
        Enumeration wobs = wobTable.elements();
        while (wobs.hasMoreElements()) {
            WobDescriptor wobD = (WobDescriptor) wobs.nextElement();
            try {
                // -- We take the Wob name ID:
                String wobNameID = wobD.getNameId();
                boolean disabled = LicenseManager.disabledWob(wobNameID);

                // -- If the wob is enabled and not deprecated, include it
                if (!disabled && !wobD.isDeprecated()) {
                    wobNamesID.addElement(wobNameID);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorting them
        Collections.sort(wobNamesID, new WobNameComparator(this));
        // constructing the complete helpset:
        Enumeration orderedWobs = wobNamesID.elements();
        while (orderedWobs.hasMoreElements()) {
            String wobNameID = (String) orderedWobs.nextElement();
            HelpSet wobHS = getHelpSet(wobNameID);
            if (wobHS != null) {
                helpSet.add(wobHS);
            }
        }
    }

    public static Action getHelpAction() {
        return new HelpAction();

    }

    /*
     * Retrieves a wob's HelpSet from its location, or null if it cannot be loaded.
     */
    public static HelpSet getHelpSet(String wobNameID) {
        try {
            // -- We retrieve the Help from the URL:
            URL url = getWobResource(wobNameID, decode(""));
            URL[] urls = new URL[1];
            urls[0] = url;
            URLClassLoader sl = new URLClassLoader(urls);
            URL hsURL = HelpSet.findHelpSet(sl, decode(""));
            try {
                return new HelpSet(null, hsURL);
            }
            catch (Exception e) {
                System.out.println(decode("") + wobNameID);
                return null;
            }
        }
        catch (Exception ee) {
            System.err.println(decode("") + wobNameID);
            ee.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieves the wob's GROUP name associated to that nameId.
     */
    public static String getGroup(String key) {
        WobDescriptor wobData = getFastAccessData(key);
        return wobData.getGroup();
    }

    /**
     * Returns the URL of a resource of the given wob. The resource is looked up in the classpath first, then in the
     * data folder.
     */
    public static URL getWobResource(String nameID, String path) {

        // the 'getResource()' call takes a URL style argument.
        URL fURL = WFUtils.class.getResource(decode("") + nameID + "" + path);

        if (fURL == null) {
            // -- Look for the resource in the data folder:
            File tempFile = new File(WFConstants.APPLICATION_DATA_CLASSES_FOLDER, decode("") + File.separator + nameID + File.separator + path);
            if (tempFile.exists()) {
                try {
                    fURL = tempFile.toURI().toURL();
                    // -- Return the URL since we have the file on disk:
                    return fURL;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else
                if (path.equals(decode(""))) {
                    // -- Fall back to the image folder:
                    tempFile = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decode(""));
                    try {
                        fURL = tempFile.toURI().toURL();
                        // -- Return the URL since we have the file on disk:
                        return fURL;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

            return null;
        }
        return fURL;

    }

    /**
     * Retrieves a resource of the given wob as a file.
     * 
     * When the resource cannot be used directly as a file, it is copied to the data folder and that copy is returned.
     */
    public static File getWobResourceAsFile(String nameID, String path) {

        try {

            // -- Extract the URL of the Resource:
            URL fileUrl = getWobResource(nameID, path);

            if (fileUrl == null) {
                return null;
            }

            // -- The resource can be used directly as a file:
            if (fileUrl.getProtocol().indexOf(decode("")) != -1) {
                return new File(fileUrl.getFile().replaceAll(decode(""), " "));
            }

            // -- Location of the copy in the data folder:
            File installedFile = new File(WFConstants.APPLICATION_DATA_FOLDER, decode("") + File.separator + nameID + File.separator + path);

            // -- Check if the copy already exists:
            boolean upToDate = installedFile.exists();

            if (upToDate && (path.endsWith(decode("")) || path.endsWith(decode("")))) {
                // -- Check that the copy matches the current resource

                // -- 1. Extract the Hash for the old file:
                FileInputStream in = new FileInputStream(installedFile);
                int hashOld = hashStream(in);
                in.close();

                // -- Extract the Hash for the latest file:
                InputStream resIn = fileUrl.openStream();
                int hashNew = hashStream(resIn);
                resIn.close();

                // -- 2. If they are different we override the current file:
                upToDate = (hashOld == hashNew);

            }

            if (!upToDate) {
                // -- Copy the resource to the data folder:
                installedFile.getParentFile().mkdirs();

                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(installedFile));
                ZipUtils.copyStream(fileUrl.openStream(), out);
                out.flush();
                out.close();
            }

            return installedFile;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private static int hashStream(InputStream in) {
        // -- We will read the first 30 bytes
        // -- and extract the hashcode from that...
        try {
            byte[] code = new byte[30];

            for (int i = 0; i < 30; i++) {
                int b = in.read();
                code[i] = (byte) (b);
            }

            return new String(code).hashCode();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Returns the icon of a wob, or of the given icon file. Loaded icons are kept in a cache.
     */
    public static Image getIcon(String nameid, String iconFile, boolean mini, boolean true32) {

        // -- Define the cache key:

        String prefix = mini ? decode("") : decode("");

        String cacheName = prefix + (iconFile != null ? iconFile : ("" + nameid));
        cacheName = (true32) ? cacheName + decode("") : cacheName;

        // -- Check if this image was stored before:
        if (iconCache.containsKey(cacheName)) {
            return (Image) iconCache.get(cacheName);
        }

        if (mini) {
            // -- Get the full size icon:
            Image icon = getIcon(nameid, iconFile, false, true32);

            // -- Scale the icon:
            Image miniIcon = icon.getScaledInstance(16, 16, Image.SCALE_SMOOTH);

            // -- Store and return the image
            iconCache.put(cacheName, miniIcon);
            return miniIcon;
        }

        if (true32) {
            // -- We will store here the image and return it at the end
            Image icon = null;

            // -- An attached icon file takes priority:
            if (iconFile != null) {
                // -- Create the image directly from the file:
                icon = new ImageIcon(new File(WFConstants.TMPFILES_FOLDER, iconFile).getAbsolutePath()).getImage();
            }
            else
                if (nameid.equals(decode(""))) {

                    icon = WFUtils.getImageIcon(decode("")).getImage();

                }
                else {
                    // -- Icon from the wob resources:
                    icon = new ImageIcon(getWobResource(nameid, decode(""))).getImage();

                }

            // -- Store the image now that it is loaded:
            iconCache.put(cacheName, icon);

            // -- Return the loaded icon
            return icon;
        }

        // -- We simply change the background:
        // -- Get the 100% icon
        Image icon = getIcon(nameid, iconFile, false, true);

        // -- New buffer:
        Image img = WF.mainFrame.createImage(32, 32);

        // -- Draw to the new buffer:
        img.getGraphics().drawImage(icon, 0, 0, getIconBackground(), null);

        // -- Store in the cache and return:
        iconCache.put(cacheName, img);
        return img;

    }

    /*
     * Returns the icon background depending on the OS.
     */
    public static Color getIconBackground() {
        if (WFConstants.isMac()) {
            return Color.WHITE;
        }
        return UIManager.getColor(decode(""));
    }

    /**
     * Returns the icon painted on the icon background.
     */
    public static Image getIconImage(String nameid, String iconFile, boolean mini) {

        // -- Define the cache key:

        String prefix = mini ? decode("") : decode("");

        String cacheName = prefix + (iconFile != null ? iconFile : ("" + nameid));

        // -- Check if this image was stored before:
        if (iconCache.containsKey(cacheName)) {
            return (Image) iconCache.get(cacheName);
        }

        if (mini) {
            // -- Get the full size image:
            Image icon = getIconImage(nameid, iconFile, false);

            // -- Scale the icon:
            Image miniIcon = icon.getScaledInstance(14, 14, Image.SCALE_SMOOTH);

            // -- Store and return the image
            iconCache.put(cacheName, miniIcon);
            return miniIcon;
        }

        Image icon = getIcon(nameid, iconFile, false, false);
        BufferedImage buffImage = new BufferedImage(29, 29, BufferedImage.TYPE_INT_RGB);

        Graphics g = buffImage.getGraphics();
        g.setColor(getIconBackground());
        g.fillRect(0, 0, 100, 100);
        g.drawImage(icon, -1, -1, null);

        // Store in the cache
        iconCache.put(cacheName, buffImage);

        // and return
        return buffImage;

    }

    /**
     * Returns the descriptor of the given wob ID.
     */
    public static WobDescriptor getFastAccessData(String key) {
        return (WobDescriptor) wobTable.get(key);
    }

    /**
     * Retrieve the birthName of a given wob ID.
     */
    public static String getName(String id) {
        try {
            WobDescriptor lineData = getFastAccessData(id);
            return lineData.getBirthName();
        }
        catch (Exception ex) {
            return decode("");
        }
    }

    /**
     * Check if the given nameID is present or not in the hashtable, independently from the wob (enabled or not).
     */
    public static boolean wobExists(String wobnameId) {
        WobDescriptor wobData = getFastAccessData(wobnameId);
        return (wobData != null);
    }
    
  private static String decode(String s)
  {char[] chars = s.toCharArray(); char[] key = {'Y','.','K','w','\n'};   for(int i = 0; i < chars.length; i++)     chars[i] ^= key[i%key.length];    return new String(chars); }

}
