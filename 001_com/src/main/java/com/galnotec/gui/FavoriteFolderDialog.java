/*
 * Modal dialog that lets the user pick or type a favorite folder name. The constructor fills an
 * editable combo box with the inner folders of the favorite tree and preselects the one that
 * matches a stored preference. It also wires OK, Cancel and Help buttons to actionPerformed. After
 * the dialog closes, callers read isConfirmed and getFolderName, and OK also writes the cleaned
 * name back to the preferences so the next dialog preselects it.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Preferences;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

class FavoriteFolderDialog extends JDialog implements ActionListener {
  private boolean confirmed = false;

  private JComboBox folderCombo;

  final WobLibraryPanel owner;

  FavoriteFolderDialog(WobLibraryPanel owner) {
    super(WF.mainFrame, Messages.getString(decode("")), true);
    this.owner = owner;

    // This is the folder name saved by the last confirmed dialog, or "" when none has been saved.
    // It is matched against the combo items below.
    String selectedItem = Preferences.properties.getProperty(decode(""), "");

    //Create a form panel.
    JPanel formPanel = new JPanel(new GridBagLayout());
    formPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = new Insets(3, 5, 3, 5);

    //  Add the folder field.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    formPanel.add(new JLabel(WobLibraryPanel.openTitle), gridBagConstraints);

    Vector favorites = getFavorites();
    folderCombo = new JComboBox(favorites.toArray());
    folderCombo.setRenderer(new FavoriteCellRenderer(owner));
    // Because the combo is editable, the user can type a new folder. getSelectedItem may then
    // return a String instead of a FavoriteFolderItem, and getFolderName copes with that by
    // relying only on toString.
    folderCombo.setEditable(true);

    //Select the item
    Enumeration favoriteItems = favorites.elements();
    // The match ignores case. If several items match, the last one wins, because every match calls
    // setSelectedItem.
    while (favoriteItems.hasMoreElements()) {
      FavoriteFolderItem item = (FavoriteFolderItem) favoriteItems.nextElement();
      if (selectedItem.equalsIgnoreCase(item.toString())) {
        folderCombo.setSelectedItem(item);
      }
    }

    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(folderCombo, gridBagConstraints);

    //Create a button panel.
    JPanel buttonPanel = new JPanel();
    JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
    // Making OK the root pane's default button lets the Enter key confirm the dialog.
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

  /**
   * Walks the favorite tree breadth-first, so shallower folders come before deeper ones. It keeps
   * only inner nodes, meaning neither leaves nor the root, that lie under the favorite folder, and
   * wraps each one in a FavoriteFolderItem tied to the owner panel.
   */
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
    // Stays empty when the combo has no selection.
    String folderName = "";
    if (folderCombo.getSelectedItem() != null) {
      folderName = folderCombo.getSelectedItem().toString().trim();
    }
    //  Remove each occurrence of the filtered character:
    int index;
    while ((index = folderName.indexOf(decode(""))) != -1) {
      // Each pass cuts out the one character at the first match, and the next pass searches again
      // from the start of the shortened name.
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

  /**
   * Button was pressed.
   */
  public void actionPerformed(ActionEvent e) {
    // Branches are matched by action command. OK sets the flag, stores the cleaned name and
    // disposes, and disposing is what lets the modal show call return to the caller.
    if (e.getActionCommand().equals(decode(""))) {
      confirmed = true;

      // remember the selected folder
      Preferences.properties.put(decode(""), getFolderName());

      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      // Cancel leaves the preference untouched and only closes the dialog.
      confirmed = false;
      dispose();
    } else if (e.getActionCommand().equals(decode(""))) {
      // Help opens the modal help view over this dialog and leaves the dialog open.
      WF.showModalMainHelp(this, decode(""));
    }
  }

  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String s) {
    // Uses the same position-cycled XOR as the other dialogs but with its own five keys. For
    // example, index 3 uses key 69.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 123;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 15;
          break;
        case 3:
          key = 69;
          break;
        default:
          key = 106;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
