package wobs.scene3d;

import java.net.URL;

import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Parser;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;

/**
 * Parser that builds GUI nodes and fields from a player scene.
 */

public class PlayerToGUIParser extends Parser {

	/**
	 * Use the static parse method to create and run a parser.
	 */
	protected PlayerToGUIParser(Browser browser) {
		super(browser);
	}

	/**
	 * Parses 3D file from provided url into a X3DScene.
	 */
	public static X3DScene parse(URL urlToScene, boolean preLoadTextures,
			boolean augment, Browser browser) {
		PlayerToGUIParser parser = new PlayerToGUIParser(browser);
		return parser.parseScene(urlToScene, preLoadTextures, augment);
	}

	/**
	 * Builds a GUI node by type name and id.
	 */
	public X3DNode createNode(String type, int id, X3DField fields[]) {
		return (X3DNode) NodeUtils.newGUINode(type, id, fields, null, null);
	}

	/**
	 * Build new extension of X3DField, depending on field type.
	 */
	public X3DField createField(int type, int dataType, Object data) {
		return new GUIField(type, dataType, data);
	}
}
