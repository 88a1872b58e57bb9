/*
 * Collects the settings for publishing a project (output name, output folder and one of six output
 * modes) in a modal dialog, then drives Publisher to build the chosen output. The constructor
 * builds the form, fills the folder list from saved preferences and project properties, and
 * restores the last used mode. Each mode except archive has its own option panel, and only one of
 * them is shown in optionsPanel at a time. A caller runs publish(), which shows the dialog and
 * returns early if it was cancelled. Otherwise Finish has already run saveAndClose, which
 * validated the input and stored the settings that publish then reads back from the same widgets.
 */
package com.galnotec.publish;

import com.sun.gluegen.runtime.BufferFactory;
import com.galnotec.LicenseManager;
import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.player.ServerRendererPlayer;
import com.galnotec.project.Preferences;
import com.galnotec.project.Project;
import com.galnotec.utils.FileCopy;
import com.galnotec.utils.ResourceUtils;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

import javax.media.opengl.GLCanvas;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Acts as its own listener for the Finish, Cancel, Help and Browse buttons; each button is told
 * apart by its action command in actionPerformed.
 */
public class PublishDialog extends JDialog implements ActionListener {
    private JPanel optionsPanel;
    private JTextField nameField;
    private JComboBox folderCombo;
    private PublishOptionsPanel outputPanel;
    private ImageChooserPanel formatPanel;
    private TextPropertiesPanel propertiesPanel;
    private OutputOptionsPanel exportPanel;
    private SplashSettingsPanel webPanel;
    private JComboBox modeCombo;
    /**
     * Each mode constant is also the index of its entry in modeCombo, so getSelectedMode and
     * setSelectedMode map one to one. The value is saved in Preferences as a decimal string.
     */
    private static final int MODE_STANDARD = 0;
    private static final int MODE_FOLDER = 1;
    private static final int MODE_ARCHIVE = 2;
    private static final int MODE_INSTALLER = 3;
    private static final int MODE_EXPORT = 4;
    private static final int MODE_WEB = 5;
    /**
     * Starts false, becomes true on the cancel command and is set back to false by saveAndClose;
     * publish reads it through isCancelled once the dialog has been shown.
     */
    boolean cancelled;
    private Project project;

