/*
 * A modal dialog that shows an image and three buttons and records how it was ended. The
 * serial-entry button opens a SerialInputDialog; a confirmed entry is stored and checked by the
 * supplied SerialNumberValidator. A valid entry closes this dialog with a success result; an
 * invalid one shows an error and leaves it open. Callers read getResult, getSerial and isCancelled
 * once the dialog is hidden.
 */
package com.galnotec.sdk;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SerialEntryDialog extends JDialog implements ActionListener {

	/**
	 * Stays empty until a button sets it, and remains empty after cancel or a window close.
	 */
	private String result = "";
	/**
	 * The last entered serial, stored even when validation fails; getSerial maps null to an empty
	 * string.
	 */
	private String serial;
	
	private boolean cancelled = false;
	
	private SerialNumberValidator validator;
	
	String message;
	
	public SerialEntryDialog(WF app,SerialNumberValidator validator, File resource,String message) {
		
		super(app,Messages.getString(decode("")),true);
		
		this.validator = validator;
		this.message = message;
		
		JLabel label = new JLabel(new ImageIcon(WF.getNonCachedImage(resource)));
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), label);
		
		JPanel buttonPanel = new JPanel();
		
		JButton button = new JButton(Messages.getString(decode("")));
		button.setActionCommand(decode(""));
		button.addActionListener(this);
		buttonPanel.add(button);
		
		JButton button2 = new JButton(Messages.getString(decode("")));
		button2.setActionCommand(decode(""));
		button2.addActionListener(this);
		buttonPanel.add(button2);
		
		JButton button3 = new JButton(WFStrings.CLOSE_BUTTON_STRING);
		button3.setActionCommand(decode(""));
		button3.addActionListener(this);
		buttonPanel.add(button3);
		
		getContentPane().add(decode(""),buttonPanel);
		
		// The frame's close box is routed through WindowCloseAdapter to cancel, so a window close
		// counts as a cancellation.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));
		
	}
	
	public String getResult() {
		
		return result;
		
	}
	
	public String getSerial() {
		return serial==null?"":serial;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Trims the entry and asks the validator. Any exception, including a null candidate, is
	 * printed and counted as invalid.
	 */
	private boolean validate(String candidate) {
		
		try {
		
			String serial = candidate.trim();
			return validator.validateSerialNumber(serial);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	} 
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getActionCommand().equals(decode(""))) {
			result = decode("");
			setVisible(false);
		
		} else if (e.getActionCommand().equals(decode(""))) {
			
			SerialInputDialog dlg = new SerialInputDialog(this,this);
			WF.showCenteredWindow(dlg);
			
			// An unconfirmed input dialog is disposed with no change to serial or result.
			if (dlg.isConfirmed()) {
				
				serial = dlg.getEnteredSerial();
				
				if (validate(dlg.getEnteredSerial())) {

					
					result = decode("");
					dlg.dispose();
					
					try {
						// Waits 200 ms between disposing the input dialog and hiding this one. An
						// interruption is only printed.
						Thread.sleep(200);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					
					setVisible(false);

				} else {
					
					// popup: show an error..
					
					JOptionPane.showMessageDialog(this,
							Messages.getString(decode("")), 
							Messages.getString(decode("")), JOptionPane.ERROR_MESSAGE);
					
				}
				
			} else

				dlg.dispose();
		}else if (e.getActionCommand().equals(decode("")))
			cancel();
		
	}
	
	/**
	 * Marks the dialog cancelled and hides it. Both the third button and the window-close adapter
	 * use it.
	 */
	final void cancel() {
		cancelled = true;
		setVisible(false);
	}
	
    /**
     * Each char is XORed with one of five keys picked by its index modulo 5.
     */
    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int i=0;i<l; i++) {
    		char v = data[i];
    		int j;
    		switch (i % 5) {
    		case 0:j=123;break;
    		case 1:j=116;break;
    		case 2:j=80;break;
    		case 3:j=8;break;
    		default:j=84;break;
    		}
    		data[i]=(char)(v^j);
    	}
    	r = new String(data);
    	return r;
    }
	
}
