/*
 * Builds the light tree: a depth-first walk from the scene's GUI root adds, as children of the
 * root, the node returned by getNode(4) of each type 54 node and each node of type 14 or 33.
 * sortLights then reorders children, using rules chosen by the type of their parent. createTree
 * and rebuild run these two steps in the same order, rebuild doing so on the existing root after
 * clearing it. sortLights is public and recursive, descending only into children whose user object
 * is a GUINode.
 */
package wobs.scene3d.gui.trees;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.player.X3DNode;

/**
 * For showing X3D scene lights in a tree view.
 * 
 */
public class LightTreePanel extends TreePanel {
	private static final long serialVersionUID = 5267939739116669997L;

	public LightTreePanel(final Scene3DDataModel dataModel) {
		super(createTree(dataModel.getGuiScene()), Messages.getString(decrypt("")));
	}

	/**
	 * Create lightnodes tree node
	 * 
	 * @param node
	 *            parent node
	 * @return tree node
	 */
	public static final DefaultMutableTreeNode createTree(final GUINode node) {
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(node);
		addLightNodes(node, rootNode);
		sortLights(rootNode);
		return rootNode;
	}

	/**
	 * Add all nodes having light shapes
	 * 
	 * @param node
	 *            parent node
	 * @param parentNode
	 *            parent tree node
	 */
	private static final void addLightNodes(final GUINode node, final DefaultMutableTreeNode parentNode) {
		// For type 54 the entry holds the node from getNode(4), not the type 54 node itself. The
		// walk still goes on into its children, since 54 is neither 14 nor 33.
		if (node.getType() == 54) {
			parentNode.add(new DefaultMutableTreeNode(node.getNode(4)));
		}
		// Types 14 and 33 end the descent: the node becomes a leaf entry, its children are not
		// visited, and the root's own user object is not added under itself.
		if (node.getType() == 14 || node.getType() == 33) {
			if (node.equals(parentNode.getUserObject())) {
				// this is root node and shall not be replaced
			} else {
				parentNode.add(new DefaultMutableTreeNode(node));
			}
		} else {
			final X3DNode[] chNodes = node.getChildren();
			// Every entry found is added flat under parentNode, whatever its depth in the scene.
			for (int i = 0; i < chNodes.length; i++) {
				addLightNodes((GUINode) chNodes[i], parentNode);
			}
		}
	}

	/**
	 * Sort lights
	 * 
	 * @param node
	 *            parent node
	 */
	public static final void sortLights(final DefaultMutableTreeNode node) {
		final GUINode n = (GUINode) node.getUserObject();

		// Under a type 50 or 19 parent, children of those same two types are sorted recursively
		// and moved to the end, and type 39 children are moved to the front. chCount limits the
		// moves so that children already sent to the tail are not moved again.
		if (n.getType() == 50 || n.getType() == 19) {
			int chCount = 0;
			for (int k1 = 0; k1 < node.getChildCount(); k1++) {
				final DefaultMutableTreeNode ch = (DefaultMutableTreeNode) node.getChildAt(k1);
				if (ch.getUserObject() instanceof GUINode) {
					final GUINode ch_n = (GUINode) ch.getUserObject();
					if (ch_n.getType() == 50 || ch_n.getType() == 19) {
						sortLights(ch);
						chCount++;
						if (k1 < node.getChildCount() - chCount) {
							// With children [X(50), Y(39), Z], X is sorted and appended, giving
							// [Y, Z, X]. k1-- makes the next pass read Y at index 0, which is then
							// moved to the front.
							node.remove(k1);
							node.add(ch);
							k1--;
						}
					} else if (ch_n.getType() == 39) {
						node.remove(k1);
						node.insert(ch, 0);
					}
				}
			}
		} else if (n.getType() == 54) {
			// Under a type 54 parent, every GUINode child is sorted recursively and then moved
			// before the first earlier sibling whose label sorts after its own, an insertion sort
			// by toString.
			for (int k1 = 0; k1 < node.getChildCount(); k1++) {
				final DefaultMutableTreeNode ch = (DefaultMutableTreeNode) node.getChildAt(k1);
				if (ch.getUserObject() instanceof GUINode) {
					sortLights(ch);
					final GUINode ch_n = (GUINode) ch.getUserObject();
					String cmp = ch.toString();
					if (ch_n.equals(n.getNode(4))) {
						cmp = "" + cmp;
					}
					for (int k2 = 0; k2 < k1; k2++) {
						final DefaultMutableTreeNode ch2 = (DefaultMutableTreeNode) node.getChildAt(k2);
						if (ch2.getUserObject() instanceof GUINode) {
							final GUINode ch2_n = (GUINode) ch2.getUserObject();
							String cmp2 = ch2.toString();
							if (ch2_n.equals(n.getNode(4))) {
								cmp2 = "" + cmp;
							}
							// With labels [b, a], a at index 1 is compared with b at index 0; b
							// sorts after a, so a is inserted at 0, giving [a, b]. break stops at
							// the first such place.
							if (cmp2.compareTo(cmp) > 0) {
								node.remove(ch);
								node.insert(ch, k2);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * update tree nodes
	 */
	@Override
	protected void rebuild() {
		// The same root node is cleared and refilled, with the walk before the sort as in
		// createTree.
		final DefaultTreeModel tm = (DefaultTreeModel) getTree().getModel();
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		root.removeAllChildren();
		addLightNodes((GUINode) root.getUserObject(), root);
		sortLights(root);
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
				key = 29;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
