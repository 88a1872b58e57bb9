/*
 * Builds a two-level tree of the scene's grouping nodes. Each direct child of the scene that
 * NodeUtils.isGroupShape accepts becomes a top-level entry, and the nodes owning the routes on its
 * field 5 become its children. The top-level entries are then sorted by their text, both when the
 * panel is created and in rebuild, which clears and refills the same root node. As a selection
 * listener, the panel clears any selection as soon as one is made.
 */
package wobs.scene3d.gui.trees;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;

/**
 * For showing X3D scene group nodes in a tree view.
 * 
 */
public class GroupTreePanel extends TreePanel implements TreeSelectionListener {
	private static final long serialVersionUID = 7382003092453824930L;

	public GroupTreePanel(final Scene3DDataModel dataModel) {
		super(createTree((X3DScene) dataModel.getGuiScene()), Messages.getString(decrypt("")));
		createTree((X3DScene) dataModel.getGuiScene());
	}

	/**
	 * Create tree
	 * 
	 * @param scene
	 *            parent node
	 * @return tree node
	 */
	private static final DefaultMutableTreeNode createTree(final X3DScene scene) {
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(scene);
		addGroupNodes(scene, rootNode);
		sortChildren(rootNode);
		return rootNode;
	}

	/**
	 * Scan for all grouping nodes
	 * 
	 * @param scene
	 *            parent node
	 * @param rootNode
	 *            root tree node
	 */
	private static void addGroupNodes(final X3DScene scene, final DefaultMutableTreeNode rootNode) {
		// Only the scene's direct children are examined, so grouping nodes nested deeper are not
		// listed. The route nodes are added as leaves without further descent.
		final X3DNode[] children = scene.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (NodeUtils.isGroupShape((GUINode) children[i])) {
				final DefaultMutableTreeNode gn = new DefaultMutableTreeNode(children[i]);
				rootNode.add(gn);
				// One child entry is added per route on field 5, in route order, so a node owning
				// two of these routes appears twice.
				for (int k = 0; k < children[i].getField(5).getRoutesCount(); k++) {
					final GUINode chn = (GUINode) children[i].getField(5).getRouteAt(k).getParent();
					gn.add(new DefaultMutableTreeNode(chn));
				}
			}
		}
	}

	/**
	 * Sort child nodes
	 * 
	 * @param node
	 *            root node
	 */
	private static final void sortChildren(final DefaultMutableTreeNode node) {
		// The children are copied out, sorted by the toString of their GUINode user objects, and
		// re-added. Moving whole tree nodes keeps each group's route children attached, and only
		// this one level is sorted.
		final List l = new LinkedList();
		for (final Enumeration chIt = node.children(); chIt.hasMoreElements();) {
			l.add(chIt.nextElement());
		}
		// Collections.sort is stable, so groups with equal text keep their scan order.
		Collections.sort(l, new Comparator() {
			public int compare(final Object object, final Object object2) {
				return ((GUINode) ((DefaultMutableTreeNode) object).getUserObject()).toString().compareTo(((GUINode) ((DefaultMutableTreeNode) object2).getUserObject()).toString());
			}
		});
		node.removeAllChildren();
		for (final Iterator nIt = l.iterator(); nIt.hasNext();) {
			final DefaultMutableTreeNode n = (DefaultMutableTreeNode) nIt.next();
			node.add(n);
		}
	}

	/**
	 * Update tree nodes
	 */
	@Override
	protected void rebuild() {
		// The root keeps the X3DScene user object given in createTree, which is read back here to
		// rescan the scene.
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getTreeModel().getRoot();
		root.removeAllChildren();
		final X3DScene scene = (X3DScene) root.getUserObject();
		addGroupNodes(scene, root);
		sortChildren(root);
	}

	/**
	 * @see javax.swing.event.TreeSelectionListener#valueChanged
	 * @param ese
	 *            event source
	 */
	public void valueChanged(final TreeSelectionEvent ese) {
		// Any new selection is cleared at once, so the tree stays unselected. The null check skips
		// events whose selection became empty, including the one fired by the clearing itself.
		if (ese.getNewLeadSelectionPath() != null) {
			getTree().clearSelection();
		}
	}

	/**
	 * Decodes an XOR-masked string.
	 */
	private static String decrypt(final String obfuscated) {
		// Each character is XORed with one of five keys picked by its index modulo 5, so applying
		// the method twice to a string gives back that string.
		final char[] chars = obfuscated.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 51;
				break;
			case 3:
				key = 49;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
