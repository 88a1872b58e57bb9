/*
 * Keeps the program's settings in static fields shared by the whole program, split between a
 * properties file and a serialized object file in the program resources folder. Constructing an
 * instance loads the properties, sets default window bounds and other defaults, and starts a
 * repeating timer. When the instance is read back from the object file, readExternal then
 * overwrites those static fields with the stored values. save writes the instance out and, through
 * writeExternal, also rewrites the properties file, so both files are updated together. The static
 * getters read the shared properties table, and showPreferencesDialog copies a confirmed dialog's
 * choices into it.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class Preferences implements Externalizable {

  /**
   * Fixed so that object files written earlier keep matching this class's stream identifier after
   * the class changes.
   */
  static final long serialVersionUID = -5544825761744112979L;

  private static Rectangle startupBounds;

  /**
   * Null means no browser has been chosen, which makes openUrl try the operating system's own way
   * first.
   */
  private static File browserPath;

  public static Hashtable defaultFolders;

  private static boolean snapIcons;

  public static Vector recentlyOpened;

  /**
   * Created only by loadProperties in the constructor, so the static accessors that use it without
   * a null check need an instance to have been constructed first.
   */
  public static Properties properties;

  /**
   * Stays true unless readExternal runs, so it turns false only when preferences were read back
   * from the object file.
   */
  public static boolean firstStartupTime = true;

  private static ActionListener repeatedTasksActionListener = null;

  
  public void save()
  {
    try {
      // Any failure is printed and then ignored, so a failed save leaves the previous file
      // contents or a partial file.
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decrypt("")))); //$NON-NLS-1$ //$NON-NLS-2$
      // Serialization calls writeExternal here, which also stores the properties file before
      // writing the object fields.
      oos.writeObject(this);
      oos.flush();
      oos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Is feature currently enabled?
   * @param key
   * @return true = enabled
   */
  public static boolean isFeatureModeEnabled(String key)
  {
    // Looks the feature up under a key with a fixed prefix, uses a default when it is missing, and
    // returns true only when the result equals the compared value; setFeatureMode writes under the
    // same prefixed key.
    return properties.getProperty(decrypt("") + key, decrypt("")).equals(decrypt("")); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
  }
  
  /**
   * Enables/disables a feature.
   * @param key
   * @param enabled
   */
  public static void setFeatureMode(String key, boolean enabled)
  {
    properties.setProperty(decrypt("") + key, enabled ? decrypt("") : decrypt("")); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
  }  
  
  /**
   * Returns an integer property. 
   * @param key case sensitive
   * @param fallback value on failure (key not found)
   */
  public static int getIntProperty(String key, int fallback)
  {
    String value = properties.getProperty(key);
    if (value == null)
      return fallback;
    else
      return Integer.parseInt(value);
  }

  public static void showPreferencesDialog() {
    PreferencesDialog dlg = new PreferencesDialog();
    WF.showCenteredWindow(dlg);

    // Nothing is changed on cancel, but the dialog is still disposed at the end.
    if (dlg.isConfirmed()) {
      // Compared first so the look and feel is only reapplied, and the notice only shown, when the
      // choice actually changed.
      if (!getLookAndFeel().equals(dlg.getLookAndFeelClassName())) {
        properties.setProperty(decrypt(""), dlg.getLookAndFeelClassName()); //$NON-NLS-1$
        applyLookAndFeel();
        JOptionPane.showMessageDialog(WF.mainFrame,
            Messages.getString(decrypt("")), Messages.getString(decrypt("")), //$NON-NLS-2$ //$NON-NLS-1$
            JOptionPane.INFORMATION_MESSAGE);
      }

      snapIcons = dlg.isAutoSave();
      // Numbers are stored as text through "" + and read back with Integer.parseInt; a history
      // limit of 20 is stored as "20" and getUndoLimit then returns 20.
      properties.setProperty(decrypt(""), "" + dlg.getHistoryLimit()); //$NON-NLS-1$
      properties.setProperty(decrypt(""), (dlg.isToolbarVisible() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      properties.setProperty(decrypt(""), (dlg.isShowTooltips() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      properties.setProperty(decrypt(""), (dlg.isEnglishOnly() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      properties.setProperty(decrypt(""), "" + dlg.getWindowSize().width); //$NON-NLS-1$
      properties.setProperty(decrypt(""), "" + dlg.getWindowSize().height); //$NON-NLS-1$
      properties.setProperty(decrypt(""), (dlg.isRememberSession() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      properties.setProperty(decrypt(""), (dlg.isStatusBarVisible() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$      
      properties.setProperty(decrypt(""), (dlg.isIntervalEnabled() ? decrypt("") : decrypt(""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      properties.setProperty(decrypt(""), "" + dlg.getInterval());

      browserPath = dlg.getChosenFile();

      // Runs after the properties are updated so that _updateMaxUndo on each open project's undo
      // manager sees the new values.
      Project[] projects = WF.mainFrame.getOpenProjects();
      for (int i = 0; i < projects.length; i++) {
        projects[i].getUndoManager()._updateMaxUndo();
      }
    }

    dlg.dispose();
  }
  
  @SuppressWarnings("deprecation")
public static void openUrl(URL url)
  {
    //unify format
    String fixedURL = url.toExternalForm();
    // The prefix check ignores case; replaceFirst treats its first argument as a regular
    // expression.
    if (fixedURL.toLowerCase().startsWith(decrypt(""))) //$NON-NLS-1$
      fixedURL = fixedURL.replaceFirst(decrypt(""), decrypt("")); //$NON-NLS-1$
    
    //no browser chosen yet -> try the system's own way
    String osName = System.getProperty(decrypt(""));
    if (browserPath == null) {
      if (osName.toLowerCase().startsWith(decrypt(""))){ //$NON-NLS-1$
        try {
          // Runtime.exec with a single string splits the command on whitespace before running it.
          Runtime.getRuntime().exec(decrypt("")+fixedURL); //$NON-NLS-1$
          return;
        } catch (Exception e) {
          // ignore error..
        } 
      } else if (osName.startsWith(decrypt(""))){ //$NON-NLS-1$
        String url0 = fixedURL;
        try {          
          MainWindow mainWindow = new MainWindow(url0);
          // Runs MainWindow on its own thread so this call returns without waiting for it.
          new Thread(mainWindow).start();   
          return;
        } catch (Exception e) {
          // ignore error...
        }        
      }      
      JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decrypt("")),  //$NON-NLS-1$
              Messages.getString(decrypt("")), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
      // Lets the user pick a browser; browserPath is set from the dialog only when it is
      // confirmed.
      showPreferencesDialog();
      // Still null when the dialog was cancelled or no file was chosen, so the method gives up
      // after the notice.
      if (browserPath == null) {
        JOptionPane.showMessageDialog(WF.mainFrame, Messages
            .getString(decrypt("")), //$NON-NLS-1$
            Messages.getString(decrypt("")), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
        return;
      }
    } else {
      // fix URL
      if (fixedURL.toLowerCase().startsWith(decrypt(""))) //$NON-NLS-1$
        fixedURL = fixedURL.replaceFirst(decrypt(""), decrypt("")); //$NON-NLS-1$
      // replaceAll takes a regular expression, and " " matches every space, not just the first.
      fixedURL = fixedURL.replaceAll(" ", decrypt("")); //$NON-NLS-1$ //$NON-NLS-2$
      
      try {
        // The array form passes the URL as one argument with no whitespace splitting; any failure
        // is shown as an error dialog.
        Runtime.getRuntime().exec(new String[] { browserPath.getAbsolutePath(), fixedURL });
      } catch (Exception e) {
        // Runtime exception
        JOptionPane.showMessageDialog(WF.mainFrame, e, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public static File getBrowserPath() {
    return browserPath;
  }
  
  /**
   * Returns the main frame bounds stored at the last save.
   * @return
   */
  public static Rectangle getStartupBounds() {
    // Until a saved object is read, this holds the centred default computed in the constructor.
    return startupBounds;
  }

  public static boolean isShowTooltips() {
    return properties.getProperty(decrypt(""), decrypt("")).equals(decrypt("")); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
  }

  public static String getLookAndFeel() {
    return properties.getProperty(decrypt(""));
  }

  public static boolean isSnapIcons() {
    return snapIcons;
  }

  public static boolean isExtendedFeatureEnabled() {
    // Requires the feature mode check first, then another property that must be present and equal
    // to the compared value.
    return isFeatureModeEnabled(decrypt("")) && properties != null && properties.getProperty(decrypt("")) != null
    && properties.getProperty(decrypt("")).equals(decrypt("")); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  }
  
  public static int getUndoLimit() {
    // Falls back to 10 when the table does not exist yet or the key is missing.
    return (properties != null && properties.getProperty(decrypt("")) != null) ? Integer.parseInt(properties.getProperty(decrypt(""))) : 10; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static boolean isConfirmExitEnabled() {
    return properties.getProperty(decrypt(""), decrypt("")).equals(decrypt("")); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
  }

  public void applyLoadedSettings() {
    // The stream can hold null here, so callers can still rely on getting a Vector.
    if (recentlyOpened == null)
      recentlyOpened = new Vector();
    try {
      applyLookAndFeel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Java calls this public no-argument constructor before readExternal when deserializing, so
   * these defaults are always set first and then replaced by the stored values.
   */
  public Preferences() {
    loadProperties();
    
    // On a 1920x1080 screen this gives a 1820x980 frame at (50, 50), leaving a 50-pixel margin on
    // each side.
    int width = Toolkit.getDefaultToolkit().getScreenSize().width - 100;
    int height = Toolkit.getDefaultToolkit().getScreenSize().height - 100;
    int xstart = (Toolkit.getDefaultToolkit().getScreenSize().width - width) / 2;
    int ystart = (Toolkit.getDefaultToolkit().getScreenSize().height - height) / 2;

    startupBounds = new Rectangle(xstart, ystart, width, height);

    // The system look and feel is used only when neither properties file supplied one.
    if (getLookAndFeel() == null)
      properties.setProperty(decrypt(""), UIManager.getSystemLookAndFeelClassName());
      

    snapIcons = true;
    defaultFolders = new Hashtable();
    recentlyOpened = new Vector();
    
    repeatedTasksActionListener = new AutoSaveListener(this);
    // A Swing Timer repeats by default, firing every 5000 ms on the event dispatch thread; it is
    // only referenced locally, and each constructed instance starts another one.
    Timer repeatedTasksTimer = new Timer(5000, repeatedTasksActionListener);
    repeatedTasksTimer.start();
  }

  public static boolean isUpdateCheckEnabled() {
    String value = properties.getProperty(decrypt(""));
    // A missing key counts as enabled; otherwise only the compared value means enabled.
    if (value == null) return true;
    return value.equals(decrypt("")); //$NON-NLS-1$
  }

  public static int getAutoSaveInterval() {
    // Defaults to 5 when the key is missing.
    return getIntProperty(decrypt(""), 5);
  }

  public static boolean isAutoSaveEnabled() {
    String value = properties.getProperty(decrypt(""));
    if (value == null) return true;
    return value.equals(decrypt("")); //$NON-NLS-1$
  }

  private void loadProperties() {
    properties = new Properties();
    File propertiesFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decrypt(""));
    
    try  {
      // On first run, an empty file is created so that later loads find it.
      if (propertiesFile.exists()) {
        FileInputStream fis = new FileInputStream(propertiesFile);
        properties.load(fis);
        fis.close();
      } else {
        // create properties file
        propertiesFile.createNewFile();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // A second file is loaded into the same table, so its entries replace any with the same key
    // from the first; if it is missing, the error is printed and the first file's entries remain.
    propertiesFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decrypt(""));
    try  {
      FileInputStream fis = new FileInputStream(propertiesFile);
      properties.load(fis);
      fis.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void saveProperties() {
    File propertiesFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decrypt(""));
    try  {
      FileOutputStream fos = new FileOutputStream(propertiesFile);
      // Because both files were loaded into one table, this writes the entries from both into this
      // single file.
      properties.store(fos, "");
      fos.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
public void writeExternal(ObjectOutput out) {
    try {
      ObjectOutputStream oos = (ObjectOutputStream) out;
      // The properties are stored first; the object stream holds only the five values below, in
      // this order, and readExternal must read them in the same order.
      saveProperties();
      oos.writeBoolean(isSnapIcons());
      oos.writeObject(browserPath);
      oos.writeObject(defaultFolders);
      // The frame's current bounds become startupBounds when the object is read at the next start.
      oos.writeObject(WF.mainFrame.getBounds());
      oos.writeObject(recentlyOpened);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
public void readExternal(ObjectInput in) {
    try {
      // Set before any read, so it is false even when a later read fails.
      firstStartupTime = false;
      ObjectInputStream ois = (ObjectInputStream) in;
      snapIcons = ois.readBoolean();
      browserPath = (File) ois.readObject();
      defaultFolders = (Hashtable) ois.readObject();
      startupBounds = (Rectangle) ois.readObject();
      recentlyOpened = (Vector) ois.readObject();
      // A failed read anywhere above skips this call and leaves the constructor's defaults in the
      // fields not yet read.
      applyLoadedSettings();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void applyLookAndFeel() {
    String lf = properties.getProperty(decrypt(""));
    // When missing, the system look and feel is both used and stored, so later calls to
    // getLookAndFeel see it.
    if (lf == null) {
      lf = UIManager.getSystemLookAndFeelClassName();
      properties.setProperty(decrypt(""), UIManager.getSystemLookAndFeelClassName());
    }
    try {
      UIManager.setLookAndFeel(lf);
      if (WF.mainFrame != null) {
        // updateComponentTreeUI gives existing components the new UI delegates; before the frame
        // exists, only the UIManager default changes.
        SwingUtilities.updateComponentTreeUI(WF.mainFrame);
        WF.mainFrame.invalidate();
        WF.mainFrame.validate();
        WF.mainFrame.repaint();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private static String decrypt(final String encoded) {
    char[] data = encoded.toCharArray();
    int i = 0;
    for (int len = data.length; i < len; i++)
        data[i] ^= (new char[] { '[', 'b', 'T', '#', '|' })[i % 5];
    return new String(data);
  }
}
