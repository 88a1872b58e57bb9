package com.galnotec.liveupdate;

import com.galnotec.gui.misc.HelpPane;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Classe écouteur d'action sur la liste des mise à jour disponibles
 */
final class UpdateSelectionListener implements ListSelectionListener
{
    final HelpPane textArea;
    final UpdateTableModel itemList;
    final JScrollPane scrollPane;
    final UpdateSelectionDialog listDialog;

    /**
     * Constructeur
     * 
     * @param listDialog
     *            dialogue des mises à jour
     * @param textArea
     *            zone de texte contenant la description de la mise à jour
     * @param itemList
     *            modèle contenant la liste des composants susceptibles d'être mis à jour
     * @param scrollPane
     *            panneau défilant de la zone de texte
     */
    UpdateSelectionListener(UpdateSelectionDialog listDialog, HelpPane textArea, UpdateTableModel itemList, JScrollPane scrollPane) {
        this.listDialog = listDialog;
        this.textArea = textArea;
        this.itemList = itemList;
        this.scrollPane = scrollPane;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty())
        {
            int selectedRow = lsm.getMinSelectionIndex();
            UpdateItem item = (itemList.getItem(selectedRow));
            textArea.setText(item.getContent());
            textArea.setCaretPosition(0);
            SwingUtilities.invokeLater(new ScrollToTopTask(this));
        }
    }
}
