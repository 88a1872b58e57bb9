/*
 * Swing file-chooser filter that accepts directories and files whose lower-cased extension is in a
 * list, and builds a display label from an optional description plus that list. Extensions are
 * stored in lower case. Each mutator clears cachedDescription so that getDescription rebuilds the
 * label on its next call.
 */
package com.galnotec.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter {

	private ArrayList extensions = null;
	private String description = null;
	/**
	 * Holds the label built by getDescription; null means the label must be rebuilt.
	 */
	private String cachedDescription = null;
	private boolean extensionListInDescription = true;

	public MyFileFilter() {
		extensions = new ArrayList();
	}

	public MyFileFilter(String extensionString) {
		this(extensionString, null);
	}

	public MyFileFilter(String extensionString, String description) {
		this();
		if (extensionString != null) {
			addExtension(extensionString);

		}
		if (description != null) {
			setDescription(description);
		}
	}

	public MyFileFilter(String[] extensionArray) {
		this(extensionArray, null);
	}

	public MyFileFilter(String[] extensionArray, String description) {

		this();
		// A null array throws NullPointerException here.
		for (int i = 0; i < extensionArray.length; i++) {

			addExtension(extensionArray[i]);
		}

		if (description != null) {
			setDescription(description);
		}
	}

	@Override
	public boolean accept(File f) {
		if (f != null) {

			if (f.isDirectory())
				return true;

			if ((getExtension(f) != null) && (extensions.contains(getExtension(f)))) {
				return true;
			}

		}

		return false;
	}

	/**
	 * The extension is the lower-cased text after the last dot. It is null when there is no dot or
	 * when the dot is the first or last character, so report.PDF gives pdf, while .profile and
	 * name. both give null.
	 */
	public String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			if (i > 0 && i < filename.length() - 1) {
				return filename.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}

	/**
	 * A null argument throws NullPointerException. Duplicates are stored twice and appear twice in
	 * the description.
	 */
	public void addExtension(String extension) {

		if (extensions == null) {

			extensions = new ArrayList();
		}

		extensions.add(extension.toLowerCase());
		cachedDescription = null;
	}

	@Override
	public String getDescription() {

		// With a description set and the list turned off, the label is the description alone.
		// Otherwise it is the description plus decoded text, or an opening parenthesis, then each
		// extension prefixed by a dot with decoded separators between them, then a closing
		// parenthesis.
		if (cachedDescription == null) {
			if (description != null && !isExtensionListInDescription()) {

				cachedDescription = description;
			} else {
				cachedDescription = ((description == null) ? "(" : description + decodeString("")); //$NON-NLS-1$

				if ((extensions != null) && (extensions.size() > 0)) {

					boolean first = true;
					Iterator extIterator = extensions.iterator();
					while (extIterator.hasNext()) {
						if (!first) {
							cachedDescription += decodeString("");//$NON-NLS-1$
						}
						first = false;
						cachedDescription += "." + (String) extIterator.next(); //$NON-NLS-1$

					}
				}
				cachedDescription += ")"; //$NON-NLS-1$
			}
		}

		return cachedDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		cachedDescription = null;
	}

	public void setExtensionListInDescription(boolean b) {
		extensionListInDescription = b;
		cachedDescription = null;
	}

	public boolean isExtensionListInDescription() {
		return extensionListInDescription;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5.
	 */
	private static String decodeString(String value) {
		char[] d = value.toCharArray();
		for (int i = 0, e = d.length; i < e; i++) {

			int k;
			switch (i % 5) {
			case 0:
				k = '\006';
				break;
			case 1:
				k = '@';
				break;
			case 2:
				k = 'o';
				break;
			case 3:
				k = '\034';
				break;
			default:
				k = 'p';
				break;
			}

			d[i] = (char) (d[i] ^ k);
		}
		return new String(d);
	}
}
