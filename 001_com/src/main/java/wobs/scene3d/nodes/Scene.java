/*
 * Wraps the scene root so the GUI can treat it as a GUINode. It extends X3DScene rather than
 * X3DDefaultNode, and its superclass constructor takes only the name and the fields. Sixteen int
 * constants name field positions, and the last of them is children. Each method after
 * createUSEInstance forwards to a GUINodeImpl built in the constructor. Copies are rebuilt from
 * per-field copies through the two-argument constructor, so each copy gets its own helper with
 * null hashes.
 */
package wobs.scene3d.nodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUINodeImpl;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.IntWrapper;

//--------------------------------------------------------------------

public class Scene extends X3DScene implements GUINode {

    /**
     * Field position constants from _background at 0 to children at 15. They are plain literals,
     * so their order and values must be kept in step by hand.
     */
    public static final int _background = 0;
    public static final int _fog = 1;
    public static final int navigationInfo = 2;
    public static final int _viewpoint = 3;
    public static final int headlight = 4;
    public static final int rendering = 5;
    public static final int frontClip = 6;
    public static final int backClip = 7;
    public static final int defaultCreaseAngle = 8;
    /**
     * The names __unused and __unused1 still hold positions 9 and 10. The constants after them
     * keep their own literal numbers either way.
     */
    public static final int __unused = 9;
    public static final int __unused1 = 10;
    public static final int dynamicNormals = 11;
    public static final int zoomSpeed = 12;
    public static final int panSpeed = 13;
    public static final int rotateSpeed = 14;
    public static final int children = 15;
    /**
     * One past children, the last position (15), which gives 16.
     */
    public static final int nrOfFields = 16;

    /**
     * The GUI helper, set only in the constructor. All the forwarding methods below depend on it
     * being there.
     */
    private GUINode guiNode;

//--------------------------------------------------------------------

    public Scene(String name, X3DField[] fields, Hash in, Hash out) {
        // Unlike the other node classes, no extra integer goes to the superclass here; X3DScene
        // takes only the name and the field array.
        super(name, fields);
        // Built after super(), as Java requires. It receives this scene and the two hashes, which
        // are null when the short constructor is used.
        guiNode = new GUINodeImpl(this, in, out);
    }

//--------------------------------------------------------------------

    public Scene(String name, X3DField[] fields) {
        // Fills both hashes with null. The copy methods construct through this form.
        this(name, fields, null, null);
    }

//--------------------------------------------------------------------

    public Object clone() {
        // One slot per field from getFieldsCount(): a scene with 16 fields gives 16 slots, and an
        // empty scene gives a field-less copy. Each clone is cast to GUIField and throws
        // ClassCastException if it is some other type.
        GUIField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();
        // The copy is a new Scene under the same name, with a fresh helper.
        return new Scene(getName(), fields);
    }

//--------------------------------------------------------------------

    public X3DNode createUSEInstance() {
        // The array is really GUIField[], so storing a createUSEInstance result that is not a
        // GUIField throws ArrayStoreException.
        X3DField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();
        // Rebuilt like clone, but from createUSEInstance on each field.
        return new Scene(getName(), fields);
    }

//--------------------------------------------------------------------

    public String toString() {
	// Text and printed output come from the helper, not from X3DScene.
	return guiNode.toString();
    }

//--------------------------------------------------------------------

    public void print(PrintStream str) {
        guiNode.print(str);
    }

//--------------------------------------------------------------------
//  Methoden fuer die eigentliche Funktionionalitaet der Node
//--------------------------------------------------------------------

    public NodePortEventSpec[][] getInportListing() {
        // Port listing, export and storage requests pass straight to the helper. This class adds
        // nothing to their results.
        return guiNode.getInportListing();
    }

//--------------------------------------------------------------------

    public void setPortsExported(boolean ep) {
        guiNode.setPortsExported(ep);
    }

//--------------------------------------------------------------------

    public void createExportedPorts(Scene3DProperties scene3DProperties) {
        guiNode.createExportedPorts(scene3DProperties);
    }

//--------------------------------------------------------------------

    public Hash getInportStorage() {
	return guiNode.getInportStorage();
    }

//--------------------------------------------------------------------

    public boolean isPortsExported() {
	return guiNode.isPortsExported();
    }

//--------------------------------------------------------------------
//  Persistence
//--------------------------------------------------------------------

    public void writeGUIData(DataOutputStream os, GUIW3FFileWriter writer)
      throws Exception {
	// GUI data is read and written by the helper. Its exceptions reach the caller through the
	// declared throws Exception.
	guiNode.writeGUIData(os, writer);
    }

//--------------------------------------------------------------------

    public void readGUIData(DataInputStream is, Scene3DProperties p,
      GUIParser parser) throws Exception {
	guiNode.readGUIData(is, p, parser);
    }

//--------------------------------------------------------------------

    public Hash getOutportStorage() {
	return guiNode.getOutportStorage();
    }

//--------------------------------------------------------------------

    public void replaceGUIData(GUINode node) {
	guiNode.replaceGUIData(node);
    }

//--------------------------------------------------------------------

    public boolean hasConnectedPorts() {
	return guiNode.hasConnectedPorts();
    }

//--------------------------------------------------------------------

    public void setPortNumbers(IntWrapper i, IntWrapper j) {
        guiNode.setPortNumbers(i, j);
    }

//--------------------------------------------------------------------

    public void createPlayerPortFieldMap(int level, PortFieldMap s,
      PortFieldMap o) {
        guiNode.createPlayerPortFieldMap(level, s, o);
    }

//--------------------------------------------------------------------

    public void setGUIName(String name) {
	guiNode.setGUIName(name);
    }

//--------------------------------------------------------------------

    public String getGUIName() {
	return guiNode.getGUIName();
    }

//--------------------------------------------------------------------

    public boolean isVisiblyMarked() {
	return guiNode.isVisiblyMarked();
    }

//--------------------------------------------------------------------

    public void setVisiblyMarked(boolean mark) {
	guiNode.setVisiblyMarked(mark);
    }

//--------------------------------------------------------------------

    public NodePortEventSpec[][] getOutportListing() {
        return guiNode.getOutportListing();
    }

//--------------------------------------------------------------------

    public GUINode getTouchSensor() {
	return guiNode.getTouchSensor();
    }

//--------------------------------------------------------------------

    public boolean hasChildrenField() {
	// The answer comes from the helper even though this class declares a children position.
	return guiNode.hasChildrenField();
    }

//--------------------------------------------------------------------
}
//--------------------------------------------------------------------
