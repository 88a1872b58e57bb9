/*
 * Tree node holding an int name, its parent link and child list.
 */
package wobs.tree.player;

import java.util.Vector;

class Menu {
	public Vector children = new Vector();
	public Menu parent;
	public int name;

	public Menu (int name, Menu parent) {
		this.name = name;
		this.parent = parent;
	}
}
