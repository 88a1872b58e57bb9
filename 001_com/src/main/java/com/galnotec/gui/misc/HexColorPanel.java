/*
 * Adds a hex-code tab to a color chooser. A seven-column text field shows the model's color as six
 * uppercase hex digits. When the user presses Enter or the field loses focus, the text is parsed
 * back into a color and written to the chooser's selection model. Text that does not parse leaves
 * the selected color unchanged. No icons are supplied for the tab.
 */
package com.galnotec.gui.misc;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class HexColorPanel extends AbstractColorChooserPanel implements FocusListener, ActionListener {

    private JTextField hexField = new JTextField(7);
    final HexColorChooser chooser;



    public HexColorPanel(HexColorChooser parent) {
        super();
        this.chooser = parent;

    }

    public String toHex(Color color) {
        // getRGB packs alpha into the top byte, so an opaque color gives eight hex digits and
        // substring(2) drops the alpha pair; opaque red 0xFFFF0000 becomes "ffff0000", then
        // "FF0000".
        return Integer.toHexString(color.getRGB()).substring(2).toUpperCase();
    }

    @Override
    protected void buildChooser() {
        add(new JLabel(Messages.getString(decode(""))));
        add(hexField);
        hexField.addFocusListener(this);
        hexField.addActionListener(this);
    }

    @Override
    public void updateChooser() {
        Color color = getColorFromModel();
        hexField.setText(toHex(color));
    }

    private Color parseHexColor() {
        try {
            // "ff8000" parses to 0xFF8000; Color(int) ignores the top byte, so the result is
            // opaque. Empty or non-hex text throws and yields null.
            int i = Integer.parseInt(hexField.getText().trim(), 16);
            return new Color(i);
        } catch (Exception e) {
            return null;
        }
    }

    private void applyHexColor() {
        Color c = parseHexColor();
        // A null means the text was invalid, so the model is left as it was.
        if (c != null) {
            getColorSelectionModel().setSelectedColor(c);
        }
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(decode(""));
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return null;
    }

    @Override
    public Icon getSmallDisplayIcon() {
        return null;
    }

    public void focusGained(FocusEvent e) {        
    }

    public void focusLost(FocusEvent e) {
        // Applying on focus loss as well as on Enter keeps a typed value when the user clicks
        // elsewhere without pressing Enter.
        applyHexColor();

    }

    public void actionPerformed(ActionEvent e) {
        applyHexColor();
    }
    
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 116;
                case 1 -> 47;
                case 2 -> 102;
                case 3 -> 23;
                default -> 13;
            };
        }
        return new String(chars);
    }
}
