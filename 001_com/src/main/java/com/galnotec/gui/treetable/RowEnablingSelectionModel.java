/*
 * Overrides the set and add interval calls to walk the interval row by row and pass on only the
 * rows the filter accepts. Without a filter, or with a negative index, the call goes straight to
 * the default model.
 */
package com.galnotec.gui.treetable;

import javax.swing.DefaultListSelectionModel;

/**
 * List selection model that selects only the rows its filter accepts.
 */
public class RowEnablingSelectionModel extends DefaultListSelectionModel {
    private RowSelectionFilter filter;

    public RowEnablingSelectionModel() {
        super();
    }

    public void setRowFilter(RowSelectionFilter filter) {
        this.filter = filter;
    }

    public boolean isRowEnabled(int row) {
        // With no filter, every row may be selected.
        return filter == null || filter.isSelectable(row);
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        if (filter == null || index0 < 0 || index1 < 0) {
            super.setSelectionInterval(index0, index1);
            return;
        }
        // The loop makes several selection changes; marking them as adjusting and then restoring
        // the caller's flag lets listeners treat them as one change.
        boolean adjusting = getValueIsAdjusting();
        boolean first = true;
        setValueIsAdjusting(true);
        for (int row = Math.min(index0, index1); row <= Math.max(index0, index1); row++) {
            if (isRowEnabled(row)) {
                // The first accepted row replaces the old selection and later rows are added:
                // selecting 2 to 5 with row 3 rejected gives 2, 4 and 5. If no row is accepted,
                // the old selection stays.
                if (first) {
                    super.setSelectionInterval(row, row);
                    first = false;
                } else {
                    super.addSelectionInterval(row, row);
                }
            }
        }
        setValueIsAdjusting(adjusting);
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
        if (filter == null || index0 < 0 || index1 < 0) {
            super.addSelectionInterval(index0, index1);
            return;
        }
        boolean adjusting = getValueIsAdjusting();
        setValueIsAdjusting(true);
        for (int row = Math.min(index0, index1); row <= Math.max(index0, index1); row++) {
            if (isRowEnabled(row)) {
                super.addSelectionInterval(row, row);
            }
        }
        setValueIsAdjusting(adjusting);
    }
}
