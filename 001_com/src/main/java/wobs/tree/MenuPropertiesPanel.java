/*
 * Edits a menu item tree on a working copy held in rootNode. init copies the properties' tree into
 * that copy, shows it in a JTree through a DefaultTreeModel, and adds three buttons and a
 * checkbox. The buttons route to actionPerformed, which adds, inserts or deletes nodes and
 * renumbers the siblings it touches. apply copies the edited tree and the checkbox state back into
 * the properties. init must run before actionPerformed or apply, because the fields they use are
 * only set there.
 */
package wobs.tree;

import com.galnotec.WobHandler;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * WobPropertiesPanel for editing element tree.
 *
 */
public class MenuPropertiesPanel extends WobPropertiesPanel implements ActionListener {

	// Members
	
	private ItemTreeNode rootNode = new ItemTreeNode(MenuProperties.MENU_STRING, 0);
	private JTree tree;
	private JCheckBox activatedBox;
	private DefaultTreeModel treeModel;
	/**
	 * Set in init; read again only in apply, so edits reach it only when apply runs.
	 */
	private MenuProperties properties;
	
	@Override
	public void init(WobProperties props) {
		this.properties = (MenuProperties) props;
		
		JPanel imgPanel = new JPanel();
		
		this.setLayout(new BorderLayout());
		this.add(decodeString21(""), imgPanel); //$NON-NLS-1$
		// The editor works on clones, so edits leave the properties' own nodes untouched until
		// apply copies them back.
		replaceChildren(properties.getRoot(), rootNode); // Copy the properties' tree into the editor root
		
		imgPanel.setLayout(new GridBagLayout());
		
		imgPanel.setPreferredSize(new Dimension(500, 600));
		
		GridBagConstraints cons = new GridBagConstraints();
		cons.insets = new Insets(5, 5, 5, 5);
		
		cons.weightx = 1;
		cons.weighty = 1;
		
		// Nodes are added and removed through the model so the JTree is told about each structural
		// change.
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		
		renderer.setLeafIcon(new ImageIcon(WobHandler.getWobResource(getWobModel().getId(), decodeString21("")))); //$NON-NLS-1$
		renderer.setOpenIcon(new ImageIcon(WobHandler.getWobResource(getWobModel().getId(), decodeString21("")))); //$NON-NLS-1$
		renderer.setClosedIcon(new ImageIcon(WobHandler.getWobResource(getWobModel().getId(), decodeString21("")))); //$NON-NLS-1$
		
		tree.setCellRenderer(renderer);
				
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 3;
		
		// Huge weights against the buttons' weight of 1 give the scroll pane nearly all extra
		// space when the panel grows.
		cons.weightx = 10000000;
		cons.weighty = 10000000;
		cons.fill = GridBagConstraints.BOTH;
		
		imgPanel.add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), cons);
		
		cons.weightx = 1;
		cons.weighty = 1;
		
		cons.fill = GridBagConstraints.NONE;		
		JButton button = new JButton(Messages.getString(decodeString21(""))); //$NON-NLS-1$
		
		button.setActionCommand(decodeString21("")); //$NON-NLS-1$
		button.addActionListener(this);
		
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		
		imgPanel.add(button, cons);
		
		button = new JButton(Messages.getString(decodeString21(""))); //$NON-NLS-1$
		
		button.setActionCommand(decodeString21("")); //$NON-NLS-1$
		button.addActionListener(this);
		
		cons.gridx = 1;
		imgPanel.add(button, cons);
		
		button = new JButton(Messages.getString(decodeString21(""))); //$NON-NLS-1$
		
		button.setActionCommand(decodeString21("")); //$NON-NLS-1$
		button.addActionListener(this);
		
		cons.gridx = 2;
		imgPanel.add(button, cons);		

		activatedBox = new JCheckBox(Messages.getString(decodeString21("")), properties.isActivated()); //$NON-NLS-1$
		
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 3;
		cons.anchor = GridBagConstraints.WEST;
		imgPanel.add(activatedBox, cons);
		
	}
	
	/**
	 * Removes all children from the specified parent and replaces it with clones of
	 * the specified children.
	 * @param sourceNode
	 * @param destinationNode
	 */
	private final void replaceChildren(ItemTreeNode sourceNode, ItemTreeNode destinationNode) {
		// Clearing first keeps repeated init or apply calls from stacking copies on top of old
		// children.
		destinationNode.removeAllChildren();
		cloneNodes(sourceNode.children(), destinationNode);			
	}
		
	/**
	 * Clones tree nodes recursively.
	 * @param en
	 * @param addTo
	 */
	private final void cloneNodes(Enumeration en, ItemTreeNode addTo) {
		while (en.hasMoreElements()) {
			ItemTreeNode node = (ItemTreeNode) en.nextElement();
			// DefaultMutableTreeNode.clone returns a node with no parent and no children but the
			// same user object, and the copied index field comes along with it; children are
			// rebuilt below.
			ItemTreeNode clone = (ItemTreeNode) node.clone();
			Enumeration subNodes = node.children();
			
			// Leaves need no recursion; their clone is already complete.
			if (node.getChildCount() != 0) {
				cloneNodes(subNodes, clone);
			}
			
			addTo.add(clone);
		}
	}
	
	/**
	 * Button pressed;  update tree nodes.
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		
		if (action.equals(decodeString21(""))) { //$NON-NLS-1$
			// add
			TreePath path = tree.getSelectionPath();
			ItemTreeNode parent;
			
			// With nothing selected the new item is appended at the top level.
			if (path == null) {
				parent = rootNode; // parent undefined; assume root
			}
			else {
				parent = (ItemTreeNode) path.getLastPathComponent();
			}
			
			// The new index equals the child count, so a parent with items 0, 1 and 2 gets item 3
			// at the end and the numbering stays 0 to n-1.
			int start = parent.getChildCount();
			
			treeModel.insertNodeInto(new ItemTreeNode(MenuProperties.formatItemLabel(start), start), parent, parent.getChildCount());
			// Row 0 is the root, so expanding it keeps newly added top-level items visible.
			tree.expandRow(0);
			
			if (path != null) {
				tree.expandPath(path);
			}
			
		} else if (action.equals(decodeString21(""))) { //$NON-NLS-1$
			// insert at the position of the selected node
			TreePath path = tree.getSelectionPath();
			
			// Insert needs a selected node that has a parent; selecting the root gives a null
			// parent and nothing happens.
			if (path != null) {
				ItemTreeNode older = (ItemTreeNode) path.getLastPathComponent();
				MutableTreeNode parent = (MutableTreeNode) older.getParent();
				
				if (parent != null) {
					// Example: with items 0 to 3 and item 2 selected, the new node goes in at 2
					// and the old 2 and 3 move to positions 3 and 4. The loops below then relabel
					// positions 2, 3 and 4.
					int index = parent.getIndex(older);
					treeModel.insertNodeInto(new ItemTreeNode(MenuProperties.formatItemLabel(index), index), 
							parent, index);
					
					// Now iterate child list to update node names...
					
					Enumeration en = parent.children();
					
					int i;
					
					// Skip unedited nodes
					
					for (i = 0; i < index; ++i) {
						// Nodes before the insertion point keep their numbers, so they are skipped
						// without an update.
						en.nextElement();
					}
					
					// correct
					
					for (i = index; en.hasMoreElements(); ++i) {
						((ItemTreeNode) en.nextElement()).update(MenuProperties.formatItemLabel(i), i);
					}
					
				}
			}
			
		} else if (action.equals(decodeString21(""))) { //$NON-NLS-1$
			// delete
			TreePath path = tree.getSelectionPath();
			
			if (path != null) {
				ItemTreeNode selected = (ItemTreeNode) path.getLastPathComponent();
				MutableTreeNode parent = (MutableTreeNode) selected.getParent();
				
				if (parent != null) {
					// After removal the remaining siblings are renumbered from 0. Deleting item 1
					// of 0, 1 and 2 leaves 0 and 1.
					treeModel.removeNodeFromParent(selected);
					
					Enumeration en = parent.children();
					int i;
					
					for (i = 0; en.hasMoreElements(); ++i) {
						((ItemTreeNode) en.nextElement()).update(MenuProperties.formatItemLabel(i), i);
					}					
				}
			}
		}
	}
	
	/**
	 * Applies the edited tree and the activation flag to the properties.
	 */
	@Override
	public void apply() {
		// The clones go into the properties' root, so later edits in the panel do not change what
		// was applied.
		this.replaceChildren(rootNode, properties.getRoot());
		properties.setActivated(activatedBox.isSelected());
	}
	
	/**
	 * Very basic encoding that prevents Strings from being revealed by casual
	 * inspection of the class file.
	 * 
	 * @param src
	 * @return Decoded String.
	 */
	private static String decodeString21(String src) {
		// Each char is XORed with a key chosen by its position, so applying the method twice gives
		// back the input. Empty input returns an empty string.
		char[] dst = src.toCharArray();
		
		for (int i = 0, limit = dst.length; i < limit; ++i) {
			int key;
			// The key cycles through five fixed values by position mod 5. Position 7, for example,
			// uses the case 2 key.
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 98;
					break;
			}
			dst[i] ^= key;
		}
		
		return new String(dst);		
	}
	
}
