/*
 * A Swing panel that edits one check-box mode. It lets the user switch the mode on, pick an icon
 * image and edit a text label image, and shows both in a CheckBoxPreview. The constructor copies
 * its starting state from a CheckBoxModeData, builds the controls and the layout, then calls
 * updateEnabled. actionPerformed dispatches on each control's action command. Edits change only
 * this panel's own fields until applyChanges writes them back to the data object. The preview
 * reads iconFile and labelFile through the getters here, so reloadImages must follow any change to
 * either file.
 */
package wobs.checkbox;

import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.textimage.TextImage;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Dimension;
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
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CheckBoxModeConfigurator extends JPanel implements ActionListener {

  private CheckBoxModeData data;

  private JButton browseButton;
  private JButton editButton;
  private JCheckBox enableCheckBox;

  private File iconFile;
  private File labelFile;
  private TextImage textImage;

  private CheckBoxPreview preview;
  private CheckBoxPropertiesPanel propertiesPanel;

  /** Title for this panel. */
  private String title;


  public CheckBoxModeConfigurator(CheckBoxModeData data, CheckBoxPropertiesPanel propertiesPanel, String title, File iconFile, boolean hideEnableCheckBox) {

    // Default settings.
    this.data = data;
    this.propertiesPanel = propertiesPanel;
    this.title = title;

    // The data's TextImage is cloned so that editing it here leaves the stored one untouched until
    // applyChanges runs.
    if (data.getTextImage() != null)
      textImage = data.getTextImage().getClone();

    // An empty stored name means no icon has been saved for this mode, so the default icon passed
    // in is used instead.
    if (data.getIconFileName().equals("")) {
      this.iconFile = iconFile;
    }
    else {
      this.iconFile = new File(WFConstants.TMPFILES_FOLDER, data.getIconFileName());
    }

    // Without a stored label name, labelFile stays null, and both the preview and applyChanges
    // treat null as having no label.
    if (!data.getLabelFileName().equals(""))
      this.labelFile = new File(WFConstants.TMPFILES_FOLDER, data.getLabelFileName());

    // Create gui objects.
    enableCheckBox = new JCheckBox(Messages.getString(decodeString("")), data.isEnabled());
    enableCheckBox.setActionCommand(decodeString(""));
    enableCheckBox.addActionListener(this);

    browseButton = new JButton(Messages.getString(decodeString("")));
    browseButton.setActionCommand((decodeString("")));
    browseButton.addActionListener(this);

    editButton = new JButton(Messages.getString(decodeString("")));
    editButton.setActionCommand(decodeString(""));
    editButton.addActionListener(this);

    // The preview is created only after iconFile and labelFile are set, because reloadImages reads
    // them back through getIconFile and getLabelFile.
    preview = new CheckBoxPreview(this);
    preview.reloadImages();

    // Set layout.
    setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1;
    c.weighty = 1;
    c.insets = new Insets(3, 5, 3, 5);

    // Enable checkbox.
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    // When the checkbox is hidden, an empty panel of the same preferred size takes its cell, so
    // row 0 keeps its height.
    if (!hideEnableCheckBox) {
      add(enableCheckBox, c);
    }
    else {

      // Add invisible replacement panel (to make panels same height).
      JPanel replacementPanel = new JPanel();
      replacementPanel.setPreferredSize(enableCheckBox.getPreferredSize());
      add(replacementPanel, c);
    }

    // Browse button.
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(browseButton, c);

    // Modify label button.
    c.gridx = 0;
    c.gridy = 2;
    // Column weight in GridBagLayout is the largest weight among its components. Column 0
    // therefore gets about 1000000 to 1 of any extra width against the preview column.
    c.weightx = 1000000;
    add(editButton, c);

    // Preview.
    c.gridheight = 3;
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.BOTH;

    JPanel previewPanel = new JPanel();
    previewPanel.setMinimumSize(new Dimension(100, 80));
    previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decodeString(""))));
    previewPanel.add(preview);
    add(previewPanel, c);

    // Enable/disable content based on enable/disable checkbox status.
    updateEnabled();
  }

  /**
   * Gets the title of this panel.
   *
   * @return The title for this panel.
   */
  public String getTitle() {
    return title;
  }

  /**
   * An unchecked mode reports a 0x0 size, even when its preview still holds loaded images.
   */
  public Dimension getPreviewSize() {
    if (enableCheckBox.isSelected())
      return preview.getContentSize();
    else
      return new Dimension(0,0);
  }

  public void applyChanges(boolean onYes) {

    // These first three setters always run. The branch below then either keeps the icon and sets
    // or clears the label, or clears the icon, the label and the text image.
    data.setIconFile(iconFile);
    data.setEnabled(enableCheckBox.isSelected());
    data.setTextImage(textImage);

    if (enableCheckBox.isSelected() && onYes) {
      data.setIconFile(iconFile);

      // A label is stored only if a label file exists and the text image's plain text is not
      // blank; otherwise both are cleared.
      if (labelFile == null || textImage.getPlainText().trim().equals("")) {
        data.setLabelFile(null);
        data.setTextImage((TextImage)null);
      }
      else {
        data.setLabelFile(labelFile);
        data.setTextImage(textImage.getClone());
      }
    }
    else {
      data.setIconFile((File)null);
      data.setLabelFile(null);
      data.setTextImage((TextImage)null);
    }

    data.setEnabled(enableCheckBox.isSelected());
  }


  private File chooseIconFile() {

    // Browse file.
    File defaultFolder = WFUtils.getDefaultFolder(decodeString(""), new File(WFConstants.USER_RESOURCES_FOLDER, decodeString("")));
    ImageFileChooser fc = new ImageFileChooser(defaultFolder);
    fc.setImageFileFilters(new String[]{decodeString(""), decodeString(""), decodeString("")});
    // The root component is cast to JDialog, so this panel must sit inside a JDialog when
    // browsing.
    int result = fc.showOpenDialog((JDialog)SwingUtilities.getRoot(this));
    // The chosen folder is saved whatever the dialog result, including on cancel.
    WFUtils.saveDefaultFolder(decodeString(""), fc.getSelectedFile());

    if (result == JFileChooser.APPROVE_OPTION) {
      return fc.getSelectedFile();
    }
    else {
      return null;
    }

  }

  private void updateEnabled() {
    boolean enabled = enableCheckBox.isSelected();

    browseButton.setEnabled(enabled);
    editButton.setEnabled(enabled);
    preview.setEnabled(enabled);
  }

  public File getIconFile() {
    return iconFile;
  }

  /**
   * Used by the copy loop in actionPerformed to set another mode's label, so that mode's preview
   * is reloaded too.
   */
  private void setLabelFile(File labelFile) {
    this.labelFile = labelFile;
    preview.reloadImages();
  }

  public File getLabelFile() {
    return labelFile;
  }


  public void actionPerformed(ActionEvent e) {

    // Like chooseIconFile, this needs the panel's root window to be a JDialog.
    JDialog parent = (JDialog)SwingUtilities.getRoot(this);

    if (e.getActionCommand().startsWith(decodeString(""))) {
      updateEnabled();
    }

    // Browse for file.
    else if (e.getActionCommand().startsWith(decodeString(""))) {
      File iconFile = chooseIconFile();
      if (iconFile != null) {
        this.iconFile = iconFile;
        preview.reloadImages();
        // The window is resized because the new icon can change the preview's preferred size.
        WFUtils.updateWindowSize(parent);
        validate();
        repaint();
      }
    }

    // Open the label image editor.
    else if (e.getActionCommand().startsWith(decodeString(""))) {

      // Reuse the existing image if it already exists.
      if (textImage == null) {

        // New text image.
        textImage = new TextImage(3);

        // Set the size of the text image to 100x16.
        textImage.setImageDimension(new Dimension(100, 16));

        // Choose a meaningful default image name.
        textImage.setImageName(propertiesPanel.getProperties()._getWobModel().getName() + "" + title.replaceAll(" ", ""));
      }

      // A null file from the editor is treated as nothing to apply, and the label stays as it was.
      File file = textImage.openEditor(parent);
      if (file != null) {

        // Replace image file with null if text is empty.
        if (textImage.getPlainText().trim().equals("")) file = null;
        labelFile = file;
        preview.reloadImages();

        // Check whether the image should be applied on other modes.
        int copyToOtherModes = JOptionPane.NO_OPTION;
        copyToOtherModes = JOptionPane.showConfirmDialog(parent, Messages.getString(decodeString("")), "", JOptionPane.YES_NO_OPTION);

        // Depending on the answer, either change the current mode or all modes.
        CheckBoxModeConfigurator copyTo[] = {this};
        // Only a YES answer widens the target list from this panel alone to the configurators the
        // properties panel returns.
        if (copyToOtherModes == JOptionPane.YES_OPTION) {
          copyTo = propertiesPanel.getModeConfigurators();
        }

        // Give each mode its own copy of the text image, so that modification of one mode does not affect any of the other modes.
        for (int i = 0; i < copyTo.length; i++) {
          copyTo[i].setLabelFile(file);
          copyTo[i].textImage = textImage.getClone();
        }

        WFUtils.updateWindowSize(parent);
        validate();
        repaint();
      }
    }
  }

  /**
   * XORs each character with one of five fixed keys, chosen by the character's index modulo 5.
   * Applying it twice gives back the input.
   */
  private static String decodeString(String source) {
    char[] t = source.toCharArray();
    for (int i = 0, n = t.length; i < n; ++i) {
      switch (i % 5) {
        case 0: {
          t[i] ^= 'K';
          break;
        }
        case 1: {
          t[i] ^= 0x12;
          break;
        }
        case 2: {
          t[i] ^= 0x06;
          break;
        }
        case 3: {
          t[i] ^= 0x15;
          break;
        }
        default: {
          t[i] ^= 0x10;
        }
      }
    }
    return new String(t);
  }

}
