/*
 * Builds a form that shows export settings read from the publish dialog's project properties, lets
 * the user edit them, and writes them back. The constructor lays out label and control pairs in a
 * two-column grid, seeds each control from a stored property or a built-in default, and then syncs
 * which controls are enabled. validateInput is the only place that checks field ranges and that
 * the lower limit does not exceed the upper one, so it belongs before saveSettings or the getters.
 * The format combo's selection decides whether the flag checkbox and its label are enabled.
 */
package com.galnotec.publish;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options page.
 */
public class ExportFormatPanel extends JPanel {

    private NumberTextField percentField;

    private NumberTextField lowerLimitField;

    private NumberTextField upperLimitField;

    private NumberTextField sampleRateField;

    private JComboBox formatCombo;

    private JCheckBox flagCheckBox;

    /**
     * Owning dialog; every read and write of settings goes through its project's properties.
     */
    private PublishDialog project;

    private JLabel flagLabel;

    /**
     * Constructor.
     */
    public ExportFormatPanel(PublishDialog project) {
        this.project = project;

        // Grid row counter: each label takes row++ as its gridy and the control beside it reuses
        // that row, so rows advance once per pair.
        int row = 0;

        setLayout(new GridBagLayout());
        // One constraints object is reused for every component; GridBagLayout copies it on add, so
        // each later change only affects components added after it.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(3, 5, 3, 5);

        JLabel formatLabel = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(formatLabel, c);

        // Two fixed, non-editable choices; index 0 stays selected unless the stored property below
        // matches.
        formatCombo = new JComboBox(new String[] { decodeString(""), decodeString("") });

        formatCombo.setEditable(false);

        // set the selected item before adding the action listener
        if (project.getProject().getProperties().getProperty(decodeString(""),
                decodeString(""))
                .equals(decodeString(""))) {
            formatCombo.setSelectedIndex(1);
        }

        // JComboBox fires its action listeners when the selection changes, so adding the listener
        // only after the initial selection keeps it from running while the later controls of this
        // panel do not exist yet.
        formatCombo.addActionListener(new PublishActionListener(this));

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        add(formatCombo, c);

        JLabel label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        // Range 0 to 100; the initial Double only sets the number type and is replaced by setValue
        // below.
        this.percentField = new NumberTextField(new Double(0d), 6);
        percentField.setMin(0d);
        percentField.setMax(100d);

        double d = 8d;
        // A stored value replaces the default of 8; a present but non-numeric value makes
        // parseDouble throw NumberFormatException out of the constructor.
        String s = project.getProject().getProperties().getProperty(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        percentField.setValue(d);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(percentField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        // Lower and upper limits share the range 0 to 10,000,000 with defaults 0 and 5; their
        // relative order is checked only in validateInput.
        this.lowerLimitField = new NumberTextField(new Double(0d), 6);
        lowerLimitField.setMin(0d);
        lowerLimitField.setMax(10000000d);

        d = 0d;
        s = project.getProject().getProperties().getProperty(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        lowerLimitField.setValue(d);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(lowerLimitField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        this.upperLimitField = new NumberTextField(new Double(0d), 6);
        upperLimitField.setMin(0d);
        upperLimitField.setMax(10000000d);

        d = 5d;
        s = project.getProject().getProperties().getProperty(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        upperLimitField.setValue(d);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(upperLimitField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        // Unlike the other numeric fields, the sample rate cannot go below 1; its default is 100.
        this.sampleRateField = new NumberTextField(new Double(0d), 6);
        sampleRateField.setMin(1d);
        sampleRateField.setMax(100d);

        d = 100d;
        s = project.getProject().getProperties().getProperty(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        sampleRateField.setValue(d);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(sampleRateField, c);

        flagLabel = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(flagLabel, c);

        // Read with a default, so s is non-null and the equals below only decides whether the box
        // starts checked.
        s = project.getProject().getProperties().getProperty(
                decodeString(""),
                decodeString(""));

        flagCheckBox = new JCheckBox(Messages
                .getString(decodeString("")), s
                .equals(decodeString("")));
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 1;
        add(flagCheckBox, c);

        // Must run after every control exists, since it reads the combo and changes the flag
        // controls.
        updateEnabledState();
    }

    /**
     * Loop count for the frame folder: the frames are rendered in one pass.
     */
    public int getLoopCount() {
        return 1;
    }

    public PublishDialog getProject() {
        return project;
    }

    /**
     * Package-private, so other classes in this package can call it to resync after the format
     * changes; the flag controls are enabled only while the selected combo item equals one
     * specific entry.
     */
    final void updateEnabledState() {
        boolean enabled = formatCombo.getSelectedItem().equals(
                decodeString(""));

        flagCheckBox.setEnabled(enabled);
        flagLabel.setEnabled(enabled);
    }

    public void saveSettings() {
        // Each value is stored as its string form; for example, a percent of 8 becomes "8.0",
        // which Double.parseDouble reads back the next time the panel is built.
        project.getProject().getProperties().put(decodeString(""),
                "" + formatCombo.getSelectedItem().toString());

        project.getProject().getProperties().put(decodeString(""),
                "" + percentField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + lowerLimitField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + upperLimitField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + sampleRateField.getDouble());

        // The checkbox state is stored as one of two fixed strings; the constructor compares
        // against one of them to restore the box.
        project.getProject().getProperties().put(decodeString(""),
                "" + (flagCheckBox.isSelected() ? decodeString("") : decodeString("")));
    }

    /**
     * Lower limit.
     */
    public double getLowerLimit() {
        return lowerLimitField.getDouble();
    }

    /**
     * Upper limit.
     */
    public double getUpperLimit() {
        return upperLimitField.getDouble();
    }

    /**
     * Sample rate.
     */
    public double getSampleRate() {
        return sampleRateField.getDouble();
    }

    /**
     * Percent value.
     */
    public double getPercent() {
        return percentField.getDouble();
    }

    public String getFormatName() {
        return formatCombo.getSelectedItem().toString();
    }

    public boolean isFlagSelected() {
        return flagCheckBox.isSelected();
    }

    public boolean validateInput() {
        // Fields are checked top to bottom and the first failure takes focus, so one field is
        // reported per attempt.
        if (!percentField.check()) {
            percentField.requestFocus();
            return false;
        }

        if (!lowerLimitField.check()) {
            lowerLimitField.requestFocus();
            return false;
        }

        if (!upperLimitField.check()) {
            upperLimitField.requestFocus();
            return false;
        }

        if (!sampleRateField.check()) {
            sampleRateField.requestFocus();
            return false;
        }

        // Equal limits pass; lower 5 with upper 3 fails, shows an error dialog over the lower
        // field, and moves focus to the upper field.
        if (lowerLimitField.getDouble() > upperLimitField.getDouble()) {
            JOptionPane.showMessageDialog(lowerLimitField, Messages
                    .getString(decodeString("")), WFStrings.ERROR_STRING,
                    JOptionPane.ERROR_MESSAGE);

            upperLimitField.requestFocus();
            return false;
        }

        return true;
    }

    private static String decodeString(String s) {
        // Each character is XORed with one of five fixed key characters chosen by its position
        // modulo 5; applying the method twice returns the input.
        char[] c = s.toCharArray();

        for (int i = 0; i < c.length; i++) {
            c[i] ^= (char) ((i % 5 == 0) ? '/' : (i % 5 == 1) ? 'n' : (i % 5 == 2) ? 'w' : (i % 5 == 3) ? 'P' : '\r');
        }

        return new String(c);
    }
}
