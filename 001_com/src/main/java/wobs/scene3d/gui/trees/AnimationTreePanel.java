/*
 * Builds the animation tree: a depth-first walk from the scene's GUI root collects every node of
 * type 48 it reaches as a direct child of the root. Nodes linked through their routes are then
 * nested under one another. createTree runs the walk and then the grouping for the constructor.
 * rebuild clears the existing root and repeats both steps in the same order, so the root tree node
 * and its user object stay the same across rebuilds. sharesRoute decides which pairs get nested
 * and is called only from the grouping step.
 */
package wobs.scene3d.gui.trees;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

/**
 * For showing X3D scene animations in a tree view.
 * 
 */
public class AnimationTreePanel extends TreePanel {
	private static final long serialVersionUID = 3631950381320635493L;

	public AnimationTreePanel(final Scene3DDataModel dataModel) {
		super(createTree(dataModel.getGuiScene()), Messages.getString(decrypt("")));
	}

	/**
	 * Create tree
	 * 
	 * @param root
	 *            root guinode
	 * @return tree node
	 */
	public static final DefaultMutableTreeNode createTree(final GUINode root) {
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
		addAnimationNodes(root, rootNode);
		groupByRoutes(rootNode, root);
		return rootNode;
	}

	/**
	 * Counts the top-level entries after grouping, so nodes nested under another entry by route
	 * are not counted.
	 */
	public int getRootChildCount() {
		final DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) getTree().getModel().getRoot();
		return rootTreeNode.getChildCount();
	}

	/**
	 * find all animation nodes
	 * 
	 * @param node
	 *            tree node
	 * @param parentNode
	 *            parent node in tree
	 */
	private static final void addAnimationNodes(final GUINode node, final DefaultMutableTreeNode parentNode) {
		// A type 48 node is added flat under parentNode and its own children are not searched. Any
		// other node is descended into, and a null children array ends that branch.
		if (node.getType() == 48) {
			parentNode.add(new DefaultMutableTreeNode(node));
		} else {
			final X3DNode[] chNodes = node.getChildren();
			if (chNodes != null) {
				for (int i = 0; i < chNodes.length; i++) {
					addAnimationNodes((GUINode) chNodes[i], parentNode);
				}
			}
		}
	}

	/**
	 * group by routes
	 * 
	 * @param node
	 *            parent node
	 * @param root
	 *            root node
	 */
	private static final void groupByRoutes(final DefaultMutableTreeNode node, final GUINode root) {
		int k1;
		DefaultMutableTreeNode child, other;
		// Each pass takes one child and pulls every sibling that shares a route with it underneath
		// it. node.getChildCount() is re-read in both loops because the list shrinks as siblings
		// are moved.
		for (k1 = 0; k1 < node.getChildCount(); k1++) {
			child = (DefaultMutableTreeNode) node.getChildAt(k1);
			for (int k2 = 0; k2 < node.getChildCount(); k2++) {
				if (k2 == k1) {
					continue;
				}
				other = (DefaultMutableTreeNode) node.getChildAt(k2);
				if (sharesRoute(other, child)) {
					// add detaches other from node first, so later siblings shift one place left;
					// k2-- revisits the index that now holds the next sibling. k1-- keeps child's
					// index right when the moved sibling stood before it. For children [A, B, C]
					// with k1 = 1, moving A leaves [B, C], so k1 becomes 0 and B is still the
					// current child.
					child.add(other);
					if (k2 < k1) {
						k1--;
					}
					k2--;
				}
			}
			// Recursing lets the siblings just moved under child be grouped among themselves in
			// turn.
			groupByRoutes(child, root);
		}
	}

	/**
	 * Check if nodes has animation nodes which shares same route
	 * 
	 * @param first
	 *            first node
	 * @param second
	 *            second node
	 * @return true if they share same route
	 */
	private static final boolean sharesRoute(final DefaultMutableTreeNode first, final DefaultMutableTreeNode second) {
		final GUINode an = (GUINode) first.getUserObject();
		final GUINode bn = (GUINode) second.getUserObject();
		// Field 6 of both nodes is compared, with f1 taken from second and f2 from first, so the
		// argument order matters to the checks below.
		final X3DField f1 = bn.getField(6);
		final X3DField f2 = an.getField(6);
		if (f1.getRoutesCount() == 0) {
			return false;
		} else if (f2.getRoutesCount() == 0) {
			return false;
		} else if (f1.getRoutesCount() > f2.getRoutesCount()) {
			final X3DField r2 = f2.getRouteAt(0);
			for (int i = 0; i < f1.getRoutesCount(); i++) {
				if (f1.getRouteAt(i).equals(r2)) {
					return true;
				}
			}
		}
		// Otherwise the match is indirect: the node owning first's first route must be an
		// interpolator whose field 3 has a route, and the node owning that route becomes a2.
		GUINode a2 = (GUINode) f2.getRouteAt(0).getParent();
		if (!NodeUtils.isInterpolator(a2)) {
			return false;
		} else {
			final X3DField ann = a2.getField(3);
			if (ann.getRoutesCount() == 0) {
				return false;
			} else {
				// double routed interpolator
				a2 = (GUINode) ann.getRouteAt(0).getParent();
				for (int i = 0; i < f1.getRoutesCount(); i++) {
					final GUINode n2 = (GUINode) f1.getRouteAt(i).getParent();
					if (NodeUtils.isInterpolator(n2)) {
						// check for double routed interpolator
						final X3DField n2f = n2.getField(3);
						if (n2f.getRoutesCount() == 0) {
							continue;
						}
						// For each interpolator among second's routes, every node reached through
						// its field 3 routes is looked for among a2's ancestors, walking getParent
						// until null. Finding it in that chain counts as a shared route.
						for (int k = 0; k < n2f.getRoutesCount(); k++) {
							final GUINode n3 = (GUINode) n2f.getRouteAt(k).getParent();
							// shared routes, but check for parent/child relation
							GUINode parent = (GUINode) a2.getParent();
							while (parent != null) {
								if (parent.equals(n3)) {
									return true;
								}
								parent = (GUINode) parent.getParent();
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void rebuild() {
		// The same root node is reused and refilled in place, with the same two steps in the same
		// order as createTree.
		final DefaultTreeModel tm = (DefaultTreeModel) getTree().getModel();
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		root.removeAllChildren();
		addAnimationNodes((GUINode) root.getUserObject(), root);
		groupByRoutes(root, (GUINode) root.getUserObject());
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
				key = 84;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 96;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
