/*
 * Orders tree nodes by their wob model names, ignoring case.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

final class WobNameComparator implements Comparator {
  final ProjectTreeView tree;
  WobNameComparator(ProjectTreeView tree) {
    this.tree=tree;
  }

  /**
   * Each argument must be a DefaultMutableTreeNode whose user object is a WobModel. Otherwise the
   * cast throws ClassCastException. For example, "beta" sorts after "Alpha".
   */
  public int compare(Object obj1, Object obj2) {
    return ((WobModel) ( (DefaultMutableTreeNode) obj1).getUserObject()).
        getName().toLowerCase().
        compareTo( ( (WobModel) ( (DefaultMutableTreeNode) obj2).getUserObject()).getName().toLowerCase());
  }
}
