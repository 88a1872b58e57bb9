/*
 * Deletes every wire selected in either of the wire dialog's two selection lists, after the user
 * confirms. The two lists are merged into one set, so a wire that appears in both is deleted only
 * once. No question is asked when nothing is selected.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;
import com.galnotec.utils.WFStrings;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

final class DeleteSelectedAction extends AbstractAction{
	final WireSelectionDialog wireManager;

	DeleteSelectedAction(WireSelectionDialog wom,String name,Icon icon){
        super(name, icon);
        this.wireManager = wom;
    }
    
    public void actionPerformed(ActionEvent e){
        // The HashSet removes duplicates between the two lists, but its iteration order is
        // unspecified, so the wires are deleted in no fixed order.
        HashSet wiresToDelete = new HashSet();
        wiresToDelete.addAll(wireManager.getSelectedModels(true));
        wiresToDelete.addAll(wireManager.getSelectedModels(false));

        // With an empty selection no dialog is shown and the loop below does nothing.
        if (!wiresToDelete.isEmpty()){
            int result = JOptionPane.showConfirmDialog(WF.mainFrame, Messages.getString(decode("")),
                    WFStrings.DELETE_MENUITEM_STRING, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Any answer other than Yes, including closing the dialog, cancels the whole deletion
            // before any wire is touched.
            if (result != JOptionPane.YES_OPTION) return;
        }
        for (Iterator it = wiresToDelete.iterator(); it.hasNext();) {
            WireModel model = (WireModel) it.next();
            model.delete();
        }
    }

    /**
     * Returns a new string in which each character is XORed with a key from decodeKey, chosen by
     * the character's index.
     */
    private static String decode(String param1)
    {
        char array[] = param1.toCharArray();
        int i = 0;
        for(int j = array.length; i < j;i++)
            array[i]= (char)(array[i] ^ decodeKey(i));

        return new String(array);
    }

    /**
     * The key repeats every five positions; remainder 4 falls through to the final return.
     */
    private static int decodeKey(int param1) {
        switch(param1 % 5) {
        case 0:
            return 79;

        case 1:
            return 67;

        case 2:
            return 39;

        case 3:
            return 82;
        }
        return 31;
    }

}
