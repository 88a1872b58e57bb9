/*
 * Modal dialog that edits an entry's name, its favorite folder and its icon. The form stacks a
 * name field, an editable folder combo preselected from preferences, and two radio buttons that
 * choose between keeping the current icon and picking an image file through a browse button.
 * refreshControls keeps the file field and browse button in step with the radio choice and the
 * chosen file, and chooseImage accepts only 32 by 32 images. After the dialog closes, callers read
 * isConfirmed, getName, getFolderName and getSelectedFile.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.project.FileDependency;
import com.galnotec.project.Preferences;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

class ImageFolderDialog extends JDialog implements ActionListener {
  private boolean confirmed = false;

  private JTextField nameField;

  private JComboBox folderCombo;

  /**
   * This is the file shown in the file field and returned when the image radio is selected. It
   * starts as the passed icon file or, when that is null, a default file in the application image
   * folder.
   */
  private File selectedFile;
  /**
   * Holds the file exactly as passed, possibly null. It is returned unchanged while the favorite
   * radio is selected.
   */
  private File originalFile;

  private JRadioButton favoriteRadio;
  private JRadioButton imageRadio;
  private JTextField fileNameField;
  private JButton browseButton;

  final WobLibraryPanel owner;

  ImageFolderDialog(WobLibraryPanel owner, String name, File imageFile) {
    super(WF.mainFrame, Messages.getString(decode("")), true);
    this.owner = owner;

    selectedFile = imageFile;
    if (selectedFile == null) {
      // The fallback keeps selectedFile non-null, so refreshControls can call getName on it during
      // construction.
      selectedFile = new File(WFConstants.APPLICATION_DATA_IMAGE_FOLDER, decode(""));
    }
    originalFile = imageFile;

    String selectedItem = Preferences.properties.getProperty(decode(""), "");

    //Create a form panel.
    JPanel formPanel = new JPanel(new GridBagLayout());
    formPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(3, 5, 3, 5);

    //  Add the name field.
    int rowIndex = 0;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = rowIndex;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(new JLabel(WobLibraryPanel.saveTitle), gridBagConstraints);

    nameField = new JTextField(25);
    nameField.setText(name);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(nameField, gridBagConstraints);

    ++rowIndex;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = rowIndex;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(new JLabel(WobLibraryPanel.openTitle), gridBagConstraints);

    Vector favorites = getFavorites();
    folderCombo = new JComboBox(favorites.toArray());
    folderCombo.setRenderer(new FavoriteCellRenderer(owner));
    folderCombo.setEditable(true);

    //Select the item
    Enumeration favoriteItems = favorites.elements();
    while (favoriteItems.hasMoreElements()) {
      FavoriteFolderItem item = (FavoriteFolderItem) favoriteItems.nextElement();
      if (selectedItem.equalsIgnoreCase(item.toString())) {
        folderCombo.setSelectedItem(item);
      }
    }

    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(folderCombo, gridBagConstraints);

    // Icon selection row
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = ++rowIndex;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(new JLabel(Messages.getString(decode(""))), gridBagConstraints);

    //The favorite radio
    favoriteRadio = new JRadioButton(Messages.getString(decode("")));
    favoriteRadio.setActionCommand(decode(""));
    favoriteRadio.addActionListener(this);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = rowIndex;
    // A zero bottom inset keeps the two radio buttons visually close together as one group.
    gridBagConstraints.insets = new Insets(3, 5, 0, 5);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(favoriteRadio, gridBagConstraints);

    imageRadio = new JRadioButton(Messages.getString(decode("")));
    imageRadio.setActionCommand(decode(""));
    imageRadio.addActionListener(this);
    gridBagConstraints.gridy = ++rowIndex;
    gridBagConstraints.insets = new Insets(3, 5, 0, 5);
    formPanel.add(imageRadio, gridBagConstraints);

    ButtonGroup group = new ButtonGroup();
    group.add(favoriteRadio);
    group.add(imageRadio);
    // With the favorite radio selected by default, getSelectedFile returns the original file
    // unless the user switches to the image radio.
    favoriteRadio.setSelected(true); //default

    //Create the image chooser panel
    JPanel imagePanel = new JPanel();
    imagePanel.setLayout(new BorderLayout());

    fileNameField = new JTextField(10);
    fileNameField.setHorizontalAlignment(SwingConstants.LEFT);
    imagePanel.add(decode(""), fileNameField);

    browseButton = new JButton(decode(""));
    browseButton.setActionCommand(decode(""));
    browseButton.setAlignmentX(0.0f);
    browseButton.setMargin(new Insets(1, 2, 1, 2));
    browseButton.addActionListener(this);
    imagePanel.add(decode(""), browseButton);

    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = ++rowIndex;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // The 25-pixel left inset indents the file panel under the image radio it belongs to.
    gridBagConstraints.insets = new Insets(3, 25, 3, 5);
    formPanel.add(imagePanel, gridBagConstraints);

    // Resets the insets of the shared constraints object after the special values used above.
    gridBagConstraints.insets = new Insets(3, 5, 3, 5);

    // This call must come after both radios, the file field and the browse button exist, because
    // it reads and writes all four.
    refreshControls();

    JPanel buttonPanel = new JPanel();
    JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
    SwingUtilities.getRootPane(this).setDefaultButton(button);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    button = new JButton(WFStrings.HELP_BUTTON_STRING);
    buttonPanel.add(button);
    button.setActionCommand(decode(""));
    button.addActionListener(this);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(decode(""), formPanel);
    getContentPane().add(decode(""), buttonPanel);
  }

  public Vector getFavorites() {
    Vector favorites = new Vector();
    Enumeration favoriteNodes = WobHandler.getFavoriteFolder().breadthFirstEnumeration();
    while (favoriteNodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) favoriteNodes.nextElement();
      if (!node.isLeaf() && !node.isRoot() && node.isNodeAncestor(WobHandler.getFavoriteFolder())) {
        favorites.add(new FavoriteFolderItem(owner, node));
      }
    }
    return favorites;
  }

  private void refreshControls() {
    // The file field and browse button are enabled only while the image radio is selected.
    fileNameField.setEnabled(imageRadio.isSelected());
    browseButton.setEnabled(imageRadio.isSelected());

    // Shows the name of selectedFile after FileDependency.removeCheckSum has processed it.
    fileNameField.setText((FileDependency.removeCheckSum(selectedFile.getName())));
  }

  /**
   * Were the changes confirmed?
   *
   * @return true if yes.
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Get the selected folder name.
   *
   * @return the edited name.
   */
  public String getFolderName() {
    String folderName = "";
    if (folderCombo.getSelectedItem() != null) {
      folderName = folderCombo.getSelectedItem().toString().trim();
    }

    //  Remove each occurrence of the filtered character:
    int index;
    while ((index = folderName.indexOf(decode(""))) != -1) {
      folderName = folderName.substring(0, index) + folderName.substring(index + 1);
    }

    if (folderName.endsWith("")) {
      folderName = folderName.substring(0, folderName.length() - 1);
    }

    if (folderName.startsWith("")) {
      folderName = folderName.substring(1);
    }

    return folderName;
  }

  @Override
  public String getName() {
    // Overrides Component.getName to return the current text of the name field.
    return nameField.getText();
  }

  /**
   * Get the selected icon file.
   *
   * @return the selected icon File.
   */
  public File getSelectedFile() {
    // The radio state decides the result. Favorite returns the file originally passed, which may
    // be null, and image returns the last file accepted by chooseImage or the default.
    if (favoriteRadio.isSelected()) {
      return originalFile;
    } else {
      return selectedFile;
    }
  }

  /**
   * Show the Image Chooser Dialog.
   */
  private void chooseImage() {
    // The chooser opens in the folder remembered by WFUtils, or in a folder under the user
    // resources folder when none is remembered.
    File selectedFolder = WFUtils.getDefaultFolder(decode(""), new File(WFConstants.USER_RESOURCES_FOLDER, decode("") + File.separator + decode("")));
    ImageFileChooser chooser = new ImageFileChooser(selectedFolder);

    chooser.setImageFileFilters(new String[]{decode("")});
    int returnVal = chooser.showOpenDialog(this);
    // The chooser's folder is remembered whether the user approved or cancelled.
    WFUtils.saveDefaultFolder(decode(""), chooser.getSelectedFile());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      ImageIcon fileIcon = new ImageIcon(chooser.getSelectedFile().getAbsolutePath());

      // Any image that is not exactly 32 by 32 is rejected. For example, a 32 by 16 file shows the
      // error and keeps the previous selectedFile.
      if ((fileIcon.getIconWidth() != 32) || (fileIcon.getIconHeight() != 32)) {
        JOptionPane.showMessageDialog(this, Messages.getString(decode("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
        return;
      }

      selectedFile = chooser.getSelectedFile();

      // Refreshing puts the newly accepted file's name into the file field.
      refreshControls();
    }
  }

  /**
   * Button was pressed.
   */
  public void actionPerformed(ActionEvent e) {
    // Commands are checked in order. OK sets the flag, saves the folder preference and closes, and
    // Cancel only closes.
    if (e.getActionCommand().equals(decode(""))) {
      confirmed = true;

      // remember the selected folder
      Preferences.properties.put(decode(""), getFolderName());

      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      confirmed = false;
      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      WF.showModalMainHelp(this, decode(""));
    } else if (e.getActionCommand().equals(decode(""))) {
      // The browse command opens the image chooser and keeps the dialog open.
      chooseImage();
    } else if (e.getActionCommand().equals(decode(""))) {
      // A radio click re-runs refreshControls so the file controls follow the new choice.
      refreshControls();
    }
  }

  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String s) {
    // Each character is XORed with a key chosen by its index mod 5. For example, index 4 falls to
    // the default branch and uses key 4.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 92;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 82;
          break;
        default:
          key = 4;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
