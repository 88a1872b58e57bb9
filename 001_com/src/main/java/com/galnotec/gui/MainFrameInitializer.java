/*
 * Builds and shows the main application window, then runs the first-start checks. run() fills the
 * static WF fields (wobHandler, openProjectsBox, layeredPane, totalPane, statusLabel, dndManager)
 * and the frame's panes, toolbar and menus, so code that reads these fields depends on run()
 * having finished. After layout it sizes the frame, shows it, opens a new project, and hides the
 * splash window. It then records preference answers before the optional update check, the
 * recovery-file check and the welcome dialog. decrypt() produces the title, layout constraint
 * names, property keys and message keys used here.
 */
package com.galnotec.gui;

import com.galnotec.DragController;
import com.galnotec.WobHandler;
import com.galnotec.gui.misc.LayeredLayout;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.gui.misc.SplashWindow;
import com.galnotec.project.Preferences;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

final class MainFrameInitializer implements Runnable {
    final SplashWindow splash;
    final WF frame;

    MainFrameInitializer(WF frame, SplashWindow splash) {
        this.frame = frame;
        this.splash = splash;
    }

    /**
     * Initializes the main GalnoTec window.
     */
    public void run() {
        // Created before the menus and toolbar are built further down.
        WF.wobHandler = new WobHandler();

        frame.menuListener = new MainMenuActionListener(frame);

        // With DO_NOTHING_ON_CLOSE the frame stays open on a close request; the
        // WindowCloseListener added below receives that event instead.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setTitle(decrypt(""));
        frame.setIconImage(WFUtils.getImageIcon(decrypt("")).getImage());

        WF.openProjectsBox = new JComboBox<>();
        // Files dropped onto the project combo box are handled by FileDropHandler.
        WF.openProjectsBox.setTransferHandler(new FileDropHandler(frame));
        WF.openProjectsBox.setEditable(false);
        // Selecting an entry activates that project through ProjectSelectionListener.
        WF.openProjectsBox.addItemListener(new ProjectSelectionListener(this));
        // The layered pane becomes the content pane, so every other component hangs off totalPane
        // inside it, sized by LayeredLayout.
        WF.layeredPane = new JLayeredPane();
        frame.setContentPane(WF.layeredPane);
        WF.layeredPane.setLayout(new LayeredLayout());
        WF.totalPane = new JPanel();
        WF.totalPane.setLayout(new BorderLayout());
        WF.layeredPane.add(WF.totalPane);
        frame.rightPane = new JPanel();
        frame.rightPane.setLayout(new BorderLayout());
        frame.rightPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        WF.totalPane.add(decrypt(""), frame.rightPane);
        frame.wobLibrary = new WobLibraryPanel();
        frame.explorerPane = new JPanel();
        frame.explorerPane.setLayout(new BorderLayout());
        // The explorer is on the left and the add-on library on the right; a resize weight of 1
        // gives all extra width to the explorer side.
        frame.wobSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, frame.explorerPane, frame.wobLibrary);
        // overrides the split pane's default <F8> key binding
        frame.wobSplitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(119, 0), decrypt(""));
        frame.wobSplitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        frame.wobSplitPane.setOpaque(true);
        frame.wobSplitPane.setContinuousLayout(true);
        frame.wobSplitPane.setResizeWeight(1);
        WF.totalPane.add(decrypt(""), frame.wobSplitPane);

        WF.statusLabel = new JLabel();
        WF.statusLabel.setBorder(BorderFactory.createCompoundBorder(
                new LowHighBorder(true), BorderFactory.createEmptyBorder(0, 10, 0, 0))
        );
        // Only the preferred height of 17 pixels matters here; the layout decides the width.
        WF.statusLabel.setPreferredSize(new Dimension(0, 17));

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(decrypt(""), WF.statusLabel);
        WF.totalPane.add(decrypt(""), p);

        frame.toolBar = new JToolBar();
        frame.toolBar.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));
        frame.toolBar.setFloatable(true);
        frame.toolBar.setRollover(true);
        WF.openProjectsBox.setAlignmentY(0.5f);
        WF.openProjectsBox.setToolTipText(Messages.getString(decrypt("")));
        // Caps the combo box at 160 pixels wide so it cannot take the whole toolbar row; its
        // height stays at the preferred value.
        WF.openProjectsBox.setMaximumSize(new Dimension(160, WF.openProjectsBox.getPreferredSize().height));
        // Added before createToolbar() runs, so the combo box comes before anything that method
        // adds to the toolbar.
        frame.toolBar.add(WF.openProjectsBox);
        frame.createToolbar();
        frame.createMenuBar();
        frame.rightPane.add(decrypt(""), frame.toolBar);
        frame.leftPane = new JPanel();
        frame.leftPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 3, 10);
        gbc.weightx = .0001;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 100000.0;
        frame.rightPane.setBorder(new LowHighBorder(false, true));
        frame.rightPane.add(decrypt(""), frame.leftPane);
        WF.dndManager = new DragController();
        frame.addWindowListener(new WindowCloseListener(this));
        // On first start the frame fills the screen minus the reported insets. For example, a
        // 1920x1080 screen with a 40-pixel bottom inset gives bounds (0, 0, 1920, 1040). Later
        // starts restore the saved bounds from Preferences.
        if (Preferences.firstStartupTime) {
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(WF.mainFrame.getGraphicsConfiguration());
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setBounds(
                    insets.left,
                    insets.top,
                    screenSize.width - insets.left - insets.right,
                    screenSize.height - insets.top - insets.bottom
            );
        } else {
            frame.setBounds(Preferences.getStartupBounds());
        }
        // The frame is made visible before newProject() and refreshRecentMenu(), so the first
        // project opens in a window that is already shown.
        frame.setVisible(true);
        frame.newProject();
        frame.refreshRecentMenu();
        // The splash is hidden and disposed only once the main window is up; this step is skipped
        // when the splash is already hidden.
        if (splash.isVisible()) {
            splash.setVisible(false);
            splash.dispose();
        }
        // Web Start launches and non-English versions store a fixed value for one preference
        // property.
        if (WFConstants.LOADED_THROUGH_WEBSTART || !WFConstants.isEnglishVersion()) {
            Preferences.properties.setProperty(decrypt(""), decrypt(""));
        }
        // The yes/no question is asked only while its property is unset and start dialogs are not
        // skipped. The answer is stored as the string true or false, after which the property is
        // set.
        if (Preferences.properties.getProperty(decrypt("")) == null &&
                !WF.skipStartDialogs) {
            int n = JOptionPane.showConfirmDialog(WF.mainFrame,
                    Messages.getString(decrypt("")),
                    Messages.getString(decrypt("")),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
            Preferences.properties.setProperty(decrypt(""), "" + (n == JOptionPane.YES_OPTION));
        }
        // Update checking runs on its own thread, so this method does not wait for it.
        if (Preferences.isAutoSaveEnabled() && !WF.skipStartDialogs) {
            Runnable runnable = new LiveUpdateStarter(this);
            Thread thread = new Thread(runnable);
            thread.start();
        }
        WF.helpTextsEnabled = false;
        frame.checkRecoveryFiles();
        // The welcome dialog opens when the stored property, or its default when absent, equals
        // the expected value.
        String welcomeShown = Preferences.properties.getProperty(decrypt(""), decrypt(""));
        if (welcomeShown.equals(decrypt(""))) {
            WFUtils.showWelcomeDialog(frame);
        }
    }

    /**
     * Decodes the XOR-obfuscated string literals
     */
    private static String decrypt(String message) {
        // Each character is XORed with one of five keys picked by its index modulo 5. For example,
        // index 9 uses the default branch. Running the method twice restores the input.
        char[] c = message.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ (char) 36);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ (char) 43);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ (char) 21);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ (char) 15);
                    break;
                default:
                    c[i] = (char) (c[i] ^ (char) 95);
            }
        }
        return new String(c);
    }

}
