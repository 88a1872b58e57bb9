package com.galnotec.gui.treetable;

/**
 * Decides which rows of a tree table may be selected.
 */
public abstract class RowSelectionFilter {

    public RowSelectionFilter() {
    }

    public abstract boolean isSelectable(int row);
}
