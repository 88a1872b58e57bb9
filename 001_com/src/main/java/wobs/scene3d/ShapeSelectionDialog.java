/*
 * Modal dialog that selects, in a given JTree, the shapes that resemble one reference GUINode. The
 * constructor records the reference's int, float, first texture string and name. On OK,
 * applySelection walks the whole tree from its root and replaces the tree's selection with every
 * type 39 node that passes the chosen test. The radio buttons pick all such nodes, a name match or
 * a property match, and they enable the property check boxes only for the last choice. OK and
 * Cancel both hide the dialog and empty its options panel.
 */
package wobs.scene3d;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.X3DNode;

public class ShapeSelectionDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = -2464339660466647137L;
	private JPanel optionsPanel;
	private JRadioButton allNodesRadio;
	private JRadioButton byNameRadio;
	private JRadioButton byPropertiesRadio;

	private JCheckBox matchIntCheck;
	private JCheckBox matchStringCheck;
	private JCheckBox matchFloatCheck;

	private JTree tree;

	private GUINode guiNode;
	private int originalInt;
	private float originalFloat;
	private String originalString;
	private String originalName;
	
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * The reference values are read once here, so later edits to guiNode do not change what is
	 * matched. Textures come from field 5 of guiNode.getNode(0).getNode(1), and with no textures
	 * originalString is null.
	 */
	public ShapeSelectionDialog(JTree tree, GUINode guiNode, JDialog parent) {
		super(parent,Messages.getString(decodeString("")),true);
		this.tree = tree;
		this.guiNode = guiNode;
		
		// collect attributes of selected shape

		originalInt = guiNode.getNode(0).getNode(0).getInt(1);
		originalFloat = guiNode.getNode(0).getNode(0).getFloat(5);
		X3DNode[] textures = guiNode.getNode(0).getNode(1).getNodeArray(5);
		originalString = textures.length > 0 ? textures[0].getString(3) : null;
		originalName = guiNode.getNode(0).getNode(0).getName();
		
		getContentPane().setLayout(new BorderLayout());
		
		optionsPanel = new JPanel();
		optionsPanel.setLayout(new GridBagLayout());
		optionsPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10,10,10,10)));

		allNodesRadio = new JRadioButton(Messages.getString(decodeString("")), false);
		allNodesRadio.addActionListener(this);
		byNameRadio = new JRadioButton(Messages.getString(decodeString("")), false);
		byNameRadio.addActionListener(this);
		// The property radio starts selected with all three check boxes off, so an OK with no
		// changes selects every type 39 node, just as the all-nodes option does.
		byPropertiesRadio = new JRadioButton(Messages.getString(decodeString("")), true);
		byPropertiesRadio.addActionListener(this);

        ButtonGroup bg = new ButtonGroup();
		bg.add(allNodesRadio);
		bg.add(byNameRadio);
		bg.add(byPropertiesRadio);
		
		matchIntCheck = new JCheckBox(Messages.getString(decodeString("")), false);
		matchStringCheck = new JCheckBox(Messages.getString(decodeString("")), false);
		matchFloatCheck = new JCheckBox(Messages.getString(decodeString("")), false);

		optionsPanel.add(allNodesRadio, GBC.create(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 3, 3));
		optionsPanel.add(byNameRadio, GBC.create(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 3, 3));
		optionsPanel.add(byPropertiesRadio, GBC.create(0, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 3, 1));

		optionsPanel.add(matchIntCheck, GBC.create(0, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,40, 10, 1, 1));
		optionsPanel.add(matchStringCheck,GBC.create(0, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,40, 10, 1, 1));
		optionsPanel.add(matchFloatCheck,GBC.create(0, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,40, 10, 1, 1));
		
		optionsPanel.add(matchFloatCheck,GBC.create(0, 6, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,40, 10, 1, 1));
		
		JPanel buttons = new JPanel();
		okButton = new JButton(Messages.getString(decodeString("")));
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		buttons.add(okButton);
		okButton.addActionListener(this);

		cancelButton = new JButton(Messages.getString(decodeString("")));
		buttons.add(cancelButton);
		cancelButton.addActionListener(this);
		
		getContentPane().add(decodeString(""), optionsPanel);
		getContentPane().add(decodeString(""), buttons);
		
		// Keeps the check boxes consistent with the initial radio choice; with byPropertiesRadio
		// selected by default, this branch does not run.
		if(!byPropertiesRadio.isSelected()) {
			matchIntCheck.setEnabled(false);
			matchStringCheck.setEnabled(false);
			matchFloatCheck.setEnabled(false);
		}
	}
	
	/**
	 * The result replaces any earlier selection in the tree rather than adding to it. Paths are
	 * collected depth first, with parents before their children.
	 */
	public void applySelection() {
	    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
	    ArrayWrapper$Obj paths = new ArrayWrapper$Obj(1);
	    if(allNodesRadio.isSelected()) {
	    	collectAllShapes(rootNode,paths);
	    }else {
	    	collectMatchingShapes(rootNode,paths);
	    }
	    
		TreePath treePaths[] = (TreePath[]) paths.toTypedArray(TreePath.class);
	    tree.setSelectionPaths(treePaths);
	}
	
	public void collectAllShapes(DefaultMutableTreeNode node, ArrayWrapper$Obj paths) {
		// Only type 39 nodes are collected, but recursion goes into every child, so matches nested
		// under other nodes are found too.
		if(((GUINode)node.getUserObject()).getType() == 39) {
			paths.addElement(new TreePath(node.getPath()));
		}
		for(int i = 0; i < node.getChildCount(); i++) {
			collectAllShapes((DefaultMutableTreeNode)node.getChildAt(i),paths);
		}
	}
	
	public void collectMatchingShapes(DefaultMutableTreeNode node, ArrayWrapper$Obj paths) {
		GUINode guiNode = (GUINode)node.getUserObject();
		if(guiNode.getType() == 39) {
			// match starts true and each enabled test is ANDed in, so with no test active every
			// type 39 node matches. Example: with only the int test checked and originalInt 4, a
			// node whose getInt(1) is 4 matches and one returning 5 does not.
			boolean match = true;
	
			GUINode geometry = (GUINode) guiNode.getNode(0).getNode(0);
			X3DNode[] textures = guiNode.getNode(0).getNode(1).getNodeArray(5);
			
			if(byNameRadio.isSelected()) {
				match &= (geometry.getName().equals(originalName)); 
			}
			else {
				if(matchIntCheck.isSelected()) {
					match &= (originalInt == geometry.getInt(1));
				}
				
				if(matchFloatCheck.isSelected()) {
					// Floats are compared with ==, so two values that differ even in their last
					// bit do not match.
					match &= (originalFloat == geometry.getFloat(5));
				}
				
				// When the reference shape had no texture, the string test is skipped. When the
				// candidate has none, texture is null and equals returns false.
				if(matchStringCheck.isSelected() && originalString != null) {
					String texture =  textures.length > 0 ? textures[0].getString(3) : null;
					match &= originalString.equals(texture);
				}				
			}
			
			if(match) {
				paths.addElement(new TreePath(node.getPath()));
			}
		}	
			
		for(int i = 0; i<node.getChildCount(); i++) {
			collectMatchingShapes((DefaultMutableTreeNode)node.getChildAt(i),paths);
		}
	}
		
	/**
	 * OK applies the selection before hiding the dialog, while Cancel hides it without touching
	 * the tree selection; both then call close.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(okButton)) {
			applySelection();
			setVisible(false);
			optionsPanel.setVisible(false);
			close();
		}
		else if(e.getSource().equals(cancelButton)) {
			setVisible(false);
			optionsPanel.setVisible(false);
			close();
		}
		/*
		  Three branches for the three radio buttons,
		  able to enable/disable matching based on the radio button clicked 
		 */
		else if(e.getSource().equals(allNodesRadio)) {
			matchIntCheck.setEnabled(false);
			matchStringCheck.setEnabled(false);
			matchFloatCheck.setEnabled(false);
		}
		else if(e.getSource().equals(byNameRadio)) {
			matchIntCheck.setEnabled(false);
			matchStringCheck.setEnabled(false);
			matchFloatCheck.setEnabled(false);
		}
		else if(e.getSource().equals(byPropertiesRadio)) {
			matchIntCheck.setEnabled(true);
			matchStringCheck.setEnabled(true);
			matchFloatCheck.setEnabled(true);  
		}
	}
	
	/**
	 * Removes every option component from the panel. Nothing adds them back, so the controls exist
	 * only for the first showing.
	 */
	public void close() {
		optionsPanel.removeAll();
	}

    /**
     * XORs each character with a repeating five-character key, so character i uses key position i
     * mod 5.
     */
    private static String decodeString(String s) {
        char[] b = s.toCharArray();
        for (int i = 0; i < b.length; ++i) {
            b[i] = (char) (b[i] ^ "-W.\u0010\b".charAt(i % 5));
        }
        return new String(b);
    }
	
}
