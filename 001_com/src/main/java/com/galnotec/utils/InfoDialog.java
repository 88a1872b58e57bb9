package com.galnotec.utils;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.project.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Dialog showing an HTML page from the program resources folder
 */
public class InfoDialog extends JDialog implements ActionListener {

    /**
     * Editor pane for the HTML page
     */
    private JEditorPane editorPane;

    /**
     * Check box whose state is stored in the preferences
     */
    private JCheckBox optionBox;

    final WFUtils utils;

    /**
     * Create the dialog.
     * @param fr parent frame
     */
    public InfoDialog(WFUtils utils, java.awt.Frame fr) {
        super(fr, false);
        this.utils = utils;

        setTitle(Messages.getString(decode(""))); //$NON-NLS-1$

        // Create content pane
        JPanel contentPane = new JPanel(new BorderLayout(3, 3));
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Create the page pane
        editorPane = new HelpPane();
        File f = new File(WFConstants.PROGRAM_RESOURCES_FOLDER,
                decode("") + File.separator + decode("")); //$NON-NLS-1$ //$NON-NLS-2$


        editorPane.setEditable(false);
        try {
            editorPane.setPage(f.toURI().toURL());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        editorPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        editorPane.setPreferredSize(new Dimension(502, 303));

        JPanel editor = new JPanel(new BorderLayout(0, 1));
        editor.setOpaque(true);
        editor.setBackground(UIManager.getColor(decode(""))); //$NON-NLS-1$
        editor.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        editor.add(decode(""), editorPane); //$NON-NLS-1$

        contentPane.add(decode(""), editor); //$NON-NLS-1$

        // Check box, initialised from the preferences
        optionBox = new JCheckBox(Messages.getString(decode("")), Preferences.properties.getProperty(decode(""), //$NON-NLS-1$ //$NON-NLS-2$
                decode("")).equals(decode(""))); //$NON-NLS-1$ //$NON-NLS-2$

        // Buttons
        JButton okButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
        SwingUtilities.getRootPane(this).setDefaultButton(okButton);

        okButton.setActionCommand(decode("")); //$NON-NLS-1$
        okButton.addActionListener(this);

        JPanel lowerPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(1, 1, 1, 1), 0, 0);
        lowerPanel.add(optionBox, c);

        JPanel linePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        linePanel.add(okButton);

        c.gridx = 1;
        c.anchor = GridBagConstraints.EAST;
        lowerPanel.add(linePanel, c);

        contentPane.add(lowerPanel, decode("")); //$NON-NLS-1$

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(decode(""), contentPane); //$NON-NLS-1$

        this.addWindowListener(new WindowCloseListener(this, utils));
    }

    /**
     * Respond to user's action
     * @param e event
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(decode(""))) { //$NON-NLS-1$
            saveChoice();
        }
    }

    /**
     * Save the check box state to the preferences and close the dialog
     */
    protected void saveChoice() {
        Preferences.properties.setProperty(decode(""), (optionBox.isSelected()) ? decode("") : decode("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        dispose();
    }

    /**
     * Decodes a string stored in XOR-scrambled form.
     * @param encoded scrambled text
     * @return plain text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
