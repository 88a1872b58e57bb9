/*
 * Shows a modal dialog with a read-only message above an editable text area, each preceded by help
 * text loaded from the program resources folder. OK and Cancel carry action commands and share one
 * DialogActionListener. After the dialog closes, a caller reads isConfirmed and getInput. The
 * confirmed field is package-visible and is never set in this class, so its value comes from
 * outside it.
 */
package com.galnotec;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

@SuppressWarnings("serial")
class MessageInputDialog extends JDialog {

	private JTextArea messageArea, inputArea;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Starts false and is written only from outside this class.
	 */
	boolean confirmed;

	MessageInputDialog(Frame parent, String message) {

		super(parent, Messages.getString(decode("")), true); //$NON-NLS-1$
		DialogActionListener listener = new DialogActionListener(this);
		JComponent messagePane = new JPanel();
		messagePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		messageArea = new JTextArea();
		messageArea.selectAll();
		messageArea.requestFocus();
		messageArea.setText(message);
		messageArea.setEditable(false);
		// Both scroll bars are turned off below, so wrapping keeps long lines inside the 250-pixel
		// width, and any text taller than 150 pixels has no scroll bar to reach it.
		messageArea.setLineWrap(true);
		inputArea = new JTextArea();
		inputArea.setLineWrap(true);
		okButton = new JButton(WFStrings.OK_BUTTON_STRING);
		okButton.setActionCommand(decode("")); //$NON-NLS-1$
		okButton.addActionListener(listener);
		cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		cancelButton.setActionCommand(decode("")); //$NON-NLS-1$
		cancelButton.addActionListener(listener);
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		messagePane.setLayout(gridBag);
		// One GridBagConstraints object is reused for every row, so any setting not reset carries
		// over to the next component added.
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.insets = new Insets(6, 6, 6, 6);

		HelpPane helpText = new HelpPane();
		helpText.loadFile(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""))); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		messagePane.add(helpText, c);
		// Fill and the smaller top inset set here stay in effect for later rows; helpText2 in row
		// 2 therefore also fills horizontally with insets 2, 6, 6, 6.
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 6, 6, 6);

		JScrollPane scroller = new JScrollPane(messageArea);
		scroller.setPreferredSize(new Dimension(250, 150));
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		messagePane.add(scroller, c);
		HelpPane helpText2 = new HelpPane();
		helpText2.loadFile(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""))); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		// Only the anchor changes for helpText2, but because fill is still HORIZONTAL the anchor
		// matters only where the pane does not take the full cell width.
		c.anchor = GridBagConstraints.EAST;
		messagePane.add(helpText2, c);
		c.gridy = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 6, 6, 6);
		JScrollPane scroller2 = new JScrollPane(inputArea);
		scroller2.setPreferredSize(new Dimension(250, 150));
		scroller2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroller2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		messagePane.add(scroller2, c);
		JPanel buttonPane = new JPanel();
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		c.gridx = 0;
		c.gridy = 5;
		c.anchor = GridBagConstraints.EAST;
		gridBag.setConstraints(buttonPane, c);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), messagePane);
		getContentPane().add(decode(""), buttonPane);
		messageArea.requestFocus();
		messageArea.selectAll();
	}

	/**
	 * Returns the text exactly as typed, untrimmed, whether or not the dialog was confirmed.
	 */
	public String getInput() {
		return inputArea.getText();
	}

	final boolean isConfirmed() {

		return confirmed;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s) {

		// Same scheme as the other dialogs but with this class's own five keys; for example, index
		// 3 uses 31.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 58;
				break;
			case 1:
				key = 67;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 31;
				break;
			default:
				key = 122;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
