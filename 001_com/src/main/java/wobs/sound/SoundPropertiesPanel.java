/*
 * A properties panel that shows the chosen sound file, lets the user pick a new one and previews
 * it as an AudioClip. Choosing a file starts a worker thread that transcodes it into the temporary
 * folder and sets tempFile, while a modal wait dialog is shown. Afterwards the label and clip are
 * rebuilt from tempFile. The properties object is changed only in apply, which imports tempFile,
 * and destroy stops any playing clip.
 */
package wobs.sound;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.project.FileDependency;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Gui for choosing and previewing the sound file
 *
 */
public class SoundPropertiesPanel extends WobPropertiesPanel implements ActionListener {
    
	private JButton changeButton,playButton,stopButton;
	private JLabel fileLabel;
	private AudioClip clip=null;
	File tempFile; //temporary transcoded file
	private SoundProperties properties;
	long startTime;
		
	public void init(WobProperties props) {
		properties=(SoundProperties)props;
		// The preview is loaded from the temporary files folder under the stored file name; a
		// failure here leaves clip null and is only printed.
		tempFile=new File(WFConstants.TMPFILES_FOLDER,properties.getFileName());
		try {
			clip=Applet.newAudioClip(tempFile.toURL());
		} catch (Exception e) {e.printStackTrace();}
		JPanel mpanel=new JPanel();
		setLayout(new FlowLayout());
		add(mpanel);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		mpanel.setLayout(layout);
		// One constraints object is reused for every cell, so each add sets the anchor and grid
		// position it needs, and gridwidth is reset after the two-column file label.
		c.weightx=1.0;
		c.weighty=1.0;
		c.insets= new Insets(5,5,5,5);
		JLabel flab1 = new JLabel(Messages.getString(decodeString15("")));
		flab1.setForeground(Color.black);
		c.anchor=GridBagConstraints.EAST;
		c.gridy=0;
		c.gridx=0;
		mpanel.add(flab1,c);
		fileLabel =new JLabel(FileDependency.removeCheckSum(tempFile.getName()));
		c.anchor=GridBagConstraints.WEST;
		c.gridy=0;
		c.gridx=1;
		c.gridwidth=2;
		mpanel.add(fileLabel,c);
		c.gridwidth=1;
		changeButton = new JButton(WFStrings.CHANGE_BUTTON_STRING);
		changeButton.addActionListener(this);
		c.insets= new Insets(20,2,5,2);
		c.gridx=0;
		c.gridy=1;
		mpanel.add(changeButton,c);
		playButton = new JButton(Messages.getString(decodeString15("")),new ImageIcon(WobHandler.getWobResource(getWobModel().getId(), decodeString15(""))));
		playButton.addActionListener(this);
		c.gridwidth=1;
		c.anchor=GridBagConstraints.EAST;
		c.gridy=1;
		c.gridx=1;
		mpanel.add(playButton,c);		
		stopButton = new JButton(Messages.getString(decodeString15("")),new ImageIcon(WobHandler.getWobResource(getWobModel().getId(), decodeString15(""))));
		stopButton.addActionListener(this);
		c.anchor=GridBagConstraints.EAST;
		c.gridy=1;
		c.gridx=2;
		mpanel.add(stopButton,c);		
	}	
	
	private void refreshLabel() {
 		String fname=tempFile.getName();
 		fileLabel.setText(fname);
 	}

