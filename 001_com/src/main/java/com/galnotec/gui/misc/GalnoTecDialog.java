package com.galnotec.gui.misc;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Base class for all GalnoTec dialogs.
 */
public class GalnoTecDialog extends JDialog {

	// cancel state of the dialog
	private boolean isCanceled = false;

	// main container panel
	private JPanel contentPanel;

	private String helpID;

	/**
	 * Create a modal dialog with an "OK" and "Cancel" button.
	 *
	 * @param parent the parent window
	 * @param title the title of the dialog
	 */
	public GalnoTecDialog(Window parent, String title) {
		this(parent, title, false, false, null);
	}

	/**
	 * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
	 *
	 * @param parent the parent window
	 * @param title the title of the dialog
	 * @param applyButton true to display the button, false to turn off button
	 */
	public GalnoTecDialog(Window parent, String title, boolean applyButton) {
		this(parent, title, applyButton, false, null);
	}


    /**
     * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
     *
     * @param parent the parent window
     * @param title the title of the dialog
     * @param applyButton true to display the button, false to turn off button
     * @param helpButton true if help button should be displayed.
     * @param helpID the id of the help topic related to this dialog or window.
     */
	public GalnoTecDialog(Window parent, String title, boolean applyButton, boolean helpButton, String helpID) {
		this(parent, title, applyButton, helpButton, true, true, helpID);
	}


    /**
	 * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
	 *
	 * @param parent the parent window
	 * @param title the title of the dialog
	 * @param applyButton true to display the button, false to turn off button
	 * @param helpButton true if help button should be displayed.
	 * @param okButton true if the ok button should be displayed
	 * @param cancelButton true if the cancel button should be displayed
     * @param helpID the id of the help topic related to this dialog or window.
	 */
	public GalnoTecDialog(Window parent, String title, boolean applyButton, boolean helpButton, boolean okButton, boolean cancelButton, String helpID) {
		super(parent, title, Dialog.DEFAULT_MODALITY_TYPE);

		this.helpID = helpID;
		init(applyButton, helpButton, okButton, cancelButton);
	}


	/**
	 * Create a modal dialog with an "OK" and "Cancel" button.
	 *
	 * @param parent the parent dialog
	 * @param title the title of the dialog
	 */
	public GalnoTecDialog(Dialog parent, String title) {
		this(parent, title, false, false, null);
	}


	/**
	 * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
	 *
	 * @param parent the parent dialog
	 * @param title the title of the dialog
	 * @param applyButton true to display the button, false to turn off button
	 */
	public GalnoTecDialog(Dialog parent, String title, boolean applyButton) {
		this(parent, title, applyButton, false, null);
	}


    /**
     * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
     *
     * @param parent the parent dialog
     * @param title the title of the dialog
     * @param applyButton true to display the button, false to turn off button
     * @param helpButton true to display the button, false to turn off button
     * @param helpID the id of the help topic related to this dialog or window.
     */
	public GalnoTecDialog(Dialog parent, String title, boolean applyButton, boolean helpButton, String helpID) {
        this(parent, title, applyButton, helpButton, true, true, helpID);
	}

    /**
     * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
     *
     * @param parent the parent dialog
     * @param title the title of the dialog
     * @param applyButton true to display the button, false to turn off button
     * @param helpButton true if help button should be displayed.
     * @param okButton true if the ok button should be displayed
     * @param cancelButton true if the cancel button should be displayed
     * @param helpID the id of the help topic related to this dialog or window.
     */
    public GalnoTecDialog(Dialog parent, String title, boolean applyButton, boolean helpButton, boolean okButton, boolean cancelButton, String helpID) {
        super(parent, title, true);

        this.helpID = helpID;
        init(applyButton, helpButton, okButton, cancelButton);
    }

	/**
	 * Create a modal dialog with an "OK" and "Cancel" button.
	 *
	 * @param parent the parent frame
	 * @param title the title of the dialog
	 */
	public GalnoTecDialog(Frame parent, String title) {
        this(parent, title, false, false, null);
	}


	/**
	 * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
	 *
	 * @param parent the parent frame
	 * @param title the title of the dialog
	 * @param applyButton true to display the button, false to turn off button
	 */
	public GalnoTecDialog(Frame parent, String title, boolean applyButton) {
        this(parent, title, applyButton, false, null);
	}


