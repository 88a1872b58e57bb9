package com.galnotec.utils;

import com.galnotec.launcher.Bootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Static utility methods to handle application resources, class locations and stream copying.
 * */
public class ResourceUtils {
	private static final int BUFFER_SIZE = 512;

	/** List the resources in a directory.
	 * The resource URL can be obtained with a getResource call.
	 * The returned enumeration contains either file or directory names.
	 */
	public static Enumeration listResources(URL resourceURL) {
		try {
			Vector files = new Vector();
			JarFile jarFile;
			String jarEntryPath;
			if (resourceURL.getProtocol().indexOf(decryptString("")) == -1) {
				File folder = new File(resourceURL.getFile().replaceAll(decryptString(""), " "));
				File[] contents = folder.listFiles();
				for (int j = 0; j < contents.length; j++) {
					String fileName = contents[j].getName().replace('\\', '/');
					if (contents[j].isDirectory() && !fileName.endsWith("")) {
						fileName += "";
					}
					files.add(fileName);
				}
			} else {
				JarURLConnection jurlconn = (JarURLConnection) resourceURL.openConnection();
				jarFile = jurlconn.getJarFile();
				jarEntryPath = resourceURL.getPath().substring(resourceURL.getPath().lastIndexOf(decryptString(""))+2, resourceURL.getPath().length());

				for (Enumeration jarEntries = jarFile.entries(); jarEntries.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) jarEntries.nextElement();
					String entryName = entry.getName();
					if (entryName.endsWith("")) entryName = entryName.substring(0, entryName.lastIndexOf(""));
					String entrySuperName = entryName.substring(0, entryName.lastIndexOf("")+1);
					String entryFileName = entryName.substring(entryName.lastIndexOf("")+1, entryName.length());
					if (entry.isDirectory()) entryFileName += "";
					if (jarEntryPath.equals(entrySuperName)) {
						files.add(entryFileName);
					}
				}
			}

			return files.elements();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Return the file or directory from which a class was loaded */
	public static File getCodeSourceFile(Class caller) {
		File dir;
		try {
			dir = toFile(caller.getProtectionDomain().getCodeSource().getLocation());
			if (dir == null || !dir.exists()) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dir;
	}

	public static File getClassFileByName(String className) {
		try {
			Class clazz;
			clazz = ResourceUtils.class.getClassLoader().loadClass(className);
			return getCodeSourceFile(clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Return the URL of the file or directory from which a class was loaded */
	public static URL getClassLocationUrl(String className) {
		try {
			Class clazz;

			clazz = Bootstrap.class.getClassLoader().loadClass(className);

			return getCodeSourceUrl(clazz);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** Return the URL of the file or directory from which the given class was loaded */
	public static URL getCodeSourceUrl(Class clazz) {
		try {
			return clazz.getProtectionDomain().getCodeSource().getLocation();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** Returns a File object for the designated URL. For entries inside JAR files the enclosing file is returned. */
	public static File toFile(URL url) {
		try {
			String urlString;
			urlString = url.toString();
			if (urlString.startsWith(decryptString(""))) {
				url = ((JarURLConnection) url.openConnection()).getJarFileURL();
				urlString = url.toString();
			}
			if (urlString.startsWith(decryptString(""))) {
				return new File(url.getFile().replaceAll(decryptString(""), " "));
			} else {
				return new File(url.toString().replaceAll(decryptString(""), " "));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** Copy input stream to output stream and close the streams at the end. */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			copyStream(in, out);
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/** Copy input stream to output stream (without closing streams) */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytes_read;
		int bytes_written = buffer.length;
		while (true) {
			bytes_read = in.read(buffer);
			if (bytes_read == -1) break;
			out.write(buffer, 0, bytes_read);
		}
		out.flush();
	}

	private static String decryptString(String encrypted) {
		char tmp[] = encrypted.toCharArray();
		for (int i = 0, l = tmp.length; i < l; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 95;
				break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp);
	}
}
