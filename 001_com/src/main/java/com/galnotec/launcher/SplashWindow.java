/*
 * Shows an undecorated window holding one label of bundle text, white on dark blue and centered.
 * The window is sized from a preferred 300x100, clamped to the screen, and placed in the middle of
 * the screen.
 */
package com.galnotec.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashWindow extends JWindow {

	public SplashWindow() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(new Color(0, 79, 125));
		final JLabel label = new JLabel(Messages.getString(decodeText("")));
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setBackground(new Color(0, 79, 125));
		label.setForeground(Color.WHITE);
		// The two-argument add passes its first argument to the BorderLayout as the placement
		// constraint for the label.
		getContentPane().add(decodeText(""), label);
		setPreferredSize(new Dimension(300, 100));
	}

	public static void showCentered(Window w) {
		packAndCenter(w, false, false, false);
	}

	/**
	 * Packs the window, clamps its preferred size to the screen minus the insets, and centers it.
	 * Example: a 1920x1080 screen and a 300x100 window give location (810, 490). With keepVisible
	 * false, as showCentered passes, the window is made visible once placed.
	 */
	private static void packAndCenter(Window w, boolean validateOnly, boolean useCachedSize,
			boolean keepVisible) {
		Insets insets = new Insets(0, 0, 0, 0);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dim = new Dimension(dim); // Get a writable size

		dim.width -= insets.left + insets.right;
		dim.height -= insets.top + insets.bottom;

		w.validate();
		w.pack();
		// For a SplashWindow this is the 300x100 set in the constructor. Clamping keeps the window
		// from being wider or taller than a small screen.
		final Dimension size = w.getPreferredSize();

		if (size.width > dim.width) {
			size.width = dim.width;
		}
		if (size.height > dim.height) {
			size.height = dim.height;
		}

		w.setSize(size);

		// Center the window on screen
		final int nWidth = (dim.width - w.getSize().width) / 2;
		final int nHeight = (dim.height - w.getSize().height) / 2;

		w.setLocation(nWidth + insets.left, nHeight + insets.top);
		if (!keepVisible) {
			w.setVisible(true);
		}
	}

	/**
	 * XORs each char with one of five fixed keys chosen by its index modulo 5, keeping the length
	 * unchanged.
	 */
	private static String decodeText(String in) {
		char out[] = in.toCharArray();
		int length = out.length;
		for (int i = 0; i < length; i++) {
			char xchar = out[i];
			switch (i % 5) {
				case 0 :
					xchar ^= '%';
					break;
				case 1 :
					xchar ^= 'T';
					break;
				case 2 :
					xchar ^= '\021';
					break;
				case 3 :
					xchar ^= '\023';
					break;
				case 4 :
					xchar ^= '.';
					break;
			}
			out[i] = xchar;
		}
		return new String(out);
	}
}
