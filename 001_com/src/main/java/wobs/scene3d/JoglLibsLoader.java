/*
 * Extracts the native libraries for the current platform from a jar in the application data folder
 * and loads them in a fixed order. load creates a new instance, and loadLibs does the work step by
 * step. It picks the NativeLibInfo entry that matches two lowercased system properties, which sets
 * libInfo. It then opens that entry's jar, collects entries with the platform suffix into
 * libFiles, and extracts any that are not yet on disk. Next it records in preloadLibFound whether
 * a preload library is present, and finally calls loadLibraries. Each later step reads fields set
 * by the earlier ones, so the order matters.
 */
package wobs.scene3d;

import com.sun.opengl.impl.NativeLibLoader;
import com.galnotec.utils.WFConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * Extracts the platform's native libraries from a jar and loads them
 */
public class JoglLibsLoader {

	/**
	 * Entry names in the jar whose lowercased form ends with the platform suffix, filled by
	 * collectEntries.
	 */
	private String[] libFiles;
	/**
	 * Set only by matchesPlatform. If no entry matches, it stays null and the first use of it in
	 * loadLibs throws, which the catch there prints.
	 */
	private NativeLibInfo libInfo;
	/**
	 * Set to true by either collectEntries or the directory scan and never reset. It decides
	 * whether loadLibraries makes the extra load and the two reflective calls.
	 */
	private boolean preloadLibFound;

	/*
	 * Known platforms: os prefix, arch prefix, jar name, lib file prefix and lib file suffix.
	 */
	private static final NativeLibInfo[] nativeLibInfos = {
		new NativeLibInfo(decodeString(""),         decodeString(""), decodeString(""), "",             decodeString("")),
		new NativeLibInfo(decodeString(""),         decodeString(""), decodeString(""), decodeString(""),        decodeString("")),
		new NativeLibInfo(decodeString(""),         decodeString(""), decodeString(""), decodeString(""),        decodeString("")),
		new NativeLibInfo(decodeString(""),         decodeString(""), decodeString(""), decodeString(""),        decodeString("")),
		new NativeLibInfo(decodeString(""),             decodeString(""), decodeString(""), decodeString(""),        decodeString("")),
		new NativeLibInfo(decodeString(""),             decodeString(""), decodeString(""), decodeString(""),        decodeString("")),
		new NativeLibInfo(decodeString(""), decodeString(""), decodeString(""), decodeString(""),        decodeString(""))
	};

	private JoglLibsLoader() {
	}

	/**
	 * Exceptions inside loadLibs are printed, not thrown. An UnsatisfiedLinkError that loadLibrary
	 * rethrows is an Error, so it passes through that catch and out of this method.
	 */
	public static void load() {
		JoglLibsLoader loader = new JoglLibsLoader();
		loader.loadLibs();
	}

