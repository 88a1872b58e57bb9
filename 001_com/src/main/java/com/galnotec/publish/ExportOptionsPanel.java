/*
 * Edits a larger set of export settings held in the publish dialog's project properties: percent,
 * lower and upper limits, sample rate, an optional color, a loop count with an unlimited switch,
 * and a format choice. The constructor builds label and control rows in a two-column grid, seeds
 * each control from a stored property or a default, and ends with updateEnabledState. The panel is
 * its own listener for the two checkboxes, and each toggle re-runs updateEnabledState so the color
 * and count controls follow their boxes. saveSettings writes every control back as a string, and
 * getLoopCount, getColor and getFormatIndex turn control state into the values callers use.
 */
package com.galnotec.publish;

import com.galnotec.gui.misc.ColorButton;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options page.
 */
public class ExportOptionsPanel extends JPanel implements ActionListener {

    private NumberTextField percentField;

    private NumberTextField lowerLimitField;

    private NumberTextField upperLimitField;

    private NumberTextField sampleRateField;

    /**
     * Owning dialog; all settings are read from and written to its project's properties.
     */
    private PublishDialog project;

    private JLabel colorLabel;

    private ColorButton colorButton;

    private JCheckBox colorEnabledBox;

    /**
     * When checked, overrides the count field: getLoopCount returns 0 and the count controls are
     * disabled.
     */
    private JCheckBox unlimitedBox;

    private JLabel countLabel;

    private NumberTextField countField;

    private JComboBox formatCombo;

