/*
 * Keeps an ImageFileChooser's preview panel in step with the selected-file property. A file whose
 * lowercased path ends with one of three decoded suffixes is previewed. Any other file clears the
 * preview, and events for other properties are ignored.
 */
package com.galnotec.gui.misc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Listens for user selected image file.
 */
final class ImageChooserPropertyListener implements PropertyChangeListener{
	final ImageFileChooser chooser;
	ImageChooserPropertyListener(ImageFileChooser chooser){
		this.chooser = chooser;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// We are only interested in the selected file property
		String prop = e.getPropertyName();
		if(prop.equals((decode("")))) {
			File selectedFile = (File)e.getNewValue();
			// A null selection returns early and leaves the current preview as it was.
			if(selectedFile == null)
				return;

			// The path is lowercased before the suffix test, so paths that differ only in letter
			// case get the same result.
			String uc = selectedFile.getPath().toLowerCase();
			if(uc.endsWith(decode("")) || uc.endsWith(decode("")) || uc.endsWith(decode("")))
				chooser.previewPanel.setPreviewImage(selectedFile);
			else
				chooser.previewPanel.setPreviewImage(null);
		}
	}
// decodes a string
	private static String decode(String text)
	{
		char[] temp = text.toCharArray();
		for (int i = 0 , len = temp.length; i < len; i++)
		{
			   char c = temp[i];

			   // The key repeats every five characters, and position 4 of each group keeps the
			   // default 0x2b.
			   int decoder = 0x2b;
			   switch(i % 5)
			   {
				   case 0: decoder = 0x1b; break;
				   case 1: decoder = 0x8; break;
				   case 2: decoder = 0x6c; break;
				   case 3: decoder = 0x6f; break;
			   }

			   temp[i] = (char) (c ^ decoder);
		}

		return new String(temp);
	}

}