    public PublishDialog(Frame frame, Project project) {
        // Modal, so the owner frame is blocked while the dialog is open.
        super(frame, true);
        optionsPanel = new JPanel();
        this.project = project;
        setTitle(Messages.getString(decryptString("")));
        // Closing the window does nothing by default; the window event is handled only by the
        // attached close listener.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PublishWindowCloseListener(this));
        // Every mode panel is built once here and reused; updateModePanel only swaps which one
        // sits in optionsPanel, so values typed into a panel survive switching modes.
        outputPanel = new PublishOptionsPanel(project, this);
        formatPanel = new ImageChooserPanel(this);
        propertiesPanel = new TextPropertiesPanel(this);
        exportPanel = new OutputOptionsPanel(this);
        webPanel = new SplashSettingsPanel(this);
        JPanel p1 = new JPanel();
        p1.setBorder(BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // create Layout Manager for "Content" panel
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p1.setLayout(layout);
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(5, 5, 5, 5);
        // create the project name label
        JLabel label = new JLabel(Messages.getString(decryptString("")));
        c.gridx = 0;
        c.gridy = 0;
        p1.add(label, c);
        // create text editor for project name
        nameField = new JTextField(30);
        // Uses the name stored in the project properties when there is one. Otherwise the root
        // model name is used with spaces replaced, so "My Show" becomes "My_Show".
        String name = project.getProperties().getProperty(decryptString(""));
        if (name == null) {
            name = project.getRootWobModel().getName().replace(' ', '_');
        }
        nameField.setText(name);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        p1.add(nameField, c);
        // create the output folder label
        JLabel label2 = new JLabel(Messages.getString(decryptString("")));
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        p1.add(label2, c);
        // create the editable combo box for the output folder
        folderCombo = new JComboBox();
        folderCombo.setEditable(true);
        // The first combo item is the one selected at start. It is the computed default folder
        // unless a remembered folder from an earlier publish still exists on disk.
        String defaultFolder = getDefaultFolder();
        File df = (File) Preferences.defaultFolders.get(decryptString(""));
        if (df != null && df.exists()) {
            defaultFolder = df.getAbsolutePath();
        }
        folderCombo.addItem(defaultFolder);
        File singlePublishFolder = new File(defaultFolder);
        {
            // check for project publish folder
            String name1 = project.getProperties().getProperty(decryptString(""));
            File wfPublishFolderFile = null;
            if (name1 != null) {
                File publishFolderFile = new File(name1);
                // The project's saved publish folder is offered only when it exists and is not the
                // same absolute path as the first entry, so the list gets no duplicate.
                if (publishFolderFile.exists() && publishFolderFile.getAbsoluteFile().equals(singlePublishFolder.getAbsoluteFile()) == false) {
                    folderCombo.addItem(name1);
                    wfPublishFolderFile = publishFolderFile;
                }
            }
            // check for the default folder
            File defaultFolderFile = new File(getDefaultFolder()).getAbsoluteFile();
            // The computed default is added only when it differs from both the first entry and the
            // project folder. This item is a File rather than a String, which still works because
            // getOutputFolder uses toString.
            if (defaultFolderFile.equals(singlePublishFolder.getAbsoluteFile()) == false) {
                if (wfPublishFolderFile == null || wfPublishFolderFile.getAbsoluteFile().equals(defaultFolderFile) == false) {
                    folderCombo.addItem(defaultFolderFile);
                }
            }
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridwidth = 2;
        c.gridy = 1;
        c.insets = new Insets(5, 5, 0, 5);
        p1.add(folderCombo, c);
        // create the 'browse' button
        JButton browseButton = new JButton(Messages.getString(decryptString("")));
        browseButton.setActionCommand(decryptString(""));
        browseButton.addActionListener(this);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 2;
        c.insets = new Insets(0, 5, 20, 5);
        p1.add(browseButton, c);
        JLabel modeLabel = new JLabel(Messages.getString(decryptString("")));
        c.insets = new Insets(0, 3, 0, 5);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        p1.add(modeLabel, c);
        // create the choices
        ChoiceItem oneFileMode = new ChoiceItem(this, Messages.getString(decryptString("")), true);
        // Availability of a mode depends on the license type or add-on checks. Every entry stays
        // in the combo, and the flag is handed to ChoiceItem for the renderer to use.
        boolean enableFolder = LicenseManager.getLicenseType() != 23;
        ChoiceItem folderMode = new ChoiceItem(this, Messages.getString(decryptString("")), enableFolder);
        boolean enableInstaller = LicenseManager.getLicenseType() == 25;
        ChoiceItem installerMode = new ChoiceItem(this, Messages.getString(decryptString("")), enableInstaller);
        // Export is offered when its add-on folder is found or the matching feature mode is
        // switched on in Preferences.
        boolean enableExport = WobHandler.getAddonFolder(decryptString("")) != null || Preferences.isFeatureModeEnabled(decryptString(""));
        ChoiceItem exportMode = new ChoiceItem(this, Messages.getString(decryptString("")), enableExport);
        boolean enableArchiveMode = LicenseManager.getLicenseType() != 23;
        ChoiceItem archiveMode = new ChoiceItem(this, Messages.getString(decryptString("")), enableArchiveMode);
        boolean enableHTMLMode = LicenseManager.getLicenseType() != 23;
        ChoiceItem htmlMode = new ChoiceItem(this, Messages.getString(decryptString("")), enableHTMLMode);
        // This order must match MODE_STANDARD through MODE_WEB, because the combo index is used
        // directly as the mode number.
        Object[] items = new Object[] { oneFileMode, folderMode, archiveMode, installerMode, exportMode, htmlMode };
        modeCombo = new JComboBox(items);
        modeCombo.setRenderer(new CellRenderer(this));
        String modeStr = Preferences.properties.getProperty(decryptString(""));
        // The listener is attached before the saved mode is restored, so a selection change made
        // during that restore goes through the same listener.
        modeCombo.addActionListener(new ChoiceListener(this, modeCombo));
        // A missing preference becomes an empty string, and parseInt throws on it. The catch then
        // leaves index 0 selected and skips showModePanel. An unknown number such as 9 selects the
        // last entry through setSelectedMode.
        if (modeStr == null) modeStr = "";
        try {
            setSelectedMode(Integer.parseInt(modeStr));
            showModePanel(getSelectedMode());
        } catch (Exception e) {
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 3;
        p1.add(modeCombo, c);
        // create panel for mode options
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 4;
        // Very large weights give this cell nearly all extra space, so the mode panel grows with
        // the dialog while the rows above keep their size.
        c.weightx = 100000.0;
        c.weighty = 100000.0;
        c.insets = new Insets(5, 0, 5, 0);
        c.anchor = GridBagConstraints.NORTH;
        p1.add(optionsPanel, c);
        c.insets = new Insets(0, 3, 0, 5);
        // create the button panel
        JPanel p3 = new JPanel();
        JButton finishButton = new JButton(WFStrings.FINISH_BUTTON_STRING);
        // Finish becomes the root pane's default button, so pressing Enter in the form triggers
        // it.
        SwingUtilities.getRootPane(this).setDefaultButton(finishButton);
        p3.add(finishButton);
        finishButton.setActionCommand(decryptString(""));
        finishButton.addActionListener(this);
        JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
        p3.add(cancelButton);
        cancelButton.setActionCommand(decryptString(""));
        cancelButton.addActionListener(this);
        JButton helpButton = new JButton(WFStrings.HELP_BUTTON_STRING);
        p3.add(helpButton);
        helpButton.setActionCommand(decryptString(""));
        helpButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        // The form goes into one BorderLayout region of the content pane and the button row into
        // another, chosen by the constraint strings.
        getContentPane().add(decryptString(""), p1);
        getContentPane().add(decryptString(""), p3);
    }

    /**
     * Renders the project's scene to an image file. It first builds a temporary player in the temp
     * folder and then calls methods on ServerRendererPlayer by reflection: it sets the background
     * scene if one is chosen, passes a Float of 0.7, renders with a Properties object to the
     * target file, and finally makes a no-argument call. Any exception is printed and swallowed,
     * so the caller cannot tell whether the file was written.
     */
    public void renderToFile(File file) {
        File scene = getOutputPanel().getBackgroundFile();
        try {
            // If the file has no parent directory, getParentFile returns null; the resulting
            // exception is caught by the handler below.
            file.getParentFile().mkdirs();
            // The current time in milliseconds names the temporary build, keeping repeated renders
            // apart.
            String name = "" + System.currentTimeMillis();
            // build the player into the temporary folder
            Publisher.buildPlayerOutput(WFConstants.TMPFILES_FOLDER, name, false, 5, false, false, project.getRootWobModel(), null, null);
            ServerRendererPlayer screenRecorder = new ServerRendererPlayer();
            Properties p = new Properties();
            if (scene != null) {
                // getMethod finds only public methods whose parameter types match exactly, so the
                // argument class arrays must stay File, Float, Properties and File, and none at
                // all.
                Method m = screenRecorder.getClass().getMethod(decryptString(""), new Class[] { File.class });
                m.invoke(screenRecorder, new Object[] { scene });
            }
            Method m = screenRecorder.getClass().getMethod(decryptString(""), new Class[] { Float.class });
            m.invoke(screenRecorder, new Object[] { new Float(0.7f) });
            Method m2 = screenRecorder.getClass().getMethod(decryptString(""), new Class[] { Properties.class, File.class });
            p.put(decryptString(""), "");
            m2.invoke(screenRecorder, new Object[] { p, file });
            m = screenRecorder.getClass().getMethod(decryptString(""), new Class[0]);
            m.invoke(screenRecorder, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Dimension getPreferredSize() {
        return new Dimension(600, 600);
    }

    /**
     * The full publish run. It shows the dialog, stops if cancelled, then runs the block for the
     * one selected mode, copies a shared resource into the result folder and reports where the
     * output went. The output folder is remembered for next time.
     */
    public void publish() {
        WF.showCenteredWindow(this);
        if (isCancelled()) return;
        // The wait cursor is reset on both exits: the declined-overwrite return and the normal
        // end.
        WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        String name = getName().trim().replace(' ', '_');
        name = getName().trim().replace('-', '_');
        boolean quitApp = false;
        File outputFolder = null;
        // getModeSelections has exactly one true entry, so only one of the mode blocks below runs.
        // That block sets outputFolder, which the steps after the blocks use.
        if (getModeSelections()[MODE_STANDARD]) {
            outputFolder = new File(getOutputFolder(), Messages.getString(decryptString("")));
            String folderName = "".toLowerCase();
            File tmp = new File(outputFolder, folderName + File.separator + name);
            // An earlier output with this name exists, so the user must confirm before it is
            // reused. On OK only the direct children are deleted, and File.delete returns false
            // without removing a subfolder that is not empty.
            if (tmp.exists()) {
                String text = WFUtils.format(Messages.getString(decryptString("")), new Object[] { name });
                if (JOptionPane.showConfirmDialog(WF.mainFrame, text, Messages.getString(decryptString("")), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
                    WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    return;
                }
                File[] list = tmp.listFiles();
                for (int x = 0; x < list.length; x++) {
                    list[x].delete();
                }
            }
            File tempBackFile = null;
            // With transparency on, the scene is first rendered to a time-stamped image in the
            // temp folder. That image then replaces the chosen background file for this publish
            // only.
            if (getOutputPanel().isTransparencyEnabled()) {
                (new File(WFConstants.TMPFILES_FOLDER, decryptString(""))).mkdirs();
                tempBackFile = new File(WFConstants.TMPFILES_FOLDER, decryptString("") + System.currentTimeMillis() + decryptString(""));
                renderToFile(tempBackFile);
            }
            File bg = getOutputPanel().getBackgroundFile();
            if (tempBackFile != null) bg = tempBackFile;
            // The third argument is 2 when any output option is selected and 1 otherwise. The
            // remaining arguments pass the panel's flags, files and colour straight through.
            Publisher.publishWob(outputFolder, name, name, getOutputPanel().isAnySelected() ? 2 : 1, getOutputPanel().isSecondOptionSelected(), bg, getOutputPanel().getForegroundFile(), getOutputPanel().getBackgroundColor(), getOutputPanel().isFourthOptionSelected(), getOutputPanel().isThirdOptionSelected(), getProject().getRootWobModel(), getOutputPanel().isFirstOptionSelected());
        }
        if (getModeSelections()[MODE_FOLDER]) {
            // get output folder
            outputFolder = new File(getOutputFolder(), Messages.getString(decryptString("")));
            // With the default format, a full-screen player is built with no image. Otherwise a
            // frame-starter player is built using the image from the format panel.
            if (formatPanel.isUseDefault()) Publisher.buildPlayerOutput(outputFolder, name, true, Publisher.TYPE_FULL_SCREEN, formatPanel.isShowInfo(), false, getProject().getRootWobModel(), null, null); else Publisher.buildPlayerOutput(outputFolder, name, true, Publisher.TYPE_FRAME_STARTER, formatPanel.isShowInfo(), false, getProject().getRootWobModel(), getFormatFile(), null);
            try {
                FileCopy.copy(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), new File(outputFolder, Publisher.title));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // copy additional resources
            if (formatPanel.isShowInfo()) try {
                File f1 = new File(outputFolder, decryptString(""));
                if (f1.exists() == false) f1.mkdirs();
                FileCopy.copy(ResourceUtils.getCodeSourceFile(GLCanvas.class), new File(f1, decryptString("")));
                FileCopy.copy(ResourceUtils.getCodeSourceFile(BufferFactory.class), new File(f1, decryptString("")));
                File[] list = (new File(WFConstants.APPLICATION_DATA_FOLDER, decryptString(""))).listFiles();
                for (int x = 0; x < list.length; x++) {
                    if (list[x].getName().endsWith(decryptString(""))) FileCopy.copy(list[x], f1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getModeSelections()[MODE_ARCHIVE]) {
            // get output folder
            outputFolder = new File(getOutputFolder(), Messages.getString(decryptString("")));
            // Archive mode has no option panel, so it always builds the component type with fixed
            // flags.
            Publisher.buildPlayerOutput(outputFolder, name, true, Publisher.TYPE_COMPONENT, false, false, getProject().getRootWobModel(), null, null);
            try {
                FileCopy.copy(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), new File(outputFolder, Publisher.title));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getModeSelections()[MODE_INSTALLER]) {
            outputFolder = new File(getOutputFolder(), Messages.getString(decryptString("")));
            Properties p = new Properties();
            // The two values from the properties panel travel to buildPlayerOutput as extra
            // Properties for the server-renderer build.
            p.setProperty(decryptString(""), getPropertiesPanel().getFirstValue());
            p.setProperty(decryptString(""), getPropertiesPanel().getSecondValue());
            Publisher.buildPlayerOutput(outputFolder, name, true, Publisher.TYPE_SERVER_RENDERER, false, false, getProject().getRootWobModel(), null, p);
            try {
                FileCopy.copy(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), new File(outputFolder, Publisher.title));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getModeSelections()[MODE_EXPORT]) {
            // Export delegates to the export panel. Whatever it returns becomes outputFolder, and
            // if that is null the completion message below is skipped.
            outputFolder = exportPanel.createOutputFile(name);
        }
        if (getModeSelections()[MODE_WEB]) {
            outputFolder = new File(getOutputFolder(), Messages.getString(decryptString("")));
            // build player in output folder
            File buildFolder = new File(outputFolder, name);
            // buildPlayerOutput returns a Hashtable describing the build. One entry is the built
            // file, which is renamed within its own folder; any file already at the destination is
            // deleted first.
            Hashtable t = Publisher.buildPlayerOutput(buildFolder, name, true, Publisher.TYPE_FRAME_STARTER, webPanel.isUseDefault(), false, getProject().getRootWobModel(), webPanel.getImageFile(), null);
            File builtFile = (File) t.get(decryptString(""));
            File destLocation = new File(builtFile.getParentFile(), decryptString(""));
            if (destLocation.exists()) destLocation.delete();
            builtFile.renameTo(destLocation);
            // fill in the template and write it into the build folder
            try {
                // A template from the program resources is filled in. replaceAll treats each key
                // as a regular expression and each replacement as a pattern, so a panel value
                // containing '$' or '\' is read as a group reference or escape rather than as
                // literal text.
                String content = WFUtils.getFileAsString(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), decryptString(""));
                String defaultValue = "";
                if (webPanel.isUseDefault()) defaultValue = decryptString("");
                content = content.replaceAll(decryptString(""), defaultValue);
                content = content.replaceAll(decryptString(""), webPanel.getSecondValue());
                content = content.replaceAll(decryptString(""), webPanel.getThirdValue());
                // The panel's first value gets a fixed suffix when it lacks one, and then the
                // output name is appended, forming the location written into the template.
                String loadString = webPanel.getFirstValue();
                if (loadString.endsWith("") == false) loadString = loadString + "";
                loadString += name;
                content = content.replaceAll(decryptString(""), loadString);
                File outputFile = new File(buildFolder, decryptString(""));
                // FileWriter uses the platform's default charset, so the page is written in that
                // encoding.
                FileWriter out = new FileWriter(outputFile);
                out.write(content);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File sourceFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString(""));
            File targetFile = new File(buildFolder, decryptString(""));
            try {
                FileCopy.copy(sourceFile, targetFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                FileCopy.copy(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), new File(outputFolder, Publisher.title));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Runs after whichever mode block ran and copies one more resource into that mode's
            // outputFolder.
            FileCopy.copy(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString("")), outputFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = Messages.getString(decryptString(""));
        if (quitApp == false && outputFolder != null) {
            String text = MessageFormat.format(Messages.getString(decryptString("")), outputFolder.getAbsolutePath());
            String systemProperty = System.getProperty(decryptString(""));
            // The two-button dialog is offered only when a system property matches these checks;
            // elsewhere a plain message is shown. Choosing the first button runs an external
            // command built around the output path.
            if (systemProperty.startsWith(decryptString("")) && (systemProperty.indexOf(decryptString("")) != -1 || systemProperty.indexOf(decryptString("")) != -1 || systemProperty.indexOf(decryptString("")) != -1 || systemProperty.toLowerCase().indexOf(decryptString("")) != -1)) {
                Object[] options = new Object[] { Messages.getString(decryptString("")), Messages.getString(decryptString("")) };
                if (JOptionPane.showOptionDialog(WF.mainFrame, text, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]) == 0) {
                    try {
                        Runtime.getRuntime().exec(decryptString("") + outputFolder.getAbsolutePath() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else JOptionPane.showMessageDialog(WF.mainFrame, text, title, JOptionPane.INFORMATION_MESSAGE);
        }
        // Stores the selected folder as the default under a key, so browseFolder can open there
        // next time.
        WFUtils.saveDefaultFolder(decryptString(""), getOutputFolder());
        WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public Project getProject() {
        return project;
    }

    public File getOutputFolder() {
        // The combo is editable, so the selected item may be typed text, a String or a File;
        // toString gives its path in each case.
        return new File(folderCombo.getSelectedItem().toString());
    }

    /**
     * Overrides Component.getName, so any Swing code that asks this dialog for its component name
     * gets the trimmed project name instead.
     */
    public String getName() {
        return nameField.getText().trim();
    }

    final int getSelectedMode() {
        // Index 0 to 4 maps to the matching mode. Anything else, including -1 when nothing is
        // selected, falls through to MODE_WEB.
        int ind = modeCombo.getSelectedIndex();
        if (ind == 0) return MODE_STANDARD;
        if (ind == 1) return MODE_FOLDER;
        if (ind == 2) return MODE_ARCHIVE;
        if (ind == 3) return MODE_INSTALLER;
        if (ind == 4) return MODE_EXPORT;
        return MODE_WEB;
    }

    public boolean[] getModeSelections() {
        // A one-hot array indexed by mode constant. With index 2 selected it is {false, false,
        // true, false, false, false}.
        return new boolean[] { getSelectedMode() == MODE_STANDARD, getSelectedMode() == MODE_FOLDER, getSelectedMode() == MODE_ARCHIVE, getSelectedMode() == MODE_INSTALLER, getSelectedMode() == MODE_EXPORT, getSelectedMode() == MODE_WEB };
    }

    public PublishOptionsPanel getOutputPanel() {
        return outputPanel;
    }

    public File getFormatFile() {
        return formatPanel.getImageFile();
    }

    public TextPropertiesPanel getPropertiesPanel() {
        return propertiesPanel;
    }

    public ImageChooserPanel getFormatPanel() {
        return formatPanel;
    }

    public SplashSettingsPanel getWebPanel() {
        return webPanel;
    }

    private void browseFolder() {
        String title = Messages.getString(decryptString(""));
        // The chooser opens at the folder saved under the same key by saveDefaultFolder and allows
        // only directories to be picked.
        JFileChooser fc = new JFileChooser(WFUtils.getDefaultFolder(decryptString(""), null));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
        fc.setApproveButtonToolTipText(title);
        fc.setFileView(WFUtils.getFileView());
        int state = fc.showDialog(this, title);
        if (state == JFileChooser.APPROVE_OPTION) {
            try {
                String path = fc.getSelectedFile().getAbsolutePath();
                int cnt = folderCombo.getItemCount();
                boolean found = false;
                // The chosen path is matched by string against the existing items, including File
                // items through toString. A match is selected; otherwise the path is added and
                // then selected.
                for (int x = 0; x < cnt; x++) {
                    if (folderCombo.getItemAt(x).toString().equals(path)) {
                        found = true;
                        folderCombo.setSelectedIndex(x);
                        break;
                    }
                }
                if (found == false) {
                    folderCombo.addItem(path);
                    folderCombo.setSelectedItem(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows an error and moves focus to
     * the field at fault. A missing output folder is created here, so it can exist even when a
     * later mode check fails.
     */
    private boolean validateInput() {
        if (getName().equals("")) {
            JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        if (getOutputFolder().exists() == false) {
            if (getOutputFolder().mkdirs() == false) {
                JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
                folderCombo.requestFocus();
                return false;
            }
        }
        // Only standard and export modes have an extra check, through the output panel or the
        // export panel; the other modes pass once the name and folder are valid.
        if (getSelectedMode() == MODE_STANDARD) return outputPanel.confirmExit(); else if (getSelectedMode() == MODE_EXPORT) return exportPanel.isReady();
        return true;
    }

    /**
     * Nothing is stored unless validateInput passes. The mode, folder and name saved here are what
     * the constructor reads back the next time the dialog opens.
     */
    private void saveAndClose() {
        if (validateInput() == false) return;
        Preferences.properties.setProperty(decryptString(""), getSelectedMode() + "");
        project.getProperties().put(decryptString(""), getOutputFolder().getAbsolutePath() + "");
        project.getProperties().put(decryptString(""), nameField.getText() + "");
        exportPanel.saveMode();
        getOutputPanel().saveSettings();
        getPropertiesPanel().saveSettings();
        getFormatPanel().saveSettings();
        getWebPanel().saveSettings();
        // cancelled is cleared before the dialog is hidden, so publish sees the confirmed state
        // once control returns to it.
        cancelled = false;
        setVisible(false);
        getOutputFolder().mkdirs();
        // The folder remembered here is the one the constructor checks before offering the
        // computed default.
        Preferences.defaultFolders.put(decryptString(""), getOutputFolder());
        dispose();
    }

    private String getDefaultFolder() {
        File systemFolder = null;
        String packageFolder = Messages.getString(decryptString(""));
        // Picks one of two bases by testing a system property in lower case. In one case the
        // folder name is joined onto a fixed prefix; in the other it goes under a directory named
        // by another system property.
        if (System.getProperties().getProperty(decryptString("")).toLowerCase().startsWith(decryptString(""))) {
            systemFolder = new File(decryptString("") + packageFolder);
        } else {
            systemFolder = new File(System.getProperties().getProperty(decryptString("")), packageFolder);
        }
        return systemFolder.getAbsolutePath();
    }

    /**
     * The inverse of getSelectedMode. Any value outside the six modes, such as 7 or -1, selects
     * the last entry.
     */
    private void setSelectedMode(int mode) {
        int ind = 0;
        if (mode == MODE_STANDARD) ind = 0;
        else if (mode == MODE_FOLDER) ind = 1;
        else if (mode == MODE_ARCHIVE) ind = 2;
        else if (mode == MODE_INSTALLER) ind = 3;
        else if (mode == MODE_EXPORT) ind = 4;
        else ind = 5;
        modeCombo.setSelectedIndex(ind);
    }

    /**
     * Clears the old panel and border before updateModePanel adds the panel for the new mode. The
     * constructor calls it with the restored mode.
     */
    final void showModePanel(int boxIndex) {
        optionsPanel.removeAll();
        optionsPanel.setBorder(null);
        updateModePanel(boxIndex);
    }

    private void updateModePanel(int boxIndex) {
        optionsPanel.setLayout(new BorderLayout());
        JPanel panel = null;
        // Archive mode matches no branch, so it leaves optionsPanel empty and without a border.
        if (boxIndex == PublishDialog.MODE_STANDARD) panel = outputPanel; else if (boxIndex == PublishDialog.MODE_EXPORT) panel = exportPanel; else if (boxIndex == PublishDialog.MODE_FOLDER) panel = formatPanel; else if (boxIndex == PublishDialog.MODE_INSTALLER) panel = propertiesPanel; else if (boxIndex == PublishDialog.MODE_WEB) panel = webPanel;
        if (panel != null) {
            optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString(decryptString(""))));
            optionsPanel.add(decryptString(""), panel);
        } else optionsPanel.setBorder(null);
    }

    public void actionPerformed(ActionEvent event) {
        // The commands are compared in this order and only the first match runs. Cancel marks the
        // dialog cancelled and disposes it without saving anything.
        if (event.getActionCommand().equals(decryptString(""))) {
            cancelled = true;
            dispose();
        } else if (event.getActionCommand().equals(decryptString(""))) {
            saveAndClose();
        } else if (event.getActionCommand().equals(decryptString(""))) {
            browseFolder();
        } else if (event.getActionCommand().equals(decryptString(""))) {
            WF.showModalMainHelp(this, decryptString(""));
        }
    }

    /**
     * XORs each character with a key that cycles through five values by position (i % 5). For
     * example, the character at position 7 uses i % 5 = 2 and is XORed with 88. Applying the same
     * operation twice gives back the original text.
     */
    private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int magicNumber = 0;
            switch(i % 5) {
                case 0:
                    magicNumber = 125;
                    break;
                case 1:
                    magicNumber = 39;
                    break;
                case 2:
                    magicNumber = 88;
                    break;
                case 3:
                    magicNumber = 62;
                    break;
                default:
                    magicNumber = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ magicNumber);
        }
        return new String(chars);
    }
}
