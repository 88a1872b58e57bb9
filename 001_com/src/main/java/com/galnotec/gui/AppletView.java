/*
 * Hosts a ComponentPlayer in a non-modal dialog, together with a separate console dialog, a status
 * label and a play/stop/reset toolbar. The constructor only sets the title and window listener,
 * and init must run before startApplet, close or appletResize, because it builds the console and
 * the status label they use. init creates the player and hands it a file and the status label
 * through reflective calls. close saves console visibility and dialog location, detaches the
 * console stream, resumes the debugger and notifies the player. Static fields carry location,
 * console bounds and console visibility from one dialog instance to the next.
 */
package com.galnotec.gui;

import com.galnotec.BreakpointPanel;
import com.galnotec.LicenseManager;
import com.galnotec.LogOutput;
import com.galnotec.player.ComponentPlayer;
import com.galnotec.project.Preferences;
import com.galnotec.publish.Publisher;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A little window where a user can interact with the galnotec components created so far.
 *
 */
public class AppletView extends JDialog {
    
    /**
     * Replaced by a new ComponentPlayer on each init; a player left over from an earlier init gets
     * a reflective no-argument call first.
     */
    public ComponentPlayer player;
    /**
     * Created in init, so appletResize, which reads its preferred height, needs init to have run.
     */
    private JLabel statusLabel;
    
    // last location of this dlg
    public static Point lastLocation = null;
    
    // last settings for show console checkbox
    public static boolean showConsoleNextTime = false;
    
    // console dialog
    JDialog consoleDialog;
    /**
     * Written only when the console is hidden, and reused as its bounds the next time it is shown;
     * null means no console has been hidden yet.
     */
    public static Rectangle lastConsoleBounds = null;
    
    /**
     * Static, so the debugger set by the latest init is the one close resumes.
     */
    public static BreakpointPanel wfDebugger;
    
    /**
     * Creates the dialog with the given parent frame.
     */
    public AppletView(Frame parent){
        // The false argument makes the dialog non-modal, so the rest of the application stays
        // usable while the player runs.
        super(parent, Messages.getString(decode("")), false);
        addWindowListener(new AppletViewWindowListener(this));
    }
    
