/*
 * A rendering node whose inport listing is three groups of port specs taken from GUIScene's static
 * arrays. clone and createUSEInstance rebuild it from copied or USE-instanced fields with null
 * port tables, and hasConnectedPorts simply defers to the superclass.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.nodes.Rendering;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIRendering
		extends Rendering {

	/**
	 * The groups are GUIScene's own array objects in the fixed order secondary, tertiary, extra,
	 * so they are shared, not copied.
	 */
	private static final NodePortEventSpec[][] inportListing = {
			GUIScene.secondaryInports, GUIScene.tertiaryInports, GUIScene.extraInports
	};

	public NodePortEventSpec[][] getInportListing() {
		return GUIRendering.inportListing;
	}

	public GUIRendering(String id, X3DField[] fields, Hash inports, Hash outports) {
		super(id, fields, inports, outports);
	}

	public GUIRendering(String id, X3DField[] fields) {
		this(id, fields, null, null);
	}

	/**
	 * The copy keeps the name and cloned fields but is built through the two-argument constructor,
	 * so it starts with null port tables.
	 */
	public Object clone() {
		GUIField[] cloneFields = new GUIField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			cloneFields[i] = (GUIField)getField(i).clone();
		}

		return new GUIRendering(getName(), cloneFields);
	}

	public X3DNode createUSEInstance() {
		X3DField[] fields = new X3DField[getFieldsCount()];
		for (int i = 0; i < getFieldsCount(); i++) {
			fields[i] = getField(i).createUSEInstance();
		}
		return new GUIRendering(getName(), fields);
	}

	/**
	 * Only calls the superclass, so the result is the same as Rendering's.
	 */
	public boolean hasConnectedPorts() {
		return super.hasConnectedPorts();
	}

} // GUIRendering
