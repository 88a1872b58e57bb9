/*
 * Renders scene tree rows, choosing each row's icon from the type of the GUINode held in the tree
 * node. Type 39 rows also get a label built from the node's GUI name, a blended colour and the
 * shape's description. Selection colours are set before the superclass renders: the colours cached
 * in the constructor when the tree has focus, colours read from UIManager otherwise. The icons are
 * loaded once in the constructor, and the fixed leaf, open and closed icons are cleared so each
 * row shows only the icon set for it per call.
 */
package wobs.scene3d.gui.trees;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.util.Utils;

/**
 * Default tree renderer used in scene tree panel to show objects.
 *
 */
public class Scene3DTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = -516608468840237063L;

	/**
	 * Read once from UIManager in the constructor and used only while the tree has focus.
	 */
	private final Color selectedTextColor;

	private final Color selectedBackgroundColor;

	private Icon scriptIcon;

	private Icon animationIcon;

	private ImageIcon shapeIcon;

	private ImageIcon childGroupIcon;

	private ImageIcon rootGroupIcon;

	private ImageIcon sensorIcon;

	private ImageIcon lightIcon;

	public Scene3DTreeRenderer() {
		selectedTextColor = UIManager.getColor(decrypt(""));
		selectedBackgroundColor = UIManager.getColor(decrypt(""));
		setOpaque(false);
		setLeafIcon(null);
		setOpenIcon(null);
		setClosedIcon(null);
		// Each image is looked up through Utils.getResourceUrl from a decoded name once, when the
		// renderer is built, not for every row.
		shapeIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		childGroupIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		rootGroupIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		sensorIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		lightIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		scriptIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
		animationIcon = new ImageIcon(Utils.getResourceUrl(decrypt(""))); //$NON-NLS-1$
	}

	/**
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent
	 */
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		// Set before the super call below so that it renders with these colours; unselected rows
		// leave the colours as they were.
		if (sel) {
			if (tree.hasFocus()) {
				super.setBackgroundSelectionColor(selectedBackgroundColor);
				super.setTextSelectionColor(selectedTextColor);
			} else {
				super.setBackgroundSelectionColor(UIManager.getColor(decrypt("")));
				super.setTextSelectionColor(UIManager.getColor(decrypt("")));
			}
		}
		// DefaultTreeCellRenderer returns itself here, so c is this renderer, already configured
		// by the superclass for value.
		final JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Every value is cast to DefaultMutableTreeNode, so the tree's nodes must be of that
		// class.
		if (((DefaultMutableTreeNode) value).getUserObject() instanceof GUINode) {
			final GUINode n = (GUINode) ((DefaultMutableTreeNode) value).getUserObject();
			if (n.getType() == 39) {
				c.setIcon(shapeIcon);
				// These colours are read after the super call, so for a selected row they are the
				// ones just set above.
				final int ctc = sel ? getTextSelectionColor().getRGB() : getTextNonSelectionColor().getRGB();
				final int cbc = sel ? getBackgroundSelectionColor().getRGB() : getBackgroundNonSelectionColor().getRGB();
				// blendColors mixes the background and text colours with the weight 128. &
				// 0xffffff drops the alpha byte, and toHexString adds no leading zeros, so
				// 0x00ff00 becomes ff00.
				String tcolor = Integer.toHexString(Math3D.blendColors(128, cbc, ctc) & 0xffffff);
				c.setText(decrypt("") + n.getGUIName() + decrypt("") + tcolor + decrypt("") + ((GUIShape) n).getDescription() + decrypt(""));
			} else if (n.getType() == 14) {
				// A type 14 node gets the root group icon only when it equals getNode(4) of its
				// scene, and the child group icon otherwise.
				if (n.equals(n.getScene().getNode(4))) {
					c.setIcon(rootGroupIcon);
				} else {
					c.setIcon(childGroupIcon);
				}
			} else if (n.getType() == 33) {
				c.setIcon(sensorIcon);
			} else if (n.getType() == 54) {
				c.setIcon(lightIcon);
			} else if (n.getType() == 48) {
				c.setIcon(animationIcon);
			} else if (n.getType() == 51) {
				c.setIcon(scriptIcon);
			} else if (expanded) {
				c.setIcon(getDefaultOpenIcon());
			} else {
				c.setIcon(getDefaultClosedIcon());
			}
		} else {
			// Rows whose user object is not a GUINode get the default leaf icon.
			setIcon(getDefaultLeafIcon());
		}
		return c;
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
				key = 21;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 18;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
