/*
 * Lists every viewpoint of a scene as a flat tree and tracks which one is current. The constructor
 * builds the tree with collectViewpoints and marks the scene's root node as current.
 * setCurrentViewpoint, syncMarkWithScene and highlightMarked keep the viewpoints' visible marks
 * and the tree's selection in step. addViewpoint and removeViewpoint edit the tree model in place,
 * while rebuild collects the viewpoints again from the scene.
 */
package wobs.scene3d.gui.trees;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import wobs.scene3d.Messages;
import wobs.scene3d.Scene3DDataModel;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

/**
 * A tree panel listing the viewpoints of a scene.
 */
public class ViewpointTreePanel extends TreePanel {

	private static final long serialVersionUID = 1975729167784175423L;
	/**
	 * Used only by removeViewpoint to switch the scene to another viewpoint.
	 */
	private Scene3DDataModel model;
	/**
	 * Last value passed to setCurrentViewpoint; it may hold a node that is not in the tree.
	 */
	private GUINode viewpoint;
	
	/**
	 * Constructs a <code>ViewpointTreePanel</code> for the given scene
	 * model.
	 */
	public ViewpointTreePanel(Scene3DDataModel model) {
		// The label key depends on whether string field 3 of the scene's node 2 equals a fixed
		// text.
		super(buildViewpointTree(model.getGuiScene()), 
				model.getGuiScene().getNode(2).getString(3).equals(decode(""))?Messages.getString(decode(""))
						:Messages.getString(decode("")));
		this.model = model;
		// Runs after model is assigned and after super has built the tree, so the marks can be
		// set.
		setCurrentViewpoint(model.getGuiScene().getRootNode());
	}

