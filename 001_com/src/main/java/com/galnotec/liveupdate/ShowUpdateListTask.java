/*
 * Runs on the event thread, lets the user pick which updates to install, then downloads the picked
 * ones. It shows UpdateSelectionDialog for the item vector and records the remember-choice flag in
 * Preferences. It then removes unselected items from that same vector, hands the rest to
 * DownloadProgressDialog, and ends with an information message.
 */
package com.galnotec.liveupdate;

import com.galnotec.gui.WF;
import com.galnotec.project.Preferences;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

final class ShowUpdateListTask implements Runnable
{
    final Vector updates;
    final UpdateCheckTask owner;

    ShowUpdateListTask(UpdateCheckTask owner, Vector updates) {
        this.owner = owner;
        this.updates = updates;
    }

    public void run() {
        UpdateSelectionDialog listDialog = new UpdateSelectionDialog(owner.owner.parentFrame, updates);
        WF.showCenteredWindow(listDialog);
        if (listDialog.isConfirmed())
            return;
        // The flag is stored as the text of the boolean, either "true" or "false".
        Preferences.properties.setProperty(decryptString(""), "" + listDialog.isRememberChoice());
        listDialog.dispose();

        // Removal goes through the iterator, so the vector can shrink during the walk. isSelected
        // is false for items that need no update, so those are dropped as well.
        for (Iterator i = updates.iterator(); i.hasNext();)
            if (!((UpdateItem) i.next()).isSelected())
                i.remove();

        // If nothing is left to download, no progress dialog or final message is shown.
        if (updates.size() == 0)
            return;

        DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(owner.owner.parentFrame, updates);
        WF.showCenteredWindow(downloadProgressDialog);
        // This message appears only after showCenteredWindow has returned for the progress dialog;
        // its text is UpdateChecker.message, which is looked up once.
        JOptionPane.showMessageDialog(owner.owner.parentFrame, UpdateChecker.message, Messages.getString(decryptString("")),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
