/*
 * Shows the ports of one wob in an in tab and an out tab, each laid out by layoutPortGroup from
 * its port bundle. Original ports get an export checkbox, and exported ports also get up and down
 * buttons and an editable full-name field. rebuildPanels recreates the move items and name fields
 * before laying out both groups. commitFullNames writes the fields back to the exported ports by
 * position, so it must pair with the latest layout. The OK, help and move buttons share one
 * ConnectionMenuListener that tells them apart by action command.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog listing the in and out ports of a wob, where ports can be
 * exported, renamed and reordered.
 */
public class WobPortsDialog extends JDialog {
	PortBundle inPorts;
	PortBundle outPorts;
	/**
	 * Text fields of the in tab, in the same order as the exported ports of inPorts;
	 * commitFullNames pairs them by index.
	 */
	Vector inNameFields; // elts are JTextFields
	Vector outNameFields; // elts are JTextFields
	JPanel inPanel, outPanel;
	/**
	 * Move items of both tabs in one list; a move button's action command is its item's position
	 * here.
	 */
	Vector moveButtons; // of ConnectionMoveItem
	ConnectionMenuListener actionListener;

	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		// At least 600 wide and at most 640 high; a natural size of 450 by 900 becomes 600 by 640.
		return new Dimension(Math.max(super.getPreferredSize().width, 600),
				Math.min(super.getPreferredSize().height, 640));
	}

	/**
	 * Header texts are resolved once, when the class loads.
	 */
	private static final String fullNameHeader = Messages.getString(decodeString("")); //$NON-NLS-1$

	private static final String argNameHeader = Messages.getString(decodeString("")); //$NON-NLS-1$

	private static final String exportHeader = Messages.getString(decodeString("")); //$NON-NLS-1$

	private void layoutPortGroup(Vector originals, Vector exported,
			Container panel, Vector nameFields) {
		// Clears the panel first so a rebuild replaces the previous rows instead of appending to
		// them.
		panel.removeAll();

		GridBagLayout bags = new GridBagLayout();
		GridBagConstraints gconst = new GridBagConstraints();

		panel.setLayout(bags);
		gconst.fill = GridBagConstraints.HORIZONTAL;
		gconst.weightx = 0.5;
		gconst.weighty = 0;
		gconst.insets = new Insets(0, 10, 0, 10);

		// Original-port rows use four cells: the full name over two, the argument name, and the
		// export checkbox that ends the row with REMAINDER.
		if (originals.size() > 0) {
			JLabel fullName = new JLabel(fullNameHeader);
			fullName.setForeground(Color.black);
			gconst.anchor = GridBagConstraints.WEST;
			gconst.gridwidth = 2;
			bags.setConstraints(fullName, gconst);
			panel.add(fullName);

			JLabel argName = new JLabel(argNameHeader);
			gconst.gridwidth = 1;
			argName.setForeground(Color.black);
			bags.setConstraints(argName, gconst);
			panel.add(argName);

			gconst.weightx = 0;
			JLabel exportName = new JLabel(exportHeader);
			exportName.setForeground(Color.black);
			gconst.gridwidth = GridBagConstraints.REMAINDER;
			bags.setConstraints(exportName, gconst);
			panel.add(exportName);

			gconst.weightx = 0.5;
			for (int i = 0; i < originals.size(); i++) {
				Port port = (Port) originals.elementAt(i);

				gconst.fill = GridBagConstraints.HORIZONTAL;
				JLabel full = new JLabel(port.getFullName());
				gconst.gridwidth = 2;
				bags.setConstraints(full, gconst);
				panel.add(full);

				String argument = port.getArgName();
				if (argument.equals("")) argument = ""; //$NON-NLS-1$ //$NON-NLS-2$
				JLabel argLabel = new JLabel(argument);
				gconst.gridwidth = 1;
				bags.setConstraints(argLabel, gconst);
				panel.add(argLabel);

				gconst.weightx = 0;
				// The checkbox shows the port name and its current export state, and toggling it
				// goes to a PortExportCheckListener for this port.
				JCheckBox export = new JCheckBox(
						port.getName(),
						port.isExporting());
				export.addActionListener(new PortExportCheckListener(this, port,
								export));
				gconst.gridwidth = GridBagConstraints.REMAINDER;
				bags.setConstraints(export, gconst);
				panel.add(export);
				gconst.weightx = 0.5;
			} // end for
		} // end if

		// Exported-port rows use five cells: move buttons, editable name, argument, export
		// checkbox and source; the header's full-name label spans two cells to cover both the
		// buttons and the field.
		if (exported.size() > 0) {
			if (originals.size() > 0) {
				JSeparator rule = new JSeparator();
				gconst.gridwidth = GridBagConstraints.REMAINDER;
				gconst.fill = GridBagConstraints.HORIZONTAL;
				bags.setConstraints(rule, gconst);
				panel.add(rule);
			} // end if
			//		Add a second set of header labels
			JLabel fullName = new JLabel(fullNameHeader);
			fullName.setForeground(Color.black);
			gconst.gridwidth = 2;
			bags.setConstraints(fullName, gconst);
			panel.add(fullName);

			JLabel argName = new JLabel(argNameHeader);
			argName.setForeground(Color.black);
			gconst.gridwidth = 1;
			bags.setConstraints(argName, gconst);
			panel.add(argName);

			JLabel exportName = new JLabel(exportHeader);
			exportName.setForeground(Color.black);
			bags.setConstraints(exportName, gconst);
			panel.add(exportName);

			JLabel sourceName = new JLabel(Messages
					.getString(decodeString(""))); //$NON-NLS-1$

			sourceName.setForeground(Color.black);
			gconst.gridwidth = GridBagConstraints.REMAINDER;
			bags.setConstraints(sourceName, gconst);
			panel.add(sourceName);

			for (int i = 0; i < exported.size(); i++) {
				Port port = (Port) exported.elementAt(i);

				JPanel moveButtonPanel = new JPanel();


				// Add an up button
				final JButton moveUp = new JButton(
						WFUtils.getImageIcon(decodeString(""))); //$NON-NLS-1$
				// The first row's up button and the last row's down button are disabled; with
				// three exported ports only the middle row has both enabled.
				if (i == 0)	moveUp.setEnabled(false);
				moveUp.setAlignmentY(0.5f);
				moveUp.setMargin(new Insets(0, 0, 0 , 0));
				moveUp.setToolTipText(Messages.getString(decodeString(""))); //$NON-NLS-1$
				ConnectionMoveItem up = new ConnectionMoveItem(this, exported,
						port, true, nameFields);
				moveButtons.add(up);
				// moveButtons is reset only in rebuildPanels, so positions keep counting across
				// both tabs; two exported in-ports take items 0 to 3, and the out tab's first up
				// button gets 4.
				moveUp.setActionCommand(moveButtons.indexOf(up) + ""); //$NON-NLS-1$
				moveUp.addActionListener(actionListener);
				moveButtonPanel.add(moveUp);

				// Add a down button
				final JButton moveDown = new JButton(
						WFUtils.getImageIcon(decodeString(""))); //$NON-NLS-1$
				if (i == exported.size()-1)	moveDown.setEnabled(false);
				moveDown.setAlignmentY(0.5f);
				moveDown.setMargin(new Insets(0, 0, 0 , 0));
				moveDown.setToolTipText(Messages.getString(decodeString(""))); //$NON-NLS-1$
				ConnectionMoveItem down = new ConnectionMoveItem(this, exported,
						port, false, nameFields);
				moveButtons.add(down);
				moveDown.setActionCommand(moveButtons.indexOf(down) + ""); //$NON-NLS-1$
				moveDown.addActionListener(actionListener);
				moveButtonPanel.add(moveDown);

				gconst.gridwidth = 1;
				gconst.fill = GridBagConstraints.NONE;
				gconst.weightx = 0;
				// Per-cell insets: a small left gap for the buttons and none to the left of the
				// field; the argument cell restores the 10-pixel gaps.
				gconst.insets = new Insets(0, 5, 0, 0);
				bags.setConstraints(moveButtonPanel, gconst);
				panel.add(moveButtonPanel);

				gconst.weightx = 0.5;
				JTextField full = new JTextField(port.getFullName());
				full.setColumns(12);
				// Added in exported order, which is the index commitFullNames relies on.
				nameFields.add(full);
				gconst.fill = GridBagConstraints.HORIZONTAL;
				gconst.gridwidth = 1;
				gconst.insets = new Insets(0, 0, 0 , 10);
				bags.setConstraints(full, gconst);
				panel.add(full);

				gconst.insets = new Insets(0, 10, 0 , 10);
				String argument = port.getArgName();
				if (argument.equals("")) argument = ""; //$NON-NLS-1$ //$NON-NLS-2$
				JLabel arg = new JLabel(argument);
				gconst.gridwidth = 1;
				bags.setConstraints(arg, gconst);
				panel.add(arg);

				JCheckBox export = new JCheckBox(
						port.getName(),
						port.isExporting());
				// Exported ports use a PortExportToggleListener rather than the listener of the
				// original rows.
				export.addActionListener(new PortExportToggleListener(this, port,
								export));
				bags.setConstraints(export, gconst);
				panel.add(export);
				// The source column shows the port path, plus the name WobHandler gives for the
				// argument id when that id is set.
				String source = ""; //$NON-NLS-1$
				if (port.getArgID() != null)
					source = decodeString("") //$NON-NLS-1$
								+ WobHandler.getName(port.getArgID())
						+ ""; //$NON-NLS-1$
				JLabel sourcePort = new JLabel(port.getPath() + source);
				gconst.gridwidth = GridBagConstraints.REMAINDER;
				bags.setConstraints(sourcePort, gconst);
				panel.add(sourcePort);
			} // end for
		} // end if

		// Add a filler panel
		JPanel fill = new JPanel();
		gconst.gridwidth = GridBagConstraints.REMAINDER;
		// Only the filler has a nonzero weighty, so it takes all spare height and the rows stay at
		// the top.
		gconst.weighty = 100;
		bags.setConstraints(fill, gconst);
		panel.add(fill);
	}

	/**
	 * Must run after the port bundles and both panels exist; it is the only place move items and
	 * name fields are replaced, so a change to the exported order needs it before commitFullNames.
	 */
	final void rebuildPanels() {

		// Discard the move items and name fields of the previous layout.
		moveButtons = new Vector();
		inNameFields = new Vector();
		outNameFields = new Vector();

		layoutPortGroup(inPorts.getOriginalPorts(), inPorts.getExportedPorts(),
				inPanel, inNameFields);

		layoutPortGroup(outPorts.getOriginalPorts(), outPorts
				.getExportedPorts(), outPanel, outNameFields);

		inPanel.revalidate();
		outPanel.revalidate();
	}

	public WobPortsDialog(Frame parent, WobModel wob) {
		// Modal dialog titled with a message text followed by the wob name.
		super(parent, Messages.getString(decodeString("")) + wob.getName(), true); //$NON-NLS-1$
		inPorts = wob.getInPorts();
		outPorts = wob.getOutPorts();

		actionListener = new ConnectionMenuListener(this);

		getContentPane().setLayout(new BorderLayout());

		JPanel buttons = new JPanel();

		JButton ok = new JButton(WFStrings.OK_BUTTON_STRING);
		JRootPane root = SwingUtilities.getRootPane(this);
		// OK becomes the root pane's default button, so Enter triggers it.
		root.setDefaultButton(ok);
		ok.setActionCommand(decodeString("")); //$NON-NLS-1$
		ok.addActionListener(actionListener);
		buttons.add(ok);

		JButton help = new JButton(WFStrings.HELP_BUTTON_STRING);
		help.setActionCommand(decodeString("")); //$NON-NLS-1$
		help.addActionListener(actionListener);
		buttons.add(help);

		// Buttons and tabs are added under string constraint names of the content pane's
		// BorderLayout.
		getContentPane().add(decodeString(""), buttons); //$NON-NLS-1$

		JTabbedPane tabs = new JTabbedPane();
		getContentPane().add(decodeString(""), tabs); //$NON-NLS-1$

		// Add the ingoing panel
		inPanel = new JPanel();
		inPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		JScrollPane pane1 = new JScrollPane(inPanel);
		tabs.addTab(Messages.getString(decodeString("")), pane1); //$NON-NLS-1$

		outPanel = new JPanel();
		outPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		JScrollPane pane2 = new JScrollPane(outPanel);
		tabs.addTab(Messages.getString(decodeString("")), pane2); //$NON-NLS-1$

		// Lays out both tabs now that inPanel and outPanel exist.
		rebuildPanels();

	}

	/**
	 * Copies each trimmed field text to the exported port at the same index; a blank field stores
	 * a replacement message text instead of an empty name.
	 */
	public void commitFullNames() {
		String zeroLengthReplacement = Messages
				.getString(decodeString("")); //$NON-NLS-1$
		Vector ports = inPorts.getExportedPorts();
		for (int i = 0; i < ports.size(); i++) {
			Port port = (Port) ports.elementAt(i);
			JTextField field = (JTextField) inNameFields.elementAt(i);
			if (field.getText().trim().equals(""))port.setFullName(zeroLengthReplacement); //$NON-NLS-1$
			else port.setFullName(field.getText().trim());
		}

		ports = outPorts.getExportedPorts();
		for (int i = 0; i < ports.size(); i++) {
			Port port = (Port) ports.elementAt(i);
			JTextField field = (JTextField) outNameFields.elementAt(i);
			if (field.getText().trim().equals(""))port.setFullName(zeroLengthReplacement); //$NON-NLS-1$
			else port.setFullName(field.getText().trim());
		}
	}

/**
 * XORs each character with a key chosen by its index modulo 5; it keeps the length and undoes
 * itself when applied twice.
 */
private static String decodeString(String text) {
    char[] c_arr = text.toCharArray();
    final int c_arr_len = c_arr.length;
    char k = 0; 
    for (int i = 0; i < c_arr_len; i++) {
    switch (i%5) {
        case 0 : k = 2; break;
        case 1 : k = 85; break;
        case 2 : k = 65; break;
        case 3 : k = 36; break;
        default: k = 94; break;
    }
    c_arr[i] ^= k;    
    }
    return new String(c_arr);
}}