    public void close(){
        
        // save the show console setting
        showConsoleNextTime = consoleDialog.isVisible();
        
        // hide the console
        if (consoleDialog.isVisible()) {
            // Hiding through showConsole stores the console bounds in lastConsoleBounds before the
            // dialog is disposed, so the next console opens at the same place and size.
            showConsole(false);
        }
        // Detached before dispose so log output no longer goes to a text area that is about to go
        // away.
        LogOutput.setAppletConsoleOutputStream(null);
        consoleDialog.dispose();
        consoleDialog = null;
        
        // save the location of this dialog
        lastLocation = getLocation();
                
        // Cleared so Publisher no longer refers to this closing dialog.
        Publisher.currentApplet = null;
        
        // resume in debugger if any
        if (wfDebugger != null){
            // Lets a debugger that was paused at a breakpoint continue instead of staying blocked
            // after the view is gone.
            wfDebugger.resume();
        }
        
        // notify the player through reflection
        try {                
            // A no-argument public method, looked up by the decoded name, is invoked on the
            // player; any failure is only printed, so the dialog is still hidden and disposed
            // below.
            player.getClass().getMethod(decode(""), null).invoke(player, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }           
        
        this.setVisible(false);
        this.dispose();        

        
    }

    /**
     * Show/Hide the JTextArea used for Console output.
     */    
    void showConsole(boolean visibility){
        
        // Both branches check isVisible first, so repeated calls with the same argument do
        // nothing.
        if (visibility) {            
            
            // display it
            if (!consoleDialog.isVisible()) {
                // pack runs first so the preferred size read on the next line reflects the
                // laid-out contents.
                consoleDialog.pack();
                if (lastConsoleBounds == null) {
                    consoleDialog.setSize(consoleDialog.getPreferredSize());
                    consoleDialog.setLocation(0, 0);
                } else {
                    // After the console has been hidden once, it reopens with the bounds saved at
                    // that time instead of its preferred size at the top-left corner.
                    consoleDialog.setBounds(lastConsoleBounds);
                }                
                consoleDialog.validate();                
                consoleDialog.setVisible(true);                  
            }
            
        } else {
            
            // hide it
            if (consoleDialog.isVisible()) {
                // Saving the bounds before hiding is what lets showConsole(true) restore them
                // later.
                lastConsoleBounds = consoleDialog.getBounds();
                consoleDialog.setVisible(false);    
            }
        }
    }
        
    
    // build the console
    private void buildConsole(){
                 
        // key listener for this console
        PlayerKeyListener playerKeyListener = new PlayerKeyListener(this);
        
        // use a non modal dialog for the console
        consoleDialog = new JDialog(this, Messages.getString(decode("")), false);
        
        // get a reference to the dialog we use as console
        JDialog consoleDialog2 = consoleDialog;
                
        // set the font
        consoleDialog.setFont(new Font(decode(""), Font.PLAIN, 12));
        
        // defaults
        consoleDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        consoleDialog.getContentPane().setLayout(new BorderLayout());
        // 12 rows by 50 columns sets the console's preferred size before any user resizing.
        final JTextArea console = new JTextArea(12, 50);
        
        // key listener to forward key events to the player
        console.addKeyListener(playerKeyListener);
        
        // Read-only, yet it still gets focus, so the key listener added above can forward keys to
        // the player.
        console.setEditable(false);
        String consoleText = decode("");
        consoleText += Messages.getString(decode(""))  + decode("");
        consoleText += Messages.getString(decode(""))  + decode("");
        console.setText(consoleText + decode(""));
        JScrollPane scroll = new JScrollPane(console);
        
        // add the console text area
        consoleDialog.getContentPane().add(decode(""), scroll);
        
        // add listener to handle dialog close
        consoleDialog.addWindowListener(new AppletViewCloseListener(this));

        // key listener to forward key events to the player
        consoleDialog.addKeyListener(playerKeyListener);

        // auto scroll
        AutoScrollWatcher asw = new AutoScrollWatcher(this, consoleDialog2, console, scroll);
        // Each buildConsole call, and so each init, starts one more watcher thread.
        new Thread(asw).start();

        // add Panel with clear and close buttons
        JPanel buttonPanel = new JPanel();
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        buttonPanel.setLayout(gridBagLayout1);

        // columns with largest cell widths will fill horizontal space
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.5;
        // This overrides the WEST anchor set a few lines up, so the clear button is placed to the
        // east of its cell.
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        JButton clearButton = new JButton(Messages.getString(decode("")));
        clearButton.addKeyListener(playerKeyListener);
        clearButton.addActionListener(new ClearTextListener(this, console));
        buttonPanel.add(clearButton, gridBagConstraints1);        

        // Switched back to WEST so the close button sits to the west of the cell next to it.
        gridBagConstraints1.anchor = GridBagConstraints.WEST;                
        JButton closeButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
        closeButton.addActionListener(new AppletToggleListener(this));        
        buttonPanel.add(closeButton, gridBagConstraints1);        

        consoleDialog.getContentPane().add(decode(""), buttonPanel);        
        
        // From here on, log output appears in this console's text area until close passes null.
        LogOutput.setAppletConsoleOutputStream(new AppletConsoleStream(this, console));                
    }
        


    /**
     * Steps run in a fixed order: console first, then the player, then its file and label
     * arguments, layout, toolbar, sizing and centering.
     */
    public void init(BreakpointPanel debugger){


        // default cursor
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // Any failure below is only printed, which can leave the dialog partly built and player
        // partly set up.
        try{

            // build the console
            buildConsole();

            // set the debugger
            wfDebugger = debugger;

            // notify the previous player if any
            if (player != null){
                // The old player receives this reflective call before the field points to its
                // replacement.
                player.getClass().getMethod(decode(""), null).invoke(player, null);
            }            
            
            // instance a new player
            player = new ComponentPlayer();
            
            // pass the file from the preferences to the player
            Class[] signature = new Class[1];
            signature[0] = File.class;
            Method fileMethod = player.getClass().getMethod(decode(""), signature);
            Object[] fPathArg = new Object[1];
            // The signature above declares a File parameter, so getBrowserPath must supply a File
            // or invoke fails.
            fPathArg[0] = Preferences.getBrowserPath(); 
            fileMethod.invoke(player, fPathArg);

            // debugger
            if (debugger != null){
                // Registered only when a debugger was given; wfDebugger is set above either way,
                // even when it is null.
                player.addDebugListener(debugger);
            }        
                                
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.weighty = 1.0;
            JPanel appPlayerPanel = new JPanel();
            appPlayerPanel.setLayout(new GridBagLayout());
            appPlayerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
            JPanel playerPanel = new JPanel();
            playerPanel.setDoubleBuffered(false);
            playerPanel.setLayout(new BorderLayout());
            playerPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
            playerPanel.add(decode(""), player);            
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;                
            // Against the status row's weight of 0.5, this weight gives nearly all extra height to
            // the player; with 100 extra pixels the status row gets about 0.0005 of a pixel.
            gridBagConstraints1.weighty = 100000d;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;

            appPlayerPanel.add(playerPanel, gridBagConstraints1);
            gridBagConstraints1.weighty = 0.5d;        
            this.statusLabel = new JLabel();            

            // init preferred size
            statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
            statusLabel.setText("");
            // Width 0 with HORIZONTAL fill means the label takes the panel's width, while its
            // height stays fixed at 17.
            statusLabel.setPreferredSize(new Dimension(0, 17));
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;     
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;

            // add this status label to the player panel
            appPlayerPanel.add(statusLabel, gridBagConstraints1);        
            
            // pass the status label to the player
            Class[] labelMethodSignature = new Class[1];
            labelMethodSignature[0] = JLabel.class;
            
            // Gives the player this status label through a public method whose name decode yields,
            // taking one JLabel argument.
            Method labelMethod = player.getClass().getMethod(decode(""), labelMethodSignature);
            Object[] labelMethodArgs = new Object[1];
            labelMethodArgs[0] = statusLabel;
            
            labelMethod.invoke(player, labelMethodArgs);
            
            
            // Restores the console state that the previous close saved.
            if (showConsoleNextTime){
                showConsole(true);
            }            
            
            // add the close button
            JButton closeButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
            closeButton.addActionListener(new AppletCloseListener(this));
            JPanel closeButtonPanel = new JPanel();
            closeButtonPanel.add(closeButton);
            
            // finally add the panel with player and console
            this.getContentPane().removeAll();            
            // removeAll on the line above clears content from any earlier init, so calling init
            // again does not stack panels.
            getContentPane().add(decode(""), appPlayerPanel);      
            getContentPane().add(decode(""), closeButtonPanel);  
            
            // add toolbar
            buildToolBar();
            
            // pack sets the preferred size used for centering: on a 1280-wide screen with a
            // 400-wide dialog, x is (1280 - 400) / 2 = 440.
            pack();
            
            // center this window
            setLocation((getToolkit().getScreenSize().width - this.getPreferredSize().width) / 2, (getToolkit().getScreenSize().height - this.getPreferredSize().height) / 2);
            
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Only a KEY_PRESSED event is built, with modifiers 0 and the current time, and it is sent
     * straight to the player's processKeyEvent.
     */
    final void forwardKey(int keyCode, char ch){
        player.processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, ch));                
    }    
    
    //	Create the JToolBar
    private void buildToolBar() {
        
        //  Create the toolbar
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));
        toolbar.setFloatable(false);
        toolbar.setRollover(true);            
        // Added after the earlier removeAll in init, so each init builds one toolbar.
        this.getContentPane().add(decode(""), toolbar);
        
