/*
 * Holds application-wide static settings and helpers: platform checks, editing key strokes,
 * version and edition text, and a set of folders. The static initializer builds the folders from
 * the launch arguments in WF.argMap. It then compares a build number stored in the application
 * data folder with one read from the running code's build properties. When they differ, it copies
 * bundled resources into the data and user folders behind a splash window. Because this work runs
 * during class initialization, WF.argMap must already hold the launch arguments when the class is
 * first used; if a key is absent, most of the setup is skipped.
 */
package com.galnotec.utils;

import com.galnotec.LicenseManager;
import com.galnotec.gui.WF;
import com.galnotec.player.ComponentPlayer;
import com.galnotec.player.ServerRendererPlayer;
import com.galnotec.project.Preferences;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileSystemView;

public class WFConstants {

	public static URL updateFolderURL;

	/**
	 * Each entry is computed by decodeString when the class is initialized; field initializers run
	 * in textual order, so the array is filled before the static block below runs.
	 */
	public static final String[] defaultWobs = {
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
		decodeString(""),    //$NON-NLS-1$
	};

	public static final int fileFormatVersion = 56;

	/**
	 * Stays empty unless the static block copies it from the launch arguments; updateFolderURL is
	 * built from it.
	 */
	public static String version = ""; //$NON-NLS-1$
	
	public static boolean isEnglishVersion(){
		// Both reads use the same key, so this is true when that preference is unset or equals the
		// fixed value.
		return (Preferences.properties.getProperty(decodeString(""))==null || Preferences.properties.getProperty(decodeString("")).equals(decodeString(""))); //$NON-NLS-1$
	}
	
	public static String getFullGalnoTecVersion(boolean withEdition){
		String language = Preferences.properties.getProperty(decodeString(""));
		// String concatenation turns a missing property into the text "null" rather than failing.
		String fullVersion = version+""+language;
		if(withEdition){
			fullVersion+=""+Preferences.properties.getProperty(decodeString(""));
		}
		return fullVersion;
	}
	public static String getGalnoTecEditionName(){
		// Starts from a default message and replaces it only for license types 23 to 26; any other
		// type keeps the default.
		String editionString = Messages.getString(decodeString(""));
		if(LicenseManager.getLicenseType() == 23){
			editionString = Messages.getString(decodeString(""));
		}else if(LicenseManager.getLicenseType() == 24){
			editionString = Messages.getString(decodeString(""));
		}else if(LicenseManager.getLicenseType() == 25){
			editionString = Messages.getString(decodeString(""));
		}else if(LicenseManager.getLicenseType() == 26){
			editionString = Messages.getString(decodeString(""));
		}
		
		return editionString;
	}
	
