/*
 * Wraps a rendering-settings node so the GUI can treat it as a GUINode. X3DDefaultNode holds the
 * fields and the name. Forty int constants give names to the field positions. Each method after
 * createUSEInstance hands its work to a GUINodeImpl created in the constructor. Copies are made
 * field by field and rebuilt through the two-argument constructor, so they get a new helper with
 * null hashes rather than sharing this one.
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
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;

//--------------------------------------------------------------------

public class Rendering extends X3DDefaultNode implements GUINode {

    /**
     * Field position constants, from lightmapImage at 0 up to navRenderScale at 39. Each value is
     * written out as a literal, so inserting one in the middle means renumbering every later
     * constant by hand.
     */
    public static final int lightmapImage = 0;
    public static final int lightmapRepeatS = 1;
    public static final int lightmapRepeatT = 2;
    public static final int lightmapUrl = 3;
    public static final int lightmapAlphaurl = 4;
    public static final int bilinear = 5;
    public static final int mipmapping = 6;
    public static final int mipmapLevels = 7;
    public static final int edgeAntialiasing = 8;
    public static final int antialiasingMethod = 9;
    public static final int defaultRenderMethod = 10;
    public static final int navigationRenderMethod = 11;
    public static final int navRenderOnAnimations = 12;
    public static final int useLineColor = 13;
    public static final int lineColor = 14;
    public static final int filledFaces = 15;
    public static final int useFaceColor = 16;
    public static final int faceColor = 17;
    public static final int shadowOn = 18;
    public static final int shadowBlur = 19;
    public static final int shadowQuality = 20;
    public static final int shadowHeightIntensity = 21;
    public static final int shadowLightHeight = 22;
    public static final int shadowLightX = 23;
    public static final int shadowLightZ = 24;
    public static final int shadowPlaneHeight = 25;
    public static final int shadowPlaneSize = 26;
    public static final int shadowPlane = 27;
    public static final int measureModeCursor = 28;
    public static final int measureModeLineColor = 29;
    public static final int measureModeTextColor = 30;
    public static final int measureModeBackground = 31;
    public static final int measureModeBorderColor = 32;
    public static final int measureModeFontName = 33;
    public static final int measureModeFontStyle = 34;
    public static final int measureModeFontSize = 35;
    public static final int measureModeUnits = 36;
    public static final int measureModeScaleFactor = 37;
    public static final int maxLayerCount = 38;
    public static final int navRenderScale = 39;
    /**
     * Equals one more than the last position. With positions 0 through 39 that gives 40, which is
     * the number of constants above.
     */
    public static final int nrOfFields = 40;

    /**
     * The one GUI helper for this node. It is set in the constructor and read by each forwarding
     * method, so it must not be replaced or left null.
     */
    private GUINode guiNode;

//--------------------------------------------------------------------

    public Rendering(String name, X3DField[] fields, Hash in, Hash out) {
        // The name, a fixed integer for this class and the field array go to X3DDefaultNode.
        // Because clone and createUSEInstance both call this class's constructor, every copy
        // receives the same integer.
        super(name, 56, fields);
        // Built only after super() returns, as Java requires. The helper is handed this node
        // together with the in and out hashes; those are null when the node is made with the short
        // constructor.
        guiNode = new GUINodeImpl(this, in, out);
    }

//--------------------------------------------------------------------

    public Rendering(String name, X3DField[] fields) {
        // Delegates to the full constructor with null for both hashes.
        this(name, fields, null, null);
    }

//--------------------------------------------------------------------

    public Object clone() {
        // Sizes the new array with getFieldsCount(). For example, a node holding 40 fields
        // produces a 40-element array filled by 40 clone calls. With zero fields the array is
        // empty. Each clone is cast to GUIField, so a non-GUIField clone throws
        // ClassCastException.
        GUIField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();
        // The copy shares the name but not the GUI helper. Its helper is created anew with null
        // hashes.
        return new Rendering(getName(), fields);
    }

//--------------------------------------------------------------------

    public X3DNode createUSEInstance() {
        // The runtime type of the array is GUIField[] even though the variable is X3DField[]. Java
        // checks each element store, so a field whose createUSEInstance does not return a GUIField
        // causes ArrayStoreException.
        X3DField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();
        // Fields come from createUSEInstance rather than clone. Otherwise the rebuild matches
        // clone: same name, short constructor.
        return new Rendering(getName(), fields);
    }

//--------------------------------------------------------------------

    public String toString() {
	// Returns the helper's text, not the superclass's.
	return guiNode.toString();
    }

//--------------------------------------------------------------------

    public void print(PrintStream str) {
        // Printing also goes through the helper.
        guiNode.print(str);
    }

//--------------------------------------------------------------------
//  Methoden fuer die eigentliche Funktionionalitaet der Node
//--------------------------------------------------------------------

    public NodePortEventSpec[][] getInportListing() {
        // Port listings, export flag and export creation all forward without change. What they
        // return and which state they touch is decided by the helper.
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
	// The GUI data format is written and read by the helper alone. Exceptions from it propagate,
	// since both methods declare throws Exception.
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
	// The given node is passed to the helper as it is; this class does no checks of its own.
	guiNode.replaceGUIData(node);
    }

//--------------------------------------------------------------------

    public boolean hasConnectedPorts() {
	return guiNode.hasConnectedPorts();
    }

//--------------------------------------------------------------------

    public void setPortNumbers(IntWrapper i, IntWrapper j) {
        // The two IntWrapper arguments go to the helper unchanged. Any updates to their values
        // happen there.
        guiNode.setPortNumbers(i, j);
    }

//--------------------------------------------------------------------

    public void createPlayerPortFieldMap(int level, PortFieldMap s,
      PortFieldMap o) {
        guiNode.createPlayerPortFieldMap(level, s, o);
    }

//--------------------------------------------------------------------

    public void setGUIName(String name) {
	// The GUI name and the visible mark are stored in the helper.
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
	return guiNode.hasChildrenField();
    }

//--------------------------------------------------------------------
}
//--------------------------------------------------------------------
