/*
 * Builds a Swing panel for a PublishDialog that lets the user keep a default image or pick their
 * own, and choose whether an info notice is shown. The constructor reads both checkbox states from
 * the project's properties. It lays out two checkbox rows and a label, file-name and button row on
 * a GridBagLayout, then calls updateFileName to sync the display. actionPerformed reacts to the
 * components' action commands: choosing a file replaces imageFile, and toggling a box refreshes
 * which controls are enabled. saveSettings writes both checkbox states back to the project
 * properties so a new panel can restore them.
 */
package com.galnotec.publish;

import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.project.FileDependency;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageChooserPanel extends JPanel implements ActionListener {
    public ImageChooserPanel(PublishDialog parent) {
        this.parent = parent;
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gb);
        // One GridBagConstraints object is reused for every component, and GridBagLayout keeps its
        // own copy on each add. A change here therefore only affects components added afterwards,
        // which is why each row resets gridx, gridwidth, anchor and fill.
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(3, 5, 3, 5);

        //Use Default
        String useDefault = parent.getProject().getProperties().getProperty(decode(""), decode(""));
        useDefaultCheckBox = new JCheckBox(Messages.getString(decode("")), useDefault.equals(decode("")));
        useDefaultCheckBox.setActionCommand(decode(""));
        useDefaultCheckBox.addActionListener(this);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        add(useDefaultCheckBox, c);

        //showInfo
        String showInfo = parent.getProject().getProperties().getProperty(decode(""), decode(""));
        showInfoCheckBox = new JCheckBox(Messages.getString(decode("")), showInfo.equals(decode("")));
        showInfoCheckBox.setActionCommand(decode(""));
        showInfoCheckBox.addActionListener(this);
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        add(showInfoCheckBox, c);

        //Label on left
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        // infoLabel comes from its field initializer, which Java runs before the constructor body,
        // so it already exists here even though it is declared further down.
        add(infoLabel, c);

        //Box in Center
        fileNameLabel = new JLabel(decode(""));
        c.gridx = 1;
        // The very large weight makes this column take nearly all spare width, so the file name
        // stretches while the button keeps its size. weightx goes back to 0.5 right after so the
        // button does not share that width.
        c.weightx = 10000;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(fileNameLabel, c);

        c.weightx = 0.5;

        //Box on right
        chooseButton = new JButton(Messages.getString(decode("")));
        chooseButton.setActionCommand(decode(""));
        chooseButton.addActionListener(this);

        c.gridx = 2;
        add(chooseButton, c);
        // Must run last, because it touches fileNameLabel, chooseButton, infoLabel and
        // showInfoCheckBox, and all of them are created above.
        updateFileName();
    }

    /**
     * Starts as a fixed file in the application image folder and changes only when the user
     * approves a choice in the file chooser.
     */
    private File imageFile = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decode(""));
    private PublishDialog parent;
    private JCheckBox useDefaultCheckBox;
    private JCheckBox showInfoCheckBox;

    private JLabel fileNameLabel;
    private JButton chooseButton;
    private JLabel infoLabel = new JLabel(Messages.getString(decode("")));

    public File getImageFile() {
        return imageFile;
    }

    public boolean isUseDefault() {
        return useDefaultCheckBox.isSelected();
    }

    public boolean isShowInfo() {
        return showInfoCheckBox.isSelected();
    }

    /**
     * Shows the file name after FileDependency strips its checksum. While the default box is
     * ticked it disables the name, the button, the label and the info checkbox; for example,
     * ticking it greys out the button.
     */
    private void updateFileName() {
        fileNameLabel.setText(FileDependency.removeCheckSum(imageFile.getName()));
        fileNameLabel.setEnabled(!isUseDefault());
        chooseButton.setEnabled(!isUseDefault());
        infoLabel.setEnabled(!isUseDefault());
        showInfoCheckBox.setEnabled(!isUseDefault());
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand().equals(decode(""))) {
            // The chooser opens in a stored folder, or in a folder under the user resources folder
            // when none is stored.
            File defaultFolder = WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode("")));
            ImageFileChooser chooser = new ImageFileChooser(defaultFolder);
            chooser.setImageFileFilters(new String[] {decode("")});
            int ok = chooser.showOpenDialog(parent);

            //Save dir
            WFUtils.saveDefaultFolder(decode(""), chooser.getSelectedFile());

            if (ok != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // The approved file goes through prepareFile with true, and its return value, not the
            // raw selection, becomes imageFile.
            imageFile = FileDependency.prepareFile(chooser.getSelectedFile(), true);
            updateFileName();

            WFUtils.showCenteredWindow(parent);
        } else if (ev.getActionCommand().equals(decode(""))) {
            updateFileName();
        } else if (ev.getActionCommand().equals(decode("")) && showInfoCheckBox.isSelected()) {
            String message = Messages.getString(decode(""));
            WFUtils.showInfoDialogIfEnabled(parent, message, decode(""), false, false);
        }
    }

    public void saveSettings() {
        // Concatenating with "" stores each checkbox state as the text true or false.
        parent.getProject().getProperties().put(decode(""), "" + isUseDefault());
        parent.getProject().getProperties().put(decode(""), "" + isShowInfo());
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        // Each char is XORed with a key picked by its position modulo 5, so the keys repeat every
        // five chars; index 7 gives 7 % 5 = 2 and key 25. Applying the same XOR again restores the
        // input.
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }

}
