/*
 * Static helpers for ZIP archives built on java.util.zip. They extract all entries or name-matched
 * entries into a folder, add files, folder trees and other archives' entries to a ZipOutputStream
 * owned by the caller, and measure a file's compressed size. Each method that moves data goes
 * through copyStream, which buffers and flushes but leaves the streams open, so callers close
 * entries and files themselves. Extraction checks each target path with isInsideFolder before
 * writing. Exceptions are printed and swallowed, so callers never see a failure and may be left
 * with partial output.
 */
package com.galnotec.utils;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ProgressMonitor;

public class ZipUtils {

	/**
	 * Neither stream is closed here, which lets a ZipOutputStream caller go on writing further
	 * entries after this returns.
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			BufferedInputStream bIn = new BufferedInputStream(in);
			BufferedOutputStream bOut = new BufferedOutputStream(out);
		
			byte[] buffer = new byte[1024]; 
			int bytes_read; 
			while ((bytes_read = bIn.read(buffer)) != -1) bOut.write(buffer, 0,bytes_read);
			// The buffered wrapper is dropped on return, so without this flush the bytes it still
			// holds would never reach out.
			bOut.flush();
		 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deflates the file into an in-memory archive that is then discarded, and reports the entry's
	 * compressed byte count, or 0 on any exception.
	 */
	public static long compressedSize(File tempFile) {
		try {
			ZipOutputStream zOut = new ZipOutputStream(new BufferedOutputStream(new ByteArrayOutputStream()));
			ZipEntry entry = new ZipEntry(decryptString(""));
			zOut.putNextEntry(entry);
		
			FileInputStream fIn = new FileInputStream(tempFile);
			BufferedInputStream bIn = new BufferedInputStream(fIn); 
		
			copyStream(bIn, zOut);
			 
			zOut.closeEntry();
			zOut.flush();
			zOut.close();
			bIn.close();
		 
			// Read only after closeEntry, which finishes deflating the entry and records its
			// compressed size on it.
			return entry.getCompressedSize();
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void unzip(File source, File destinationFolder) {
		unzipWithProgress(source, destinationFolder, null);
	}
	
	/**
	 * Extracts every entry below destinationFolder and creates parent folders as needed. The
	 * progress monitor, counting from 1 to zip.size(), appears only when a parent component is
	 * given. An entry that fails to write is reported and the remaining entries still go on.
	 */
	public static void unzipWithProgress(File source, File destinationFolder, Component parentComponent) {
		try {
			ZipFile zip = new ZipFile(source);
			int total = zip.size();
			int current = 0;
			
			ProgressMonitor progress = null;
			if (parentComponent != null) {
				progress = new ProgressMonitor(parentComponent, "",
						Messages.getString(decryptString("")), 1, total);
			}

			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				current++;
				if (progress != null) progress.setProgress(current);
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Both separator kinds are mapped to the local one, so "a\b.txt" and "a/b.txt"
				// both land as a/b.txt under the target.
				String entryFileName = entry.getName().replace('\\', File.separatorChar).replace('/', File.separatorChar);
				File entryFile = new File(destinationFolder, entryFileName);
				// Entries whose canonical target leaves the folder are skipped, e.g. "../x" under
				// /out resolves to /x.
				if (!isInsideFolder(destinationFolder, entryFile)) {
					continue;
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					entryFile.getParentFile().mkdirs();
					try {
						FileOutputStream fos = new FileOutputStream(entryFile);
						InputStream in = zip.getInputStream(entry);
						copyStream(in, fos);
						fos.flush();
						fos.close();
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			zip.close();
			
			if (progress != null) progress.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unzipMatching(File source, File destinationFolder, String matchingName) {
		unzipMatchingWithPrefix(source, destinationFolder, matchingName, null);
	}

	/**
	 * Extracts only entries whose names start with matchingName. When replacePrefix is given it is
	 * cut from each name, e.g. entry lib/x/a.jar with replacePrefix lib/ lands at
	 * destinationFolder/x/a.jar. A matching entry that lacks replacePrefix throws, and the catch
	 * then ends the whole run, keeping files already written.
	 */
	public static void unzipMatchingWithPrefix(File source, File destinationFolder, String matchingName, String replacePrefix) {
		try {
			ZipFile zip = new ZipFile(source);

			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.getName().startsWith(matchingName)) {
					File entryFile = null;
					if (replacePrefix != null) {
						if (entry.getName().startsWith(replacePrefix)) {
							entryFile = new File(destinationFolder, entry.getName().substring(replacePrefix.length()));
						} else {
							throw new Exception(decryptString("")); //unexpected
						}
					} else {
							entryFile = new File(destinationFolder, entry.getName());
					}
					if (!isInsideFolder(destinationFolder, entryFile)) {
						continue;
					}
					if (entry.getName().endsWith("")) {
						entryFile.mkdirs();
					} else {
						FileOutputStream fos = new FileOutputStream(entryFile);
						InputStream in = zip.getInputStream(entry);
						copyStream(in, fos);
						fos.flush();
						fos.close();
						in.close();
					}
				}
			}
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addDirectoryToZip(File baseFolder, File source, ZipOutputStream zOut) {
		addDirectoryToZipExcluding(baseFolder, source, zOut, null);
	}

	/**
	 * Recursively adds the files under source as entries named relative to baseFolder, which must
	 * be source or one of its ancestors. filterOut is an exact name and applies only to files
	 * directly in source, because subfolders recurse through addDirectoryToZip without it; null
	 * filters nothing.
	 */
	public static void addDirectoryToZipExcluding(File baseFolder, File source, ZipOutputStream zOut, String filterOut) {
		try {
			File[] contents = source.listFiles();
			for (int c = 0; c < contents.length; c++) {
				if (contents[c].isFile()) {
					if (!contents[c].getName().equals(filterOut)) {
						FileInputStream fIn = new FileInputStream(contents[c]);
						BufferedInputStream bIn = new BufferedInputStream(fIn); 

						// Build the entry path relative to the base folder
						String prefix = "";
						File dir = new File(source.getPath());
						// compareTo compares path strings, so baseFolder must be spelled like
						// source's ancestors; each step up puts one more folder name at the front.
						while (dir.compareTo(baseFolder) != 0) {
							prefix = dir.getName() + "" + prefix;
							dir = dir.getParentFile();
						}
						ZipEntry entry = new ZipEntry(prefix + contents[c].getName());
						zOut.putNextEntry(entry);
						copyStream(bIn, zOut);
						zOut.closeEntry();
						bIn.close();
						fIn.close();
					}
				} else {
					addDirectoryToZip(baseFolder, contents[c], zOut);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addFileToZipWithPrefix(File source, String prefix, ZipOutputStream zOut) {
		addFileToZipWithPrefixAndName(source, prefix, zOut, source.getName());
	}

	/**
	 * A null prefix means the entry name is just zipName.
	 */
	public static void addFileToZipWithPrefixAndName(File source, String prefix, ZipOutputStream zOut, String zipName) {
		try {
			if (prefix == null) {
				prefix = "";
			} else if (!prefix.equals("") && !prefix.endsWith("")) {
				prefix = prefix + "";
			}
			FileInputStream fIn = new FileInputStream(source);
			ZipEntry entry = new ZipEntry(prefix + zipName);
			zOut.putNextEntry(entry);
			copyStream(fIn, zOut);
			zOut.closeEntry();
			fIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addFileToZip(File source, ZipOutputStream zOut) {
		addFileToZipWithPrefix(source, null, zOut);
	}

	/**
	 * Copies each entry of another archive into zOut as a fresh ZipEntry that carries only the
	 * name. A failure on one entry, such as a duplicate name rejected by putNextEntry, is logged
	 * and the loop goes on.
	 */
	public static void appendZipEntries(File source, ZipOutputStream zOut) {
		try {
			ZipFile zSource = new ZipFile(source);
			Enumeration entries = zSource.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				InputStream in = zSource.getInputStream(entry);
				try {
					zOut.putNextEntry(new ZipEntry(entry.getName()));
					copyStream(in, zOut);
					zOut.closeEntry();
				} catch (Exception e) {
					// Failures on one particular entry only print a short message
					if (!entry.getName().equalsIgnoreCase(decryptString(""))) {
						// The special-case name match ignores case.
						e.printStackTrace();
					} else {
						System.out.println(decryptString("") + source.getName() + decryptString(""));
					}
				}
				in.close();
			}
			zSource.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the caller's entry object as is and leaves in open; the caller still owns it.
	 */
	public static void copyEntryToZip(InputStream in, ZipEntry entry, ZipOutputStream zOut) {
		try {
			zOut.putNextEntry(entry);
			copyStream(in, zOut);
			zOut.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entry path is used exactly as given, with no prefix or separator handling.
	 */
	public static void addFileToZipEntry(File source, ZipOutputStream zOut, String entryPath) {
		try {
			FileInputStream fIn = new FileInputStream(source);
			ZipEntry entry = new ZipEntry(entryPath);
			zOut.putNextEntry(entry);
			copyStream(fIn, zOut);
			zOut.closeEntry();
			fIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." steps are resolved first. Adding the separator to base
	 * keeps a sibling such as /out2/x from counting as inside /out.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = new File(folder, "").getCanonicalPath();
		String path = file.getCanonicalPath();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(basePrefix);
	}

	/**
	 * XORs each char with one of five keys picked by its index mod 5, so applying it twice
	 * restores the input.
	 */
	private static String decryptString(String encrypted) {
		char tmp[] = encrypted.toCharArray();
		for (int i = 0, l = tmp.length; i < l; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 104;
				break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp);
	}
}
