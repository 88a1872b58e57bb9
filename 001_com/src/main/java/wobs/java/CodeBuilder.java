/*
 * Compiles one Java source string with the in-process javac into a temporary folder and keeps the
 * produced files with a fixed suffix as the compiled classes. build may set up a modal progress
 * dialog with a cancel button; with a dialog, compileSource runs on a new thread and disposes the
 * dialog when done, which releases the modal show in build, otherwise it runs on the calling
 * thread. Compiler console output is captured and, on failure, handed to the properties panel as
 * errors. Callers read the outcome from build's return value and getClasses.
 */
package wobs.java;

import com.sun.tools.javac.Main;
import com.galnotec.LogOutput;
import com.galnotec.gui.WF;
import com.galnotec.utils.ResourceUtils;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class CodeBuilder implements ActionListener {
    private Vector classes = new Vector();
    private boolean compiled;
    private CustomCodePropertiesPanel propertiesPanel; // nullable
    private JDialog dialog;
    private Process process;
    private Window owner;
    private int fileIndex;
    private boolean killOnCancel;
    private String message;
    private Vector extraClassPath;
    
    /**
     * Cancel acts only when killOnCancel was given; it destroys any stored process and closes the
     * dialog, which lets the blocked build call return.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getActionCommand().equals(decodeString("")) && killOnCancel) {
        	if(process != null) process.destroy();
        	if(dialog != null) {
        		dialog.dispose();
        	}
        }
    }

    /**
     * extraClassPath entries must be File objects, as compileSource casts each one; fileIndex
     * becomes part of the source file name.
     */
    public CodeBuilder(Window owner, Vector extraClassPath, CustomCodePropertiesPanel propertiesPanel, int fileIndex, boolean killOnCancel, String message) {
        this.owner = owner;
        this.extraClassPath = extraClassPath;
        this.propertiesPanel = propertiesPanel;
        this.fileIndex = fileIndex;
        this.killOnCancel = killOnCancel;
        this.message = message;
    }
    
    static private final String title = Messages.getString(decodeString(""));;
    
    public Vector getClasses() {
        return classes;
    }

    public boolean build(final String source) {
        // Clears results of an earlier build, so a failed compile leaves the list empty.
        classes.removeAllElements();
        // owner must be null, a Dialog or a Frame; null means no dialog and a synchronous compile.
        if(owner instanceof Dialog)
        	dialog = new JDialog((Dialog)owner, title, true);
        else if(owner == null) {
        	dialog = null;
        }
        else
        	dialog = new JDialog((Frame)owner, title, true);

        if(dialog != null) {
	        dialog.getContentPane().setLayout(new FlowLayout());
	        JLabel l = new JLabel(message);
	        l.setHorizontalAlignment(JLabel.CENTER);
	        l.setVerticalAlignment(JLabel.CENTER);
	        l.setBorder(new EmptyBorder(20,20,20,20));
	        dialog.getContentPane().add(l);
	        JButton btn = new JButton(WFStrings.CANCEL_BUTTON_STRING);
	        btn.setActionCommand(decodeString(""));
	        btn.addActionListener(this);
	        dialog.getContentPane().add(btn);
        }

        if(dialog != null) {
	        // Without a separate thread the compile could not start until the modal dialog closed.
	        new Thread(new Runnable() {
	            public void run() {
	            	compileSource(source);
	            }
	        }).start();
        }
        else {
        	compileSource(source);
        }

        // the modal dialog blocks until the compile thread disposes it
        try {
        	if(dialog != null)
        		WF.showCenteredWindow(dialog);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        
        // Set by compileSource: true after a zero javac result, false after errors or an
        // exception.
        return compiled;
    }

    private void compileSource(final String source) {
        // mkdir fails when the folder already exists, among other cases; it is then deleted
        // recursively and recreated, so collectFiles sees only this build's output.
        File userDir = new File(WFConstants.TMPFILES_FOLDER, decodeString(""));
        if(!userDir.mkdir()) {
        	WFUtils.recursiveDelete(userDir);
            userDir.mkdir();
        }
        
        //remove Tab characters (errors)
        String str = source.replaceAll("\t", " ");

        // Different fileIndex values give different source file names in the same folder.
        File inFile = new File(userDir, decodeString("") + fileIndex + decodeString(""));

        try {
            // A write failure is only printed; compilation still runs afterwards.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(inFile)));
            writer.print(str);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        final String pathSeparator = System.getProperty(decodeString("")).startsWith(decodeString("")) ? "" : "";

        // The classpath starts at the location holding WF: its jar file when running from a jar,
        // otherwise the main class path folder.
        String cp = null;
        if(WFConstants.isGalnoTecInJar) {
        	cp = ResourceUtils.getCodeSourceFile(WF.class).getAbsolutePath();	 
        }
        else {
	        try {
				cp = new File(WFConstants.MAIN_CLASS_PATH_URL.toURI()).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        // Application data classes and every extraClassPath entry are appended in order, each
        // joined by pathSeparator.
        if(WFConstants.APPLICATION_DATA_CLASSES_FOLDER != null) {
        	cp += pathSeparator + WFConstants.APPLICATION_DATA_CLASSES_FOLDER.getAbsolutePath();
        }
        
        if(extraClassPath != null) {
        	Enumeration e = extraClassPath.elements();
        	while(e.hasMoreElements()) {
        		File f = (File)e.nextElement();
                cp += pathSeparator + f.getAbsolutePath();
        	}
        }

        try {
        	//redirect console output
        	OutputStream os = LogOutput.getConsoleOutputStream();
        	// Swapping the console stream for a byte buffer collects the compiler's messages for
        	// the properties panel; the finally block puts the original stream back even if
        	// compile throws.
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	LogOutput.setConsoleOutputStream(bos);
        	
        	int result = 0;
        	try {
                //sun version of javac
        		result = com.sun.tools.javac.Main.compile(new String[]{ decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), userDir.getAbsolutePath(), decodeString(""), cp, inFile.getAbsolutePath()});
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        	finally { //reset console output
        		LogOutput.setConsoleOutputStream(os);
        	}

        	// javac's Main.compile returns 0 on success; any other value counts as failure and the
        	// buffered text becomes the error list.
        	if(result == 0) {
                //get all created class files (Inner classes as well)
        		Collection files = this.collectFiles(userDir);
                // Files are collected recursively because classes in packages land in subfolders;
                // only names ending with the decoded suffix are kept.
                classes.removeAllElements();
                Iterator i = files.iterator();
                while(i.hasNext()) {
                	File f = (File)i.next();
                	if(f.getName().endsWith(decodeString(""))) {
                		classes.addElement(f);
                	}
                }
                compiled = true;
                if(propertiesPanel != null)
                	propertiesPanel.showMessagesPane(false);
            }
        	else {
                if(propertiesPanel != null) {
                	propertiesPanel.setErrors(bos.toString());
                	propertiesPanel.showMessagesPane(true);
                }
                compiled = false;
        	}
        	// Disposing here releases the modal show in build; clearing the field stops a later
        	// cancel from acting on this dialog.
        	if(dialog != null) {
        		dialog.dispose();
        		dialog = null;
        	}
        } catch (final Exception e) {
        	e.printStackTrace();
            //important, otherwise dialog stays open as it is modal.
            if(dialog != null)
            	dialog.dispose();
    		compiled = false;
        }
    }


    /**
     * Walks the folder depth first and adds every regular file; the HashSet gives no defined
     * order.
     */
    private Collection collectFiles(File src) {
        Collection results = new HashSet();
        File[] files = src.listFiles();
        for (int i = 0; i < files.length; i++) {
        	if(files[i].isFile())
                results.add(files[i]);
        	else
                results.addAll(collectFiles(files[i]));
        }
        return results;
    }

	/**
	 * XORs each character with one of five fixed keys picked by its position modulo 5, so applying
	 * it twice gives back the input.
	 */
	private static String decodeString(final String s) {
		char c[] = s.toCharArray();
		int len = c.length;
		for(int i = 0; i < len; i++) {
			char cc = c[i];
			switch(i % 5) {
				case 0:
					cc ^= (char)0x0d;
					break;
				case 1:
					cc ^= (char)0x44;
					break;
				case 2:
					cc ^= (char)0x04;
					break;
				case 3:
					cc ^= (char)0x5c;
					break;
				default:
					cc ^= (char)0x7f;
					break;
		   }
		   c[i] = cc;
	   }
		return new String(c);
	}
}