	public static final boolean isMac() {
		// Only tests whether the system property exists, not its value.
		return System.getProperty(decodeString("")) != null;
	}
	public static final boolean isWindows(){
		return System.getProperty(decodeString("")).toLowerCase().contains(decodeString(""));
	}
	public static final int getCmdKey(){
		// Every key stroke below uses this mask, so the same shortcuts follow each platform's menu
		// modifier.
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}
	public static final KeyStroke getUndoKeyStroke(){
		return KeyStroke.getKeyStroke(KeyEvent.VK_Z, getCmdKey());
	}
	public static final KeyStroke getRedoKeyStroke(){
		if(WFConstants.isMac()){
			// The modifier bits are distinct, so adding SHIFT_MASK equals OR-ing it; with the Mac
			// menu mask META_MASK (4) this gives 4 + 1 = 5, Command+Shift+Z.
			return KeyStroke.getKeyStroke(KeyEvent.VK_Z, getCmdKey()+KeyEvent.SHIFT_MASK);
		}else{
			return KeyStroke.getKeyStroke(KeyEvent.VK_Y, getCmdKey());
		}
	}
	public static final KeyStroke getCutKeyStroke(){
		return KeyStroke.getKeyStroke(KeyEvent.VK_X, getCmdKey());
	}
	public static final KeyStroke getCopyKeyStroke(){
		return KeyStroke.getKeyStroke(KeyEvent.VK_C, getCmdKey());
	}
	public static final KeyStroke getPasteKeyStroke(){
		return KeyStroke.getKeyStroke(KeyEvent.VK_V, getCmdKey());
	}
	public static final KeyStroke getSelectAllKeyStroke(){
		return KeyStroke.getKeyStroke(KeyEvent.VK_A, getCmdKey());
	}
	public static final KeyStroke getDeleteKeyStroke(){
		if(WFConstants.isMac()){
			// On the Mac, delete is Command+Backspace; elsewhere it is the plain Delete key with
			// no modifiers.
			return KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.META_MASK);
		}else{
			return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		}
	}
	
	public static File APPLICATION_DATA_FOLDER;
	
	public static File APPLICATION_DATA_CLASSES_FOLDER;
	public static File APPLICATION_DATA_IMAGE_FOLDER;
	
	public static File TMPFILES_FOLDER;
	
	/**
	 * Ordner, in dem der Starter liegt; bei WebStart der Anwendungsdatenordner.
	 */
	public static File INSTALL_FOLDER;
	public static File ADDONS_FOLDER;
	
	public static File LOGFILES_FOLDER;
	public static File FAVORITES_FOLDER;
	public static File PROGRAM_RESOURCES_FOLDER;
	public static File USER_RESOURCES_FOLDER;

	public static File DATE_CHECK_FILE;

	public static ImageIcon emptyIcon;

	/**
	 * This initializer and SDK_USAGE's run before the static block because they appear earlier in
	 * the class.
	 */
	public static boolean LOADED_THROUGH_WEBSTART = false;

	public static boolean isGalnoTecInJar;

	public static URL MAIN_CLASS_PATH_URL;

	public static boolean SDK_USAGE = false;
	
	static{

		System.setProperty(decodeString(""),
				decodeString(""));
		
		// SDK mode means the launch arguments lack this key; in that mode the whole setup below is
		// skipped, so the folders, the version and updateFolderURL stay at their defaults.
		SDK_USAGE = WF.argMap.get(decodeString("")) == null;
		
		if (!SDK_USAGE) {
			try {
				
			WFConstants.TMPFILES_FOLDER = WFConstants.TMPFILES_FOLDER = 
					new File((String) WF.argMap.get(decodeString("")));
			if (!SDK_USAGE)
					WFConstants.LOADED_THROUGH_WEBSTART = ((String) WF.argMap
						.get(decodeString(""))).equals(decodeString(""));
			if (!SDK_USAGE)
				WFConstants.version = (String) WF.argMap.get(decodeString(""));
			
			String className = WFConstants.class.getName();
			// Builds the class's simple name plus a suffix, so getResource resolves it relative to
			// this class's own package.
			String classNameWithoutPack = className.substring(
					className.lastIndexOf('.') + 1, className
					.length())
					+ decodeString("");
			URL url = WFConstants.class
			.getResource(classNameWithoutPack);
			String application_root = url
			.toExternalForm();
			// Cuts off as many characters as the qualified name plus suffix contains, leaving the
			// classpath root. The dotted name has the same length as its slash path:
			// "com.galnotec.utils.WFConstants" and "com/galnotec/utils/WFConstants" are both 30
			// characters.
			application_root = application_root.substring(0,
					application_root.length()
							- (className + decodeString(""))
									.length());
			WFConstants.MAIN_CLASS_PATH_URL = new URL(
					application_root);
			
			if (!SDK_USAGE) {
				WFConstants.APPLICATION_DATA_FOLDER = new File((String) WF.argMap
						.get(decodeString("")));
			}
			if (!SDK_USAGE) {
				WFConstants.APPLICATION_DATA_CLASSES_FOLDER = new File((String) WF.argMap
						.get(decodeString("")));
			}
			// Default for WebStart, where the install folder is the application data folder.
			WFConstants.INSTALL_FOLDER = WFConstants.APPLICATION_DATA_FOLDER;

			if (!LOADED_THROUGH_WEBSTART) {
				// if not using WebStart, the install folder is derived
				// from the code source location
				File wfCodeSource = ResourceUtils
				.getCodeSourceFile(WF.class);
				// A directory code source is taken as a class folder, so its parent is used; an
				// archive file steps up two levels, so /opt/app/lib/x.jar gives /opt/app.
				if (wfCodeSource.isDirectory()) {
					INSTALL_FOLDER = wfCodeSource.getParentFile();
				} else {
					INSTALL_FOLDER = wfCodeSource.getParentFile()
					.getParentFile();
				}
			}
			
			File documentsFolder = FileSystemView.getFileSystemView()
			.getDefaultDirectory();
			
			USER_RESOURCES_FOLDER = new File(documentsFolder,
					decodeString(""));
			
			
			} catch (Exception e) {
				// Any failure above is printed and setup continues, so fields not yet assigned
				// stay null.
				e.printStackTrace();
			}

			// The result selects whether the build number and resources come from the code-source
			// archive or from files under INSTALL_FOLDER.
			WFConstants.isGalnoTecInJar = WFConstants.class
			.getResource(decodeString("")).getProtocol()
			.equals(decodeString(""));
			
			
			int applicationDataVersion = 0;

			// If APPLICATION_DATA_FOLDER is still null, File treats the child path as relative to
			// the working directory.
			File properties = new File(APPLICATION_DATA_FOLDER,
					decodeString("") + File.separator
							+ decodeString(""));
			Properties properties0 = new Properties();
			if (properties.exists()) {
				try {
					InputStream fis = new FileInputStream(properties);
					properties0.load(fis);
					fis.close();
					// A missing file, a missing key or a non-numeric value leaves the stored
					// version at 0; a missing key makes parseInt throw, and the catch absorbs it.
					applicationDataVersion = Integer
							.parseInt(properties0
									.getProperty(decodeString("")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int currentBuild = 0;
			if (WFConstants.isGalnoTecInJar) {
				try {
					File executable = ResourceUtils
							.getCodeSourceFile(WFConstants.class);
					// Wraps the archive's file URL in a prefix and a suffix so the properties are
					// read from inside the archive through a URL stream.
					URL url2 = new URL(
							decodeString("")
									+ executable.toURI().toURL()
											.toExternalForm()
									+ decodeString(""));
					Properties properties2 = new Properties();
					InputStream is = url2.openStream();
					properties2.load(is);
					currentBuild = Integer
							.parseInt(properties2
									.getProperty(decodeString("")));
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Outside an archive, the same build properties are read from a four-level
					// path under INSTALL_FOLDER; any failure leaves currentBuild at 0.
					File buildProperties = new File(INSTALL_FOLDER,
							decodeString("")
									+ File.separator
									+ decodeString("")
									+ File.separator
									+ decodeString("")
									+ File.separator
									+ decodeString(""));
					Properties properties2 = new Properties();
					FileInputStream is = new FileInputStream(
							buildProperties);
					properties2.load(is);
					currentBuild = Integer
							.parseInt(properties2
									.getProperty(decodeString("")));
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A data folder without the properties file (stored 0) against a build of 57 triggers
			// the copy; if both reads failed, both values are 0 and nothing is copied.
			if (applicationDataVersion != currentBuild) {
				System.out
						.println(decodeString(""));
				APPLICATION_DATA_FOLDER.mkdirs();
				SplashWindow splash = new SplashWindow();
				splash.setPreferredSize(new Dimension(350, 120));
				WFUtils.showCenteredWindow(splash);
				if (WFConstants.isGalnoTecInJar) {
					File executable = ResourceUtils
							.getCodeSourceFile(WFConstants.class);
					// Extracts the archive entries matching each prefix, first into the data
					// folder and then into the user resources folder.
					ZipUtils.unzipMatchingWithPrefix(executable,
							APPLICATION_DATA_FOLDER,
							decodeString(""),
							decodeString(""));
					ZipUtils.unzipMatchingWithPrefix(executable,
							USER_RESOURCES_FOLDER,
							decodeString(""),
							decodeString(""));
					
					
				} else {
					try {
						FileCopy.copy(new File(INSTALL_FOLDER,
								decodeString("")
										+ File.separator
										+ decodeString("")),
								APPLICATION_DATA_FOLDER);
						FileCopy
								.copy(
										new File(
												INSTALL_FOLDER,
												decodeString("")
														+ File.separator
														+ decodeString("")),
										USER_RESOURCES_FOLDER);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The splash is hidden and disposed only after both copies finish, so it stays up
				// for the whole transfer.
				splash.setVisible(false);
				splash.dispose();
			}

			// These subfolders are derived only after the copy, all from the final
			// APPLICATION_DATA_FOLDER.
			APPLICATION_DATA_IMAGE_FOLDER = new File(APPLICATION_DATA_FOLDER,
					decodeString(""));
			PROGRAM_RESOURCES_FOLDER = new File(APPLICATION_DATA_FOLDER,
					decodeString(""));
			ADDONS_FOLDER = new File(APPLICATION_DATA_FOLDER, decodeString(""));
			LOGFILES_FOLDER = new File(APPLICATION_DATA_FOLDER, decodeString(""));
			FAVORITES_FOLDER = new File(APPLICATION_DATA_FOLDER, decodeString(""));
			DATE_CHECK_FILE = new File(PROGRAM_RESOURCES_FOLDER,
					decodeString(""));
			
			

			try {
				// Creates an empty marker file, with its parent folders, only when it does not
				// exist yet; an existing file is left untouched.
				if (!WFConstants.DATE_CHECK_FILE.exists()) {
					WFConstants.DATE_CHECK_FILE.getParentFile().mkdirs();
					WFConstants.DATE_CHECK_FILE.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The second argument is resolved relative to a base URL taken from the messages,
				// following java.net.URL's relative-reference rules.
				WFConstants.updateFolderURL = new URL(new URL(Messages
						.getString(decodeString(""))),
						decodeString("") + WFConstants.version);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs in every mode; the icon is null when the resource is absent.
		URL url = WFConstants.class.getResource(decodeString(""));

		if (url != null) {
			emptyIcon = new ImageIcon(url);
		} else {
			emptyIcon = null;
		}

		// In SDK mode TMPFILES_FOLDER is never set, so both players receive null.
		ComponentPlayer.TMPFILES_FOLDER = TMPFILES_FOLDER;
		ServerRendererPlayer.TMPFILES_FOLDER = TMPFILES_FOLDER;
	}
	
	// Decodes the XOR-obfuscated string constants
	private static String decodeString(String code){
		// Each character is XOR-ed with the key entry at its index modulo the key's five entries,
		// so applying the method twice returns the input.
		char otp[] = {118, 106, 104, 99, 104};
		char bytes[] = code.toCharArray();
		for(int i = 0; i < bytes.length;i++){
			bytes[i] = ((char) (bytes[i] ^ otp[i%otp.length]));
		}
		return new String(bytes);
	}
}
