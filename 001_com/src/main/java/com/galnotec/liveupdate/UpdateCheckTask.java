/*
 * Runs one update check off the event thread, started by UpdateChecker.checkForUpdates. It first
 * asks performOnlineCheck for a result. It then loads a properties file of latest versions from
 * the update folder and builds an UpdateItem for the application and for each external wob id. If
 * any item needs an update, it hands the list to ShowUpdateListTask on the event thread. The
 * silent flag hides the progress dialogs and the no-update and fetch-failure messages, and adds a
 * yes/no prompt before the list.
 */
package com.galnotec.liveupdate;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.utils.WFConstants;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class UpdateCheckTask implements Runnable
{
    /**
     * Even when silent is true, the error for a result of 0 and the confirmation prompt are still
     * shown.
     */
    final boolean silent;

    final UpdateChecker owner;

    UpdateCheckTask(UpdateChecker owner, boolean silent) {
        this.owner = owner;
        this.silent = silent;
    }

    public void run() {
        // The dialog is created in both modes but shown only when silent is false; the code below
        // hides and disposes it either way.
        JDialog checkDialog = new JDialog(owner.parentFrame, false);
        JLabel label = new JLabel(Messages.getString(decryptString("")));
        if (!silent)
        {
            ShowDialogTask showDialogTask = new ShowDialogTask(this, checkDialog, label);
            try
            {
                // invokeAndWait blocks this thread until the dialog has been shown, so the online
                // check starts only after that.
                SwingUtilities.invokeAndWait(showDialogTask);
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        // Only a result of 0 ends the check with an error; performOnlineCheck returns 1 in every
        // other case, including network failures.
        int success = owner.performOnlineCheck();

        if (checkDialog != null)
        {
            checkDialog.setVisible(false);
            checkDialog.dispose();
        }

        if (success == 0)
        {
            JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")),
                    "", JOptionPane.ERROR_MESSAGE);
            return;
        }

        JDialog infoDialog = new JDialog(owner.parentFrame, false);
        if (!silent)
        {
            ShowMessageTask showMessageTask = new ShowMessageTask(this, infoDialog);
            try
            {
                SwingUtilities.invokeAndWait(showMessageTask);
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        Properties properties = new Properties();
        try
        {
            // The properties file name is appended to the update folder's URL. Its keys are wob
            // ids plus the application's fixed id, and each value is that component's latest
            // version.
            URL url = new URL(WFConstants.updateFolderURL.toExternalForm() + decryptString(""));
            InputStream inputStream = new BufferedInputStream(url.openStream());
            properties.load(inputStream);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any failure to fetch or parse the file disposes the info dialog and stops the check.
            if (infoDialog != null)
            {
                infoDialog.dispose();
            }
            if (!silent)
            {
                JOptionPane.showMessageDialog(owner.parentFrame, Messages.getString(decryptString("")),
                        "", JOptionPane.ERROR_MESSAGE);
            }
            return;
        }

        Vector items = new Vector();
        // When a key is absent, the installed version is used as the default, so UpdateItem sees
        // equal strings and marks no update.
        items.add(new UpdateItem(decryptString(""), properties.getProperty(decryptString(""), WFConstants.getFullGalnoTecVersion(false))));
        HashSet externalWobIds = WobHandler.getExternalWobIds();
        for (Iterator i = externalWobIds.iterator(); i.hasNext();)
        {
            String wobId = (String) i.next();
            // External wobs follow the same rule, with the installed version turned into text by
            // concatenation with an empty string.
            UpdateItem updateItem = new UpdateItem(wobId, properties.getProperty(wobId, "" + WobHandler.getFastAccessData(wobId).getVersion()));
            items.add(updateItem);
        }

        boolean hasUpdates = false;
        for (Enumeration e = items.elements(); e.hasMoreElements();)
        {
            if (((UpdateItem) e.nextElement()).isNeedsUpdate())
                hasUpdates = true;
        }
        if (infoDialog != null)
        {
            infoDialog.dispose();
        }
        // Silent with nothing new ends quietly; non-silent with nothing new tells the user so.
        if (silent && !hasUpdates)
            return;
        if (!silent && !hasUpdates)
        {
            JOptionPane.showMessageDialog(owner.parentFrame, Messages.getString(decryptString("")),
                    Messages.getString(decryptString("")), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (silent)
        {
            int n = JOptionPane.showConfirmDialog(owner.parentFrame, Messages.getString(decryptString("")),
                    Messages.getString(decryptString("")), JOptionPane.YES_NO_OPTION);
            // showConfirmDialog returns 1 for NO and -1 when the dialog is closed; only NO stops
            // here, and closing goes on to the list.
            if (n == 1)
                return;
        }

        ShowUpdateListTask showUpdateListTask = new ShowUpdateListTask(this, items);
        try
        {
            // invokeLater returns at once, so this thread ends while the list dialog runs on the
            // event thread, which now uses the items vector.
            SwingUtilities.invokeLater(showUpdateListTask);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Déchiffre une chaîne masquée par un XOR à clé tournante.
     */
    private static String decryptString(String s) {
        // Same rotating XOR as elsewhere, using this class's five keys.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