    /**
     * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
     *
     * @param parent the parent frame
     * @param title the title of the dialog
     * @param applyButton true to display the button, false to turn off button
     * @param helpButton true if help button should be displayed.
     * @param helpID the id of the help topic related to this dialog or window.
     */
	public GalnoTecDialog(Frame parent, String title, boolean applyButton, boolean helpButton, String helpID) {
        this(parent, title, applyButton, helpButton, true, true, helpID);
	}

    /**
     * Create a modal dialog with an "OK" and "Cancel" button and an optional "Apply" button.
     *
     * @param parent the parent frame
     * @param title the title of the dialog
     * @param applyButton true to display the button, false to turn off button
     * @param helpButton true if help button should be displayed.
     * @param okButton true if the ok button should be displayed
     * @param cancelButton true if the cancel button should be displayed
     * @param helpID the id of the help topic related to this dialog or window.
     */
    public GalnoTecDialog(Frame parent, String title, boolean applyButton, boolean helpButton, boolean okButton, boolean cancelButton, String helpID) {
        super(parent, title, true);

        this.helpID = helpID;
        init(applyButton, helpButton, okButton, cancelButton);
    }


    /**
     * Initialize UI elements for the dialog.
	 *
     * @param applyButton true to add a button for "Apply"
     * @param helpButton true to add a button for "Help"
     * @param okButton true to add a button for "OK"
     * @param cancelButton true to add a button for "Cancel"
     */
	private void init(boolean applyButton, boolean helpButton, boolean okButton, boolean cancelButton) {
		// turn off default close operation
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// add window listener
		addWindowListener(new DialogWindowListener(this));

		// create button listener
		DialogButtonListener buttonListener = new DialogButtonListener(this);

		contentPanel = new JPanel();
		contentPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
		super.getContentPane().setLayout(new BorderLayout());
		super.getContentPane().add(decode(""), contentPanel);

		// add button panel
		JPanel buttonPanel = new JPanel();
		super.getContentPane().add(decode(""), buttonPanel);

		if(okButton){
			// add OK button
			JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
			buttonPanel.add(button);
			button.setActionCommand(decode(""));
			button.addActionListener(buttonListener);

			// set as initial default button
			JRootPane rootPane = SwingUtilities.getRootPane(this);
			rootPane.setDefaultButton(button);
		}

		if(cancelButton){
			// add Cancel button
			JButton button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
			buttonPanel.add(button);
			button.setActionCommand(decode(""));
			button.addActionListener(buttonListener);
		}

		if (applyButton) {
			// add Apply button
			JButton button = new JButton(WFStrings.APPLY_BUTTON_STRING);
			buttonPanel.add(button);

			button.setActionCommand(decode(""));
			button.addActionListener(buttonListener);
		}

		if(helpButton){
			// add HELP button
			JButton button = new JButton(WFStrings.HELP_BUTTON_STRING);
			buttonPanel.add(button);
			button.setActionCommand(decode(""));

			button.addActionListener(buttonListener);
		}
	}

	public boolean isCanceled(){
		return isCanceled;
	}

	/**
	 * Returns the dialog main content panel.
	 *
	 * @return the content panel
	 */
	@Override
	public Container getContentPane() {
		return contentPanel;
	}


	/**
	 * Cancel was selected, so just get rid of the dialog.
	 */
	protected void cancelSelected() {
		isCanceled = true;
		dispose();
	}


	/**
	 * Apply the changes and dispose of the dialog if they were accepted.
	 */
	protected void okSelected() {
		if (applySelected()) {
			dispose();
		}
	}

	protected void helpSelected() {
		WF.showModalMainHelp(this, helpID );
	}

	/**
	 * Do whatever the dialog requires.
	 *
	 * @return true if everything was okay and so the dialog can be disposed of
	 */
	protected boolean applySelected() {
		return true;
	}


	// decodes a string
	private static String decode(String text) {
		char[] temp = text.toCharArray();
		for (int i = 0 , len = temp.length; i < len; i++) {
			char c = temp[i];

			int decoder = 0x4;
			switch (i % 5) {
				case 0:
				  decoder = 0x45;
				  break;
				case 1:
				  decoder = 0x46;
				  break;
				case 2:
				  decoder = 0x26;
				  break;
				case 3:
				  decoder = 0x21;
			}

			temp[i] = (char) (c ^ decoder);
		}

		return new String(temp);
	}
}
