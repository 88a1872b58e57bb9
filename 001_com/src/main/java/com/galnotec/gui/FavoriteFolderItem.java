package com.galnotec.gui;

import com.galnotec.WobHandler;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder of the favorites in the folder choosers of the wob library. Its
 * string is the folder path below the favorites folder.
 */
final class FavoriteFolderItem {
  final WobLibraryPanel owner;
  final DefaultMutableTreeNode node;

  FavoriteFolderItem(WobLibraryPanel owner, DefaultMutableTreeNode node) {
    this.owner = owner;
    this.node = node;
  }

  public String getDisplayName() {
    return node.toString();
  }

  /**
   * @return 1 for a folder directly in the favorites folder, 2 for one below it, ...
   */
  public int getDepth() {
    return node.getLevel() - WobHandler.getFavoriteFolder().getLevel();
  }

  public String toString() {
    String path = node.toString();
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
    while (parent != null && parent != WobHandler.getFavoriteFolder()) {
      path = parent.toString() + "/" + path;
      parent = (DefaultMutableTreeNode) parent.getParent();
    }
    return path;
  }
}
