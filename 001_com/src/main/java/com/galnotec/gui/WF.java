/*
 * Builds and runs the main editor window. main takes a per-user file lock, reads command-line
 * options into static fields, then constructs the frame; the constructor loads preferences and
 * hands off to the license check. Much of the state is static and shared, including the toolbar
 * and menu actions, the open-projects combo box and the active project, so other classes reach the
 * window through these fields and static helpers such as showStatus, activateTool and the
 * mouse-trap methods. createToolbar creates the actions that createMenuBar then places in menus,
 * so it has to run first. activateProject swaps a project's explorer, undo, clipboard and key maps
 * into the window, and closeProject and exitApplication take them down again.
 */
package com.galnotec.gui;

import com.galnotec.DragController;
import com.galnotec.LicenseManager;
import com.galnotec.LogOutput;
import com.galnotec.WobHandler;
import com.galnotec.gui.misc.HelpTextRemover;
import com.galnotec.gui.misc.SplashWindow;
import com.galnotec.liveupdate.UpdateChecker;
import com.galnotec.project.Preferences;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The GalnoTec main window with an editor and explorer area in a split panel.
 */
public class WF extends JFrame
{
    /**
     * The path is built when the class loads, from a directory held in a system property plus a
     * fixed file name; main creates the file if needed before it tries to lock it.
     */
    private static File lockFile //create a lockfile so just one instance of WF can be open for one user
            = new File(System.getProperty(decodeString("")) + File.separator + decodeString(""));
    /**
     * Kept in a static field so the lock object outlives main; a file lock stays held until it is
     * released, its channel is closed or the JVM exits.
     */
    private static FileLock instanceLock; // if lock on lockFile, just one instance of WF per user is allowed
    static DragController dndManager;

    /**
     * Exposed both directly and through getWobHandler, so both ways return the same handler.
     */
    public static WobHandler wobHandler;
    /**
     * closeProject calls getContentPane on this field, and the help and recovery dialogs use it as
     * their parent, so it must be set before those methods run.
     */
    public static WF mainFrame;
    public static boolean skipStartDialogs = false; // skip dialogs at startup
    Preferences preferences;
    /**
     * helpSet and helpBroker are filled lazily by the first call to showMainHelp or
     * showModalMainHelp, and a non-null helpBroker is the sign that this loading has already
     * happened.
     */
    static HelpSet helpSet = null;
    static HelpBroker helpBroker;
    private static JFrame helpFrame;


    /**
     * This combo box is the list of open projects: getOpenProjects reads it, activateProject adds
     * to it and selects in it, and closeProject removes from it.
     */
    static JComboBox openProjectsBox;
    private static JMenu projectsMenu;

    /**
     * Private, so only this class changes it: activateProject sets it after the old project has
     * been deactivated, and closeProject clears it when the last open project closes.
     */
    private static Project activeProject;
    /**
     * showStatus ignores every call while this label is still null.
     */
    static JLabel statusLabel;
    private static JLabel infoLabel;

    /**
     * Holds either explorerPane alone or the split pane with the wob library; toggleWobLibrary
     * switches between the two layouts.
     */
    public static JPanel totalPane;
    /**
     * Null while the library is hidden, because toggleWobLibrary discards the split pane on hide
     * and builds a new one each time the library is shown again.
     */
    JSplitPane wobSplitPane;
    JPanel explorerPane; // keeps the panels next to the wob library, the project's WobExplorer is one of them
    WobLibraryPanel wobLibrary;
    JToolBar toolBar;
    JPanel leftPane, rightPane;


    //toolbar action variables
    private static ListenerAction publishAction, playProjectAction, debugProjectAction, playProjectBrowserAction;
    /**
     * All these static actions are created by createToolbar and reused as menu items by
     * createMenuBar; activateTool and deactivateTool change what each one does by swapping its
     * listener rather than replacing the action.
     */
    private static ListenerAction cpuProfileProjectAction;
    private static ListenerAction playOpenedSceneAction, debugOpenedSceneAction, cpuProfileOpenedSceneAction, playOpenedSceneBrowserAction;
    private static ListenerAction layoutPropertiesAction, upAction, backAction, forwardAction, cancelConnectionAction;
    private static AbstractAction newProjectAction, openProjectAction, closeProjectAction, saveProjectAction;
    private JButton undoButton, redoButton;
    JButton snapButton;
    private Action helpAction;

    /**
     * Instance initializers run before the constructor body, so these link actions exist before
     * preferences load; each is built from strings looked up in Messages.
     */
    OpenUrlAction documentationLink = new OpenUrlAction(this, Messages.getString(decodeString("")), Messages.getString(decodeString("")));
    OpenUrlAction forumLink = new OpenUrlAction(this, Messages.getString(decodeString("")), Messages.getString(decodeString("")));
    OpenUrlAction supportLink = new OpenUrlAction(this, Messages.getString(decodeString("")), Messages.getString(decodeString("")));
    OpenUrlAction tutorialLink = new OpenUrlAction(this, Messages.getString(decodeString("")), Messages.getString(decodeString("")));
    /**
     * Reads the static orderURL during construction, so main must assign orderURL before it calls
     * new WF, or this initializer throws a NullPointerException.
     */
    OpenUrlAction orderLink = new OpenUrlAction(this, WF.orderURL.toExternalForm(), Messages.getString(decodeString("")));


    //menuitems
    private JMenuItem publishMenuItem, closeMenuItem, exportMenuItem;
    private static JMenuItem zoomInMenuItem, zoomOutMenuItem, sceneStageMenuItem, fitToWindowMenuItem, bookmarkMenuItem, zoomActualMenuItem;
    private JMenu wobActionMenu;

    private boolean wobLibraryVisible = true;
    /**
     * Tool ids accepted by activateTool and deactivateTool. The values are distinct but not
     * contiguous, and getToolAction resolves only LAYOUT_PROPERTIES.
     */
    public static final int PLAY_PROJECT = 0;
    public static final int DEBUG_PROJECT = 9;
    public static final int PLAY_PROJECT_BROWSER = 8;
    public static final int CPU_PROFILE_PROJECT = 14;
    public static final int CPU_PROFILE_OPENED_SCENE = 15;
    public static final int PLAY_OPENED_SCENE = 1;
    public static final int DEBUG_OPENED_SCENE = 10;
    public static final int PLAY_OPENED_SCENE_BROWSER = 7;
    public static final int LAYOUT_PROPERTIES = 4;
    public static final int CANCEL_CONNECTION_MODE = 5;
    public static final int UP = 6;
    public static final int BACK = 11;
    public static final int FORWARD = 12;
    public static final int PUBLISH = 13;

    MainMenuActionListener menuListener;
    /**
     * Null whenever the mouse trap is inactive; activateMouseTrap and deactivateMouseTrap keep it
     * that way.
     */
    private static JPanel mouseTrapPanel;
    /**
     * activateMouseTrap and deactivateMouseTrap dereference this pane, so it has to be set before
     * either runs.
     */
    static JLayeredPane layeredPane;
    private JMenu recentMenu;
    /**
     * True while a project's selection ActionMap and InputMap sit in front of the content pane's
     * own maps; activateProject uses it to take them out before it installs the next project's
     * maps.
     */
    private boolean contentMapInstalled = false;
    private JMenuItem undoMenuItem, redoMenuItem, cutMenuItem, copyMenuItem, pasteMenuItem, duplicateMenuItem, deleteMenuItem;
    private JButton deleteButton;
    private static AbstractAction featureAction;
    private static JFrame consoleFrame;
    /**
     * Set to null once removeHelpTexts has run, after which addHelpTextAdapter silently drops new
     * adapters.
     */
    private static Vector helpTextAdapters = new Vector();
    public static URL orderURL; // points to the order page
    UpdateChecker updateManager;
    public MirroredRadioMenuItem iconsLargeMenuItem, iconsSmallMenuItem, iconsListMenuItem;
    public static int selectedViewType = 0;
    public static boolean bundleWires = false;
    /**
     * Filled by main from the command line before the frame is built, keyed by option.
     */
    public static Properties argMap = new Properties();
    static boolean helpTextsEnabled = true; // disable/enable help texts

    /**
     * Steps through the three view-type radio items in the order large, small, list: forward moves
     * toward large, backward toward list, and the ends stay put. With small selected, forward
     * selects large and backward selects list; with list selected only forward acts, selecting
     * small; with large selected only backward acts. The items share a ButtonGroup, so selecting
     * one clears the others and their item listener sees the change.
     */
    public void rotateViewType (boolean forward)
    {
        if (iconsLargeMenuItem.isSelected ()) {
            if (!forward) iconsSmallMenuItem.setSelected (true);
        } else if (iconsSmallMenuItem.isSelected ()) {
            if (forward) iconsLargeMenuItem.setSelected (true);
            else iconsListMenuItem.setSelected (true);
        } else if (forward) iconsSmallMenuItem.setSelected (true);
    }

    public UpdateChecker getUpdateManager ()
    {
        return updateManager;
    }

