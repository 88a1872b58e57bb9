/*
 * Copies one file or a whole directory tree from one File to another using only java.io. copy
 * checks that the source exists and is readable, prepares the destination by creating missing
 * directories or redirecting into an existing directory, and then either streams one file through
 * writeInputStreamToFile or walks the source directory and recurses into its subdirectories. The
 * call returns without writing when isSameFile matches the pair or when both resolve to the same
 * absolute path.
 */
package com.galnotec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileCopy {

	private FileCopy() {
	}

	/**
	 * Two existing regular files count as the same when their name, byte length and modification
	 * time all match. Content is never compared, so a different file with the same name, size and
	 * timestamp is skipped.
	 */
	private static boolean isSameFile(File src, File dst) {
		boolean result = false;
		if (src.isFile() && dst.isFile()) {
			if (src.getName().equals(dst.getName())
					&& src.length() == dst.length()
					&& src.lastModified() == dst.lastModified())
				result = true;
		}

		return result;
	}

	/**
	 * IOException is thrown only for a missing or unreadable source, or for a directory source
	 * whose destination is a file. Exceptions raised while bytes are transferred are printed, and
	 * the call then returns normally.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = null;
		if (isSameFile(src, dst)) {
			return;
		}
		{
			if (!src.exists())
				throw new IOException(decodeString("")
						+ src);
			if (!src.canRead())
				throw new IOException(decodeString("")
						+ src);

			if (src.isFile()) {
				if (!dst.exists()) {
					if (dst.isDirectory())
						dst.mkdirs();
					else {
						File parent = getParentDirectory(dst);
						if (!parent.exists())
							parent.mkdir();
					}
				} else if (dst.isDirectory()) {
					// A file copied onto an existing directory lands inside it under the source's
					// name, so a.txt copied to out becomes out/a.txt.
					dst = new File(dst + File.separator + src.getName());
				}
			} else if (src.isDirectory()) {
				if (dst.isFile())
					throw new IOException(decodeString("") + src + decodeString("") + dst);
				if (!dst.exists())
					dst.mkdir();
			}

			// This check runs after dst may have been rewritten above, so a file copied into its
			// own parent directory is caught here.
			if (src.getAbsolutePath().equals(dst.getAbsolutePath()))
				return;
		}

		if (src.isFile()) {
			if (isSameFile(src, dst))
				return;

			try {
				in = new FileInputStream(src);
				writeInputStreamToFile(in, dst);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (src.isDirectory()) {
			// Each child keeps its name under dst. Subdirectories go back through copy, while
			// plain files are streamed directly without the isSameFile check.
			String[] fileList = src.list();
			for (int i = 0; i < fileList.length; i++) {
				String childSrc = src + File.separator + fileList[i];
				String childDst = dst + File.separator + fileList[i];

				if (new File(childSrc).isDirectory()) {
					copy(new File(childSrc), new File(childDst));
				} else {
					try {
						in = new FileInputStream(childSrc);
						writeInputStreamToFile(in, new File(childDst));
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Missing parent directories are created first, then bytes move in 1024-byte chunks until read
	 * returns -1. The input stream is not closed here; copy closes it after this returns.
	 */
	public static void writeInputStreamToFile(InputStream in, File dst) {
		FileOutputStream out = null;

		if (!(dst.getParentFile() == null || dst.getParentFile().exists()))
			dst.getParentFile().mkdirs();
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An absolute path without a parent falls back to the filesystem root, and a relative one
	 * falls back to the directory named by a system property.
	 */
	private static File getParentDirectory(File file) {
		String path = file.getParent();
		if (path == null) {
			if (file.isAbsolute())
				return new File(File.separator);
			else
				return new File(System.getProperty(decodeString("")));
		} else
			return new File(path);
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5, so the key
	 * pattern repeats every five characters. Applying the method twice returns the input.
	 */
	private static String decodeString(String value) {
		char[] d = value.toCharArray();
		for (int i = 0, e = d.length; i < e; i++) {

			int k;
			switch (i % 5) {
			case 0:
				k = 'n';
				break;
			case 1:
				k = '>';
				break;
			case 2:
				k = '\u0017';
				break;
			case 3:
				k = 'f';
				break;
			default:
				k = 'D';
				break;
			}

			d[i] = (char) (d[i] ^ k);
		}
		return new String(d);
	}

}
