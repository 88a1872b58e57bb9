/*
 * Shows help text in a read-only, transparent editor pane that renders through HelpEditorKit, with
 * content read from a file by loadFile. An activated link whose description starts with a set
 * prefix is treated as an internal command: its first five characters are dropped and handleLink
 * either opens the main help or loads a project from the user resources folder and closes the
 * window holding this pane. Every other activated link is opened through Preferences.openUrl.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.WF;
import com.galnotec.project.Preferences;
import com.galnotec.utils.HelpEditorKit;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpPane extends JEditorPane implements HyperlinkListener{
    public HelpPane(){
        super();
        super.setContentType(decode(""));
        setEditorKit(new HelpEditorKit());
        setEditable(false);
        addHyperlinkListener(this);
        setOpaque(false);
        // Rebinds Enter in this pane's input map to a separate action name.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), decode(""));
    }
    
    public void loadFile(File file){
        this.setText(WFUtils.getFileAsString(file, decode("")));
    }
    
    private void handleLink(String hLink) {
        if (hLink.equals(decode(""))) {
            WF.showMainHelp(decode(""));                       
        }else if (hLink.equals(decode(""))){
            WF.mainFrame.loadProject(null, new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
            // After the project loads, the window that contains this pane is hidden and then
            // disposed.
            Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
            w.setVisible(false);
            w.dispose();
        }
        // Runs for every link passed in, whether or not it matched a command.
        System.out.println(decode("") + hLink);
    }
    
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only ACTIVATED events act; hover enter and exit events are ignored.
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                if (e.getDescription().startsWith(decode(""))) {
                    // The first five characters of the description are removed before matching in
                    // handleLink.
                    handleLink(e.getDescription().substring(5));
                } else {
                    Preferences.openUrl(e.getURL());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    // static methods
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 84;
                case 1 -> 82;
                case 2 -> 34;
                case 3 -> 122;
                default -> 86;
            };
        }
        return new String(chars);
    }
}
