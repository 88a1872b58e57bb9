package wobs.scene3d;

import java.net.URL;

import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Parser;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;

/**
 * Parser that builds GUI nodes and fields and reads the GUI data of each node.
 */

public class GUIParser extends Parser {

	private Scene3DProperties props;

	/**
	 * Use the static parse method to create and run a parser.
	 */
	protected GUIParser(Browser browser) {
		super(browser);
	}

	/**
	 * Parses 3D file from provided url into a X3DScene.
	 */
	public static X3DScene parse(URL urlToScene, boolean preLoadTextures,
			boolean augment, Browser browser, Scene3DProperties props) {
		GUIParser parser = new GUIParser(browser);
		parser.props = props;
		
		return parser.parseScene(urlToScene, preLoadTextures, augment);
	}

	public static X3DScene parseUnsupported(URL urlToScene,
			boolean preLoadTextures, boolean augment, Browser browser) {
		throw new RuntimeException(decodeString(""));
	}

	/**
	 * Builds a GUI node by type name and id.
	 */
	public X3DNode createNode(String type, int id, X3DField fields[]) {

		return (X3DNode) NodeUtils.newGUINode(type, id, fields, null, null);
	}

	/** 
	 * Reads a node and then its GUI data.
	 */
	public X3DNode readNode(boolean preLoadTextures) throws Exception {
		X3DNode node = super.readNode(preLoadTextures);
		((GUINode) node).readGUIData(input, props, this);
		return node;
	}

	/**
	 * Build new extension of X3DField, depending on field type.
	 */
	public X3DField createField(int type, int dataType, Object data) {
		return new GUIField(type, dataType, data);
	}

	public Object readIntList() throws Exception {
		return super.readIntList();
	}

	public Object readDeltaPairs(int i) throws Exception {
		return super.readDeltaPairs(i);
	}

	public Object readDeltaTriples(int i) throws Exception {
		return super.readDeltaTriples(i);
	}

	public Object readIndexedInts() throws Exception {
		return super.readIndexedInts();
	}

	public void loadTextures(int level, X3DNode root) {
		// always starts at level 0, whatever level is given
		super.loadTextures(0, root);
	}

	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = 17; break;
				case 1: grd = 66; break;
				case 2: grd = 94; break;
				case 3: grd = 11; break;
				default: grd = 25; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}

}
