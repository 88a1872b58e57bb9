/*
 * Keeps the view's record of the selected tree row in step with its selection source, repainting
 * rows whose state changes. Each actionPerformed call compares the current selected path with
 * view.selectedPath, cycles or resets view.hoverCount, and fires single-row table updates for the
 * previous and current rows before calling view.updateView. When nothing is selected, it stops
 * view.timer and clears the stored row and path. Expanding or collapsing the tree shifts row
 * indices, so both expansion callbacks recompute selectedRow from the current path.
 */
package com.galnotec.gui.treetable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

class SelectionTracker implements ActionListener, TreeExpansionListener {
    final TreeTableView view;

    SelectionTracker(TreeTableView treetableview) {
        this.view = treetableview;
    }

    public void actionPerformed(ActionEvent event) {
        if (!view.selection.hasSelection()) {
            view.timer.stop();

            if (view.selectedRow != -1) {
            	this.fireRowChanged(view.selectedRow);
            }

            view.selectedRow = -1;
            view.selectedPath = null;
        } else {
            TreePath treepath = view.selection.selectedPath();

            if (treepath == null) {
                if (view.selectedRow != -1) {
                	this.fireRowChanged(view.selectedRow);
                }

                view.selectedRow = -1;
                view.selectedPath = null;
            } else {
                int i = view.table.tree().getRowForPath(treepath);

                // With the same path as before, hoverCount steps through 0 to 7 and 7 wraps to 0.
                // If expansion moved the path to another row, the old row is repainted too.
                if (treepath.equals(view.selectedPath)) {
                    view.hoverCount = (view.hoverCount + 1) % 8;

                    if (i != view.selectedRow) {
                        int j = view.selectedRow;

                        view.selectedRow = i;
                        this.fireRowChanged(j);
                    }

                    this.fireRowChanged(view.selectedRow);
                } else {
                    // A new path resets hoverCount and repaints the old row k and the new row.
                    // When k equals the new row, only one event fires.
                    int k = view.selectedRow;

                    view.hoverCount = 0;
                    view.selectedRow = i;
                    view.selectedPath = treepath;
                    if (k != view.selectedRow) {
                    	this.fireRowChanged(k);
                    }

                    this.fireRowChanged(view.selectedRow);
                }
            }
        }

        view.updateView();
    }

    /**
     * The event covers only row i and column 1, because the four-argument constructor takes a
     * column. A row of -1 means no row, so no event is fired.
     */
    protected void fireRowChanged(int i) {
        if (i != -1) {
            AbstractTableModel abstracttablemodel = (AbstractTableModel)view.table.getModel();
            TableModelEvent tablemodelevent =
                new TableModelEvent(abstracttablemodel, i, i, 1);

            abstracttablemodel.fireTableChanged(tablemodelevent);
        }
    }

    public void treeExpanded(TreeExpansionEvent treeexpansionevent) {
    	this.updateSelectedRow();
    }

    public void treeCollapsed(TreeExpansionEvent treeexpansionevent) {
    	this.updateSelectedRow();
    }

    /**
     * getRowForPath gives -1 for a path hidden under a collapsed parent. When no path is selected,
     * selectedRow keeps its old value.
     */
    protected void updateSelectedRow() {
        view.selectedPath = view.selection.selectedPath();
        if (view.selectedPath != null) {
            view.selectedRow = view.table.tree().getRowForPath(view.selectedPath);
        }
    }
}
