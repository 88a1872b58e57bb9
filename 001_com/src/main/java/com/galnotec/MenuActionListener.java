/*
 * Dispatches the LicenseFrame's commands. One applies a license from a message string with an
 * empty code, one opens the order URL, and one shows the frame's handler window and applies its
 * name and code when confirmed. The last exits the JVM.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.project.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener {
	final LicenseFrame dialog;

	MenuActionListener(LicenseFrame dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(xorDecode(""))) {
			// The edition lock is set only while it is still -1. Combo index 0 maps to 24, index 2
			// maps to 26, and any other index, such as 1, keeps 25.
			if (LicenseManager.editionLock == -1) {
				int versionLock = 25;
				if (dialog.modeCombo.getSelectedIndex() == 0) {
					versionLock = 24;
				}
				else if (dialog.modeCombo.getSelectedIndex() == 2) {
					versionLock = 26;
				}
				LicenseManager.setEditionLock(versionLock);
			}
			dialog.applyLicense(Messages.getString(xorDecode("")), "");
		}
		else if (e.getActionCommand().equals(xorDecode(""))) {
			Preferences.openUrl(WF.orderURL);
		}
		else if (e.getActionCommand().equals(xorDecode(""))) {
			// After the window is shown and a 100 ms pause, the license is applied only if the
			// handler reports confirmation; otherwise the frame is left as it was.
			WF.showCenteredWindow(dialog.handler);
			try {
				Thread.sleep(100);
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}
			if (dialog.handler.isConfirmed()) {
				dialog.applyLicense(dialog.handler.getName(), dialog.handler.getCode());
			}
		}
		else if (e.getActionCommand().equals(xorDecode(""))) {
			// System.exit ends the whole JVM, not just this frame.
			System.exit(0);
		}
	}

	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 93;
					break;
				case 1:
					k = 45;
					break;
				case 2:
					k = 125;
					break;
				case 3:
					k = 100;
					break;
				default:
					k = 15;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
