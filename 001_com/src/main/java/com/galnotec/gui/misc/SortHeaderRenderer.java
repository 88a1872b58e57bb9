/*
 * Draws table header cells as buttons, in one of two modes fixed by the constructor. The no-arg
 * constructor makes a header renderer whose icon follows sortOrder and loads the shared direction
 * icons once. The icon constructor makes a renderer that always shows its own icon, with no margin
 * and a height matched to a reference button. Each render copies the header's colors, font and
 * cell text. It then applies a raised bevel on a fixed light gray on Mac, or a UI-manager border
 * elsewhere.
 */
package com.galnotec.gui.misc;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SortHeaderRenderer extends JButton implements TableCellRenderer {

    private boolean headerMode;
    private ImageIcon icon = null;
    /**
     * Static and shared by all instances; the first no-arg construction fills them, and noneIcon
     * stays null, so an unsorted column shows no icon.
     */
    public static ImageIcon descIcon = null;
    public static ImageIcon noneIcon = null;
    public static ImageIcon ascIcon = null;

    /**
     * A reference button used only for its preferred height.
     */
    private static JButton sizeButton = new JButton(decode(""));

    /**
     * -1 selects descIcon, 0 noneIcon and 1 ascIcon; callers set it directly.
     */
    public int sortOrder = 0;

    public SortHeaderRenderer() {
        this.headerMode = true;
        setHorizontalAlignment(SwingConstants.CENTER);
        if (descIcon == null) {
            descIcon = WFUtils.getImageIcon(decode(""));
            noneIcon = null;
            ascIcon = WFUtils.getImageIcon(decode(""));
        }

    }

    public SortHeaderRenderer(ImageIcon icon) {
        this.headerMode = false;
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        this.icon = icon;
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        // A null table skips the header styling and keeps the button's own colors and font.
        if (table != null) {

            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }

        // A null value renders as empty text.
        setText((value == null) ? "" : value.toString());
        if (WFConstants.isMac()) {
            setBackground(new Color(233, 233, 233));
            setOpaque(true);
            setBorder(BorderFactory.createRaisedBevelBorder());
        } else {
            setBorder(UIManager.getBorder(decode("")));
        }

        if (headerMode) {
            // Any value other than -1, 0 or 1 leaves the icon from the previous render, because
            // the same component is reused for every cell.
            if (sortOrder == -1) {
                setIcon(descIcon);
            }
            if (sortOrder == 0) {
                setIcon(noneIcon);
            }
            if (sortOrder == 1) {
                setIcon(ascIcon);
            }
        } else {
            setIcon(icon);
            // Keeps its own preferred width but takes the reference button's height, so an
            // icon-only header matches the height of a text button.
            setPreferredSize(new Dimension(getPreferredSize().width, sizeButton.getPreferredSize().height));

        }
        return this;

    }
    
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 72;
                case 1 -> 108;
                case 2 -> 84;
                case 3 -> 127;
                default -> 28;
            };
        }
        return new String(chars);
    }
}
