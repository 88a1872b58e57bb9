/*
 * Edits a File property through a panel holding a bordered label with the file's name and a button
 * that opens a file chooser. The chooser starts in a folder WFUtils derives from folderKey and
 * defaultFile, and afterwards the folder is stored again under folderKey. In image mode it is an
 * ImageFileChooser; otherwise it is a plain chooser with one filter per extension. An approved
 * choice fires a property change with the File, while the label changes only through setValue.
 */
package com.galnotec.propertyeditor;

import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.project.FileDependency;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FilePropertyEditor extends WfPropertyEditor {
	private  JPanel panel;
	String[] extensions;
	String[] descriptions;
	JLabel fileLabel;
	private JButton browseButton;
	File defaultFile;
	String folderKey;
	boolean imageMode = false;
	/**
	 * Preview size handed to the image chooser. It is read on each click, so
	 * setDefaultTextDimension affects the next dialog.
	 */
	Dimension textDimension = new Dimension(240,160);

	public FilePropertyEditor(String propertyId, String name, File value, String[] allowedExtensions, String[] descriptions, File defaultFile, String folderKey, boolean imageMode) {
		super(propertyId, name);
		this.defaultFile = defaultFile;
		this.folderKey = folderKey;
		this.extensions = allowedExtensions;
		this.descriptions = descriptions;
		this.imageMode = imageMode;
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		String fileName = "";
		if (value != null) {
			// Shows the name with its checksum part removed by FileDependency; a null value leaves
			// the label empty.
			fileName = FileDependency.removeCheckSum(value.getName());
		}
		fileLabel = new JLabel(fileName);
		// Needs fileLabel, so it must run after the label is created.
		updateBorder();
		fileLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(decodeString(""), fileLabel);
		browseButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		if (WFConstants.isMac()) {
			browseButton.setBorder(BorderFactory.createRaisedBevelBorder());
		}
		browseButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		browseButton.setMargin(new Insets(1,2,1,2));
		browseButton.addActionListener(new MyActionListener(this));
		panel.add(decodeString(""), browseButton);
	}

	/**
	 * Uses a dark gray line when enabled and light gray when disabled, plus three pixels of
	 * padding on each side.
	 */
	private void updateBorder() {
        Color c = null;
        if (isEnabled()) {
            c = Color.DARK_GRAY;
        } else {
            c = Color.LIGHT_GRAY;
        }
		fileLabel.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(c),
		BorderFactory.createEmptyBorder(0,3,0,3)));
	}

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        panel.setEnabled(b);
        browseButton.setEnabled(b);
        fileLabel.setEnabled(b);
        // Rebuilds the border so its color follows the new enabled state.
        updateBorder();
    }
    
	public JComponent getEditor() {
		return panel;
	}

	public void setValue(Object obj) {
		if (obj != null) {
			File f = (File)obj;
			String fileName = FileDependency.removeCheckSum(f.getName());
			fileLabel.setText(fileName);
		} else {
			fileLabel.setText("");
		}
	}
	
	public void setDefaultTextDimension( Dimension dim ){
		this.textDimension = dim;
	}
	
	/**
	 * Reads the editor's fields through fpe at click time, so changes made after construction are
	 * seen by the next dialog.
	 */
	static class MyActionListener implements ActionListener {
		private final FilePropertyEditor fpe;

		MyActionListener(FilePropertyEditor fpe) {
			this.fpe = fpe;
		}

		public void actionPerformed(ActionEvent e) {
			File newfile = null;
			JFileChooser fc;
			File defaultFolder =  WFUtils.getDefaultFolder(fpe.folderKey, fpe.defaultFile);
			if( fpe.imageMode ) {
				// Image mode passes only the extensions; the descriptions are used just by the
				// plain chooser.
				fc = new ImageFileChooser(defaultFolder);
				((ImageFileChooser)fc).setDefaultTextImageDimension(fpe.textDimension);
				((ImageFileChooser)fc).setImageFileFilters( fpe.extensions );
			} else {
				fc = new JFileChooser(defaultFolder);
				fpe.addFileFilter(fpe.extensions, fpe.descriptions, fc);
			}
			// The dialog is modal and uses the label as its parent.
			int returnVal = fc.showOpenDialog(fpe.fileLabel);
			// This runs whatever the dialog returned, before the result is checked.
			WFUtils.saveDefaultFolder(fpe.folderKey, fc.getSelectedFile() );
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				newfile = fc.getSelectedFile();
				// Only an approved choice fires a change, so cancelling leaves the property as it
				// was.
				fpe.firePropertyChange(newfile);
			}
		}
	}

	/**
	 * Lowercases the passed array in place, so the editor's own extensions change too.
	 * Descriptions must have at least as many entries as extensions, paired by index, with one
	 * filter added per pair.
	 */
	final void addFileFilter(String[] extensions, String[] descriptions, JFileChooser fc) {
		for (int i = 0; i < extensions.length; i++) {
			extensions[i] = extensions[i].toLowerCase();
		}
		for( int i = 0; i < extensions.length; i++ ){
			MyFileFilter filter = new MyFileFilter( extensions[i], descriptions[i] );
			fc.addChoosableFileFilter(filter);
		}
	}
	/**
	 * XORs each char with a five-entry key picked by position modulo 5, so applying it twice
	 * restores the input.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray(); int length = chars.length;
		for (int i = 0; i < length; i++)
			chars[i] ^= (i%5 == 0) ? 76 : (i%5 == 1) ? 13 : (i%5 == 2) ? 92 : (i%5 == 3) ? 87 : 15;
		return new String(chars);
	}
}
