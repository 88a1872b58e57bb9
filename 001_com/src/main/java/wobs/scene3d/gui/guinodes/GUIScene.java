/*
 * Extends the base scene with an editing layer: a Swing list model of the scene's stream nodes,
 * whose order survives rebuilds and is saved after the base GUI data, and a FIFO of field events
 * that is applied only on one named thread. It also holds tables of port specs, which
 * createExportedPorts syncs or deletes on the scene and on child nodes 4 and 5. It can trim low
 * bits from texture and coordinate arrays to a requested precision, and it renames nodes or builds
 * unique names over a scene traversal. readGUIData and writeGUIData must see the same
 * createStreamNodeList order, since the saved order is stored as indices into that list.
 */
package wobs.scene3d.gui.guinodes;

import com.galnotec.LicenseManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.DefaultListModel;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.Scene;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DFieldEvent;
import wobs.scene3d.player.X3DNode;

public class GUIScene extends Scene {

    /**
     * Specs synced onto the scene's own inport storage when isStandardLayout is true;
     * alternateInports takes its place otherwise.
     */
    public static final PortFieldMap.NodePortEventSpec[] defaultInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 2),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 3),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 4),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 5),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 6),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 7),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 8),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 9),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 10),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 11),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 12),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 13),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 14),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 15),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 16),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 17),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 46)};

    public static final PortFieldMap.NodePortEventSpec[] alternateInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 2),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 3),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 4),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 7),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 8),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 9),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 10),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 13),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 14),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 15),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 16),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 17),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 46),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 42),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 41),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 43)};
        
    /**
     * Synced onto node 5 in both layouts; the entries are grouped by their second argument (10,
     * 11, 9, 8, then 5).
     */
    public static final PortFieldMap.NodePortEventSpec[] secondaryInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 5),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 2),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 3),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 4),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 6),
        new PortFieldMap.NodePortEventSpec(decode(""), 10, 7),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 0),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 5),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 2),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 3),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 4),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 6),
        new PortFieldMap.NodePortEventSpec(decode(""), 11, 7),
        new PortFieldMap.NodePortEventSpec(decode(""), 9, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 9, 0),
        new PortFieldMap.NodePortEventSpec(decode(""), 9, 2),
        new PortFieldMap.NodePortEventSpec(decode(""), 8, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 8, 0),
        new PortFieldMap.NodePortEventSpec(decode(""), 5, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 5, 0)};
    
    /**
     * Synced onto node 5 only in the standard layout.
     */
    public static final PortFieldMap.NodePortEventSpec[] tertiaryInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), 18, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 18, 0)};

    /**
     * Added to node 5 only in the standard layout and only when the license type is 24, 25 or 26.
     */
    public static final PortFieldMap.NodePortEventSpec[] extraInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), 0, 255)};

    public static final PortFieldMap.NodePortEventSpec[] ports30Spec = {
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 30)};

    /**
     * Synced onto node 4's inport storage whenever ports are exported.
     */
    public static final PortFieldMap.NodePortEventSpec[] auxInports = {
        new PortFieldMap.NodePortEventSpec(decode(""), 1, 255),
        new PortFieldMap.NodePortEventSpec(decode(""), 3, 255),
        new PortFieldMap.NodePortEventSpec(decode(""), 0, 255),
        new PortFieldMap.NodePortEventSpec(decode(""), 4, 1),
        new PortFieldMap.NodePortEventSpec(decode(""), 4, 0)};

    public static final PortFieldMap.NodePortEventSpec[] ports44Spec = {
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 44),
        new PortFieldMap.NodePortEventSpec(decode(""), -1, 45)};

    private static final PortFieldMap.NodePortEventSpec[][] inportListing = {
        defaultInports,
        alternateInports,
        ports30Spec,
        ports44Spec};

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the listing
     * for every GUIScene.
     */
    public PortFieldMap.NodePortEventSpec[][] getInportListing() {
        return inportListing;
    }
    
    private DefaultListModel nodeList = new DefaultListModel();
    private Queue eventQueue = new LinkedList();
    /**
     * Plain flag with getter and setter; nothing in this class reads it.
     */
    private boolean updating = false;
    private int texturePrecision;
    private int coordinatePrecision;
    
    public boolean isUpdating() {
        return updating;
    }
    
    public void setUpdating(boolean b) {
        updating = b;
    }
    
    /**
     * Stamps the event with the scene's currentTime at posting; the value is only applied later,
     * by dispatchEvents.
     */
    public void postFieldEvent(GUIField f, Object data) {
        eventQueue.add(new X3DFieldEvent(f, currentTime, data));
    }
    
    /**
     * Drains the queue in posting order, because LinkedList as a Queue adds at the tail and
     * removes from the head, so later events for one field overwrite earlier ones. Calls from any
     * thread whose name differs from the decoded constant return at once and leave the queue
     * untouched.
     */
    public void dispatchEvents() {
        // events are dispatched only from one designated thread
        if (!Thread.currentThread().getName().equals(decode(""))) {
            return;
        }
        X3DFieldEvent evt;
        while (!eventQueue.isEmpty()) {
            evt = (X3DFieldEvent) eventQueue.remove();
            ((GUIField) evt.getSourceField()).setValueRaw(evt.getData());
        }
    }
    
    public boolean hasPendingEvents() {
        return !eventQueue.isEmpty();
    }
    
    /**
     * Creates Scene from field values.
     */
    public GUIScene(String name, X3DField[] fields, Hash children, Hash useNodes) {
        // Every construction path, including clone and createUSEInstance, ends here, so each new
        // scene starts with ports exported whatever the source scene's flag was.
        super(name, fields, children, useNodes);
        setPortsExported(true);
    }
    
    public GUIScene(String name, X3DField[] fields) {
        this(name, fields, null, null);
    }
    
    /**
     * Creates deep clone.
     */
    public Object clone() {
        // Clones each field and casts it to GUIField; the two-argument constructor passes null for
        // the children and USE-node hashes.
        GUIField[] fields = new GUIField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) {
            fields[i] = (GUIField) getField(i).clone();
        }
        
        return new GUIScene(getName(), fields);
    }
    
    public X3DNode createUSEInstance() {
        // Builds a USE copy from each field's own createUSEInstance rather than from a clone.
        X3DField[] fields = new X3DField[getFieldsCount()];
        for (int i = 0; i < getFieldsCount(); i++) {
            fields[i] = getField(i).createUSEInstance();
        }
        return new GUIScene(getName(), fields);
    }
    
    /**
     * When ports are exported, the sync calls run in a fixed order: the layout-dependent table on
     * the scene, the secondary table on node 5, the standard-layout-only additions on node 5, the
     * ports30 table on the scene, the aux table on node 4 and the ports44 table on the scene. When
     * ports are not exported, all three storages have their ports deleted instead.
     */
    public void createExportedPorts(Scene3DProperties settings) {
        Hash sceneGraphPorts = this.getInportStorage();
        Hash animationInterpolatorsPorts = 
                ((GUINode) getNode(5)).getInportStorage();
        Hash mapPorts = ((GUINode) getNode(4)).getInportStorage();
        
        if (isPortsExported()) {                
            if (isStandardLayout()) {
                settings.syncPorts(sceneGraphPorts, defaultInports, null);
            } else {
                settings.syncPorts(sceneGraphPorts, alternateInports, null);
            }
            
            settings.syncPorts(animationInterpolatorsPorts, secondaryInports, null);
            if (isStandardLayout()) {
                settings.syncPorts(animationInterpolatorsPorts, tertiaryInports, null);
                if (LicenseManager.getLicenseType() == 26 
                        || LicenseManager.getLicenseType() == 24 
                        || LicenseManager.getLicenseType() == 25) {
                    settings.syncPorts(animationInterpolatorsPorts, extraInports, null);
                }
            }
            settings.syncPorts(sceneGraphPorts, ports30Spec, null);
            settings.syncPorts(mapPorts, auxInports, null);
            settings.syncPorts(sceneGraphPorts, ports44Spec, null);
        } else {
            settings.deletePorts(sceneGraphPorts);
            settings.deletePorts(animationInterpolatorsPorts);
            settings.deletePorts(mapPorts);
        }
    }
    
    public void propagateChange(Object source) {
        super.propagateChange(source);

        // Rebuilds the node list only for changes from fields of type 3 or 14, and only once
        // currentTime is non-negative.
        if (source instanceof X3DField && 
            (((X3DField) source).getType() == 3 
                || ((X3DField) source).getType() == 14)
                    && currentTime >= 0.0) {
            rebuildNodeList();
        }
    }
    
    public boolean isStandardLayout() {
        // Compares string field 3 of node 2 with a decoded constant; this result picks the inport
        // table and decides whether the tertiary and extra specs are synced.
        return getNode(2).getString(3).equals(decode(""));
    }
    public boolean isStandardLayoutAlt() {
        return getNode(2).getString(3).equals(decode(""));
    }
    
    /**
     * The root node is kept in the inherited activeViewpoint field, so it is cast back here.
     */
    public GUINode getRootNode() {
        return (GUINode) activeViewpoint;
    }
    
    public void setRootNode(GUINode node) {
        activeViewpoint = (X3DNode) node;
        // Besides storing the node, setRootNode sets field 6 of the new root to true.
        node.getField(6).set(true);
    }
    
    public DefaultListModel getNodeList() {
        return nodeList;
    }
    
    /**
     * Node list rebuild algorithm minimizes reordering, for best performance
     * on listModel updates.
     */
    public void rebuildNodeList() {
        ArrayWrapper$Obj creationList = createStreamNodeList();
        ArrayWrapper$Obj oldList = new ArrayWrapper$Obj(1);
        int i;
        
        for (i = 0; i < nodeList.size(); i++) {
            if (creationList.contains(nodeList.get(i))) {
                oldList.add(nodeList.get(i));
            }
        }
        for (i = 0; i < creationList.size(); i++) {
            if (!oldList.contains(creationList.get(i))) {
                oldList.add(creationList.get(i));
            }
        }
        
        // finally copy list to nodeList
        nodeList.clear();
        nodeList.setSize(oldList.size());
        for (i = 0; i < oldList.size(); i++) {
            nodeList.set(i, oldList.get(i));
        }
    }
    
    /**
     * Discards low bits of texture coordinates, keeping the given precision.
     */
    public void setTexturePrecision(int precision) {
        texturePrecision = precision;
        GUINode node;
        Iterator j = NodeUtils.traverseNodes(this, -2);
        while (j.hasNext()) {
            node = (GUINode) j.next();
            if (node instanceof GUITextureCoordinate) {
                int[] coords = node.getIntArray(0);
                int[] rawcoords = ((GUITextureCoordinate) node).textureIndex;
                int mask = 0;
                int bit, mostsignbit, leastsignbit = 0;
                for (int i = 0; i < rawcoords.length; i++) {
                    mostsignbit = Math3D.log2(Math3D.abs(rawcoords[i]));
                    bit = 1 + mostsignbit;
                    mask = Math3D.max(mask, bit);
                }
                
                leastsignbit = Math3D.clampNonNegative(
                        mask + 1 - texturePrecision);
                // The arithmetic right shift rounds negatives downward, so with a shift of 4, -100
                // becomes -112 rather than -96.
                for (int i = 0; i < rawcoords.length; i++) {
                    coords[i] = (rawcoords[i] >> leastsignbit) << leastsignbit;
                }
                // The trimmed values are written into the array from getIntArray(0) and then set
                // on field 0; the raw textureIndex array stays unchanged, so a later call can use
                // a higher precision.
                node.getField(0).set(coords);
            }
        }
    }
    
    public int getTexturePrecision() {
        return texturePrecision;
    }
    
    /**
     * Discards low bits from coordinates, keeping the given precision.
     */
    public void setCoordinatePrecision(int precision) {
        coordinatePrecision = precision;
        
        int mask = computeCoordinateHash();
        GUINode node;
        Iterator j = NodeUtils.traverseNodes(this, -2);
        while (j.hasNext()) {
            node = (GUINode) j.next();
            if (node instanceof GUICoordinate) {
                int[] coords = node.getIntArray(0);
                int[] rawcoords = ((GUICoordinate) node).indices;
                int leastsigbit = Math3D.clampNonNegative(
                        mask + 1 - precision);
                // Walks the array three values at a time, reading from the raw indices array and
                // writing into the field's array.
                for (int i = 0; i < coords.length; i += 3) {
                    coords[i] = (rawcoords[i] >> leastsigbit) << leastsigbit;
                    coords[i + 1] = (rawcoords[i + 1] >> leastsigbit) << leastsigbit;
                    coords[i + 2] = (rawcoords[i + 2] >> leastsigbit) << leastsigbit;
                }
                node.getField(0).set(coords);
            }
        }
    }
    
    public int getCoordinatePrecision() {
        return coordinatePrecision;
    }
    
    /**
     * Computes the number of bits needed by the largest coordinate value.
     */
    public int computeCoordinateHash() {
        int mask = 0;
        int bit, mostsigbit;
        Iterator j = NodeUtils.traverseNodes(this, -2);
        while (j.hasNext()) {
            GUINode node = (GUINode) j.next();
            if (node.getType() == 10) {
                int[] crds = node.getIntArray(0);
                for (int i = 0; i < crds.length; i++) {
                    mostsigbit = Math3D.log2(Math3D.abs(crds[i]));
                    bit = 1 + mostsigbit;
                    mask = Math3D.max(mask, bit);
                }
            }
        }
        return mask;
    }
    
    /**
     * Renames every node named oldName to newName.
     * @param oldName
     * @param newName 
     */
    public void renameNode(String oldName, String newName) {
        GUINode node;
        Iterator i = NodeUtils.traverseNodes(this, -1);
        while (i.hasNext()) {
            node = (GUINode) i.next();
            if (node.getName().equals(oldName)) {
                ((X3DNode)node).name = newName;                
            }
        }
    }
    
    /**
     * Collects the names that start with proposedName, then counts up from 0 until proposedName
     * plus a space and the index is not among them. The suffix is always added, so with "Box",
     * "Box 0" and "Box 2" present the result is "Box 1".
     */
    public String uniqueNodeName(String proposedName) {
        Hash names = new Hash();
        GUINode node;
        int endIndex;
        Iterator i = NodeUtils.traverseNodes(this, -1);
        while (i.hasNext()) {
            node = (GUINode) i.next();
            if (node.getName().startsWith(proposedName)) {
                names.add(node.getName());
            }
        }
        
        for (endIndex = 0; 
                names.containsKey(proposedName + " " + endIndex); endIndex++);
        
        return proposedName + " " + endIndex;
    }
    
    /**
     * After the base data, writes one int for each list entry: the stream-list position of the
     * node shown at that list position. A stream list [A, B, C] shown as [C, A, B] is written as
     * 2, 0, 1.
     */
    public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer) throws Exception {
        super.writeGUIData(out, writer);

        // store nodeList order as indices into the stream node list,
        // so it can be reconstructed by GUIParser
        DefaultListModel nodeList = this.getNodeList();
        ArrayWrapper$Obj nodesToStore = createStreamNodeList();
        // A list out of step with the stream list, for example one not rebuilt after a change,
        // stops the write with a RuntimeException.
        if (nodeList.size() != nodesToStore.size()) {
            throw new RuntimeException();
        }
        
        for (int i = 0; i < nodesToStore.size(); i++) {
            try {
                out.writeInt(nodesToStore.indexOf(nodeList.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
                out.writeInt(i);
            }
        }
    }

    /**
     * Reads back one index for each stream node and places foundNodes.get(index) at that list
     * position, so 2, 0, 1 over [A, B, C] gives [C, A, B].
     */
    public void readGUIData(DataInputStream in, Scene3DProperties settings, GUIParser parser) throws Exception {
        super.readGUIData(in, settings, parser);
        
        ArrayWrapper$Obj foundNodes = createStreamNodeList();
        nodeList.clear();
        nodeList.setSize(foundNodes.size());
        try {
            for (int i = 0; i < foundNodes.size(); i++) {
                nodeList.set(i, foundNodes.get(in.readInt()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (int i = 0; i < foundNodes.size(); i++) {
                nodeList.set(i, foundNodes.get(i));
            }
        }
    }
        
    /**
     * XORs each character with a key chosen by its position mod 5 (0x6d, 0x72, 0x57, 0x41, then
     * 0x30), so applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] result = s.toCharArray();
        int len = result.length;
        int key;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                default:
                    key = 0x30;
                    break;
                case 0:
                    key = 0x6d;
                    break;
                case 1:
                    key = 0x72;
                    break;
                case 2:
                    key = 0x57;
                    break;
                case 3:
                    key = 0x41;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result);
    }
}
