/*
 * Shows the shapes below a scene as a sorted Swing tree. buildShapeTree hands a root to the
 * TreePanel constructor, and rebuild repeats the same two steps on that root: collectShapes nests
 * shape nodes under the shape or group that holds them, then sortTree orders the result. The
 * panel's selection listener clears every new selection, and openShapeDialog reads the lead
 * selection, so the dialog needs a selection made beforehand.
 */
package wobs.scene3d.gui.trees;

import com.galnotec.gui.WF;

import javax.swing.JDialog;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.ShapeSelectionDialog;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.X3DNode;

public class ShapeTreePanel extends TreePanel implements TreeSelectionListener {
	
	private static final long serialVersionUID = 7382003092453824930L;
	
	/**
	 * Constructs a <code>ShapeTreePanel</code> for the given scene
	 * model.
	 */
	public ShapeTreePanel(Scene3DDataModel model) {
		// The header label comes from the Messages table under a fixed key.
		super(buildShapeTree(model.getGuiScene()), Messages.getString(decode(""))

		);
	}

	/**
	 * Displays the shape selection dialog for the
	 * selected node.
	 */
	public void openShapeDialog(JDialog dialog) {
		// Requires a selected row: with none, getLeadSelectionPath returns null and this call
		// fails. hasSelection tells the caller whether it is safe.
		WF.showCenteredWindow(new ShapeSelectionDialog(getTree(), (GUINode)
				((DefaultMutableTreeNode) getTree().getLeadSelectionPath().getLastPathComponent()).getUserObject(),
				dialog));
	}

	
	/**
	 * Builds a sorted tree of the shapes below the given node.
	 */
	public final static DefaultMutableTreeNode buildShapeTree(GUINode node) {
		// The root keeps the given node as its user object, and sortTree later casts it to
		// GUINode.
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode(node);
		collectShapes(node, treeRoot);
		sortTree(treeRoot);
		return treeRoot;

	}
	
	// type 39 is a shape, 21 the type of its appearance field (index 1), 19 a group
	private final static void collectShapes(GUINode x3dNode, DefaultMutableTreeNode treeNode ) {
		// A node counts as a shape when it is type 39, its field 1 is type 21 and NodeUtils does
		// not report it as a group shape.
		if (x3dNode.getType()==39 && x3dNode.getNode(1).getType()==21 && !NodeUtils.isGroupShape(x3dNode)) {
			// A shape found in the first loop below is recursed into again under its own tree
			// node; this check keeps it from being added a second time as its own child.
			if (x3dNode.equals(treeNode.getUserObject())) return;
			treeNode.add(new DefaultMutableTreeNode(x3dNode));
		} else if (x3dNode.hasChildrenField()) {
			DefaultMutableTreeNode shapeNode = null;
			X3DNode[] children = x3dNode.getChildren();
			// Only the first direct shape child becomes shapeNode, and later children nest under
			// it.
			for (int i = 0; i < children.length; i++) 
				if ( children[i].getType()==39  && children[i].getNode(1).getType()== 21 && !NodeUtils.isGroupShape(children[i])) {
					shapeNode = new DefaultMutableTreeNode(children[i]);					
					treeNode.add(shapeNode);
					break;
				}
			// With no direct shape, a type 19 child named after this node plus a fixed suffix can
			// supply the shape. That child's other members become children of the shape.
			if (shapeNode==null) {
				children = x3dNode.getChildren();
				for (int j = 0; j < children.length; j++)
					if (children[j].getType()== 19 && children[j].getName().equals(x3dNode.getName()+decode(""))) {
						X3DNode[] ggroup = children[j].getChildren();
						if (ggroup != null)
							for (int k = 0; k < ggroup.length; k++) 
								if (ggroup[k].getType()== 39 && ggroup[k].getNode(1).getType() == 21 && !NodeUtils.isGroupShape(ggroup[k])) {
									shapeNode = new DefaultMutableTreeNode(ggroup[k]);					
									treeNode.add(shapeNode);
									for (int l = 0; l < ggroup.length; l++) 
										if (l!=k)
											collectShapes(((GUINode) ggroup[l]), shapeNode);
									break;
								}
					}
			}

			// Every child is visited, under shapeNode when one was found, else under treeNode.
			children = x3dNode.getChildren();
			for (int i = 0; i < children.length; i++) 
				collectShapes(((GUINode) children[i]), shapeNode==null?treeNode:shapeNode);

	   }
	}
	

	// types 50 and 19 are grouping nodes, 39 a shape, 54 the scene
	private final static void sortTree(DefaultMutableTreeNode treeNode ) {
		GUINode x3dNode = (GUINode) treeNode.getUserObject();
		
		if ( x3dNode.getType()==50||x3dNode.getType()==19) {
			int groups = 0;
			// Child groups move to the end and shapes to the front. groups counts the groups seen,
			// so a group stops moving once the tail holds only groups. Example [G1,S,G2]: G1 is
			// appended, giving [S,G2,G1]; S stays first; G2 stays because 1 < 3-2 is false.
			for( int x = 0; x<treeNode.getChildCount(); x++) {
				DefaultMutableTreeNode ch = (DefaultMutableTreeNode) treeNode.getChildAt(x);
				if (ch.getUserObject() instanceof GUINode) {
					GUINode node = (GUINode) ch.getUserObject();
					if (node.getType()==50||node.getType()==19) {
						sortTree(ch);
						groups += 1;
						if (x<treeNode.getChildCount()-groups) {
							treeNode.remove(x);
							treeNode.add(ch);
							// x is decremented because removing the child shifts the next one into
							// slot x.
							x--;
						}
					} else if (node.getType()==39) {
						treeNode.remove(x);
						treeNode.insert(ch,0);							
					}
				}
			}
		} else if (x3dNode.getType()==54) {
			// Insertion sort by label. Example [b,a]: at x=1, "b" > "a", so a moves to slot 0,
			// giving [a,b].
			for( int x = 0; x<treeNode.getChildCount(); x++) {
				DefaultMutableTreeNode ch = (DefaultMutableTreeNode) treeNode.getChildAt(x);
				if (ch.getUserObject() instanceof GUINode) {
					String name = ch.toString();
					sortTree(ch);
					// sort alphabetically
					for( int y = 0; y<x; y++) {
						ch = (DefaultMutableTreeNode) treeNode.getChildAt(y);
						if (ch.getUserObject() instanceof GUINode) {
							if (ch.toString().compareTo(name)>0) {
								DefaultMutableTreeNode t = (DefaultMutableTreeNode) treeNode.getChildAt(x);
								treeNode.remove(t);
								treeNode.insert(t,y);							
								break;
							} 
						}
					}
				}
			}
		}
	}

	@Override
	protected void rebuild() {
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode) ((DefaultTreeModel) getTree().getModel()).getRoot());
		// Children are discarded and rebuilt from the root's node; TreePanel.refresh then fires
		// the structure change.
		root.removeAllChildren();		
		collectShapes(((GUINode) root.getUserObject()), root);
		sortTree(root);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent ev) {
		// clearSelection fires another event whose new lead path is null, and this return ends
		// that second call.
		if (ev.getNewLeadSelectionPath()==null) return;
		getTree().clearSelection();
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		// XORs each char with a key chosen by its index mod 5; applying it twice gives back the
		// input.
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 79;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}

}
