/*
 * A modal dialog with a progress bar and a message label for background work. runAndShow starts
 * the given Runnable on a new thread and waits up to 700 ms. The dialog is shown only if complete
 * has not been called by then, so short tasks never open a window. setProgress, setMessage and
 * updateProgress only store the value and message in fields. A 500 ms Swing Timer driving a
 * ValueUpdateListener starts when the dialog is shown. complete marks the work finished, queues
 * StopAndHideTask on the event thread and disposes the dialog.
 */
package com.galnotec.gui.misc;

import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ProgressDialog extends JDialog {
    JProgressBar progressBar;
    Timer timer;
    JLabel label_message;
    int value = 0;
    String message = "";
    private boolean finished = false;
    boolean showDelayed=false;
    private boolean active=false;

    /**
     * value sets the progress bar's maximum; the bar starts at 0.
     */
    public ProgressDialog(Window owner, int value, String message_) {
        super(owner, JDialog.DEFAULT_MODALITY_TYPE);
        this.message = message_;
        progressBar = new JProgressBar(0, value);
        progressBar.setValue(0);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
                            new EmptyBorder (10, 10, 10, 10)));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(decode(""), mainPanel);


        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridx = 0;
        gbc.gridy = 0;


        mainPanel.add(progressBar, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        label_message = new JLabel(message);
        label_message.setAlignmentX(0.5f);
        mainPanel.add(label_message, gbc);
        timer = new Timer(500, new ValueUpdateListener(this));


    }
    
 
    
    public void runAndShow(Runnable r){
    	long now = System.currentTimeMillis();
    	Thread t = new Thread(r);
    	t.start();
    	long showAfter = 700;
    	// Polls every 50 ms and stops waiting early once complete has set finished.
    	while (System.currentTimeMillis()-now<showAfter && !finished){
    		try {
				Thread.sleep(50);
			} catch (Exception eeeeeee) {
				eeeeeee.printStackTrace();
			}
    	}
    	if (!finished){
    		// Records that the dialog was actually shown and not skipped for a quick task.
    		this.showDelayed=true;
    		timer.start();
    		// The timer starts before the dialog shows, because a modal dialog can block this call
    		// until it is hidden.
    		WFUtils.showCenteredWindow(this);
    	}
    }
    
    
    public void complete(){
    	finished=true;    	
    	StopAndHideTask r = new StopAndHideTask(this);
    	try{
    		SwingUtilities.invokeLater(r);
    	}catch (Exception e){
    		e.printStackTrace();    		
    	}
    	dispose();
    }
    

    public void setProgress(int value) {
       updateProgress(value,null);
    }
    
    public void setMessage(String message){
    	this.message=message;
    }
    
    /**
     * A null message_ keeps the current message, so setProgress changes only the value.
     */
    public void updateProgress(int value,String message_){
    	this.value=value;
    	if (message_!=null){
    		this.message=message_;
    	}
    }
    
    /**
     * XOR with a five-value key chosen by index modulo 5.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 40;
                case 1 -> 77;
                case 2 -> 8;
                case 3 -> 68;
                default -> 12;
            };
        }
        return new String(chars);
    }
}
