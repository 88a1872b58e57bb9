/*
 * Paints menu item text in two parts: the text before the first '[' at the normal text position,
 * and everything after it in bold near the right edge of the item. paintText picks colours from
 * the enabled, armed and selected state of the item's model. For enabled items that are not armed,
 * it styles the bracketed part by the port mode given to the constructor. That part is underlined
 * for Port.COMPATIBLE when a feature preference is on, and drawn dark gray for any other mode.
 */
package com.galnotec.project;

import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class PortMenuItemUI extends BasicMenuItemUI {
    private int portMode;
    final Port port;

    public PortMenuItemUI(Port port, int portMode) {
        this.port = port;
        this.portMode = portMode;
    }

    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
        ButtonModel model = menuItem.getModel();
        FontMetrics fm = g.getFontMetrics();
        int mnemIndex = menuItem.getDisplayedMnemonicIndex();

        // x position of the bracketed part; stays 0 unless the text contains '['.
        int jiggy = 0;

        String alias = ""; //$NON-NLS-1$
        String comment = ""; //$NON-NLS-1$

        // bold font for the bracketed part
        Font o = g.getFont();
        // Bold copy of the current font; WFUtils.getCompatibleFont is applied with the comment
        // text before each draw of that part.
        Font newfont = new Font(o.getFamily(), Font.BOLD, o.getSize());

        // Only the first '[' splits the text, and the '[' itself is dropped, so a closing ']'
        // stays in the comment. For "COM1[Printer]" in an item 300 pixels wide, alias is "COM1"
        // and comment is "Printer]", drawn from x = 195.
        int bracket = (text.indexOf('[') != -1) ? 1 : 0;
        if (bracket == 1) {
            int pos1 = text.indexOf('[');
            alias = text.substring(0, pos1);
            comment = text.substring(pos1 + 1);

            jiggy = menuItem.getSize().width - 105;
        } else {
            alias = text;
        }

        // draw text in different colors, depending on the state of the item
        if (!model.isEnabled()) {
            // disabled state
            // Look up the disabled forground and use it if it exists.
            if (UIManager.get(decrypt("")) instanceof Color) {
                g.setColor(UIManager.getColor(decrypt("")));

                BasicGraphicsUtils.drawStringUnderlineCharAt(g, alias, mnemIndex, textRect.x, textRect.y + fm.getAscent());
                if (bracket == 1) {
                    g.setFont(WFUtils.getCompatibleFont(newfont, comment));
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, comment, mnemIndex, jiggy, textRect.y + fm.getAscent());
                    g.setFont(o);
                }
            } else {
                // Otherwise use this crazy color manipulation.

                // Paint the text lighter than the background.
                g.setColor(menuItem.getBackground().brighter());

                BasicGraphicsUtils.drawStringUnderlineCharAt(g, alias, mnemIndex, textRect.x, textRect.y + fm.getAscent());
                if (bracket == 1) {
                    g.setFont(WFUtils.getCompatibleFont(newfont, comment));
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, comment, mnemIndex, jiggy, textRect.y + fm.getAscent());
                    g.setFont(o);
                }

                // Paint the text darker than the background.
                g.setColor(menuItem.getBackground().darker());

                BasicGraphicsUtils.drawStringUnderlineCharAt(g, alias, mnemIndex, textRect.x - 1, textRect.y + fm.getAscent() - 1);
                if (bracket == 1) {
                    g.setFont(WFUtils.getCompatibleFont(newfont, comment));
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g, comment, mnemIndex, jiggy - 1, textRect.y + fm.getAscent() - 1);
                }
            }
        } else {
            // enabled state
            if (model.isArmed() || (menuItem instanceof JMenu && model.isSelected())) {
                g.setColor(selectionForeground);
            }

            BasicGraphicsUtils.drawStringUnderlineCharAt(g, alias, mnemIndex, textRect.x, textRect.y + fm.getAscent());
            if (bracket == 1) {
                Font commentFont = WFUtils.getCompatibleFont(newfont, comment);
                // Armed items keep the plain bold font; otherwise the port mode decides the
                // styling.
                if (!model.isArmed()) {
                    if (portMode == Port.COMPATIBLE) {
                        if ((Preferences.isFeatureModeEnabled(decrypt("")))) {
                            // The underline comes from deriving the font with the
                            // TextAttribute.UNDERLINE attribute switched on.
                            Map attr = new HashMap();
                            attr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                            commentFont = commentFont.deriveFont(attr);
                        }
                    } else {
                        g.setColor(Color.gray.darker().darker());
                    }
                }
                g.setFont(commentFont);
                BasicGraphicsUtils.drawStringUnderlineCharAt(g, comment, mnemIndex, jiggy, textRect.y + fm.getAscent());
            }
        }
    }
    /**
     * XORs each character with a key value selected by its position modulo 5, so applying it twice
     * restores the input.
     */
    private static String decrypt(String str) {
        char[] cstr = str.toCharArray();
        for (int i = 0, n = cstr.length; i < n; i++) {
            cstr[i] = (char) (cstr[i] ^ keyAt(i%5));
        }
        return new String(cstr);
    }

    private static int keyAt(int position) {
        switch(position) {
            case 0: return 76;
            case 1: return 79;
            case 2: return 112;
            case 3: return 5;
            default: return 31;
        }
    }
}
