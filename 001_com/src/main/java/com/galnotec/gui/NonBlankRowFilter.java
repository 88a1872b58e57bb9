/*
 * Selection filter for the connection dialog's source table: a row is selectable unless its model
 * value in column 1 is the single-space placeholder. The row index goes straight to the model and
 * is not converted from view order.
 */
package com.galnotec.gui;

import com.galnotec.gui.treetable.RowSelectionFilter;

final class NonBlankRowFilter extends RowSelectionFilter {
    final ConnectionDialog panel;

    NonBlankRowFilter(ConnectionDialog panel) {
        this.panel = panel;
    }

    @Override
    public boolean isSelectable(int row) {
        return !panel.sourceTable.getModel().getValueAt(row, 1).equals(" ");
    }
}
