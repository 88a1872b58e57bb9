/*
 * Selection filter for the connection dialog's target table. A row is selectable only when neither
 * column 1 nor column 0 holds the single-space placeholder, and the dialog does not rate the port
 * in column 0 as INCOMPATIBLE.
 */
package com.galnotec.gui;

import com.galnotec.gui.treetable.RowSelectionFilter;
import com.galnotec.project.Port;

final class CompatiblePortRowFilter extends RowSelectionFilter {
    final ConnectionDialog panel;

    CompatiblePortRowFilter(ConnectionDialog panel) {
        this.panel = panel;
    }

    @Override
    public boolean isSelectable(int row) {
        if (panel.targetTable.getValueAt(row, 1).equals(" ")) {
            return false;
        } else {
            Object po = panel.targetTable.getValueAt(row, 0);
            if (po.equals(" ")) {
                return false;
            } else {
                // Any column 0 value other than the placeholder is cast to Port, so a value of
                // another type would throw ClassCastException.
                Port port = (Port) po;
                int compatibility = panel.getPortCompatibility(port);
                return compatibility != Port.INCOMPATIBLE;
            }
        }
    }
}