    /**
     * Constructor.
     */
    public ExportOptionsPanel(PublishDialog project) {
        this.project = project;

        int row = 0;

        setLayout(new GridBagLayout());
        // One constraints object is reused for every component; GridBagLayout copies it on add, so
        // later changes only affect components added afterwards.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(3, 5, 3, 5);

        JLabel label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        this.percentField = new NumberTextField(new Double(0d), 6);
        percentField.setMin(0d);
        percentField.setMax(100d);

        double d = 8d;
        // Uses get with a cast instead of getProperty; a missing key gives null and keeps the
        // default of 8.
        String s = (String) project.getProject().getProperties().get(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        percentField.setValue(d);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Column 1 weight 1000 against 1 for the labels, so GridBagLayout gives nearly all spare
        // width to the field column and the east-anchored labels stay beside their fields.
        c.weightx = 1000;
        add(percentField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        // Lower and upper limits share the range 0 to 10,000,000 with defaults 0 and 5; their
        // order is checked only in validateInput.
        this.lowerLimitField = new NumberTextField(new Double(0d), 6);
        lowerLimitField.setMin(0d);
        lowerLimitField.setMax(10000000d);

        d = 0d;
        s = (String) project.getProject().getProperties().get(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        lowerLimitField.setValue(d);

        c.gridx = 1;
        c.weightx = 1000;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(lowerLimitField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        add(label, c);

        this.upperLimitField = new NumberTextField(new Double(0d), 6);
        upperLimitField.setMin(0d);
        upperLimitField.setMax(10000000d);

        d = 5d;
        s = (String) project.getProject().getProperties().get(
                decodeString(""));

        if (s != null) {
            d = Double.parseDouble(s);
        }

        upperLimitField.setValue(d);

        c.gridx = 1;
        c.weightx = 1000;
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

        // The sample rate cannot go below 1, unlike the other numeric fields.
        this.sampleRateField = new NumberTextField(new Double(0d), 6);
        sampleRateField.setMin(1d);
        sampleRateField.setMax(100d);

        d = 100d;
        s = (String) project.getProject().getProperties().get(
                decodeString(""));

        // a stored value is not used; the field always starts at 100
        if (s != null) {
            d = 100d;
        }

        sampleRateField.setValue(d);

        c.gridx = 1;
        c.weightx = 1000;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(sampleRateField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(label, c);

        // getProperty with a default never returns null here, so the equals below only decides the
        // box's starting state.
        s = project.getProject().getProperties().getProperty(
                decodeString(""),
                decodeString(""));

        colorEnabledBox = new JCheckBox(Messages.getString(decodeString("")), s
                .equals(decodeString("")));
        // actionPerformed matches this command to tell a toggle of this box apart from other
        // events.
        colorEnabledBox.setActionCommand(decodeString(""));
        colorEnabledBox.addActionListener(this);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 1;
        add(colorEnabledBox, c);

        colorLabel = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        // The extra left inset indents the color label under the checkbox row; it is reset right
        // after add so later rows keep the normal 5-pixel inset.
        c.insets = new Insets(3, 30, 3, 5);
        add(colorLabel, c);
        c.insets = new Insets(3, 5, 3, 5);

        s = project.getProject().getProperties().getProperty(
                decodeString(""),
                decodeString(""));
        // The stored string is a whole int written by saveSettings from getRGB, which includes
        // alpha; opaque red, for example, is stored as -65536, which parseInt accepts and new
        // Color(int) reads as RGB with full opacity.
        Color color = new Color(Integer.parseInt(s));

        colorButton = new ColorButton(color);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        add(colorButton, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(label, c);

        s = project.getProject().getProperties().getProperty(
                decodeString(""),
                decodeString(""));

        this.unlimitedBox = new JCheckBox(Messages.getString(decodeString("")), s
                .equals(decodeString("")));
        // Same listener as the color box; actionPerformed tells the two apart by this command.
        unlimitedBox.setActionCommand(decodeString(""));
        unlimitedBox.addActionListener(this);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 1;
        add(unlimitedBox, c);

        countLabel = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        add(countLabel, c);

        // Integer-typed field for a whole-number loop count, range 0 to 10,000,000.
        countField = new NumberTextField(new Integer(0), 6);
        countField.setMin(0d);
        countField.setMax(10000000d);

        int value = 0;
        s = project.getProject().getProperties().getProperty(
                decodeString(""), "");

        if (s != null) {
            value = Integer.parseInt(s);
        }

        countField.setValue(value);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(countField, c);

        label = new JLabel(Messages.getString(decodeString("")));
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        add(label, c);

        formatCombo = new JComboBox(new String[] { "", "", "",
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString("") });
        value = Integer.parseInt(project.getProject().getProperties()
                .getProperty(decodeString(""), ""));
        // The stored index counts from 1, so it is shifted down for the combo; a stored 4 selects
        // index 3, and getFormatIndex turns that back into 4.
        formatCombo.setSelectedIndex(value - 1);

        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(formatCombo, c);

        // Runs last because it reads both checkboxes and changes the color and count controls, all
        // of which must exist by now.
        updateEnabledState();
    }

    public PublishDialog getProject() {
        return project;
    }

    /**
     * Save settings to the project properties.
     */
    public void saveSettings() {
        // Numbers are stored as their string forms, such as "8.0" for a percent of 8, which the
        // constructor parses back on the next build.
        project.getProject().getProperties().put(decodeString(""),
                "" + percentField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + lowerLimitField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + upperLimitField.getDouble());

        project.getProject().getProperties().put(decodeString(""),
                "" + sampleRateField.getDouble());

        // Booleans are stored as "true" or "false" through string concatenation.
        project.getProject().getProperties().put(decodeString(""),
                "" + colorEnabledBox.isSelected());

        // The color is stored even when its box is unchecked, so the chosen color survives turning
        // the option off.
        project.getProject().getProperties().put(decodeString(""),
                "" + colorButton.getColor().getRGB());

        project.getProject().getProperties().put(decodeString(""),
                "" + unlimitedBox.isSelected());

        project.getProject().getProperties().put(decodeString(""),
                "" + countField.getInteger());

        // Saved through getFormatIndex, so the stored value is 1-based, matching the shift the
        // constructor applies.
        project.getProject().getProperties().put(decodeString(""),
                "" + getFormatIndex());
    }

    /**
     * Loop count: 0 if unlimited, -1 if the count is 0, else the count.
     */
    public int getLoopCount() {
        // The unlimited box takes precedence: a checked box yields 0 whatever the count field
        // holds; with it clear, a count of 3 yields 3 and a count of 0 yields -1.
        if (unlimitedBox.isSelected()) {
            return 0;
        } else {
            if (countField.getInteger() == 0) {
                return -1;
            } else {
                return countField.getInteger();
            }
        }
    }

    /**
     * Lower limit.
     */
    public double getLowerLimit() {
        return lowerLimitField.getDouble();
    }

    /**
     * Selected format index, starting at 1.
     */
    public int getFormatIndex() {
        return formatCombo.getSelectedIndex() + 1;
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

    /**
     * Returns the selected color, or null if the color option is not enabled.
     */
    public Color getColor() {
        // Null, not the button's color, signals a disabled color option; the button keeps its
        // color either way.
        if (colorEnabledBox.isSelected()) {
            return colorButton.getColor();
        } else {
            return null;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Only the two checkbox commands trigger a resync; any other command is ignored.
        if (evt.getActionCommand().equals(decodeString(""))
                || evt.getActionCommand().equals(decodeString(""))) {
            updateEnabledState();
        }
    }

    private void updateEnabledState() {
        // The color controls follow the color box, while the count controls are enabled only when
        // the unlimited box is clear.
        colorLabel.setEnabled(colorEnabledBox.isSelected());
        colorButton.setEnabled(colorEnabledBox.isSelected());
        countLabel.setEnabled(!unlimitedBox.isSelected());
        countField.setEnabled(!unlimitedBox.isSelected());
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

        // The count is checked last, after the limit comparison, and it is checked even while the
        // unlimited box has disabled it.
        if (!countField.check()) {
            countField.requestFocus();
            return false;
        }

        return true;
    }

    private static String decodeString(String s) {
        // Each character is XORed with one of five fixed key characters chosen by its position
        // modulo 5; applying the method twice returns the input.
        char[] c = s.toCharArray();

        for (int i = 0; i < c.length; i++) {
            c[i] ^= (char) ((i % 5 == 0) ? '/' : (i % 5 == 1) ? '`' : (i % 5 == 2) ? 'v' : (i % 5 == 3) ? '(' : '#');
        }

        return new String(c);
    }
}
