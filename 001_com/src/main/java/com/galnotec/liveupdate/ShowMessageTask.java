/*
 * Fills a dialog with a single localised message label and shows it centred. UpdateCheckTask runs
 * it through invokeAndWait before fetching the version list, and disposes the dialog afterwards.
 */
package com.galnotec.liveupdate;

import com.galnotec.gui.WF;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

final class ShowMessageTask implements Runnable
{
    final UpdateCheckTask owner;
    final JDialog dialog;

    ShowMessageTask(UpdateCheckTask owner, JDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void run() {
        dialog.getContentPane().setLayout(new FlowLayout());
        // The message key is stored masked and unmasked by decryptString before the lookup.
        // Messages.getString returns the key wrapped in exclamation marks when the bundle lacks
        // it.
        JLabel label = new JLabel(Messages.getString(decryptString("")));
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        dialog.getContentPane().add(label);
        WF.showCenteredWindow(dialog);
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        // Uses the same five-position rotating XOR as the other classes, but with this class's own
        // keys, so a string masked for another class does not unmask here.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
