/*
 * Docked panel that hosts one editor tab set at a time. showEditorTabs installs it under a
 * BorderLayout, clearEditorTabs empties the content, and onShow shows help for whichever state is
 * current.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.DockableContent;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.propertyeditor.EditorListTabs;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EditorTabsView extends HeaderedPanel implements DockableContent {
	private EditorListTabs editorTabs;

	public EditorTabsView() {
		super(new JPanel(), Messages.getString(decode("")), Messages //$NON-NLS-1$
				.getString(decode("")), Messages.getString(decode("")), false, //$NON-NLS-1$ //$NON-NLS-2$
				false, true);
		setBorder(new LowHighBorder(true, false, false, true, true));
	}

	/**
	 * The layout is replaced on every call and the tabs are added with a constraint string from
	 * decode. validate and repaint then make the change visible at once.
	 */
	public void showEditorTabs(EditorListTabs editorTabs) {
		this.editorTabs = editorTabs;
		getContent().setLayout(new BorderLayout());
		getContent().add(decode(""), editorTabs); //$NON-NLS-1$
		getContent().validate();
		getContent().repaint();
	}

	public void clearEditorTabs() {
		editorTabs = null;
		getContent().removeAll();
		getContent().validate();
		getContent().repaint();
	}

	@Override
	public void onShow() {
		// With no tabs installed, the main help is shown instead.
		if (editorTabs != null)
			editorTabs.showHelp();
		else
			WF.showMainHelp(decode("")); //$NON-NLS-1$
	}
	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice gives
	 * back the input.
	 */
	private static String decode(final String in) {
		final char[] out = in.toCharArray();
		for(int i = 0, n = out.length; i < n; i++) {
			char c = out[i];
			final int j = i % 5;
			final char cipher;
			if(j == 0) cipher = 5;
			else if(j == 1) cipher = 24;
			else if(j == 2) cipher = 40;
			else if(j == 3) cipher = 54;
			else cipher = 36;
			c ^= cipher;
			out[i] = c;
		}
		return new String(out);
	}
}
