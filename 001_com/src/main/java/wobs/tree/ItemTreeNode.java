package wobs.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that keeps track of the index of a menu item.
 *
 */
public class ItemTreeNode extends DefaultMutableTreeNode {

	private int index;
	
	public int getIndex() {
		return index;
	}

	/**
	 * Updates this tree node.
	 * @param newName
	 * @param newIndex
	 */
	public void update(String newName, int newIndex) {
		setUserObject(newName);
		this.index = newIndex;
	}
	
	/**
	 * C'tor.
	 * @param name
	 * @param newIndex
	 */
	public ItemTreeNode(String name, int newIndex) {
		super(name);
		this.index = newIndex;
	}
	
}
