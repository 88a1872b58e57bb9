package wobs.scene3d.gui.trees;

import com.galnotec.gui.misc.LowHighBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import wobs.scene3d.gui.guinodes.GUINode;

/**
 * Abstract base class for trees encapsulating a <code>JTree</code>.
 */
public abstract class TreePanel extends JPanel {
	
	JTree tree;		// encapsulated tree	
	
	/**
	 * Constructs a <code>TreePanel</code>
	 */
	public TreePanel(DefaultMutableTreeNode treeRoot, String label) {
		super(new BorderLayout());
		tree = new JTree(treeRoot);
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setCellRenderer(new Scene3DTreeRenderer());
		tree.setShowsRootHandles(true);
		tree.expandPath(tree.getPathForRow(0));
		tree.setEditable(false);
		tree.setRootVisible(false);
		tree.setScrollsOnExpand(true);
		
		setBorder(BorderFactory.createEtchedBorder());
		
		JLabel labelLabel = new JLabel(label);
		labelLabel.setBorder(BorderFactory.createCompoundBorder(
				new LowHighBorder(false,true),
				BorderFactory.createEmptyBorder(2,2,0,2)));
		
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		add(decode(""), labelLabel);
		add(decode(""), scrollPane);
		setPreferredSize(new Dimension(200, 150));		
				
	
		// add a mouse listener to allow deselection of 
		// individual nodes by using the left mouse button
		SelectionResetListener mouseAdapter = new SelectionResetListener(this);
		
		tree.addMouseListener(mouseAdapter);
	}
	
	/**
	 * Adds a selection listener to the tree and sets the selectability
	 * to true.
	 */
	public void addSelectionListener(TreeSelectionListener listener) {
		tree.setFocusable(true);
		tree.addTreeSelectionListener(listener);
	}
	
	/**
	 * Focuses the tree.
	 */
	public void focusTree() {
		tree.requestFocus();
	}
	
	public DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) tree.getModel();
	}
	
	/**
	 * Returns the tree managed by the <code>TreePanel</code>.
	 */
	public JTree getTree() {
		return tree;
	}
	
	/**
	 * Triggers a repaint of the tree node holding the 
	 * given node.
	 */
	public void refreshNode(GUINode node) {
		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		treeModel.nodeChanged(findTreeNode(node));
	}	
	
	/**
	 * Builds the tree anew and fires a structureChanged event to the
	 * tree model. 
	 */
	public final void refresh() {
		rebuild();
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged((TreeNode)tree.getModel().getRoot());
	}
	
	protected abstract void rebuild();
	
	/**
	 * Looks up the tree node holding the given node.
	 */
	private TreeNode findTreeNode(GUINode node) {
		return findNode(node, (TreeNode) ((DefaultTreeModel)tree.getModel()).getRoot());
	}
	
	private TreeNode findNode(GUINode node, TreeNode treeNode) {
		if (((DefaultMutableTreeNode) treeNode).getUserObject().equals(node)) return treeNode;
		for (int i=0; i < treeNode.getChildCount(); i++) {
			TreeNode t = findNode(node, treeNode.getChildAt(i));
			if (t != null) return t;
		}
		return null;		
	}
	
    // checks the current selection for the tab
	public boolean hasSelection() {
		return getTree().getLeadSelectionPath()!=null;
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 29;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}

	/**
	 * Mouse listener resetting a single-element selection of a <code>TreePanel</code>.
	 */
	private static final class SelectionResetListener extends MouseAdapter {
		private final TreePanel panel;

		SelectionResetListener(TreePanel panel)
		{
			this.panel = panel;
		}
		
		@Override
		public void mousePressed(MouseEvent ev)
		{
			// if current selection contains exactly one element:
			// changing it from previous two element selection
			// resets the selection to ensure only one selected element
			// keeps initial selection for drag operations
			int row = panel.tree.getRowForLocation( ev.getX(), ev.getY());
			if (row != -1 && ev.getClickCount()==1) 
			{
				TreePath[] paths=panel.tree.getSelectionPaths();
				if(paths != null && paths.length == 1)
				{
					panel.tree.clearSelection();
					panel.tree.setSelectionPaths(paths);
				}
			}
		}
	}
}
