/*
 * Switches the Swing look and feel when a radio-button menu item becomes selected. Each item
 * carries its UIManager.LookAndFeelInfo as a client property. The listener reads that property,
 * installs the named look and feel, and then updates the component tree rooted at the view's
 * rootComponent so existing widgets take on the new UI. Any exception from either step is printed
 * to standard error.
 */
package com.galnotec.gui.treetable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final class LookAndFeelItemListener implements ItemListener {
    final TreeTableView view;

    LookAndFeelItemListener(TreeTableView treetableview) {
        this.view = treetableview;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        JRadioButtonMenuItem jradiobuttonmenuitem = (JRadioButtonMenuItem) itemevent.getSource();

        // ItemListener also hears deselection; acting only on the selected item keeps one switch
        // per choice.
        if (jradiobuttonmenuitem.isSelected()) {
            javax.swing.UIManager.LookAndFeelInfo lookandfeelinfo =
                    (javax.swing.UIManager.LookAndFeelInfo)jradiobuttonmenuitem.getClientProperty(decodeText(""));

            try {
            	UIManager.setLookAndFeel(lookandfeelinfo.getClassName());
                SwingUtilities.updateComponentTreeUI(view.rootComponent);
            } catch (Exception exception) {
                System.err.println(decodeText("") + exception.getMessage());
            }
        }
    }

    /**
     * XORs each char with one of five fixed keys chosen by its index modulo 5, so the output has
     * the input's length and applying the routine twice gives back the input.
     */
    private static String decodeText(String in) {
        char[] out = in.toCharArray();
        int length = out.length;
        for (int i = 0; i < length; i++) {
            char c = out[i];
            switch (i % 5) {
            case 0:
                c ^= 97;
                break;

            case 1:
                c ^= 120;
                break;

            case 2:
                c ^= 77;
                break;

            case 3:
                c ^= 57;
                break;

            case 4:
                c ^= 26;
                break;
            }
            out[i] = c;
        }

        return new String(out);
    }
}
