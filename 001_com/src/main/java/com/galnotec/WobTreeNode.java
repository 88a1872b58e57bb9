/*
 * Tree node holding ToolActions that can be turned into Swing menus and sorted. toMenuItem gives a
 * leaf a JMenuItem. Any other node becomes a JMenu filled recursively with its children's items.
 * The favorites folder is always rendered as a menu and is disabled when it has no children.
 * Sorting compares keys built from the label or user object, with a prefix for hash-prefixed or
 * selected nodes.
 */
package com.galnotec;

import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

public class WobTreeNode extends DefaultMutableTreeNode implements
		Comparable
{

	private String label;

	private boolean hashPrefixed;

	public WobTreeNode(Object userObject, String label, boolean hashPrefixed)
	{
		super(userObject);
		this.label = label;
		this.hashPrefixed = hashPrefixed;
	}

	public JMenuItem toMenuItem(boolean displayUrl)
	{
		if (isLeaf() && this != WobHandler.getFavoriteFolder())
		{
			// Non-favorite leaves must hold a ToolAction or this cast fails. displayUrl chooses
			// its dispatcher instead of the action itself.
			ToolAction wkw = (ToolAction) getUserObject();
			JMenuItem result = new JMenuItem(displayUrl ? wkw
					.getDispatcher() : wkw);

			return result;
		}

		JMenu menu = new JMenu(toString());

		Enumeration m = children();
		while (m.hasMoreElements())
		{
			WobTreeNode node = (WobTreeNode) m.nextElement();
			menu.add(node.toMenuItem(displayUrl));
		}

		if (isLeaf() && this == WobHandler.getFavoriteFolder())
			menu.setEnabled(false);

		return menu;
	}

	private String sortKey()
	{
		// The user object must be non-null even when a label is set, since toString is called
		// before the label check.
		String result = getUserObject().toString();

		if (label != null)
			result = label;

		boolean selected = getUserObject() != null
				&& getUserObject() instanceof ToolAction
				&& ((ToolAction) getUserObject()).isSelectedKey();

		// hashPrefixed takes precedence, so a node that is both hash-prefixed and selected gets
		// only "#".
		if (hashPrefixed)
			result = "#" + result;
		else if (selected)
			result = decode("") + result;

		return result;
	}

	public int compareTo(Object o)
	{
		WobTreeNode node = (WobTreeNode) o;
		return this.sortKey().compareTo(node.sortKey());
	}

	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 48;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 1;
				break;
			default:
				key = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
