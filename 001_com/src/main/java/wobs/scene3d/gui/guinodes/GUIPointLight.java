/*
 * A point light node that is always marked as exporting its ports, with one inport group made of
 * five fixed port specs. createExportedPorts builds a one-element name path and either syncs the
 * inport table with those specs or deletes its ports, depending on the exported flag. clone and
 * createUSEInstance rebuild the node from copied or USE-instanced fields through the two-argument
 * constructor, which passes null port tables.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.PointLight;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIPointLight
		extends PointLight {

	/**
	 * Port specs exported by point lights
	 */
	public static final NodePortEventSpec[] exportPortSpecs = {
			new NodePortEventSpec(GUIPointLight.decodeString(""), 2, 255),
			new NodePortEventSpec(GUIPointLight.decodeString(""), 3, 255),
			new NodePortEventSpec(GUIPointLight.decodeString(""), 0, 255),
			new NodePortEventSpec(GUIPointLight.decodeString(""), 5, 1),
			new NodePortEventSpec(GUIPointLight.decodeString(""), 5, 0)
	};

	/**
	 * The single group is the exportPortSpecs array itself, so both refer to the same array
	 * object.
	 */
	private static final NodePortEventSpec[][] inportListing = {
		GUIPointLight.exportPortSpecs
	};
	public NodePortEventSpec[][] getInportListing() {
		return GUIPointLight.inportListing;
	}

	public GUIPointLight(String name, X3DField[] fields, Hash inports, Hash outports) {
		super(name, fields, inports, outports);
		/* pointlights always have their ports exported. So we switch it on here */
		this.setPortsExported(true);
	}

	public GUIPointLight(String name, X3DField[] fields) {
		this(name, fields, null, null);
	}

	/**
	 * Each field is cloned and cast to GUIField; the copy gets the name but is built with null
	 * port tables.
	 */
	public Object clone() {
		GUIField[] cloneFields = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			cloneFields[i] = (GUIField)getField(i).clone();
		}

		return new GUIPointLight(getName(), cloneFields);
	}

	public X3DNode createUSEInstance() {
		X3DField[] fields = new X3DField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		return new GUIPointLight(getName(), fields);
	}

	public void createExportedPorts(Scene3DProperties props) {
		// The name falls back from this node's name to the parent's name to a message string; the
		// parent is asked only when this name is empty, so an unnamed light needs a parent.
		String name = this.getName().equals("")
				? this.getParent().getName().equals("")
						? Messages.getString(GUIPointLight.decodeString(""))
						: this.getParent().getName()
				: this.getName();
		String[] path = {name};

		// Getting the table first creates it when null, so both branches receive a non-null table.
		Hash inports = this.getInportStorage();
		if (this.isPortsExported()) {
			props.syncPorts(inports, exportPortSpecs, path);
		} else {
			props.deletePorts(inports);
		}
	}

	public String toString() {
		return Messages.formatKey(
				GUIPointLight.decodeString(""), new String[] {
						getGUIName()
		});
	}

	/**
	 * Same position-keyed XOR as GUINodeImpl's helper, with a different set of five keys.
	 */
	private static String decodeString(String str) {
		char[] retVal = str.toCharArray();
		int retValLen = retVal.length;

		for (int i = 0; i < retValLen; ++i) {
			retVal[i] ^= (i % 0x5) == 0
					? '\u0019'
					: (i % 0x5) == 1
							? '\''
							: (i % 0x5) == 2
									? '\u0012'
									: (i % 0x5) == 3
											? ':'
											: 'Y';
		}

		return new String(retVal);
	}

} // GUIPointLight
