/*
 * Runnable that builds a GalnoTecDialog holding a read-only message and shows it centered. The
 * owner is the given window or, when that is null, the active window that WFUtils finds starting
 * from WF.mainFrame.
 */
package com.galnotec.utils;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.HelpPane;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;

final class MessageDialogTask implements Runnable {
	final Window sourceFrame;
	final String message, title;
	
	MessageDialogTask(Window sourceFrame, String title, String message) {
		this.sourceFrame = sourceFrame;
		this.title = title;
		this.message = message;
	}

	public void run() {
		Window source = sourceFrame;
		// The window found here decides which GalnoTecDialog constructor is used below.
		if (source == null) source = WFUtils.getActiveWindow(new Window[] { WF.mainFrame }); 
		GalnoTecDialog dialog;
		// Any source that is not a Dialog is cast to Frame, so callers must pass a Dialog, a Frame
		// or null.
		if (source instanceof Dialog) {
			dialog = new GalnoTecDialog((Dialog) source, title, false, false, true, false, "");
		} else {
			dialog = new GalnoTecDialog((Frame) source, title, false, false, true, false, "");
		}
		dialog.getContentPane().setLayout(new BorderLayout(3, 3));
	
		HelpPane messagePane = new HelpPane();
		messagePane.setEditable(false);
		messagePane.setText(message);
		messagePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(decryptString(""), messagePane);
	
		WFUtils.showCenteredWindow(dialog);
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
				key = 21;
				break;
			case 1:
				key = 58;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 79;
				break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp);
	}
}