    /**
     * Switches totalPane between two layouts: explorerPane alone, or a horizontal split pane with
     * explorerPane on the left and wobLibrary on the right. wobLibraryVisible is flipped only
     * after the swap, so during the branch it still describes the layout being taken down.
     */
    public void toggleWobLibrary ()
    {
        if (wobLibraryVisible) {
            // explorerPane is a child of the split pane, so the split pane is removed and
            // discarded before explorerPane is added to totalPane directly.
            totalPane.remove (wobSplitPane);
            wobSplitPane = null;
            totalPane.add (decodeString(""), explorerPane);
        } else {
            totalPane.remove (explorerPane);
            // A component can have only one parent, so explorerPane is taken out of totalPane
            // before the new split pane adopts it.
            wobSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, explorerPane, wobLibrary);
            // Putting a new entry for F8 into the split pane's ancestor input map overrides
            // whatever the split pane's UI had bound to F8; F8 is also the accelerator of the
            // play-opened-scene action created in createToolbar.
            wobSplitPane.getInputMap (JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_F8, 0), decodeString(""));
            wobSplitPane.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
            wobSplitPane.setOpaque (true);
            wobSplitPane.setContinuousLayout (true);
            // A resize weight of 1 gives all extra width to the explorer on the left, so the
            // library keeps its width when the window grows.
            wobSplitPane.setResizeWeight (1);
            totalPane.add (decodeString(""), wobSplitPane);
        }

        // validate is needed after the add and remove, or totalPane keeps its old layout until
        // something else triggers one.
        totalPane.validate ();
        wobLibraryVisible = !wobLibraryVisible;
        totalPane.requestFocus ();
    }

    public JMenu getWobActionMenu ()
    {
        return wobActionMenu;
    }

    public WobLibraryPanel getWobLibrary ()
    {
        return wobLibrary;
    }

    /**
     * Returns true only when help texts are enabled in this class and
     * Preferences.isUpdateCheckEnabled also returns true.
     */
    public static boolean showHelpTexts ()
    {
        return helpTextsEnabled && Preferences.isUpdateCheckEnabled ();
    }

    public static void addHelpTextAdapter (HelpTextRemover adapter)
    {
        if (helpTextAdapters != null ) helpTextAdapters.add (adapter);
    }

    /**
     * Acts at most once per session: it does nothing while help texts are enabled or no adapter is
     * registered; otherwise it tells each registered HelpTextRemover to remove its texts, nulls
     * the list so later adapters are dropped and this condition never holds again, and repaints
     * the main frame.
     */
    public static void removeHelpTexts ()
    {
        if (helpTextAdapters != null && helpTextAdapters.size () > 0 && !helpTextsEnabled) {
            Enumeration enumeration = helpTextAdapters.elements ();
            while (enumeration.hasMoreElements ()) ((HelpTextRemover)enumeration.nextElement ()).removeHelpTexts ();
            helpTextAdapters = null;
            WF.mainFrame.repaint ();
        }
    }

    // the return type is general JComponent for using the header info just componentized in modal dialog and normal panel
    public static JComponent createBodyWithHeader (String header, String body)
    {
        // Builds a read-only text pane whose first paragraph is the header in a bold style and
        // whose remaining text is the body in a regular style, framed by a black line with 5
        // pixels of padding. Any exception, for example from insertString, is printed and null is
        // returned, so callers must handle a null component.
        try {
            DefaultStyledDocument doc = new DefaultStyledDocument ();
            JTextPane textPanel = new JTextPane (doc);
            textPanel.setBackground (UIManager.getColor (decodeString("")));
            textPanel.setForeground (UIManager.getColor (decodeString("")));
            StyleContext sc = StyleContext.getDefaultStyleContext ();
            // Both styles inherit from the default style context's base style and differ only in
            // bold weight and font family.
            Style defStyle  = sc.getStyle (decodeString(""));

            Style header11Style = textPanel.addStyle (decodeString(""), defStyle);
            StyleConstants.setFontFamily (header11Style, decodeString(""));
            StyleConstants.setBold (header11Style, true);

            Style regularStyle = textPanel.addStyle (decodeString(""), defStyle);
            StyleConstants.setBold (regularStyle, false);
            StyleConstants.setFontFamily (regularStyle, decodeString(""));


            // Paragraph attributes are set before each insert so the header line and the body each
            // carry their own style; the appended newline ends the header paragraph.
            textPanel.setParagraphAttributes (header11Style, false);
            doc.insertString (doc.getLength (), header + "\n", header11Style);

            textPanel.setParagraphAttributes (regularStyle, false);
            doc.insertString (doc.getLength (), body, regularStyle);

            textPanel.setBorder (BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (Color.black), BorderFactory.createEmptyBorder (5, 5, 5, 5)));
            textPanel.setEditable (false);

            // wrap the text pane in a transparent panel that keeps it centered
            JPanel tempPanel = new JPanel ();
            // The wrapper is transparent so the host's background shows around the text box;
            // GridBag with default constraints neither stretches nor grows the text pane, keeping
            // it at its preferred size and centered.
            tempPanel.setOpaque (false);
            GridBagLayout gridBagLayout = new GridBagLayout ();
            GridBagConstraints gbc = new GridBagConstraints ();
            tempPanel.setLayout (gridBagLayout);
            gbc.anchor = GridBagConstraints.CENTER;
            tempPanel.add (textPanel, gbc);
            return tempPanel;
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Puts a transparent panel on the drag layer of layeredPane, above the normal content, and
     * returns it so the caller can attach its own listeners or children. A panel left from an
     * earlier call is emptied and reused instead of replaced; layeredPane must already be set.
     */
    public static JPanel activateMouseTrap ()
    {
        if (mouseTrapPanel != null) mouseTrapPanel.removeAll ();
        else mouseTrapPanel = new JPanel ();
        mouseTrapPanel.setOpaque (false);
        layeredPane.add (mouseTrapPanel);
        layeredPane.setLayer (mouseTrapPanel, JLayeredPane.DRAG_LAYER.intValue ());
        layeredPane.doLayout ();
        return mouseTrapPanel;
    }

    /**
     * Removes the panel and clears the field, so the next activateMouseTrap builds a fresh panel;
     * calling this while no trap is active does nothing.
     */
    public static void deactivateMouseTrap ()
    {
        if (mouseTrapPanel != null) {
            layeredPane.remove (mouseTrapPanel);
            layeredPane.doLayout ();
            mouseTrapPanel = null;
        }
    }

    public static WobHandler getWobHandler ()
    {
        return wobHandler;
    }

    public static Project getActiveProject ()
    {
        return activeProject;
    }

    /**
     * Updates the status label on the event dispatch thread: called there it sets the text
     * directly, while from any other thread it blocks in invokeAndWait until StatusTextUpdater has
     * run. Before the label exists the call is ignored, and an exception from invokeAndWait, such
     * as an interrupt, is printed and the text may stay unchanged.
     */
    public static void showStatus (String status)
    {
        if (statusLabel != null) {
            if (SwingUtilities.isEventDispatchThread ()) statusLabel.setText (status);
            else try {  SwingUtilities.invokeAndWait (new StatusTextUpdater (status));  }
                catch (Exception ex) { ex.printStackTrace (); }
        }
    }

    /**
     * Only LAYOUT_PROPERTIES is resolved; every other id, valid or not, returns null.
     */
    public static ListenerAction getToolAction (int tool)
    {
        ListenerAction action = null;
        if (tool == LAYOUT_PROPERTIES) action = layoutPropertiesAction;
        return action;
    }

    /**
     * Routes a tool id to its static action and installs the listener that runs when the action
     * fires, replacing any earlier one. Ids without a branch, such as 2 or 3, are ignored. The
     * actions are created in createToolbar, so calling this before that throws a
     * NullPointerException.
     */
    public static void activateTool (int tool, ActionListener al)
    {
        if (tool == PLAY_PROJECT) playProjectAction.setListener (al);
        else if (tool == DEBUG_PROJECT) debugProjectAction.setListener (al);
        else if (tool == PLAY_PROJECT_BROWSER) playProjectBrowserAction.setListener (al);
        else if (tool == PLAY_OPENED_SCENE) playOpenedSceneAction.setListener (al);
        else if (tool == DEBUG_OPENED_SCENE) debugOpenedSceneAction.setListener (al);
        else if (tool == CPU_PROFILE_PROJECT) cpuProfileProjectAction.setListener (al);
        else if (tool == CPU_PROFILE_OPENED_SCENE) cpuProfileOpenedSceneAction.setListener (al);
        else if (tool == PLAY_OPENED_SCENE_BROWSER) playOpenedSceneBrowserAction.setListener (al);
        else if (tool == LAYOUT_PROPERTIES) layoutPropertiesAction.setListener (al);
        else if (tool == CANCEL_CONNECTION_MODE) cancelConnectionAction.setListener (al);
        else if (tool == UP) upAction.setListener (al);
        else if (tool == BACK) backAction.setListener (al);
        else if (tool == FORWARD) forwardAction.setListener (al);
        else if (tool == PUBLISH) publishAction.setListener (al);
    }

    /**
     * Counterpart of activateTool: clears the listener of the action for the given id, covering
     * the same fourteen ids, and ignores any other value.
     */
    public static void deactivateTool (int tool)
    {
        if (tool == PLAY_PROJECT) playProjectAction.clearListener ();
        else if (tool == DEBUG_PROJECT) debugProjectAction.clearListener ();
        else if (tool == PLAY_PROJECT_BROWSER) playProjectBrowserAction.clearListener ();
        else if (tool == PLAY_OPENED_SCENE) playOpenedSceneAction.clearListener ();
        else if (tool == DEBUG_OPENED_SCENE) debugOpenedSceneAction.clearListener ();
        else if (tool == PLAY_OPENED_SCENE_BROWSER) playOpenedSceneBrowserAction.clearListener ();
        else if (tool == CPU_PROFILE_PROJECT) cpuProfileProjectAction.clearListener ();
        else if (tool == CPU_PROFILE_OPENED_SCENE) cpuProfileOpenedSceneAction.clearListener ();
        else if (tool == LAYOUT_PROPERTIES) layoutPropertiesAction.clearListener ();
        else if (tool == CANCEL_CONNECTION_MODE) cancelConnectionAction.clearListener ();
        else if (tool == UP) upAction.clearListener ();
        else if (tool == BACK) backAction.clearListener ();
        else if (tool == FORWARD) forwardAction.clearListener ();
        else if (tool == PUBLISH) publishAction.clearListener ();
    }

    /**
     * Loads the help set on first use through a class loader whose only URL is a resource found
     * next to the WF class, and registers the help key on the main frame. Each call then hides any
     * earlier help frame and opens a new one at the screen origin showing the topic targetId.
     */
    public static void showMainHelp (String targetId)
    {
        if (helpBroker == null) {
            try {
                URL[] myURLs = { WF.class.getResource(decodeString("")) };
                URLClassLoader mainCL = new URLClassLoader (myURLs);
                String hsName =  decodeString("");
                URL hsURL = HelpSet.findHelpSet (mainCL, hsName);
                helpSet = new HelpSet (null, hsURL);
            } catch (Exception e)  { System.out.println ("" + e); }
            helpBroker = helpSet.createHelpBroker ();
            helpBroker.enableHelpKey (mainFrame, decodeString(""), null);
        }
        if (helpFrame != null) helpFrame.setVisible (false);
        helpFrame = new FixedSizeFrame (Messages.getString(decodeString("")));
        helpFrame.setIconImage (WFUtils.getImageIcon(decodeString("")).getImage ());
        JHelp javaHelp = new JHelp (helpSet);
        javaHelp.setCurrentID (targetId);
        helpFrame.getContentPane ().add (javaHelp);
        helpFrame.pack ();
        helpFrame.setSize (helpFrame.getPreferredSize ());
        helpFrame.setLocation (0, 0);
        helpFrame.validate ();
        helpFrame.setVisible (true);
    }

    /**
     * Uses the same lazy help-set loading as showMainHelp but shows the topic in a FixedSizeDialog
     * owned by modalHost instead of a separate frame; no reference to the dialog is kept, so
     * earlier help dialogs are left as they are.
     */
    public static void showModalMainHelp (JDialog modalHost, String targetId)
    {
        if (helpBroker == null) {
            try {
                URL[] myURLs = { WF.class.getResource(decodeString("")) };
                URLClassLoader mainCL = new URLClassLoader (myURLs);
                URL hsURL = HelpSet.findHelpSet (mainCL, decodeString(""));
                helpSet = new HelpSet (null, hsURL);
            } catch (Exception e)  { System.out.println ("" + e); }
            helpBroker = helpSet.createHelpBroker ();
            helpBroker.enableHelpKey (mainFrame, decodeString(""), null);
        }
        JDialog helpDialog = new FixedSizeDialog (modalHost, Messages.getString(decodeString("")));
        JHelp javaHelp = new JHelp (helpSet);
        javaHelp.setCurrentID (targetId);
        helpDialog.getContentPane ().add (javaHelp);
        helpDialog.pack ();
        helpDialog.setSize (helpDialog.getPreferredSize ());
        helpDialog.setLocation (0, 0);
        helpDialog.validate ();
        helpDialog.setVisible (true);
    }

    public static void showCenteredWindow (Window window)
    {
        WFUtils.showCenteredWindow (window);
    }

    /**
     * Copies the combo box items into a new array in combo order; an empty box gives an empty
     * array, and changing the array does not change which projects are open.
     */
    public Project[] getOpenProjects ()
    {
        int size = openProjectsBox.getItemCount ();
        Project [] array = new Project [size];
        for (int i = 0; i < size; i++) array [i] = (Project)openProjectsBox.getItemAt (i);
        return array;
    }

    /**
     * Three cases. A project not in the box is added and selected; one in the box but not selected
     * is selected; in both cases the Projects menu is rebuilt and the method returns without the
     * swap below. The full swap of explorer, tools, undo, clipboard and key maps runs only when
     * the project is already the selected item.
     */
    public void activateProject (Project project)
    {
        // The zoom window belongs to the current view, so it is hidden before anything is swapped.
        CanvasPanel.hideZoomWindow ();
        Project[] array = getOpenProjects ();
        boolean isAlreadyActive = false;
        for (int i = 0; i < array.length; i++) {
            // Compared by identity, so a different Project object with the same name counts as not
            // open.
            if ( array [i] == project) isAlreadyActive = true;
        }
        if (!isAlreadyActive) {
            openProjectsBox.addItem (project);
            openProjectsBox.setSelectedItem (project);
            rebuildProjectsMenu ();
            return;
        }

        //already open but not selected
        else if (openProjectsBox.getSelectedItem () != project) {
            openProjectsBox.setSelectedItem (project);
            rebuildProjectsMenu ();
            return;
        }

        // The play listeners of the old project are cleared first; all four project-level
        // listeners are replaced with ones for the new project further down.
        deactivateTool (WF.PLAY_PROJECT);
        deactivateTool (WF.PLAY_PROJECT_BROWSER);
        // getActiveProject still returns the old project here, because activeProject is reassigned
        // only after the new explorer is in place and the tools are rebound.
        if (getActiveProject () != null) {
            getActiveProject ().deactivated ();
            updateSceneMenuItems (false, false);
            explorerPane.remove (getActiveProject ().getWobExplorer ());
        }

        // change viewtype to valid viewtype at the time of switching project
        project.getWobExplorer ().updateViewType ();
        // The old explorer was removed above, so only the new project's explorer is shown in
        // explorerPane.
        explorerPane.add (decodeString(""), project.getWobExplorer ());

        explorerPane.revalidate (); //revalidate the components layout
        explorerPane.repaint (); //repaint invalid area

        // Rebinds the four project-level tools to listeners built around this project, so the
        // toolbar buttons and the F7 shortcuts act on it from now on.
        activateTool (WF.PLAY_PROJECT, new ProjectPlayListener (this, project));
        activateTool (WF.DEBUG_PROJECT, new ProjectPublishSecondaryListener (this, project));
        activateTool (WF.CPU_PROFILE_PROJECT, new ProjectProfileListener (this, project));
        activateTool (WF.PLAY_PROJECT_BROWSER, new ProjectPublishTestListener (this, project));
        project.activated ();
        activeProject = project;
        setProjectActionsEnabled (true);
        updateTitle ();
        // Undo, redo and the clipboard items carry no action until this point; setAction gives
        // them this project's actions, which also sets their text, icon and enabled state from
        // those actions.
        undoMenuItem.setAction (project.getUndoManager ()._getUndoAction ());
        undoButton.setAction (project.getUndoManager ()._getUndoAction ());
        redoMenuItem.setAction (project.getUndoManager ()._getRedoAction ());
        redoButton.setAction (project.getUndoManager ()._getRedoAction ());
        cutMenuItem.setAction (project.getSelectionManager ().getAction (decodeString("")));
        copyMenuItem.setAction (project.getSelectionManager ().getAction (decodeString("")));
        pasteMenuItem.setAction (project.getSelectionManager ().getAction (decodeString("")));
        duplicateMenuItem.setAction (project.getSelectionManager ().getAction (decodeString("")));
        deleteMenuItem.setAction (project.getSelectionManager ().getAction (decodeString("")));
        deleteButton.setAction (project.getSelectionManager ().getAction (decodeString("")));
        deleteButton.setText (""); //set it again becos the setAction calls will reset its text

        project.getSelectionManager ().updatePasteEnabled ();


        JComponent content = (JComponent)getContentPane ();
        // Taking the maps out restores the parents that held the content pane's own maps before
        // the previous activation, so the chain never grows beyond one project's maps.
        if (contentMapInstalled) { //remove previous project selection bindings
            content.setActionMap (content.getActionMap ().getParent ());
            content.setInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, content.getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent ());
            contentMapInstalled = false;
        }
        // The project's ActionMap and InputMap are put in front of the content pane's maps, with
        // the old maps as parents, so the project's bindings win and unbound keys fall through. A
        // key bound in both maps runs the project's action; a key bound only in the frame's map
        // still works.
        ActionMap contentMap = project.getSelectionManager ().getActionMap ();
        contentMap.setParent (content.getActionMap ());
        content.setActionMap (contentMap);
        InputMap inputMap = project.getSelectionManager ().getInputMap ();
        inputMap.setParent (content.getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        content.setInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        contentMapInstalled = true;

        // Updates up, back and forward for the new project, then enables the scene menu items only
        // when its current model is a scene and its stage is visible.
        projectActivationChanged ();
        updateSceneMenuItems (
                project.getWobExplorer ().getWobContentsPane ().getWobModel ().getType () == WobModel.SCENE,
                project.getWobExplorer ().getWobContentsPane ().stageIsVisible ());
        rebuildProjectsMenu ();
    }

    /**
     * Enables or disables the controls that need an open project; each time it enables, the
     * publish tool gets a fresh PublishProjectListener, and disabling clears that listener.
     */
    private void setProjectActionsEnabled (boolean enable)
    {
        publishMenuItem.setEnabled (enable);

        if (enable) activateTool (WF.PUBLISH, new PublishProjectListener (this));
        else deactivateTool (WF.PUBLISH);
        closeProjectAction.setEnabled (enable);
        saveProjectAction.setEnabled (enable);
        closeMenuItem.setEnabled (enable);
        zoomInMenuItem.setEnabled (enable);
        zoomOutMenuItem.setEnabled (enable);

        iconsLargeMenuItem.setEnabled (enable);
        iconsSmallMenuItem.setEnabled (enable);
        iconsListMenuItem.setEnabled (enable);

        snapButton.setEnabled (enable);
        // featureAction is created in createMenuBar only when this feature mode is on, so the same
        // check guards the call.
        if (Preferences.isFeatureModeEnabled(decodeString("")))
            featureAction.setEnabled (enable);
        exportMenuItem.setEnabled (enable);

        // With license type 23 the export item stays disabled even when enable is true, matching
        // how createMenuBar creates it.
        if (LicenseManager.getLicenseType () == 23)
            exportMenuItem.setEnabled (false);
    }

    /**
     * Both items need a scene (enable) whose stage is shown (visibility); a scene with a hidden
     * stage passes true and false and leaves both disabled.
     */
    public static void updateSceneMenuItems (boolean enable, boolean visibility)
    {
        sceneStageMenuItem.setEnabled (enable && visibility);
        fitToWindowMenuItem.setEnabled (enable && visibility);
    }

    public void loadProject ()
    {
        // Passing null for both files skips the existence and extension checks below and leaves
        // what happens with a null file to ProjectLoadThread.
        loadProject (null, null);
    }

    public void loadProject (File f, File backupFile)
    {
        // Validation runs on the calling thread, so errors are shown before any loading thread
        // starts; the extension check lowercases the name first, so it ignores case.
        if (f != null && !f.exists ()) {
            String errString = WFUtils.format(Messages.getString(decodeString("")), new Object[]{f.toString()});
            JOptionPane.showMessageDialog (mainFrame, errString, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (f != null && !f.getName ().toLowerCase ().endsWith (decodeString(""))) {
            String errString = Messages.getString(decodeString(""));
            JOptionPane.showMessageDialog (mainFrame, errString, WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Loading runs on its own thread and this method returns at once; backupFile is passed
        // through unchanged.
        Thread projectLoadThread = new ProjectLoadThread (this, f, backupFile);
        projectLoadThread.start ();
    }

    /**
     * Rebuilds the recent-files menu from Preferences.recentlyOpened in list order, showing at
     * most five entries. Null slots and files that no longer exist are skipped and do not count
     * toward the five: with entries A (missing), null, B and C, the menu shows B and C. With
     * nothing listed the menu is disabled.
     */
    final void refreshRecentMenu ()
    {
        recentMenu.removeAll ();
        int index = 0;
        Enumeration enumeration = Preferences.recentlyOpened.elements ();
        while (enumeration.hasMoreElements ()) {
            File f = (File)enumeration.nextElement ();
            if (f != null && index < 5 && f.exists ()) {
                JMenuItem item = new JMenuItem (f.toString ());
                item.addActionListener (new RecentProjectListener (this));
                recentMenu.add (item);
                index++;
            }
        }
        recentMenu.setEnabled (index > 0);
    }

    /**
     * Moves f to the front of the shared recent list: any earlier copy is removed, the size is set
     * to 9 by cutting older entries or padding with nulls, and f is inserted, so the list holds at
     * most 10 slots. A list of 12 files without f becomes f followed by its first 9.
     * refreshRecentMenu skips the null padding.
     */
    void addRecentFile (File f)
    {
        Vector v = Preferences.recentlyOpened;
        v.remove (f);
        v.setSize (9);
        v.insertElementAt (f, 0);
        refreshRecentMenu ();
    }

    /**
     * Finds the lowest free number for the default project name by rescanning the open projects
     * after every clash. With base name N and open projects named N 2 and N 1 in that order, the
     * scan finds N 1 (index 2), restarts, finds N 2 (index 3), restarts, and settles on N 3. The
     * comparison ignores case.
     */
    public void newProject ()
    {
        Project project = Project.createNewProject ();
        String name = Messages.getString(decodeString(""));
        int index = 1;
        Project [] array = getOpenProjects ();

        for (int i=0; i<array.length; i++) {
            if (array [i].getName ().equalsIgnoreCase (name + " " + index)) {
                // Setting i to -1 makes the loop's increment restart the scan at 0, since a
                // project checked earlier may hold the new number.
                index++; i = -1;
            }
        }

        project.setName (name + " " + index);
        activateProject (project);
        // Any undo history from setup is discarded, so the new project starts with an empty undo
        // list.
        project.getUndoManager ()._discardAllEdits ();
    }

    /**
     * Rebuilds the Projects menu from scratch: the two fixed items and a separator as in
     * createMenuBar, then one radio item per open project in combo order, checked for the active
     * one. The ButtonGroup keeps at most one item checked, and each item's
     * ProjectActivationListener holds its own project.
     */
    private void rebuildProjectsMenu ()
    {
        projectsMenu.removeAll ();
        projectsMenu.add (ConnectionDialog.getConnectionMenuItem ());
        projectsMenu.add (WireSelectionDialog.getMenuItem ());
        projectsMenu.addSeparator ();

        ButtonGroup group = new ButtonGroup ();
        Project [] array = getOpenProjects ();
        for (int i=0; i<array.length; i++) {
            Project p = array [i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem (array [i].toString (), getActiveProject () == p);
            item.addActionListener (new ProjectActivationListener (this, p));
            group.add (item);
            projectsMenu.add (item);
        }
    }

    /**
     * Shows or closes the log console frame. show=true creates the frame only when none exists, so
     * a repeated call leaves an open console as it is; show=false detaches the console stream,
     * disposes the frame and clears the field. The frame ignores its own close button, leaving
     * that to ConsoleWindowListener.
     */
    public static void showConsole (boolean show)
    {
        if (show) {
            if (consoleFrame == null) {
                consoleFrame = new JFrame(Messages.getString(decodeString("")));
                consoleFrame.setFont (new Font(decodeString(""), Font.PLAIN, 12));
                consoleFrame.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
                consoleFrame.getContentPane ().setLayout (new BorderLayout ());
                JTextArea area = new JTextArea(24, 80);
                consoleFrame.getContentPane ().add (decodeString(""), new JScrollPane(area));
                consoleFrame.addWindowListener (new ConsoleWindowListener());

                JPanel panel = new JPanel();
                GridBagLayout gridbag = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();

                c.insets = new Insets(5, 5, 5, 5);
                panel.setLayout (gridbag);

                c.anchor = GridBagConstraints.WEST;
                c.weightx = .5;
                c.weighty = .5;
                c.anchor = GridBagConstraints.EAST;
                JButton clearButton = new JButton (Messages.getString(decodeString("")));
                clearButton.addActionListener (new ClearTextListener2 (area));
                panel.add (clearButton, c);

                c.anchor = GridBagConstraints.WEST;

                JButton okButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
                okButton.addActionListener (new ConsoleHideListener());
                panel.add (okButton, c);

                consoleFrame.getContentPane ().add (decodeString(""), panel);
                consoleFrame.pack ();
                consoleFrame.setSize (consoleFrame.getPreferredSize ());
                consoleFrame.setLocation (0, 0);
                consoleFrame.validate ();
                consoleFrame.setVisible (true);

                // Log output is routed to the text area only after the frame is visible, and the
                // closing branch detaches it before the frame is disposed.
                LogOutput.setConsoleOutputStream (new TextAreaStream (area));
            }
        } else {
            if (consoleFrame != null) {
                LogOutput.setConsoleOutputStream (null);
                consoleFrame.dispose ();
                consoleFrame = null;
            }
        }
    }

    /**
     * Does nothing when no project is active; otherwise the user can still cancel inside
     * closeProject.
     */
    public void closeActiveProject ()
    {
        if (getActiveProject () != null) closeProject (getActiveProject ());
    }

    public static void setRollover (JToolBar bar)
    {
        bar.setRollover (true);
    }

    // removes the plain space key binding from the component's UI input map
    private void removeSpaceBinding (JComponent component)
    {
        // Keys with any modifier, such as Shift+Space, stay bound, and the component's own non-UI
        // input map is not touched.
        InputMap inputMap = SwingUtilities.getUIInputMap (component, JComponent.WHEN_FOCUSED);
        KeyStroke [] keys = inputMap.keys ();
        for (int i = 0; i < keys.length; i++) {
            if (keys [i].getKeyCode () == KeyEvent.VK_SPACE && keys [i].getModifiers () == 0) {
                inputMap.remove (keys[i]);
            }
        }
    }

    // lays out a component once, so that its UI classes are loaded before the main window is built
    void initComponent (JComponent component)
    {
        // Giving the component its preferred size first means doLayout works with real dimensions
        // rather than zero.
        component.setSize (component.getPreferredSize ());
        component.doLayout ();
    }

    /**
     * Runs startup in two steps on the event dispatch thread, each awaited with invokeAndWait:
     * StartupChecker with the splash window, then, after a 150 ms pause on the calling thread,
     * MainFrameInitializer with the same splash window. An exception from either step is printed
     * and startup goes on. This must not run on the event dispatch thread, where invokeAndWait
     * throws an Error.
     */
    public void init ()
    {
        SplashWindow iconWindow = new SplashWindow(this);
        StartupChecker startupChecker = new StartupChecker(this, iconWindow);

        try {
            SwingUtilities.invokeAndWait (startupChecker);
        } catch (Exception ex) {
            ex.printStackTrace ();
        }

        try {
            Thread.currentThread();
            Thread.sleep(150);
        } catch (Exception ex) {
            ex.printStackTrace ();
        }

        MainFrameInitializer mainFrameInitializer = new MainFrameInitializer(this, iconWindow);
        try {
            SwingUtilities.invokeAndWait (mainFrameInitializer);
        } catch (Exception ex) {
            ex.printStackTrace ();
        }

        // Prints the maximum heap in megabytes by dividing bytes by 1024 twice: 536870912 bytes
        // print as 512, and an undefined maximum of -1 prints as 0.
        MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        System.out.println(decodeString("") + memoryUsage.getMax()/1024/1024 + decodeString(""));

        System.out.println(decodeString("") + Preferences.properties.getProperty(decodeString("")));
        System.out.println(decodeString("") + WFConstants.getFullGalnoTecVersion(true));
    }

    /**
     * Binds key to elementId in the content pane's ancestor input map and registers a
     * SelectionKeyAction under the value the action holds for a fixed property. After
     * activateProject has put a project's maps in front, getInputMap and getActionMap return that
     * project's maps, so a binding added then lands in them and is taken out with them on the next
     * switch.
     */
    public void addSelectionKeyStroke (KeyStroke key, String elementId, ActionListener listener)
    {
        JComponent pane = (JComponent)getContentPane ();
        InputMap inputMap = pane.getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put (key, elementId);
        ActionMap actionMap = pane.getActionMap ();
        Action action = new SelectionKeyAction (this, elementId, listener, pane, elementId);
        actionMap.put (action.getValue (decodeString("")), action);
    }

    public static DragController getDnDManager ()
    {
        return dndManager;
    }

    /**
     * On Mac an explicit separator 8 pixels wide is used, elsewhere the look-and-feel default
     * separator.
     */
    public static void addToolbarSeparator (JToolBar toolBar)
    {
        if (WFConstants.isMac ()) toolBar.addSeparator (new Dimension (8, 0));
        else toolBar.addSeparator ();
    }

    /**
     * On Mac each component is followed by a 2-pixel gap.
     */
    public static void addToolbarComponent (JToolBar toolBar, JComponent component)
    {
        toolBar.add (component);
        if (WFConstants.isMac ()) {
            toolBar.addSeparator (new Dimension (2, 0));
        }
    }

    /**
     * Creates the static toolbar actions and their buttons, left to right: project file actions,
     * publish, navigation, view and wire controls, undo, redo and delete, connection tools, play,
     * layout, debug, profile, bookmarks and help. createMenuBar puts these same actions into
     * menus, so this method has to run first. Buttons show icons only: their text is cleared after
     * setAction has copied the action's name.
     */
    final void createToolbar ()
    {
        addToolbarSeparator (toolBar);

        String label = Messages.getString(decodeString(""));
        newProjectAction = new NewProjectAction (this, label,
                WFUtils.getImageIcon(decodeString("")));
        newProjectAction.putValue (decodeString(""), label);
        newProjectAction.putValue (decodeString(""), KeyStroke.getKeyStroke (KeyEvent.VK_N, WFConstants.getCmdKey ()));
        JButton actionButton = new JButton();
        actionButton.setAction (newProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        openProjectAction = new OpenProjectAction (this, label,
                WFUtils.getImageIcon(decodeString("")));
        openProjectAction.putValue (decodeString(""), label);
        openProjectAction.putValue (decodeString(""), KeyStroke.getKeyStroke (KeyEvent.VK_O, WFConstants.getCmdKey ()));
        actionButton = new JButton (openProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        // closeProjectAction gets no toolbar button; it appears in the File menu only.
        label = Messages.getString(decodeString(""));
        closeProjectAction = new CloseProjectAction (this, label, WFUtils.getImageIcon(decodeString("")));
        closeProjectAction.putValue (decodeString(""), label);
        label = Messages.getString(decodeString(""));
        saveProjectAction = new SaveProjectAction (this, label,
                WFUtils.getImageIcon(decodeString("")));
        saveProjectAction.putValue (decodeString(""), label);
        saveProjectAction.putValue (decodeString(""), KeyStroke.getKeyStroke (KeyEvent.VK_S, WFConstants.getCmdKey ()));

        actionButton = new JButton (saveProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        // publishAction starts without a listener; setProjectActionsEnabled installs one once a
        // project is active.
        publishAction = new ListenerAction (this, Messages.getString(decodeString("")),
                Messages.getString(decodeString("")),
                WFUtils.getImageIcon(decodeString("")),
                PUBLISH, null);
        actionButton = new JButton (publishAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);
        addToolbarSeparator (toolBar);

        label = Messages.getString(decodeString(""));
        backAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                BACK, null);
        actionButton = new JButton (backAction);
        // Navigation buttons are not focusable, so clicking them leaves keyboard focus where it
        // was.
        actionButton.setFocusable (false);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        forwardAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                FORWARD, null);
        actionButton = new JButton (forwardAction);
        actionButton.setFocusable (false);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        upAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                UP, null);
        actionButton = new JButton (upAction);
        actionButton.setFocusable (false);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        // snapButton stays disabled until setProjectActionsEnabled enables it, and receives mouse
        // events through IconSizePopupListener.
        snapButton = new WfToolButton (this);
        snapButton.addMouseListener (new IconSizePopupListener (this));
        snapButton.setIcon (WFUtils.getImageIcon(decodeString("")));
        snapButton.setToolTipText (Messages.getString(decodeString("")));
        snapButton.setEnabled (false);
        addToolbarComponent (toolBar, snapButton);

        addToolbarComponent (toolBar, WireConnector.getColorButton ());

        addToolbarSeparator (toolBar);

        // Undo and redo buttons start disabled and without actions; activateProject gives them the
        // project's undo manager actions, and closing the last project disables them again.
        undoButton = new WfMenuButton (this);
        undoButton.setIcon (WFUtils.getImageIcon(decodeString("")));
        undoButton.setEnabled (false);
        addToolbarComponent (toolBar, undoButton);

        redoButton = new WfPanelButton (this);
        redoButton.setIcon (WFUtils.getImageIcon(decodeString("")));
        redoButton.setEnabled (false);
        addToolbarComponent (toolBar, redoButton);

        label = Messages.getString(decodeString(""));
        cancelConnectionAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                CANCEL_CONNECTION_MODE, null);
        actionButton = new JButton (cancelConnectionAction);
        actionButton.setFocusable (false);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        // deleteButton gets its action in activateProject; its empty text keeps it icon-only until
        // then.
        deleteButton = new JButton (WFUtils.getImageIcon(decodeString("")));
        deleteButton.setFocusable (false);
        deleteButton.setText ("");
        addToolbarComponent (toolBar, deleteButton);
        addToolbarSeparator (toolBar);

        addToolbarComponent (toolBar, ConnectionDialog.createToolbarButton ());
        addToolbarComponent (toolBar, WireSelectionDialog.createToolButton ());
        addToolbarSeparator (toolBar);
        label = Messages.getString(decodeString(""));
        // Shortcuts follow one pattern: F7 for the project tools and F8 for the opened scene; the
        // plain key plays, the command modifier triggers the _BROWSER variant, and Alt triggers
        // debug.
        playProjectAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                PLAY_PROJECT, KeyStroke.getKeyStroke (KeyEvent.VK_F7, 0));
        actionButton = new JButton (playProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        playProjectBrowserAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                PLAY_PROJECT_BROWSER, KeyStroke.getKeyStroke (KeyEvent.VK_F7, WFConstants.getCmdKey ()));
        actionButton = new JButton (playProjectBrowserAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);
        addToolbarSeparator (toolBar);

        label = Messages.getString(decodeString(""));
        playOpenedSceneAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                PLAY_OPENED_SCENE, KeyStroke.getKeyStroke (KeyEvent.VK_F8, 0));
        actionButton = new JButton (playOpenedSceneAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        playOpenedSceneBrowserAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                PLAY_OPENED_SCENE_BROWSER, KeyStroke.getKeyStroke (KeyEvent.VK_F8, WFConstants.getCmdKey ()));
        actionButton = new JButton (playOpenedSceneBrowserAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);


        label = Messages.getString(decodeString(""));
        layoutPropertiesAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                LAYOUT_PROPERTIES, null);
        actionButton = new JButton (layoutPropertiesAction);
        actionButton.setFocusable (false);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);


        addToolbarSeparator (toolBar);

        label = Messages.getString(decodeString(""));
        debugProjectAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                DEBUG_PROJECT, KeyStroke.getKeyStroke (KeyEvent.VK_F7, InputEvent.ALT_DOWN_MASK));
        // License type 23 disables the debug and CPU-profile actions right after each is created.
        if (LicenseManager.getLicenseType () == 23)
            debugProjectAction.disable ();

        actionButton = new JButton (debugProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        debugOpenedSceneAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                DEBUG_OPENED_SCENE, KeyStroke.getKeyStroke (KeyEvent.VK_F8, InputEvent.ALT_DOWN_MASK));

        if (LicenseManager.getLicenseType () == 23)
            debugOpenedSceneAction.disable ();
        actionButton = new JButton (debugOpenedSceneAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);
        addToolbarSeparator (toolBar);

        label = Messages.getString(decodeString(""));
        cpuProfileProjectAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                CPU_PROFILE_PROJECT, null);
        if (LicenseManager.getLicenseType () == 23)
        	cpuProfileProjectAction.disable();
        actionButton = new JButton (cpuProfileProjectAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        label = Messages.getString(decodeString(""));
        cpuProfileOpenedSceneAction = new ListenerAction (this, label, label,
                WFUtils.getImageIcon(decodeString("")),
                CPU_PROFILE_OPENED_SCENE, null);
        if (LicenseManager.getLicenseType () == 23) cpuProfileOpenedSceneAction.disable();
        actionButton = new JButton (cpuProfileOpenedSceneAction);
        actionButton.setText ("");
        addToolbarComponent (toolBar, actionButton);

        addToolbarSeparator (toolBar);

        JButton bookmarkButton = new WfStageButton (this);
        bookmarkButton.addMouseListener (new ToolbarPopupListener(this, bookmarkButton));
        bookmarkButton.setIcon (WFUtils.getImageIcon(decodeString("")));
        bookmarkButton.setToolTipText (Messages.getString(decodeString("")));
        addToolbarComponent (toolBar, bookmarkButton);
        label = Messages.getString(decodeString(""));
        helpAction = new HelpAction (this, label, WFUtils.getImageIcon(decodeString("")));
        helpAction.putValue (decodeString(""), label);
        JButton helpButton = new JButton();
        helpButton.setAction (helpAction);
        helpButton.setFocusable (false);
        helpButton.setText ("");
        addToolbarComponent (toolBar, helpButton);
    }

    /**
     * With an active project its explorer decides the state of up, back and forward; without one
     * the three actions lose their listeners.
     */
    public void projectActivationChanged ()
    {
        if (getActiveProject () != null)
            getActiveProject ().getWobExplorer ().updateUpBackForwardActions ();
        else {
            deactivateTool (UP);
            deactivateTool (BACK);
            deactivateTool (FORWARD);
        }
    }

    /**
     * Requires an active project. After the save the project is renamed after its file, the file
     * moves to the top of the recent list and the title is refreshed, in that order so the title
     * shows the new name or path.
     */
    public void saveActiveProject ()
    {
        getActiveProject ().saveProject ();
        getActiveProject ().setNameToFilename ();
        addRecentFile (getActiveProject ().getLoadedFrom ());
        updateTitle ();
    }

    public void saveRecoveryFiles () // save a copy of the active project to the recovery folder in a background thread
    {
        Project ap = getActiveProject ();
        if (ap != null) {
            // The recovery folder sits under the temporary-files folder; mkdir does nothing when
            // it already exists.
            File autoSaveFolder = new File(WFConstants.TMPFILES_FOLDER, decodeString(""));
            autoSaveFolder.mkdir();
            // The backup file name is fixed at the first save from the current time in
            // milliseconds, so later saves of the same project reuse that one file.
            if (ap.backupFile == null)
                ap.backupFile = new File(autoSaveFolder, System.currentTimeMillis() + decodeString(""));
            // The clone is made here on the calling thread before the background thread starts,
            // and BackupSwapper receives both the clone and the live project.
            Project copy = ap.cloneProject();

            Runnable swapper = new BackupSwapper(this, autoSaveFolder, copy, ap);
            Thread t = new Thread(swapper);
            t.start ();
        }
    }

    /**
     * Returns true only when recovery files existed and the user chose to restore them. A missing
     * or empty folder returns false without asking. Yes loads and activates each file, and a file
     * that fails to load is printed and skipped; any other answer deletes every file in the folder
     * and returns false.
     */
    protected boolean checkRecoveryFiles ()
    {
        int choice;
        File autoSaveFolder = new File(WFConstants.TMPFILES_FOLDER, decodeString(""));
        if (autoSaveFolder.exists () && autoSaveFolder.listFiles ().length > 0) {
            choice = JOptionPane.showConfirmDialog (WF.mainFrame,
                    Messages.getString(decodeString("")),
                    Messages.getString(decodeString("")),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        } else return false;
        File [] children = autoSaveFolder.listFiles ();
        if (choice == JOptionPane.YES_OPTION) {
            for (int i=0; i<children.length; i++) {
                try {
                    File loadFile = children [i];
                    // Each restored project keeps its recovery file as backupFile, so
                    // saveRecoveryFiles keeps writing to that file instead of creating a new
                    // timestamped one.
                    Project project = Project.loadProject (loadFile, false, true);
                    project.backupFile = loadFile;
                    activateProject (project);
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }
            }
            return true;
        } else {
            for (int i=0; i<children.length; i++) {
                try {
                    children [i].delete ();
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }
            }
        }
        return false;
    }

    /**
     * Same sequence as saveActiveProject, but the save goes through saveProjectPrompt.
     */
    public void saveActiveProjectAs ()
    {
        getActiveProject ().saveProjectPrompt ();
        getActiveProject ().setNameToFilename ();
        addRecentFile (getActiveProject ().getLoadedFrom ());
        updateTitle ();
    }

    /**
     * The title is the application name alone with no active project; otherwise it adds a fixed
     * separator and the project's file path, or its name when getLoadedFrom is null.
     */
    public void updateTitle ()
    {
        String appTitle = Messages.getString(decodeString(""));
        if (activeProject == null) this.setTitle (appTitle);
        else
            if (activeProject.getLoadedFrom ()  != null) this.setTitle ( appTitle + decodeString("") + activeProject.getLoadedFrom ().toString ());
            else this.setTitle (appTitle + decodeString("") + activeProject.getName ());
    }

    /**
     * Builds the menu bar from the actions createToolbar made plus items that report to
     * menuListener by action command. Several edit items start without actions or text, and
     * activateProject gives them the project's actions. Menus in order: File, Edit, View, the wob
     * action menu, project start, scene start, debug, profile, Projects and Help.
     */
    final void createMenuBar ()
    {
        JMenuBar menuBar = new JMenuBar ();
        JMenu fileMenu = new JMenu (WFStrings.FILE_MENUITEM_STRING);
        fileMenu.setMnemonic (KeyEvent.VK_F);

        fileMenu.add (new JMenuItem (newProjectAction));
        fileMenu.add (new JMenuItem (openProjectAction));
        recentMenu = new JMenu (Messages.getString(decodeString("")));
        recentMenu.setIcon (WFConstants.emptyIcon);
        fileMenu.add (recentMenu);
        fileMenu.add (new JMenuItem (closeProjectAction));
        fileMenu.add (new JMenuItem (saveProjectAction));
        // Items given an action command share menuListener, so the command string set here is what
        // distinguishes them.
        closeMenuItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        closeMenuItem.addActionListener (menuListener);
        closeMenuItem.setActionCommand (decodeString(""));
        fileMenu.add (closeMenuItem);
        fileMenu.add (new JMenuItem (publishAction));
        fileMenu.add (new JSeparator ());

        JMenuItem restrictedFileItem = new JMenuItem (Messages.getString(decodeString("")),
                WFConstants.emptyIcon);
        if (LicenseManager.getLicenseType () == 23)
            restrictedFileItem.setEnabled (false);
        restrictedFileItem.addActionListener (menuListener);
        restrictedFileItem.setActionCommand (decodeString(""));
        fileMenu.add (restrictedFileItem);
        JMenuItem propertyItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        propertyItem.setActionCommand (decodeString(""));
        propertyItem.addActionListener (menuListener);
        fileMenu.add (propertyItem);
        // Mac builds get no exit item or separator here; MacApplication is created with this frame
        // at the end of this method.
        if (!WFConstants.isMac ()) {
            fileMenu.add (new JSeparator ());
            JMenuItem exitItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
            exitItem.setActionCommand (decodeString(""));
            exitItem.addActionListener (menuListener);
            fileMenu.add (exitItem);
        }
        menuBar.add (fileMenu);

        JMenu editMenu = new JMenu (WFStrings.EDIT_MENUITEM_STRING);
        undoMenuItem = new JMenuItem (WFStrings.UNDO_MENUITEM_STRING,
                WFUtils.getImageIcon(decodeString("")));
        undoMenuItem.setEnabled (false);
        editMenu.add (undoMenuItem);
        redoMenuItem = new JMenuItem (WFStrings.REDO_MENUITEM_STRING,
                WFUtils.getImageIcon(decodeString("")));
        redoMenuItem.setEnabled (false);
        editMenu.add (redoMenuItem);

        editMenu.addSeparator ();
        cutMenuItem = new JMenuItem (WFStrings.CUT_MENUITEM_STRING,
                WFUtils.getImageIcon(decodeString("")));
        cutMenuItem.setEnabled (false);
        editMenu.add (cutMenuItem);
        copyMenuItem = new JMenuItem (WFStrings.COPY_MENUITEM_STRING,
                WFUtils.getImageIcon(decodeString("")));
        copyMenuItem.setEnabled (false);
        editMenu.add (copyMenuItem);
        // Paste and duplicate get no label here; their text arrives only when activateProject sets
        // their actions.
        pasteMenuItem = new JMenuItem (WFUtils.getImageIcon(decodeString("")));
        pasteMenuItem.setEnabled(false);
        editMenu.add (pasteMenuItem);
        duplicateMenuItem = new JMenuItem (WFConstants.emptyIcon);
        duplicateMenuItem.setEnabled(false);
        editMenu.add (duplicateMenuItem);
        deleteMenuItem = new JMenuItem (WFStrings.DELETE_MENUITEM_STRING,
                WFUtils.getImageIcon(decodeString("")));
        deleteMenuItem.setEnabled(false);
        editMenu.add (deleteMenuItem);

        // featureAction exists only when this feature mode is on; setProjectActionsEnabled checks
        // the same mode before touching it.
        if (Preferences.isFeatureModeEnabled(decodeString(""))) {
            editMenu.addSeparator ();
            String label = Messages.getString(decodeString(""));
            featureAction = new WfActionWithGd (this, label, WFConstants.emptyIcon);
            featureAction.setEnabled (false);
            featureAction.putValue (decodeString(""), label);
            featureAction.putValue (decodeString(""),
                           KeyStroke.getKeyStroke (KeyEvent.VK_F, WFConstants.getCmdKey ()));
            new JButton (openProjectAction);
            editMenu.add (new JMenuItem (featureAction));
        }

        menuBar.add (editMenu);

        JMenu viewMenu = new JMenu(Messages.getString(decodeString("")));

        // Zoom items use the command modifier with 1 to 4: zoom in, zoom out, fit to window and
        // actual size.
        zoomInMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        zoomInMenuItem.setActionCommand (decodeString(""));
        zoomInMenuItem.addActionListener (menuListener);
        KeyStroke zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_1, WFConstants.getCmdKey ());
        zoomInMenuItem.setAccelerator (zoomKey);
        viewMenu.add (zoomInMenuItem);

        zoomOutMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        zoomOutMenuItem.setActionCommand (decodeString(""));
        zoomOutMenuItem.addActionListener (menuListener);
        zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_2, WFConstants.getCmdKey ());
        zoomOutMenuItem.setAccelerator (zoomKey);
        viewMenu.add (zoomOutMenuItem);

        fitToWindowMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        fitToWindowMenuItem.setActionCommand (decodeString(""));
        fitToWindowMenuItem.addActionListener (menuListener);
        zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_3, WFConstants.getCmdKey ());
        fitToWindowMenuItem.setAccelerator (zoomKey);
        viewMenu.add (fitToWindowMenuItem);

        zoomActualMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        zoomActualMenuItem.setActionCommand (decodeString(""));
        zoomActualMenuItem.addActionListener (menuListener);
        zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_4, WFConstants.getCmdKey ());
        zoomActualMenuItem.setAccelerator (zoomKey);
        viewMenu.add (zoomActualMenuItem);

        sceneStageMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        sceneStageMenuItem.setActionCommand (decodeString(""));
        sceneStageMenuItem.addActionListener (menuListener);
        zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_Z, KeyEvent.ALT_DOWN_MASK);
        sceneStageMenuItem.setAccelerator (zoomKey);
        viewMenu.add (sceneStageMenuItem);

        bookmarkMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        bookmarkMenuItem.setActionCommand (decodeString(""));
        bookmarkMenuItem.addActionListener (menuListener);
        zoomKey = KeyStroke.getKeyStroke (KeyEvent.VK_B, WFConstants.getCmdKey ());
        bookmarkMenuItem.setAccelerator (zoomKey);
        viewMenu.add (bookmarkMenuItem);

        sceneStageMenuItem.setEnabled (false);
        viewMenu.add (sceneStageMenuItem);

        viewMenu.add (new JSeparator ());

        // The three view-type items share a ButtonGroup, so exactly one stays selected;
        // rotateViewType steps through them in order.
        ButtonGroup bg = new ButtonGroup ();
        iconsLargeMenuItem = new MirroredRadioMenuItem (Messages.getString(decodeString("")), decodeString(""));
        KeyStroke ks = KeyStroke.getKeyStroke (KeyEvent.VK_L, WFConstants.getCmdKey () + InputEvent.SHIFT_DOWN_MASK);
        iconsLargeMenuItem.setAccelerator (ks);
        bg.add (iconsLargeMenuItem);
        viewMenu.add (iconsLargeMenuItem);

        iconsSmallMenuItem = new MirroredRadioMenuItem (Messages.getString(decodeString("")), decodeString(""));
        ks = KeyStroke.getKeyStroke (KeyEvent.VK_S, WFConstants.getCmdKey () + InputEvent.SHIFT_DOWN_MASK);
        iconsSmallMenuItem.setAccelerator (ks);
        bg.add (iconsSmallMenuItem);
        viewMenu.add (iconsSmallMenuItem);

        iconsListMenuItem = new MirroredRadioMenuItem (Messages.getString(decodeString("")), decodeString(""));
        ks = KeyStroke.getKeyStroke (KeyEvent.VK_D, WFConstants.getCmdKey () + InputEvent.SHIFT_DOWN_MASK);
        iconsListMenuItem.setAccelerator (ks);
        bg.add (iconsListMenuItem);
        viewMenu.add (iconsListMenuItem);

        // Large is selected before ViewTypeListener is attached, so this initial choice triggers
        // no listener.
        iconsLargeMenuItem.setSelected (true);
        ViewTypeListener viewTypeListener = new ViewTypeListener (this);
        iconsLargeMenuItem.addItemListener (viewTypeListener);
        iconsSmallMenuItem.addItemListener (viewTypeListener);
        iconsListMenuItem.addItemListener (viewTypeListener);

        viewMenu.add (WireConnector.getColorMenu ());

        viewMenu.add (new JSeparator ());
        JMenu navigationMenu = new JMenu(Messages.getString(decodeString("")));

        JMenuItem upItem = new JMenuItem (upAction);
        upItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK));
        navigationMenu.add (upItem);
        JMenuItem forwardItem = new JMenuItem (forwardAction);
        forwardItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK));
        navigationMenu.add (forwardItem);
        JMenuItem backItem = new JMenuItem (backAction);
        backItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK));
        navigationMenu.add (backItem);
        // -- navigation menu
        viewMenu.add (navigationMenu);


        JMenuItem fullScreenItem = new JMenuItem (Messages.getString(decodeString("")));
        fullScreenItem.setActionCommand (decodeString(""));
        fullScreenItem.addActionListener (menuListener);
        fullScreenItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_I, WFConstants.getCmdKey () + InputEvent.ALT_DOWN_MASK));
        viewMenu.add (fullScreenItem);


        menuBar.add (viewMenu);

        wobActionMenu = new JMenu(Messages.getString(decodeString("")));
        wobActionMenu.setMnemonic (KeyEvent.VK_O);
        WobHandler.updateMenuItemVector ();
        menuBar.add (wobActionMenu);

        JMenu startMenu = new JMenu(Messages.getString(decodeString("")));
        startMenu.setMnemonic (KeyEvent.VK_P);
        // JMenu.add(Action) builds each item from its action, so these items enable and disable
        // together with the matching toolbar buttons.
        startMenu.add (playProjectAction);
        startMenu.add (playProjectBrowserAction);

        publishMenuItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        publishMenuItem.setActionCommand (decodeString(""));
        publishMenuItem.addActionListener (menuListener);
        startMenu.add (publishMenuItem);

        exportMenuItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        if (LicenseManager.getLicenseType () == 23)
            exportMenuItem.setEnabled (false);
        exportMenuItem.setActionCommand (decodeString(""));
        exportMenuItem.addActionListener (menuListener);
        startMenu.add (exportMenuItem);

        menuBar.add (startMenu);

        JMenu startSceneMenu = new JMenu(Messages.getString(decodeString("")));
        startSceneMenu.setMnemonic (KeyEvent.VK_S);
        startSceneMenu.add (new JMenuItem (playOpenedSceneAction));
        startSceneMenu.add (new JMenuItem (playOpenedSceneBrowserAction));
        startSceneMenu.add (new JMenuItem (layoutPropertiesAction));
        menuBar.add (startSceneMenu);

        JMenu debugMenu = new JMenu(Messages.getString(decodeString("")));
        debugMenu.setMnemonic (KeyEvent.VK_D);
        debugMenu.add (debugProjectAction);
        debugMenu.add (debugOpenedSceneAction);
        menuBar.add (debugMenu);


        JMenu profileMenu = new JMenu(Messages.getString(decodeString("")));
        profileMenu.add(cpuProfileProjectAction);
        profileMenu.add(cpuProfileOpenedSceneAction);
        menuBar.add(profileMenu);

        // The Projects menu starts with only its fixed items; rebuildProjectsMenu adds the project
        // entries and recreates these same first three items in the same order.
        projectsMenu = new JMenu(Messages.getString(decodeString("")));
        projectsMenu.setMnemonic (KeyEvent.VK_W);
        projectsMenu.add (ConnectionDialog.getConnectionMenuItem ());
        projectsMenu.add (WireSelectionDialog.getMenuItem ());
        projectsMenu.addSeparator ();
        menuBar.add (projectsMenu);

        //Menu help

        JMenu helpMenu = new JMenu(Messages.getString(decodeString("")));
        helpMenu.setMnemonic (KeyEvent.VK_H);

        JMenuItem helpItem = new JMenuItem (helpAction);
        helpItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F1, 0));
        helpMenu.add (helpItem);

        JMenuItem helpTutorial = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        helpTutorial.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F2, 0));
        helpTutorial.addActionListener (WobHandler.getHelpAction ());
        helpMenu.add (helpTutorial);

        JMenuItem aboutItem = new JMenuItem (Messages.getString(decodeString("")), WFConstants.emptyIcon);
        aboutItem.setActionCommand (decodeString(""));
        aboutItem.addActionListener (menuListener);
        helpMenu.add (aboutItem);

        helpMenu.add (new JSeparator ());

        JMenu languageMenu = new JMenu(Messages.getString(decodeString("")));
        languageMenu.setIcon (WFConstants.emptyIcon);

        helpMenu.add (languageMenu);

        // The language menu is disabled when LOADED_THROUGH_WEBSTART is set or isEnglishVersion is
        // false, but its item is still added.
        if (WFConstants.LOADED_THROUGH_WEBSTART || !WFConstants.isEnglishVersion ()) languageMenu.setEnabled (false);
        JMenuItem languageMenuItem = new JMenuItem (Messages.getString(decodeString("")));
        languageMenuItem.setActionCommand (decodeString(""));
        languageMenuItem.addActionListener (menuListener);
        languageMenu.add (languageMenuItem);

        JMenu linksMenu = new JMenu(Messages.getString(decodeString("")));
        linksMenu.setIcon (WFConstants.emptyIcon);
        linksMenu.add (new JMenuItem (documentationLink));
        linksMenu.add (new JMenuItem (forumLink));
        linksMenu.add (new JMenuItem (supportLink));
        linksMenu.add (new JMenuItem (tutorialLink));
        linksMenu.add (new JMenuItem (orderLink));
        helpMenu.add (linksMenu);

        JMenu addonsMenu = new JMenu(Messages.getString(decodeString("")));
        addonsMenu.setIcon (WFConstants.emptyIcon);
        // One submenu per directory in the addons folder. Folder names are shown with underscores
        // turned into spaces, and spaces are turned back into underscores to find the folder
        // again, so a folder My_Addon appears as My Addon and the listeners receive the spaced
        // name.
        File [] addons = WFConstants.ADDONS_FOLDER.listFiles ();
        JMenu currentAddonMenu;
        for (int i = 0; i < addons.length; i++) {
            if (addons [i].isDirectory ()) {
                String addonName = addons [i].getName ().replace ('_', ' ');

                currentAddonMenu = new JMenu(addonName);
                String aboutString = WFUtils.format(Messages.getString(decodeString("")), new Object[]{addonName});
                JMenuItem currentItem = new JMenuItem(aboutString);
                currentItem.addActionListener(new PluginInfoListener(this, addonName));
                currentAddonMenu.add(currentItem);

                // The notes item is added only when that addon's folder contains a file whose name
                // is read from Messages.
                if (new File(WFConstants.ADDONS_FOLDER, addonName.replace(' ', '_') + File.separator + Messages.getString(decodeString(""))).exists()) {
                    JMenuItem infoItem = new JMenuItem(Messages.getString(decodeString("")));
                    infoItem.addActionListener(new AddonNotesListener(this, addonName));
                    currentAddonMenu.add(infoItem);
                }

                JMenuItem licItem = new JMenuItem(Messages.getString(decodeString("")));
                licItem.addActionListener(new AddonLicenseListener(this, addonName));
                currentAddonMenu.add(licItem);

                JMenuItem notesItem = new JMenuItem(Messages.getString(decodeString("")));
                notesItem.addActionListener(new UninstallAddonListener(this, addonName));
                currentAddonMenu.add(notesItem);
                addonsMenu.add(currentAddonMenu);
            }
        }
        if (addons.length > 0) helpMenu.add (addonsMenu);

        helpMenu.add (new JSeparator ());

        JMenuItem consoleItem = new JMenuItem(Messages.getString(decodeString("")), WFConstants.emptyIcon);
        consoleItem.setActionCommand(decodeString(""));
        consoleItem.addActionListener (menuListener);
        helpMenu.add(consoleItem);

        menuBar.add (helpMenu);
        setJMenuBar (menuBar);

        if (WFConstants.isMac ()) new MacApplication(this);
    }

    // sums all bytes of the file
    public static long getCheckSum (File file)
    {
        // read returns each byte as a value from 0 to 255, so a file holding the bytes 0x01 and
        // 0xFF sums to 256; if reading fails, the error is printed and the sum so far is returned.
        long sum = 0L;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int n;
            while ((n = bis.read()) != -1) sum += (long) n;
            bis.close();
            fis.close();
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        return sum;
    }

    /**
     * Loads preferences on the event dispatch thread and waits for that to finish before the
     * license check, which receives this frame; an exception from the load is printed and the
     * check still runs.
     */
    public WF ()
    {
        File addonsFolder = WFConstants.ADDONS_FOLDER;
        PreferencesLoader preferencesLoader = new PreferencesLoader(this);
        try {
            SwingUtilities.invokeAndWait (preferencesLoader);
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        new LicenseManager(this).checkLicenseAndStartWF (false);
    }


    /**
     * Reads the whole file into memory and builds the image from those bytes, so each call
     * reflects the file's current content instead of an image cached for its name; if reading
     * fails, the error is printed and null is returned.
     */
    public static Image getNonCachedImage (File file)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);

            // Copies in 1 KB chunks until read reports the end, so the whole image is in memory
            // before ImageIcon decodes it.
            byte [] buf = new byte[1024];
            int n;
            while ((n = bis.read(buf)) > 0) baos.write(buf, 0, n);
            ImageIcon ico = new ImageIcon(baos.toByteArray());
            fis.close();
            return ico.getImage ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
     * Order matters: the instance lock is taken first, options are parsed into static fields,
     * orderURL gets a default if none was given, and only then is WF constructed, because its
     * field initializers read orderURL.
     */
    public static void main (String args [])
    {
        try { // allow only one running instance per user
            // tryLock returns null when another process holds the lock, which shows a message and
            // exits; any exception here is printed and startup carries on.
            lockFile.createNewFile ();
            instanceLock = new FileOutputStream (lockFile).getChannel ().tryLock ();
            if ( instanceLock == null ) {
                JOptionPane.showMessageDialog (null, Messages.getString(decodeString("")), "", JOptionPane.INFORMATION_MESSAGE);
                System.exit (0);
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
        }

        try {
            // First pass: any option not followed by a usable argument is paired with a fixed
            // default value instead.
            for (int i = 0; i < args.length; i ++)
            {
                String arg = args[i];

                // store each option together with the argument that follows it
                if (arg.startsWith ("")) {
                    if (i + 1 < args.length && args[i+1] != null && !args[i+1].startsWith ("")) argMap.put (arg, args[i+1]);
                    else argMap.put (arg, decodeString(""));
                }
            }

            // Second pass sets static startup state, and options that take a value read the
            // argument at i+1. Each argument is tested against two separate if-chains, so one
            // argument can match once in each chain.
            for (int i = 0; i < args.length; i++) {
                if (args [i].equalsIgnoreCase (decodeString(""))) orderURL = new URL (args [i + 1]);
                else if (args[i].equalsIgnoreCase(decodeString(""))) skipStartDialogs = true;
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.commandLineSerial = args [i + 1];
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setUseLicenseServer ();
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setEditionLock (23);
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setEditionLock (24);
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setEditionLock (25);
                else if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setEditionLock (26);

                if (args [i].equalsIgnoreCase (decodeString(""))) LicenseManager.setToNotForResaleTryout ();
                else if (args [i].equalsIgnoreCase (decodeString("")))
                {
                    // This flag ends the process at once when a system property contains a fixed
                    // substring.
                    if (System.getProperty (decodeString("")).toLowerCase().indexOf (decodeString("")) != -1)
                    {
                        System.out.println (decodeString(""));
                        System.exit (0);
                    }
                }
            }
            // orderURL falls back to a URL from Messages when no command-line value was given.
            if (orderURL == null) orderURL = new URL (Messages.getString(decodeString("")));
        } catch (Exception mue) {
            mue.printStackTrace ();
        }

        System.setProperty (decodeString(""), decodeString(""));

        new WF ();
    }

    /**
     * Asks whether to save before closing and returns false when the user cancels or closes the
     * dialog. Yes saves first and, if saving fails, asks again by calling itself; No closes
     * without saving. When this is the last open project, the window is reset to its no-project
     * state before the project is removed.
     */
    public boolean closeProject (Project project)
    {
        CanvasPanel.hideZoomWindow ();
        String message = WFUtils.format (Messages.getString(decodeString("")),
                new Object[] {project.getName ()});
        int choice = JOptionPane.showConfirmDialog (WF.mainFrame.getContentPane (), message, Messages.getString(decodeString("")),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) return false;

        // ask again if saving failed
        if (choice == JOptionPane.YES_OPTION)
            if (!project.saveProject ()) return closeProject (project);

        // Checked before removal, so a count of 1 means this is the last project; every run tool
        // loses its listener and the edit controls are disabled, since their actions belong to
        // this project.
        if (getOpenProjects ().length == 1) {
            project.getWobExplorer ().getWobContentsPane ().activateTools (false);
            updateSceneMenuItems (false, false);
            WobHandler.disableOperators ();

            deactivateTool (WF.PLAY_PROJECT);
            deactivateTool (WF.DEBUG_PROJECT);
            deactivateTool (WF.CPU_PROFILE_PROJECT);
            deactivateTool (WF.CPU_PROFILE_OPENED_SCENE);
            deactivateTool (WF.PLAY_PROJECT_BROWSER);
            deactivateTool (WF.PLAY_OPENED_SCENE);
            deactivateTool (WF.DEBUG_OPENED_SCENE);
            deactivateTool (WF.PLAY_OPENED_SCENE_BROWSER);
            undoMenuItem.setEnabled (false);
            undoButton.setEnabled (false);
            redoMenuItem.setEnabled (false);
            redoButton.setEnabled (false);
            cutMenuItem.setEnabled (false);
            copyMenuItem.setEnabled (false);
            pasteMenuItem.setEnabled (false);
            duplicateMenuItem.setEnabled (false);
            deleteMenuItem.setEnabled (false);
            deleteButton.setEnabled (false);
            setProjectActionsEnabled (false);
            explorerPane.removeAll ();
            activeProject = null;
            updateTitle ();
        }

        // The project is deactivated before it leaves the box; rebuildProjectsMenu and
        // projectActivationChanged then reflect the projects still open.
        project.deactivated ();

        openProjectsBox.removeItem (project);
        rebuildProjectsMenu ();
        projectActivationChanged ();
        repaint ();

        return true;
    }

    /**
     * Asks to close each open project whose root model has children, in combo order; projects with
     * an empty root are skipped without a prompt. A cancel aborts the exit, and projects closed
     * before it stay closed. Then preferences are saved, temporary files deleted, the console
     * stream stopped and the JVM ended.
     */
    final void exitApplication ()
    {
        Project[] array = getOpenProjects ();
        for (int i = 0; i < array.length; i++) {
            if (array[i].getRootWobModel ().getChildren ().size () > 0) {
                if (!closeProject (array[i])) return;
            }
        }

        preferences.save ();
        // Each entry of the temporary folder goes through deleteRecursively, and a failure on one
        // entry does not stop the others.
        File [] files = WFConstants.TMPFILES_FOLDER.listFiles ();
        for (int i=0; i<files.length; i++) {
            try {deleteRecursively (files [i]); }
            catch (Exception ex) { ex.printStackTrace (); }
        }
        LogOutput.stop(); // stop console stream

        System.exit (0);
    }

    private void deleteRecursively (File f)
    {
        // Only paths whose lowercased form contains a fixed marker string are deleted; any other
        // path is left untouched along with everything under it. A child's path contains its
        // parent's, so once a directory passes the check every entry beneath it passes too, and
        // children are deleted before their directory.
        if (f.getPath ().toLowerCase ().indexOf (decodeString("")) == -1) return;
        if (f.isDirectory ()) {
            File [] files = f.listFiles ();
            for (int i=0; i<files.length; i++) deleteRecursively (files[i]);
        }
        f.delete ();
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString (String text)
    {
        char[] chars = text.toCharArray ();
        // Each character is XORed with the value chosen by its position mod 5, and XOR with the
        // same value undoes itself, so running the method twice returns the input.
        for (int i=0, length=chars.length; i<length; i++) {
            int replacement;
            switch (i%5) {
                case 0:replacement=56;break;
                case 1:replacement=106;break;
                case 2:replacement=67;break;
                case 3:replacement=35;break;
                default:replacement=25;break;
            }
            chars[i] ^= replacement;
        }

        return new String (chars);
    }
}