        AbstractAction action;        
        
        // play
        String name = Messages.getString(decode(""));
        action = new PlayAction(this, name, WFUtils.getImageIcon(decode("")));
        action.putValue(decode(""), name);
        JButton playButton = new JButton();
        playButton.setAction(action);
        // The action supplies the icon and name, and clearing the text leaves an icon-only button.
        playButton.setText("");
        toolbar.add(playButton);
        
        // stop
        name = Messages.getString(decode(""));
        action = new StopAction(this, name, WFUtils.getImageIcon(decode("")));
        action.putValue(decode(""), name);
        
        // disabled for license type 23
        if (LicenseManager.getLicenseType() == 23) {
            // Only the stop action is disabled for this license type; play and reset stay enabled.
            action.setEnabled(false);
        }
        
        JButton stopButton = new JButton();
        stopButton.setAction(action);
        stopButton.setText("");
        toolbar.add(stopButton);        
        
        // reset
        name = Messages.getString(decode(""));
        action = new ResetAction(this, name, WFUtils.getImageIcon(decode("")));
        action.putValue(decode(""), name);
        JButton resetButton = new JButton();
        resetButton.setAction(action);
        resetButton.setText("");
        toolbar.add(resetButton);        
    }
    
    /**
     * Starts the applet.
     */
    public void startApplet(){
        
        try{
                                    
               // The reflective start call's failure is only printed, and the focus request below
               // is still queued.
               player.getClass().getMethod(decode(""), null).invoke(player, null);             
        } catch(Exception ex){
            ex.printStackTrace();
        }        
        
        // Queued with invokeLater so focus is requested after events already pending on the Swing
        // event thread.
        SwingUtilities.invokeLater(new PlayerFocusRunnable(this));
    }    
    
    /**
     * WINDOW_DESTROY runs close and is still passed on to super.handleEvent.
     */
    @Override
    public boolean handleEvent(Event evt){        
        
        // close on window destroy
        if (evt.id == Event.WINDOW_DESTROY) {
            close();
        }
        
        return super.handleEvent(evt);
    }    

    
    /**
     * Grows the dialog so the player area is w by h: with insets of 4 on all sides and a status
     * label 17 high, 320x240 becomes 328x265.
     */
    public void appletResize(int w, int h){
        Insets i = getInsets();
        setSize(w + i.left + i.right, h + statusLabel.getPreferredSize().height + i.top + i.bottom);
    }
    
    /**
     * XORs each char with the key char at index i % key.length(), so applying decode twice gives
     * back the input; an empty input gives an empty result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            char ch = (char) (chars[i] ^ key.charAt(i % key.length()));
            chars[i] = ch;
        }
        return new String(chars);
    }
    
    /**
     * Five chars long, so index 7 is XORed with key char 2, since 7 % 5 is 2.
     */
    private static final String key = "\u0061\u006D\u001B\u0015\u0016";
}