	private void loadLibs() {
		try {
			// A missing property makes getProperty return null, and toLowerCase then throws; the
			// catch at the end handles it.
			String osName = System.getProperty(decodeString("")).toLowerCase();
			String sysArch = System.getProperty(decodeString("")).toLowerCase();
			if (!matchesPlatform(osName, sysArch)) {
				System.err.println(decodeString("") + osName + decodeString("") + sysArch + decodeString(""));
			}

			// The result of mkdirs is ignored; if the directory can't be created, extraction fails
			// for each file.
			File libDestDir = new File(System.getProperty(decodeString("")), decodeString(""));
			if (!libDestDir.exists()) {
				libDestDir.mkdirs();
			}

			String jarName = libInfo.getJarName();

			File jarDir = new File(WFConstants.APPLICATION_DATA_FOLDER, decodeString(""));

			// A missing jar throws an IOException here, which ends the load through the catch
			// below.
			JarFile jar = new JarFile(new File(jarDir, jarName));

			if (!collectEntries(jar)) {
				System.err.println(decodeString(""));
				return;
			}
			// The result of extractEntry is ignored, so a failed extraction only shows up later as
			// a load error.
			for (int i = 0; i < libFiles.length; i++) {
				extractEntry(libDestDir, jar, libFiles[i]);
			}
			jar.close();
			
			// scan the extracted libs for the one that has to be loaded first
			File[] libs = libDestDir.listFiles();
			// The whole directory is scanned, so files left from earlier runs can also set
			// preloadLibFound. If listFiles returns null, the loop throws and the catch handles
			// it.
			for(int i = 0; i < libs.length; i++) {
				if(libs[i].getName().indexOf(decodeString("")) >= 0) {
					preloadLibFound = true;
				}
			}
			
			// load the libs
			loadLibraries(libDestDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first matching entry in the table wins, so more specific entries must come before
	 * general ones.
	 */
	private boolean matchesPlatform(String osName, String sysArch) {
		for (int i = 0; i < nativeLibInfos.length; i++) {
			NativeLibInfo lib = nativeLibInfos[i];
			if (lib.matchesPrefixes(osName, sysArch)) {
				libInfo = lib;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when nothing matches, so loadLibs can stop before loading anything.
	 */
	private boolean collectEntries(JarFile jar) {
		List retList = new ArrayList();
		for (Enumeration enumeration = jar.entries(); enumeration.hasMoreElements();) {
			JarEntry entry = (JarEntry) enumeration.nextElement();
			if (libInfo.matchesSuffix(entry.getName())) {
				retList.add(entry.getName());
				if(entry.getName().indexOf(decodeString("")) >= 0) {
					preloadLibFound = true;
				}
			}
		}
		if (retList.isEmpty()) {
			return false;
		}
		libFiles = (String[]) retList.toArray(new String[0]);
		return true;
	}

	/**
	 * Returns true without writing when the target already exists, so an existing file is never
	 * replaced, whatever it contains.
	 */
	private static boolean extractEntry(File dir, JarFile jar, String libName) {
		try {
			InputStream in = null;
			BufferedOutputStream out = null;
			byte buffer[] = new byte[8192];
			JarEntry entry = jar.getJarEntry(libName);
			if (entry == null) {
				System.err.println(decodeString("") + libName);
				return false;
			}

			in = jar.getInputStream(entry);

			int size = (int) entry.getSize();
			int totalWritten = 0;

			File target = new File(dir, libName);
			if (!target.exists()) {
				try {
					out = new BufferedOutputStream(new FileOutputStream(target));
				} catch (Exception e) {
					System.err.println(decodeString("") + libName + decodeString(""));
					e.printStackTrace();
					return false;
				}

				int numRead;
				try {
					// Copies in 8192-byte chunks until read returns -1. A partial file is deleted
					// because a later run would skip any file that already exists.
					while ((numRead = in.read(buffer)) > 0) {
						out.write(buffer, 0, numRead);
					}
				} catch (IOException e) {
					System.err.println(decodeString("") + libName + decodeString(""));
					e.printStackTrace();
					//delete incomplete file
					target.delete();
					return false;
				}
				out.flush();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(decodeString("") + libName + decodeString(""));
			return false;
		}
	}

	/*
	 * Load all extracted native libraries
	 */
	private void loadLibraries(File libDir) {

		// Stops the NativeLibLoader from loading libraries by itself, so the sequence below is the
		// only one that loads them.
		NativeLibLoader.disableLoading();
		
		// Load order: the optional preload library and a reflective call, the main library, a
		// second reflective call on the same class, a system library unless isLoaderLib, and the
		// final library. If Class.forName fails, initClass stays null, and the second call then
		// throws, which is caught and printed.
		Class initClass = null;
		if(preloadLibFound) {
			loadLibrary(libDir, decodeString(""));
			try {
				
			initClass = Class.forName(decodeString(""));
			initClass.getMethod(decodeString("")).invoke(null, new Object[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadLibrary(libDir, decodeString(""));
		
		if(preloadLibFound) {
			try {
				
			initClass.getMethod(decodeString("")).invoke(null, new Object[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (!libInfo.isLoaderLib()) {
			try {
				System.loadLibrary(decodeString(""));
			} catch (UnsatisfiedLinkError e) {
				// An error whose message contains the matched text is ignored. Any other error is
				// printed and rethrown.
				if (e.getMessage().indexOf(decodeString("")) == -1) {
					System.err.println(decodeString(""));
					throw e;
				}
			}
		}
		
		loadLibrary(libDir, decodeString(""));
	}

	/**
	 * The file name is dirPrefix + libName + suffix; with "pre", "core" and ".ext" the file is
	 * "precore.ext" inside libDir.
	 */
	private void loadLibrary(File libDir, String libName) {
		String platformLibName = libInfo.getLibFileName(libName);
		try {
			System.load(new File(libDir, platformLibName).getPath());
		} catch (UnsatisfiedLinkError e) {
			// As with the system library, only errors whose message contains the matched text are
			// ignored. Other errors are rethrown and are not caught by loadLibs.
			if (e.getMessage().indexOf(decodeString("")) == -1) {
				System.err.println(decodeString("") + platformLibName);
				throw e;
			}
		}
	}

	/**
	 * Locate source (i.e. path or jar file) of a class
	 */
	public static File locateCodeSource(Class theClass) {
		try {
			// Fails with an exception when the class has no code source; the catch below then
			// returns null.
			URL codeBase = theClass.getProtectionDomain().getCodeSource().getLocation();
			String sUrl = codeBase.toString();
			if (sUrl.startsWith(decodeString(""))) {
				// For a jar: URL, the connection gives the URL of the jar file itself, which is
				// then handled like any other URL.
				JarURLConnection conn = (JarURLConnection) codeBase.openConnection();
				codeBase = conn.getJarFileURL();
				sUrl = codeBase.toString();
			}
			if (sUrl.startsWith(decodeString(""))) {
				// Each match of the pattern is replaced by a space before the File is built.
				return new File(codeBase.getFile().replaceAll(decodeString(""), " "));
			} else {
				return new File(codeBase.toString().replaceAll(decodeString(""), " "));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	///////////////////////////////////////////////////////////
	// lib info object 

	public static class NativeLibInfo {
		private String osPrefix;
		private String archPrefix;
		private String jarName;
		private String dirPrefix;
		/**
		 * Checked against lowercased entry names, so it must be lowercase to match anything.
		 */
		private String suffix;
		public NativeLibInfo(String osPrefix, String archPrefix, String jarName, String dirPrefix, String suffix) {
			this.osPrefix = osPrefix;
			this.archPrefix = archPrefix;
			this.jarName = jarName;
			this.dirPrefix = dirPrefix;
			this.suffix = suffix;
		}
		/**
		 * The caller lowercases osName and sysArch, so the prefixes must be lowercase. A null
		 * archPrefix matches any architecture.
		 */
		public boolean matchesPrefixes(String osName, String sysArch) {
			if (osName.startsWith(osPrefix)) {
				if (this.archPrefix == null || sysArch.startsWith(this.archPrefix)) {
					return true;
				}
			}
			return false;
		}

		public boolean matchesSuffix(String fileName) {
			if (fileName.toLowerCase().endsWith(suffix)) {
				return true;
			}
			return false;
		}

		public String getJarName() {
			return jarName;
		}

		public String getLibFileName(String libName) {
			return dirPrefix + libName + suffix;
		}
		
		public boolean isLoaderLib() {
			// The check uses an exact match on osPrefix, not a prefix match.
			if(this.osPrefix.equals(decodeString(""))) {
				return true;
			} else {
				return false;
			}
		}

		private static String decodeString(String text) {
			char[] chars = text.toCharArray();
			int len = chars.length;
			for (int i = 0; i < len; i++) {
				int c = chars[i], grd = 0;
				switch (i % 5) {
					case 0: grd = '\u0010'; break;
					case 1: grd = '\u001f'; break;
					case 2: grd = 'Q'; break;
					case 3: grd = '\''; break;
					default: grd = '\f'; break;
				}
				chars[i] = (char)(c ^ grd);
			} return new String(chars);
		}
	}
	
	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = 'b'; break;
				case 1: grd = 'M'; break;
				case 2: grd = '^'; break;
				case 3: grd = 'J'; break;
				default: grd = 'K'; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}
}
