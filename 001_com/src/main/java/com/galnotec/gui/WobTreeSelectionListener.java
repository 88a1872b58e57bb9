/*
 * Opens the contents of the wob whose tree node the user selects in the project view. It does
 * nothing while the tree's active flag is set.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

final class WobTreeSelectionListener implements TreeSelectionListener {
  final ProjectView view;
    final ProjectTreeView tree;
  WobTreeSelectionListener(ProjectTreeView tree, ProjectView view) {
    this.tree=tree;
	  this.view = view;
  }

  public void valueChanged(TreeSelectionEvent tse) {
    // While tree.active is true, selection changes are ignored entirely.
    if (tree.active){
      return;
    }
    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)
                                         tree.tree.getLastSelectedPathComponent();
    // The last selected node is null when the selection is cleared.
    if (lastNode != null) {
      WobModel wobModel = (WobModel) lastNode.getUserObject();
      // An identity check prevents reopening the model that is already open.
      if (view.getOpenedWobModel() != wobModel) {
        view.getProject().getWobExplorer().openWobContents(wobModel, false);
      }
    }
  }
}
