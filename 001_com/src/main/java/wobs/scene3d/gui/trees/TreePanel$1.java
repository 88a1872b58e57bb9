package wobs.scene3d.gui.trees;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Mouse listener resetting a single-element selection of a <code>TreePanel</code>.
 */
final class TreePanel$1 extends MouseAdapter {
	private final TreePanel panel;

	TreePanel$1(TreePanel panel)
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
			if(paths.length == 1)
			{
				panel.tree.clearSelection();
				panel.tree.setSelectionPaths(paths);
			}
		}
	}
}
