/*
 * Swing FileView that gives file choosers per-extension icons and type descriptions, plus a
 * display name with the checksum removed for matching files kept directly in
 * WFConstants.TMPFILES_FOLDER. getIcon and getTypeDescription both start from getFileExtension and
 * compare its lowercase result against decoded constants. They return null when nothing matches,
 * so the chooser falls back to its look-and-feel default. The icons are loaded once for each
 * instance by the field initializers.
 */
package com.galnotec.utils;

import com.galnotec.project.FileDependency;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class FileIconView extends FileView {
	/**
	 * Loaded when the view is constructed; getIcon hands out these shared instances rather than
	 * new ones.
	 */
	ImageIcon textIcon = WFUtils.getImageIcon(decryptString(""));
	ImageIcon imageIcon = WFUtils.getImageIcon(decryptString(""));
	ImageIcon documentIcon = WFUtils.getImageIcon(decryptString(""));
	ImageIcon archiveIcon = WFUtils.getImageIcon(decryptString(""));
	ImageIcon codeIcon = WFUtils.getImageIcon(decryptString(""));
	ImageIcon folderIcon = WFUtils.getImageIcon(decryptString(""));
	
	public static final String STRING_KEY_1 = "";
	public static final String STRING_KEY_2 = "";
	public static final String STRING_KEY_3 = "" ;
	public static final String STRING_KEY_4 = "";
	public static final String STRING_KEY_5 = "" ;
	public static final String STRING_KEY_6 = "" ;
	public static final String STRING_KEY_7 = "" ;
	public static final String STRING_KEY_8 = "" ;
	public static final String STRING_KEY_9 = "" ;
	public static final String STRING_KEY_10 = "" ;
	public static final String STRING_KEY_11 = "";
	
	public FileIconView() {
	}

	/** Get the extension of a file. */  
    public String getFileExtension(File f) {
        // Takes the text after the last dot and lowercases it, so "Report.PDF" gives "pdf"; null
        // when there is no dot, the dot is first as in ".profile", or it is last as in "a.".
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
 
        if (i > 0 &&  i < s.length() - 1)
            ext = s.substring(i+1).toLowerCase();
        return ext;
    }
	
	@Override
	public String getName(File f) {
		// Null keeps the chooser's own name; only a file that holds the path marker and sits
		// directly in TMPFILES_FOLDER (File.equals compares path strings) gets the checksum
		// stripped.
		String correctName = null;
		if (f.getAbsolutePath().indexOf(decryptString("")) != -1 && f.isFile() && f.getParentFile() != null && f.getParentFile().equals(WFConstants.TMPFILES_FOLDER)) {
			correctName = FileDependency.removeCheckSum(f.getName());
		}
		return correctName;
	}

	@Override
	public String getDescription(File f) {
		return null;
	}

	@Override
	public Boolean isTraversable(File f) {
		return null;
	}

	@Override
	public String getTypeDescription(File f) {
		// Branches are tested in order and the first match wins; any extension outside all of them
		// yields null.
		String extension = getFileExtension(f);
		String type = null;
	
		if (extension != null) {
			if (extension.equals(decryptString(""))) {
				type = Messages.getString(decryptString(""));
			} else if (extension.equals(decryptString(""))) {
				type = Messages.getString(decryptString(""));
			} else if (extension.equals(decryptString(""))) {
				type = Messages.getString(decryptString(""));
			} else if (extension.equals(decryptString("")) || extension.equals(decryptString(""))) {
				type = Messages.getString(decryptString(""));
			} else if (extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString(""))) {
				type = Messages.getString(decryptString(""));
			}
		}
		return type;
	}

	@Override
	public Icon getIcon(File f) {
		// This chain is separate from the one in getTypeDescription, so adding a file type means
		// editing both.
		String extension = getFileExtension(f);
		ImageIcon icon = null;
	
		if (extension != null) {
			if (extension.equals(decryptString(""))) {
				icon = textIcon;
			} else if (extension.equals(decryptString(""))) {
				icon = imageIcon;
			} else if (extension.equals(decryptString(""))) {
				icon = folderIcon;
			} else if (extension.equals(decryptString(""))) {
				icon = archiveIcon;
			} else if (extension.equals(decryptString(""))) {
				icon = codeIcon;
			} else if (extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString("")) || extension.equals(decryptString(""))) {
				icon = documentIcon;
			}
		}
		return icon;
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
				key = 30;
				break;
			case 1:
				key = 115;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 65;
				break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp);
	}
}
