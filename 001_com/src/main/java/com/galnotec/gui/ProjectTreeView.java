/*
 * Shows the project's model hierarchy as a single-selection tree whose children stay ordered by
 * name, ignoring case. The constructor takes the root node from the project, sorts the whole tree
 * recursively and wraps it in a DefaultTreeModel. Later changes go through that model
 * (insertNodeInto, removeNodeFromParent, nodeChanged) so the tree redraws. addModelSorted and
 * resortModel place a single node at its sorted index, while revealModel and revealNode expand a
 * path and bring it into view.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.project.WobModel;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ProjectTreeView extends HeaderedPanel {
	private DefaultMutableTreeNode root;
	private DefaultTreeModel treeModel;
	final JTree tree = new JTree();
	boolean active = false;
	ProjectView projectView;

	public ProjectTreeView(ProjectView ppv) {
		super(new JScrollPane(), Messages.getString(decode("")), Messages //$NON-NLS-1$
				.getString(decode("")), Messages.getString(decode("")), 
				false, false, true); //$NON-NLS-1$ //$NON-NLS-2$

		JScrollPane scroll = (JScrollPane) getContent();
		projectView = ppv;

		tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));

		// The tree shows the models' own nodes, so sorting reorders their children in place before
		// the tree model wraps them.
		root = ppv.getProject().getRootWobModel().getTreeNode();
		sortChildren(root);

		treeModel = new DefaultTreeModel(root);
		tree.setModel(treeModel);
		tree.setShowsRootHandles(false);
		tree.setCellRenderer(new WobTreeCellRenderer(this));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setDragEnabled(true);
		// Dragging uses a custom transfer handler, and selection changes go to a listener that
		// also holds the project view.
		tree.setTransferHandler(new WobTransferHandler(this, tree));
		tree.addTreeSelectionListener(new WobTreeSelectionListener(this, ppv));

		scroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scroll.setViewportView(tree);

		setBorder(new LowHighBorder(true, false, false, true, false));
	}

	@Override
	public void onShow() {
		WF.showMainHelp(decode("")); //$NON-NLS-1$
	}

	/**
	 * Expands the model's path before selecting it and giving the tree focus.
	 */
	public void revealModel(WobModel wobModel) {
		tree.expandPath(new TreePath(wobModel.getTreeNode().getPath()));
		selectModel(wobModel);
		tree.requestFocus();
	}

	/**
	 * The index is the number of siblings whose lowercased name sorts after the new name's
	 * position would be, i.e. names that compare lower. For example, "b" among "a" and "c" gives
	 * 1. Equal names are not counted, so the node goes before its equals. The model's parent must
	 * not be null.
	 */
	public void addModelSorted(WobModel model) {
		int index = 0;
		Enumeration children = model.getParent().getTreeNode().children();
		String name = model.getName();
		while (children.hasMoreElements()) {
			String kidName = ((WobModel) ((DefaultMutableTreeNode) children.nextElement()).getUserObject()).getName();
			if (name.toLowerCase().compareTo(kidName.toLowerCase()) > 0)
				index++;
		}
		// The new node's own subtree is sorted before insertion, so it appears in order as soon as
		// it is shown.
		sortChildren(model.getTreeNode());
		treeModel.insertNodeInto(model.getTreeNode(), model.getParent().getTreeNode(), index);
		revealNode(model.getParent().getTreeNode());
	}

	public void refreshNode(TreeNode node) {
		treeModel.nodeChanged(node);
	}

	public void selectModel(WobModel wobModel) {
		TreeNode[] tns = wobModel.getTreeNode().getPath();
		TreePath treePath = new TreePath(tns);
		if (!tree.isPathSelected(treePath))
			tree.setSelectionPath(treePath);
	}

	/**
	 * Re-places a node after its name changes, counting its position the same case-insensitive way
	 * as addModelSorted. A root model, or an only child, needs no move.
	 */
	public void resortModel(WobModel model) {
		if (model.getParent() == null)
			return;
		DefaultMutableTreeNode parent = model.getParent().getTreeNode();
		if (parent.getChildCount() == 1)
			return;
		int index = 0;
		// Removing the node first means the count covers only the other siblings, which is the
		// list it is inserted back into.
		treeModel.removeNodeFromParent(model.getTreeNode());
		Enumeration children = parent.children();
		while (children.hasMoreElements()) {
			String name = ((WobModel) ((DefaultMutableTreeNode) children.nextElement()).getUserObject()).getName();
			if (model.getName().toLowerCase().compareTo(name.toLowerCase()) > 0)
				index++;
		}
		treeModel.insertNodeInto(model.getTreeNode(), model.getParent().getTreeNode(), index);
	}

	public void sortChildren(DefaultMutableTreeNode node) {
		if (node.getChildCount() == 0)
			return;
		sortChildrenRecursively(node);
	}

	/**
	 * Copies the children out, sorts the copy with WobNameComparator, then re-adds them in order,
	 * recursing into children that are not leaves. Nodes are changed directly, with no tree model
	 * events, so this is used on the root before the model exists and on subtrees before they are
	 * inserted.
	 */
	private void sortChildrenRecursively(DefaultMutableTreeNode node) {
		if (node.getChildCount() == 0)
			return;
		Vector nodeList = new Vector();
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			nodeList.addElement(e.nextElement());
		}
		Collections.sort(nodeList, new WobNameComparator(this));
		node.removeAllChildren();
		for (Enumeration e = nodeList.elements(); e.hasMoreElements();) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();
			node.add(childNode);
			if (!childNode.isLeaf())
				sortChildrenRecursively(childNode);
		}

	}

	public void removeModel(WobModel model) {
		treeModel.removeNodeFromParent(model.getTreeNode());
	}

	/**
	 * Expands the node's own path and scrolls the tree so that path is visible.
	 */
	public void revealNode(DefaultMutableTreeNode node) {
		TreeNode[] tns;
		tns = node.getPath();
		TreePath treePath = new TreePath(tns);
		tree.expandPath(treePath);
		tree.scrollPathToVisible(treePath);
	}

	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice gives
	 * back the input.
	 */
	private static String decode(final String in) {
		final char[] out = in.toCharArray();
		for(int i = 0, n = out.length; i < n; i++) {
			char c = out[i];
			final int j = i % 5;
			final char cipher;
			if(j == 0) cipher = 75;
			else if(j == 1) cipher = 77;
			else if(j == 2) cipher = 70;
			else if(j == 3) cipher = 37;
			else cipher = 65;
			c ^= cipher;
			out[i] = c;
		}
		return new String(out);
	}
}
