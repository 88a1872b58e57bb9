/*
 * Presents a modal preferences dialog with three tabs. The constructor fills every control from
 * Preferences when it is built, and the caller reads the choices back through the getters. One
 * GridBagConstraints object is changed between additions as each control is placed on its tab, and
 * construction ends with updateSpinnerState and pack. The buttons, the browse button and the
 * interval checkbox all report to one shared DialogActionListener. Window-close events go to a
 * DialogCloseAdapter, because the default close operation is turned off.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

public class PreferencesDialog extends JDialog {

    /**
     * Its items are the installed look-and-feel names, in the order UIManager returns them. A
     * combo index therefore doubles as an index into getInstalledLookAndFeels.
     */
    private JComboBox lookAndFeelCombo;
    private JCheckBox autoSaveCheck;
    private JCheckBox toolbarCheck;
    private JCheckBox tooltipsCheck;
    private JCheckBox _englishOnlyCheck;
    private JCheckBox statusBarCheck;
    private JTextField _pathTextField;
    private JButton _browseButton;
    /**
     * This class never writes the flag; isConfirmed simply returns it.
     */
    boolean confirmed;
    boolean closed;
    /**
     * One listener is shared by every button and by the interval checkbox. Each source is given
     * its own action command before the listener is registered.
     */
    private DialogActionListener actionHandler = new DialogActionListener(this);

    private NumberTextField undoField;
    private NumberTextField widthField;
    private NumberTextField heightField;
    private JCheckBox rememberSessionCheck;
    private JSpinner _intervalSpinner;
    private JCheckBox _intervalCheckBox;

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public int getHistoryLimit() {
        // Returns the undo field's integer, which the constructor bounds to 0..1000.
        return undoField.getInteger();
    }

    public String getLookAndFeelClassName() {
        int selection = lookAndFeelCombo.getSelectedIndex();
        // Maps the selected index straight back into the installed array. This works only because
        // the constructor added one combo item per array entry, in the same order.
        return UIManager.getInstalledLookAndFeels()[selection].getClassName();
    }

    public Dimension getWindowSize() {
        // Built from the two size fields, each given bounds of 1..3000 in the constructor.
        return new Dimension(widthField.getInteger(), heightField.getInteger());
    }

    public boolean isAutoSave() {
        return autoSaveCheck.isSelected();
    }

    public boolean isToolbarVisible() {
        return toolbarCheck.isSelected();
    }

    public boolean isShowTooltips() {
        return tooltipsCheck.isSelected();
    }

    public boolean isEnglishOnly() {
        return _englishOnlyCheck.isSelected();
    }

    public boolean isStatusBarVisible() {
        return statusBarCheck.isSelected();
    }

    public File getChosenFile() {
        // Returns null when the path field is blank or holds only whitespace. Otherwise it returns
        // a File for the trimmed text, and that file need not exist.
        File file = null;

        if (!_pathTextField.getText().trim().equals("")) {
            file = new File(_pathTextField.getText().trim());
        }
        return file;
    }

    public boolean isRememberSession() {
        return rememberSessionCheck.isSelected();
    }

    public boolean isIntervalEnabled() {
        return _intervalCheckBox.isSelected();
    }

    public int getInterval() {
        // Reads the spinner model's current number, which SpinnerNumberModel keeps within the
        // 1..120 range set in the constructor.
        return ((SpinnerNumberModel) _intervalSpinner.getModel()).getNumber().intValue();
    }

    public PreferencesDialog() {
        // The third argument makes the dialog modal, and the main frame is its owner.
        super(WF.mainFrame, Messages.getString(decode("")), true);
        // Closing the window does nothing by default. The window events go to the
        // DialogCloseAdapter added next, and it decides what closing means.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloseAdapter(this));

        this.lookAndFeelCombo = new JComboBox();
        this.lookAndFeelCombo.setEditable(false);

        UIManager.LookAndFeelInfo[] lfArray = UIManager.getInstalledLookAndFeels();
        // If no installed class name matches the stored one, the selection stays at 0, the first
        // look and feel. If several match, the last match wins.
        int selection = 0;

        for (int i = 0; i < lfArray.length; i++) {
            String name = lfArray[i].getName();
            String className = lfArray[i].getClassName();
            lookAndFeelCombo.addItem(name);
            if (className.equals(Preferences.getLookAndFeel())) {
                selection = i;
            }
        }
        lookAndFeelCombo.setSelectedIndex(selection);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);

        JPanel tab1Panel = new JPanel();
        tab1Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tab1Panel.setLayout(layout);

        c.anchor = GridBagConstraints.WEST;
        c.weightx = .5;
        c.weighty = .5;
        c.gridx = 0;
        c.gridy = 0;

        JLabel lookAndFeelLabel = new JLabel(Messages.getString(decode("")));
        c.anchor = GridBagConstraints.EAST;
        tab1Panel.add(lookAndFeelLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The huge weight, against the label's 0.5, hands nearly all spare width to column 1. The
        // combo stretches while the label column keeps its preferred width.
        c.weightx = 10000000;

        tab1Panel.add(lookAndFeelCombo, c);
        // These are reset so that later rows don't inherit the stretch from the shared
        // constraints.
        c.fill = GridBagConstraints.NONE;
        c.weightx = .5;

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;

        JLabel label = new JLabel(Messages.getString(decode("")));
        label.setOpaque(true);
        // setConstraints stores a copy of c, so later edits to c leave this label where it is. The
        // plain add then uses that stored copy.
        layout.setConstraints(label, c);
        tab1Panel.add(label);

        // Starts from the stored integer property, with 100 passed as the default, and is bounded
        // to 0..1000.
        undoField = new NumberTextField(new Integer(Preferences.getIntProperty(decode(""), 100)));
        undoField.setMin(0);
        undoField.setMax(1000);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        tab1Panel.add(undoField, c);

        label = new JLabel(Messages.getString(decode("")));
        c.insets = new Insets(5, 5, 0, 5);
        c.gridx = 0;
        // Row 2 is skipped. GridBagLayout gives an empty row no height, so the gap adds no space.
        c.gridy = 3;
        c.gridwidth = 2;
        layout.setConstraints(label, c);
        // The path label, field and browse button are built on every platform but added only when
        // not on Mac. The field still exists there, so getChosenFile returns whatever it was
        // prefilled with.
        if (!WFConstants.isMac())
            tab1Panel.add(label);

        c.insets = new Insets(0, 5, 0, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        _pathTextField = new JTextField();
        // The field is prefilled with the stored path's absolute form. It stays empty when no path
        // is stored, and getChosenFile turns that into null.
        if (Preferences.getBrowserPath() != null)
            _pathTextField.setText(Preferences.getBrowserPath().getAbsolutePath());
        layout.setConstraints(_pathTextField, c);
        if (!WFConstants.isMac())
            tab1Panel.add(_pathTextField);

        c.fill = GridBagConstraints.NONE;
        _browseButton = new JButton(decode(""));
        _browseButton.setActionCommand(decode(""));
        _browseButton.addActionListener(actionHandler);
        c.insets = new Insets(0, 5, 5, 5);
        c.gridx = 1;
        c.gridy = 5;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(_browseButton, c);
        if (!WFConstants.isMac())
            tab1Panel.add(_browseButton);

        this.autoSaveCheck = new JCheckBox(Messages.getString(decode("")));
        autoSaveCheck.setSelected(Preferences.isSnapIcons());
        c.gridx = 0;
        c.gridy = 6;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        tab1Panel.add(this.autoSaveCheck, c);

        this.toolbarCheck = new JCheckBox(Messages.getString(decode("")));
        toolbarCheck.setSelected(Preferences.isUpdateCheckEnabled());
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(this.toolbarCheck, c);
        tab1Panel.add(this.toolbarCheck);

        this.tooltipsCheck = new JCheckBox(Messages.getString(decode("")));
        tooltipsCheck.setSelected(
                Preferences.properties.getProperty(decode(""), decode("")).equals(decode("")));
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 8;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(this.tooltipsCheck, c);
        tab1Panel.add(this.tooltipsCheck);

        this._englishOnlyCheck = new JCheckBox(Messages.getString(decode("")));
        _englishOnlyCheck.setSelected(Preferences.isAutoSaveEnabled());
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 9;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        tab1Panel.add(this._englishOnlyCheck, c);

        // Under Web Start, or in a non-English build, the box is forced off and disabled. This
        // overrides the stored value read just above, so isEnglishOnly then returns false.
        if (WFConstants.LOADED_THROUGH_WEBSTART || !WFConstants.isEnglishVersion()) {
            this._englishOnlyCheck.setSelected(false);
            this._englishOnlyCheck.setEnabled(false);
        }

        this.statusBarCheck = new JCheckBox(Messages.getString(decode("")));
        statusBarCheck.setSelected(Preferences.isShowTooltips());
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 10;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        tab1Panel.add(this.statusBarCheck, c);

        JPanel onTopPanel = new JPanel();
        onTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this._intervalCheckBox = new JCheckBox(Messages.getString(decode("")));
        _intervalCheckBox.setActionCommand(decode(""));
        _intervalCheckBox.addActionListener(actionHandler);
        // Same rule as the other property-driven boxes: the box is ticked only on an exact match
        // with the decoded value.
        _intervalCheckBox.setSelected(Preferences.properties.getProperty(decode(""), decode("")).equals(decode("")));
        onTopPanel.add(_intervalCheckBox);

        // The stored interval must parse as an integer, or parseInt throws NumberFormatException.
        // SpinnerNumberModel also requires the value to lie within 1..120, or its constructor
        // throws IllegalArgumentException.
        int interval = Integer.parseInt(Preferences.properties.getProperty(decode(""), decode("")));
        SpinnerNumberModel spinnerModel =
                new SpinnerNumberModel(interval, // initial value
                        1, // min
                        120, // max
                        1);                // step
        _intervalSpinner = new JSpinner(spinnerModel);
        onTopPanel.add(_intervalSpinner);

        JLabel secondsLabel = new JLabel(Messages.getString(decode("")));
        secondsLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
        onTopPanel.add(secondsLabel);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 11;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        // The interval row is added only when this feature mode is enabled. The checkbox and
        // spinner are created either way, so their getters and updateSpinnerState still work.
        if (Preferences.isFeatureModeEnabled(decode("")))
            tab1Panel.add(onTopPanel, c);

        JPanel tab2Panel = new JPanel();
        tab2Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each tab gets a fresh layout and fresh constraints, so insets, weights and spans from
        // the previous tab can't carry over.
        layout = new GridBagLayout();
        c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);

        tab2Panel.setLayout(layout);

        c.anchor = GridBagConstraints.WEST;
        c.weightx = .5;
        c.weighty = .5;
        JLabel windowSizeLabel = new JLabel(Messages.getString(decode("")));
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        tab2Panel.add(windowSizeLabel, c);

        // The width starts from the stored property, with 400 as the default, shows 7 columns and
        // is bounded to 1..3000. The height field below works the same way, with 300 as its
        // default.
        widthField = new NumberTextField(new Integer(Preferences.getIntProperty(decode(""), 400)), 7);
        widthField.setMin(1);
        widthField.setMax(3000);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The large weight gives spare width to the field column, so the size fields stretch while
        // the labels don't.
        c.weightx = 10000;
        tab2Panel.add(widthField, c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = .5;

        JLabel heightLabel = new JLabel(Messages.getString(decode("")));
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        tab2Panel.add(heightLabel, c);

        this.heightField = new NumberTextField(new Integer(Preferences.getIntProperty(decode(""), 300)), 7);
        heightField.setMin(1);
        heightField.setMax(3000);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        tab2Panel.add(heightField, c);
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        // An empty panel with a huge vertical weight takes up the extra height and pushes the size
        // rows to the top of the tab.
        c.weighty = 1000000;

        tab2Panel.add(new JPanel(), c);

        JPanel tab3Panel = new JPanel();
        tab3Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        layout = new GridBagLayout();
        c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);

        tab3Panel.setLayout(layout);

        c.anchor = GridBagConstraints.WEST;
        c.weightx = .5;
        c.weighty = .5;
        this.rememberSessionCheck = new JCheckBox(Messages.getString(decode("")));
        rememberSessionCheck.setSelected(
                Preferences.properties.getProperty(decode(""), decode("")).equals(decode("")));
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        tab3Panel.add(this.rememberSessionCheck, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        // Same filler technique as the second tab: the empty panel keeps the checkbox at the top.
        c.weighty = 1000000;
        tab3Panel.add(new JPanel(), c);

        // OK/Cancel Buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
        // OK becomes the root pane's default button, so pressing Enter anywhere in the dialog
        // activates it.
        SwingUtilities.getRootPane(this).setDefaultButton(button);
        button.setActionCommand(decode(""));
        button.addActionListener(actionHandler);
        buttonPanel.add(button);

        button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
        button.setActionCommand(decode(""));
        button.addActionListener(actionHandler);
        buttonPanel.add(button);

        button = new JButton(WFStrings.HELP_BUTTON_STRING);
        button.setActionCommand(decode(""));
        button.addActionListener(actionHandler);
        buttonPanel.add(button);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add(Messages.getString(decode("")), tab1Panel);
        tabbedPane.add(Messages.getString(decode("")), tab2Panel);
        tabbedPane.add(Messages.getString(decode("")), tab3Panel);

        getContentPane().setLayout(new BorderLayout());
        // The String overload of add hands the decoded name to BorderLayout as the region for each
        // component.
        getContentPane().add(decode(""), tabbedPane);
        getContentPane().add(decode(""), buttonPanel);

        // This must run after both the checkbox and the spinner exist, so the spinner's enabled
        // state matches the checkbox's starting value. pack then sizes the dialog to the preferred
        // sizes of its tabs and buttons.
        updateSpinnerState();
        pack();
    }

    final void updateSpinnerState() {
        // The spinner is editable only while the interval checkbox is ticked. Disabling it keeps
        // its value, so getInterval still returns the last number.
        _intervalSpinner.setEnabled(_intervalCheckBox.isSelected());
    }

    final void browseForFile() {
        File file = null;
        // The chooser opens in the home directory reported by the platform's file-system view.
        JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());

        // The filter is set only when the lowercased system property starts with the decoded
        // prefix. Otherwise the chooser keeps its default, accept-all filter.
        if (System.getProperty(decode("")).toLowerCase().startsWith(decode(""))) {
            String description = Messages.getString(decode(""));
            MyFileFilter filter = new MyFileFilter(decode(""), description);
            filter.setDescription(description);
            chooser.setFileFilter(filter);
        }

        // Choose something
        int returnVal = chooser.showOpenDialog(this);
        // Cancel or an error leaves the path field unchanged; only an approved choice overwrites
        // it with the selected file's absolute path.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();

            _pathTextField.setText(file.getAbsolutePath().toString());
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Works the same way as the routine in ConfirmTextDialog, with its own five keys: each
        // character is XORed with the key for its index modulo 5, and the length never changes.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