	public void highlightMarked() {
		DefaultMutableTreeNode scene = ((DefaultMutableTreeNode) getTree().getModel().getRoot());
		// setSelectionPath replaces the selection, so when several viewpoints are marked only the
		// last stays selected.
		for (int i = 0; i < scene.getChildCount(); i++) 
			if (((GUINode)((DefaultMutableTreeNode) scene.getChildAt(i)).getUserObject()).isVisiblyMarked()) {
				getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) scene.getChildAt(i)).getPath()));
				((DefaultTreeModel) getTree().getModel()).nodeChanged(scene.getChildAt(i));
			}
		revalidate();
		repaint();

	}
	
	public void syncMarkWithScene() {
		DefaultMutableTreeNode scene = ((DefaultMutableTreeNode) getTree().getModel().getRoot());
		// All marks are cleared first, so at most the nodes equal to the scene's root node end up
		// marked.
		for (int i = 0; i < scene.getChildCount(); i++) 
			((GUINode)((DefaultMutableTreeNode) scene.getChildAt(i)).getUserObject()).setVisiblyMarked(false);
		// mark the viewpoint currently set in the scene
		for (int i = 0; i < scene.getChildCount(); i++) {
			GUINode viewpoint = (GUINode)((DefaultMutableTreeNode) scene.getChildAt(i)).getUserObject();
			if (viewpoint.equals(((GUIScene) scene.getUserObject()).getRootNode())) {
				viewpoint.setVisiblyMarked(true);
				((DefaultTreeModel) getTree().getModel()).nodeChanged(scene.getChildAt(i));
			}
		}
		revalidate();
		repaint();

	}
		

	public void setCurrentViewpoint(GUINode viewpoint) {
		this.viewpoint  = viewpoint;
		DefaultMutableTreeNode scene = ((DefaultMutableTreeNode) getTree().getModel().getRoot());
		// Every viewpoint is unmarked, but only a matching one gets nodeChanged; others repaint
		// through the repaint call below.
		for (int i = 0; i < scene.getChildCount(); i++) {
			GUINode view = (GUINode)((DefaultMutableTreeNode) scene.getChildAt(i)).getUserObject();
			view.setVisiblyMarked(false);
			if (view.equals(viewpoint)) {
				view.setVisiblyMarked(true);
				((DefaultTreeModel) getTree().getModel()).nodeChanged(scene.getChildAt(i));
			}
		}
		revalidate();
		repaint();
				
	}
	
	public GUINode getCurrentViewpoint() {
		return viewpoint;
	}

	public void removeViewpoint(GUINode viewpoint) {
		DefaultMutableTreeNode scene = ((DefaultMutableTreeNode) getTree().getModel().getRoot());

		// locate selected tree node
		DefaultMutableTreeNode treeNode = null;		
		// With duplicates, the last match wins.
		for (int i = 0; i < scene.getChildCount(); i++) 
			if (viewpoint.equals(((DefaultMutableTreeNode) scene.getChildAt(i)).getUserObject())) 
				treeNode = (DefaultMutableTreeNode) scene.getChildAt(i);
		if (treeNode == null) {
			Utils.logError(decode(""), new Exception());
			return;
		}

		if (viewpoint.isVisiblyMarked()) {
			// Selection moves to the previous sibling, or to the next for the first one. A marked
			// viewpoint that is the only child has neither, so callers need getViewpointCount
			// above one.
			DefaultMutableTreeNode before = ((DefaultMutableTreeNode) scene.getChildBefore(treeNode));
			if (before==null)
				before = ((DefaultMutableTreeNode) scene.getChildAfter(treeNode));
			getTree().setSelectionPath(new TreePath(before.getPath()));
			model.getGuiScene().setViewpoint((X3DNode) before.getUserObject());
			setCurrentViewpoint((GUINode) before.getUserObject());
		}

		((GUIScene) scene.getUserObject()).removeChild((X3DNode) viewpoint);
		((DefaultTreeModel) getTree().getModel()).removeNodeFromParent(treeNode);
	}

	public int getViewpointCount() {
		// collectViewpoints puts every viewpoint directly under the root, so this counts them all.
		return ((DefaultMutableTreeNode) getTree().getModel().getRoot()).getChildCount();
	}
	
	/**
	 * Appends after the last viewpoint through insertNodeInto, which fires the insert event. Only
	 * the tree model is changed here.
	 */
	public void addViewpoint(GUINode viewpoint) {
		DefaultMutableTreeNode vp = new DefaultMutableTreeNode(viewpoint);
		DefaultMutableTreeNode scene = ((DefaultMutableTreeNode) getTree().getModel().getRoot());
		((DefaultTreeModel) getTree().getModel()).insertNodeInto(vp, scene, scene.getChildCount());
		getTree().setSelectionPath(new TreePath(vp.getPath()));
	}

	/**
	 * Collects the <code>Viewpoint</code> node from a subtree.
	 */
	private final static DefaultMutableTreeNode buildViewpointTree(GUIScene scene) {
		// type 54 is the scene
		if (scene.getType() != 54) return null;
		
		// The scene becomes the hidden root (TreePanel hides it).
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode(scene);
		collectViewpoints(scene, treeRoot);
		return treeRoot;
	}
	
	// collects node of type Viewpoint (type 51)
	private final static void collectViewpoints(X3DNode x3dNode, DefaultMutableTreeNode treeNode ) {
		// Descent stops at a viewpoint, and viewpoints at any depth are added directly to the
		// given tree node. Non-viewpoint nodes without children return null from getChildren and
		// end the recursion.
		if (((GUINode) x3dNode).getType() == 51) 
			treeNode.add(new DefaultMutableTreeNode(x3dNode));
		else {
			X3DNode[] children = x3dNode.getChildren();
			if (children != null)
				for (int i = 0; i < children.length; i++) 
					collectViewpoints(children[i], treeNode);
		}



	}
	
	@Override
	protected void rebuild() {
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode) ((DefaultTreeModel) getTree().getModel()).getRoot());
		// Unlike addViewpoint, no insert events fire here; TreePanel.refresh sends one structure
		// change afterwards.
		root.removeAllChildren();		
		collectViewpoints(((X3DNode) root.getUserObject()), root);
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		// XORs each char with a key chosen by its index mod 5; applying it twice restores the
		// text.
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 97;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}
	
}
