/*
 * Draws the name of a diagram element, centered horizontally just below its owner panel. The font
 * depends on the parent pane's view type and on whether the model is a data object. startNameEdit
 * swaps the label for a text field to rename in place, and the focus and action listeners it
 * attaches handle what follows. Hit testing is turned off while the parent pane shows a custom
 * cursor.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WobNameLabelPanel extends JComponent {
    DropTargetPanel owner;

    JLabel nameLabel;

    private static final Font smallPlainFont = new Font(decryptString(""),
            Font.PLAIN, 9);

    private static final Font largePlainFont = new Font(decryptString(""),
            Font.PLAIN, 12);

    private static final Font smallItalicFont = new Font(decryptString(""),
            Font.BOLD | Font.ITALIC, 9);

    private static final Font largeItalicFont = new Font(decryptString(""),
            Font.BOLD | Font.ITALIC, 12);

    boolean highlighted = false;
    
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        repaint();
    }
    
    @Override
    public boolean contains(int x, int y) {
        // Reporting no hit while a custom cursor is active lets mouse events pass through the
        // label to whatever lies beneath.
        if (owner.getParentPane().isCustomCursor()) {
            return false;
        }
        else {
            return super.contains(x,y);
        }
    }
    
    public void updateFont() {
        int viewType = owner.getParentPane().getViewType();
        Font newFont = null;
        // View type 0 uses 12-point fonts and every other view type uses 9-point fonts. Data
        // objects are shown in bold italic.
        if (viewType == 0) {
            if (owner.getModel().isDataObject()) {
                newFont = largeItalicFont;
            } else {
                newFont = largePlainFont;
            }
        } else {
            if (owner.getModel().isDataObject()) {
                newFont = smallItalicFont;
            } else {
                newFont = smallPlainFont;
            }
        }
        nameLabel.setFont(WFUtils.getCompatibleFont(newFont, owner.getModel().getName()));
        updateLabelBounds();
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public void updateLabelBounds() {
        // The text is set before the bounds are computed so the preferred width matches the new
        // name. For example, an owner at x 50 and width 40 with a label 30 wide gives x = 50 + 20
        // - 15 = 55, and y is the owner's bottom edge.
        nameLabel.setText(owner.getModel().getName());
        setBounds(owner.getLocation().x + owner.getWidth() / 2 -
                nameLabel.getPreferredSize().width / 2,
                owner.getLocation().y + owner.getHeight(),
                getPreferredSize().width, getPreferredSize().height);
        doLayout();
    }

    @Override
    public Dimension getPreferredSize() {
        // Adds 4 pixels of width beyond the label's own preferred width.
        return new Dimension(nameLabel.getPreferredSize().width + 4, nameLabel
                .getPreferredSize().height);
    }

    public void startNameEdit() {
        /* deselect all other models */
        Enumeration<WobModel> enumH = owner.getModel().getSelectionManager().getSelectedWobs()
                .elements();
        // Every selected model except the owner is deselected, so the owner stays selected during
        // the rename.
        while (enumH.hasMoreElements()) {
            WobModel model = enumH.nextElement();
            if (model != owner.getModel()) {
                model.setSelected(false);
            }
        }
        remove(nameLabel);
        JTextField nameField = new JTextField(owner.getModel().getName());
        // The field gets 10 pixels of width beyond its preferred width. validate runs before
        // requestFocus so the field is laid out before it takes focus and selects its text.
        setSize(new Dimension(nameField.getPreferredSize().width + 10, nameField
                .getPreferredSize().height));
        add(decryptString(""), nameField);
        validate();
        doLayout();
        nameField.requestFocus();
        nameField.selectAll();
        nameField.addFocusListener(new NameEditFocusListener(this, nameField));
        nameField.addActionListener(new NameEditActionListener(this));
    }

    public WobNameLabelPanel(DropTargetPanel ownerWob) {
        owner = ownerWob;
        // The label starts empty and updateFont fills in the name through updateLabelBounds, so
        // nameLabel must exist before updateFont runs.
        nameLabel = new SelectionLabel(this, "", SwingConstants.CENTER);
        nameLabel.addMouseListener(new SingleSelectionMouseListener(this));
        setLayout(new BorderLayout());
        add(decryptString(""), nameLabel);
        updateFont();
    }

    //
    //  obfuscation tools
    //
    private static String decryptString(String theString) {
        // Same position-keyed XOR scheme as in the dialog, but with this class's own five keys, so
        // index 3 uses key 112.
        char[] cipher = theString.toCharArray();
        final int cipherLength = cipher.length;
        final int exponent = 5;
        for (int i = 0; i < cipherLength; i++) {
            int k = 0;
            switch (i % exponent) {
            case 0: k = 121; break;
            case 1: k = 40; break;
            case 2: k = 21; break;
            case 3: k = 112; break;
            default: k = 60;
            }
            cipher[i] = (char) (cipher[i] ^ k);

        }
        return new String(cipher);
    }
}
