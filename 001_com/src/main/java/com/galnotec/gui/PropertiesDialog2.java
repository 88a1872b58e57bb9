/*
 * Provides a single non-modal dialog with two tabs, a find panel and a wire filter panel, next to
 * a column of four buttons. The static showDialog builds the dialog once, places it, and only
 * shows it again on later calls. One ToolbarActionListener receives every button's action, told
 * apart by the action command set on each button. The tab panels are kept in static fields so
 * refreshTabs can reach them without a dialog reference. matchesWildcard and isInActiveProject are
 * static helpers that take no dialog state.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class PropertiesDialog2 extends JDialog {
    static PropertiesDialog2 instance = null;

    JTabbedPane tabbedPane = null;

    boolean updating = false;

    static FindPanel firstTab;

    static WireFilterPanel secondTab;

    public PropertiesDialog2(Frame parent) {
        super(parent, decryptString(""), false);
        // Closing from the title bar does nothing by itself, so closing is handled only by
        // DialogCloseListener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloseListener(this));
        // create components
        ToolbarActionListener dialogButtonActionListener = new ToolbarActionListener(this);
        JComponent cp = (JComponent) getContentPane();
        // set layout
        cp.setBorder(new EmptyBorder(5, 5, 5, 5));
        cp.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5 /* top */, 5, 5, 5 /* right */);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // create dialog layout, now
        tabbedPane = new JTabbedPane();
        
        // The tabbed pane fills column 0 over rows 0 to 3, and its weightx of 10000 against the
        // buttons' 1.0 gives it almost all extra width when the dialog is resized.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 4; // span over all four buttons
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 10000d;
        add(tabbedPane, gbc);
        gbc.gridheight = 1;

        // These statics are replaced each time a dialog is built, so refreshTabs always reaches
        // the panels of the newest instance.
        firstTab = new FindPanel(this);
        tabbedPane.add(decryptString(""), firstTab);

        secondTab = new WireFilterPanel(this);
        tabbedPane.add(decryptString(""), secondTab);

        tabbedPane.setMnemonicAt(0, KeyEvent.VK_O);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_W);

        JButton findButton = new JButton(decryptString(""));
        findButton.setMnemonic(KeyEvent.VK_F);
        findButton.setActionCommand(decryptString(""));
        findButton.addActionListener(dialogButtonActionListener);
        // Enter pressed anywhere in the dialog triggers the find button.
        SwingUtilities.getRootPane(this).setDefaultButton(findButton);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        add(findButton, gbc);

        JButton removeButton = new JButton(decryptString(""));
        removeButton.setActionCommand(decryptString(""));
        removeButton.addActionListener(dialogButtonActionListener);
        gbc.gridx = 1;
        gbc.gridy = 1;
        removeButton.setMnemonic(KeyEvent.VK_R);
        add(removeButton, gbc);

        JButton closeButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
        closeButton.setActionCommand(decryptString(""));
        closeButton.addActionListener(dialogButtonActionListener);
        closeButton.setMnemonic(KeyEvent.VK_C);
        gbc.gridx = 1;
        gbc.gridy = 2;
        add(closeButton, gbc);

        JButton helpButton = new JButton(WFStrings.HELP_BUTTON_STRING);
        helpButton.setActionCommand(decryptString(""));
        helpButton.addActionListener(dialogButtonActionListener);
        gbc.gridx = 1;
        gbc.gridy = 3;
        // Only the last button row gets a large weighty, so spare height goes below the help
        // button while the north-anchored buttons above stay packed at the top.
        gbc.weighty = 10000d;
        add(helpButton, gbc);
        gbc.weighty = 1.0;

        addWindowFocusListener(new WindowFocusHandler(this));

    }

    /**
     * Walks getParent links up to the topmost model, then compares that root by identity with the
     * active project's root model; root must not be null.
     */
    protected static boolean isInActiveProject(WobModel root) {
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return WF.getActiveProject().getRootWobModel() == root;
    }

    /**
     * Refreshes both tab panes.
     */
    public static void refreshTabs() {
        // Expects showDialog to have run first, because both static tab fields stay null until a
        // dialog is built.
        firstTab.refreshParentOptions();
        secondTab.refreshFilters();
    }

    public static void showDialog() {
        // The first call packs the dialog and aligns its bottom-right corner with the main frame's
        // bottom-right corner. For example, a frame at x 100 and width 800 and a dialog 300 wide
        // give x = 100 + (800 - 300) = 600. Later calls keep the existing bounds.
        if (instance == null) {
            instance = new PropertiesDialog2(WF.mainFrame);
            instance.pack();
            Dimension bounds = instance.getPreferredSize();
            Rectangle parentBounds = WF.mainFrame.getBounds();
            int x = parentBounds.x + (parentBounds.width - bounds.width);
            int y = parentBounds.y + (parentBounds.height - bounds.height);
            // On macOS the dialog is moved 10 pixels further up and left.
            if (WFConstants.isMac()) {
            	x -= 10;
            	y -= 10;
            }
            instance.setBounds(x, y, bounds.width, bounds.height);
            instance.setVisible(true);
        } else {
            instance.setVisible(true);
        }
    }

    /**
     * Hides the dialog without disposing it, so showDialog can show the same instance again.
     */
    final void hideDialog() {
        setVisible(false);
    }

    protected static boolean matchesWildcard(String regex, String testString) {
        // Applies a fixed chain of regex replacements to the pattern, then needs the whole of
        // testString to match, because String.matches is anchored at both ends. An invalid result
        // makes matches throw PatternSyntaxException.
        String preparedRegex = ("" + regex + "");
        preparedRegex = preparedRegex.replaceAll(decryptString(""), decryptString("")).
            replaceAll(decryptString(""), decryptString("")).
            replaceAll(decryptString(""), decryptString("")).
            replaceAll(decryptString(""), decryptString("")).
            replaceAll(decryptString(""), decryptString(""));
        preparedRegex = preparedRegex.replaceAll(decryptString(""), decryptString("")).
        replaceAll(decryptString(""), decryptString("")).
        replaceAll(decryptString(""), decryptString(""));
        preparedRegex = preparedRegex.replaceAll(decryptString(""), decryptString("")).
        replaceAll(decryptString(""), decryptString(""));
        preparedRegex = preparedRegex.replaceAll(decryptString(""), decryptString("")).
        replaceAll(decryptString(""), decryptString(""));
        preparedRegex = preparedRegex.replaceAll(decryptString(""), decryptString("")).
        replaceAll(decryptString(""), decryptString(""));
        return testString.matches(preparedRegex);
    }
    
    //
    //  obfuscation tools
    //
    private static String decryptString(String theString) {
        // XORs each char with one of five keys picked by its index mod 5, so index 7 uses key 31.
        // Applying the same keys again restores the input, and an empty input returns an empty
        // string.
        char[] cipher = theString.toCharArray();
        final int cipherLength = cipher.length;
        final int exponent = 5;
        for (int i = 0; i < cipherLength; i++) {
            int k = 0;
            switch (i % exponent) {
            case 0: k = 102; break;
            case 1: k = 53; break;
            case 2: k = 31; break;
            case 3: k = 41; break;
            default: k = 8;
            }
            cipher[i] = (char) (cipher[i] ^ k);
        }
        return new String(cipher);
    }
}