 	public void actionPerformed(ActionEvent ae) {
 		if (ae.getSource()==changeButton) {
 			// The chooser starts in a folder remembered under a decoded key, given a user
 			// resources subfolder as the default. After approval, the selected file is saved back
 			// under the same key.
 			File defdir=WFUtils.getDefaultFolder(decodeString15(""),new File(WFConstants.USER_RESOURCES_FOLDER,decodeString15("")));
 			JFileChooser chooser=new JFileChooser(defdir);
 			MyFileFilter filter=new MyFileFilter(
 					decodeString15("")
 					,Messages.getString(decodeString15("")));
 			filter.addExtension(decodeString15(""));
 			filter.addExtension(decodeString15(""));
 			filter.addExtension(decodeString15(""));
 			filter.addExtension(decodeString15(""));
 			chooser.setFileFilter(filter);
 			// Cancelling the chooser leaves tempFile, the label and the clip unchanged.
 			if (chooser.showOpenDialog(getDialog())!=JFileChooser.APPROVE_OPTION) return;
            WFUtils.saveDefaultFolder(decodeString15(""),chooser.getSelectedFile());
 			File importFile=chooser.getSelectedFile();
 			final JDialog wd=new JDialog(getDialog(),Messages.getString(decodeString15("")),true);
 			wd.setCursor(new Cursor(Cursor.WAIT_CURSOR));
 			wd.getContentPane().setLayout(new FlowLayout());
 			JLabel wdlabel=new JLabel(Messages.getString(decodeString15("")));
 			wdlabel.setBorder(new EmptyBorder(20,20,20,20));
 			wd.getContentPane().add(wdlabel);
 			final File sourceFile=importFile;
 			final SoundPropertiesPanel panel=this;
 			Runnable trc=new Runnable() {
 				public void run() {
 					String tmpfilename = sourceFile.getName();
 		            // Builds the output name from the source name and a decoded suffix, unless the
 		            // source name already ends with that suffix.
 		            if (!tmpfilename.endsWith(decodeString("")))
 		                tmpfilename = tmpfilename.substring(0, tmpfilename.lastIndexOf(""))
 		                        + decodeString("");
 		            File tmpfile=new File(WFConstants.TMPFILES_FOLDER,tmpfilename);
 		            try {
 	 		            WFUtils.transcode(new String[] { decodeString(""),
 	 		            		tmpfile.toURL().toExternalForm(),
 	 		            		decodeString(""), decodeString("") ,
 	 		            		sourceFile.toURL().toExternalForm()});
 		            } catch (Exception e) {
 		            	// If transcoding throws, the error is only printed and tempFile is still
 		            	// set to the target path.
 		            	e.printStackTrace();
 		            }
 		            panel.tempFile=tmpfile;
 	 		        long t1=System.currentTimeMillis()-startTime;
 		            // startTime is set on the event thread just after the worker starts; if
 		            // transcoding took 300 ms, the worker sleeps 700 ms.
 		            if (t1<1000) try {
 		            	Thread.sleep(1000-t1); //keep the wait dialog open for at least one second
 		            } catch (Exception e) {
 		            	e.printStackTrace();
 		            }
 		            // Disposing the wait dialog is the worker's last step, after tempFile has been
 		            // assigned.
 		            wd.dispose();
 				}

 				private String decodeString(String str) {
 					char data[] = str.toCharArray();
 					int mul=data.length;
 					for (int i = 0; i<mul; i++) {
 						int t = i%5;
 						int a1 = 0x4e;
 						if (t == 1)
 							a1 = 0x24;
 						 else
 						if (t == 2)
 							a1 = 0x79;
 						 else
 						if (t == 3)
 							a1 = 0x35;
 						 else
 						if (t > 3)
 							a1 = 0xa;
 						data[i] ^= a1;
 					}
 					return new String(data);
 				}
 	   	    };
 	   	    new Thread(trc).start();
 	   	    startTime=System.currentTimeMillis();
 	   	    WF.showCenteredWindow(wd);
 	   	    // The label and clip are rebuilt from the current tempFile once showing the wait
 	   	    // dialog returns.
 	   	    refreshLabel();
 	   	    try {
 	            clip=Applet.newAudioClip(tempFile.toURL());
 	        } catch (Exception e) {
 	            e.printStackTrace();
 	        }
 		} else if (ae.getSource()==playButton) {
 	        try {
 	        	if (clip!=null) clip.stop();
 	        	// Any running playback is stopped first, and play restarts the clip from the
 	        	// beginning.
 	        	clip.play();
 	        } catch (Exception e) {
 	        	System.out.println(decodeString15("")+e);
 	        }
 		} else if (ae.getSource()==stopButton) {
 			if (clip!=null) clip.stop();
 		}
 	}
 	
 	public void apply() {
 		// The new file reaches SoundProperties only here, so without a call to apply the old file
 		// name stays.
 		properties.importFile(tempFile);
 	}
 	
 	public void destroy() {
 		// Stops a playing preview when the panel is torn down.
 		if (clip!=null) clip.stop();
 	}

 	/**
 	 * Uses the same index-modulo-5 XOR scheme as the other decoders, with its own constants.
 	 */
 	private static String decodeString15(String str) {
    	
    	char data[] = str.toCharArray();
    	int mul=data.length;
    	for (int i = 0; i<mul; i++) {
    		int t = i%5;
    		int a1 = 0x3c;
    		if (t == 1)
    			a1 = 0x78;
    		 else
    		if (t == 2)
    			a1 = 0x4f;
    		 else
    		if (t == 3)
    			a1 = 0x6a;
    		 else
    		if (t > 3)
    			a1 = 0x4f;
    		data[i] ^= a1;
    	}
    	return new String(data);
    }
}
