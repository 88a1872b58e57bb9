/*
 * Snapshots part of this Shape's geometry so it can be stored and restored: when child node 1 has
 * type 21, it copies that node's int array field 11, clones its node field 5, and clones child
 * node 0. writeGUIData emits the snapshot after the base data, and readGUIData reads it back in
 * the same order, loads textures and then calls applyState. applyState either puts the snapshot
 * back into node 1 or clears those fields. createExportedPorts syncs or deletes port specs on this
 * node and on several inner nodes. clone and createUSEInstance hand the copy the same snapshot
 * objects.
 */
package wobs.scene3d.gui.guinodes;

import com.galnotec.LicenseManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.Shape;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Polygon3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUIShape extends Shape
{

    /**
     * Copy of node 1's int array field 11. It stays null when node 1 is not type 21 or the
     * snapshot failed, and hasValidData treats null the same as empty.
     */
    private int intArray[];
    /**
     * Clone of node 1's node field 5; applyState writes it back into field 5, and its value count
     * at index 0 is compared in valuesMatch.
     */
    private GUINode appearance;
    /**
     * Clone of child node 0. It is written and read whatever node 1's type is, and syncRootNode
     * copies it back into field 0.
     */
    private GUINode rootNode;
    private boolean updatePending;
    /**
     * Specs synced against this node's own inport storage; it is also the only group listed in
     * inportTable.
     */
    public static final NodePortEventSpec rootPorts[] = {
            new NodePortEventSpec(decryptString(""), 5, 1), new NodePortEventSpec(decryptString(""), 5, 0)
    };
    /**
     * Specs synced against the inport storage of getNode(0).getNode(0).
     */
    public static final NodePortEventSpec innerPorts[] = {
        new NodePortEventSpec(decryptString(""), 8, 0), new NodePortEventSpec(decryptString(""), 8, 5), new NodePortEventSpec(decryptString(""), 8, 1), new NodePortEventSpec(decryptString(""), 8, 2), new NodePortEventSpec(decryptString(""), 8, 3), new NodePortEventSpec(decryptString(""), 8, 4), new NodePortEventSpec(decryptString(""), 8, 6), new NodePortEventSpec(decryptString(""), 8, 7), new NodePortEventSpec(decryptString(""), 1, 255), new NodePortEventSpec(decryptString(""), 2, 255), new NodePortEventSpec(decryptString(""), 3, 255), new NodePortEventSpec(decryptString(""), 0, 255), new NodePortEventSpec(decryptString(""), 4, 255), new NodePortEventSpec(decryptString(""), 5, 255), 
        new NodePortEventSpec(decryptString(""), 7, 255), new NodePortEventSpec(decryptString(""), 9, 255), new NodePortEventSpec(decryptString(""), 10, 255), new NodePortEventSpec(decryptString(""), 11, 255)
    };
    /**
     * This group and the next two are synced against nodes looked up by name, and only under the
     * license check in createExportedPorts.
     */
    public static final NodePortEventSpec nodeAPorts[] = {
        new NodePortEventSpec(decryptString(""), 0, 255), new NodePortEventSpec(decryptString(""), 0, 1)
    };
    public static final NodePortEventSpec nodeBPorts[] = {
        new NodePortEventSpec(decryptString(""), 0, 255)
    };
    public static final NodePortEventSpec nodeCPorts[] = {
        new NodePortEventSpec(decryptString(""), 0, 255)
    };
    /**
     * Synced against the inport storage of getNode(0).getNode(0).getNode(6).
     */
    public static final NodePortEventSpec texturePorts[] = {
        new NodePortEventSpec(decryptString(""), 0, 255)
    };
    /**
     * Holds only rootPorts, so getInportListing reports none of the inner port groups.
     */
    private static final NodePortEventSpec inportTable[][] = {
        rootPorts
    };

    public NodePortEventSpec[][] getInportListing()
    {
        return inportTable;
    }

    /**
     * Any exception during the snapshot is caught and only printed. Because the three assignments
     * run in order, a failure part-way can leave intArray set while appearance or rootNode is
     * still null.
     */
    public GUIShape(String name, X3DField fields[], Hash inportStorage, Hash outportStorage)
    {
        super(name, fields, inportStorage, outportStorage);
        if(getNode(1).getType() == 21)
        {
            try
            {
                intArray = (int[])ArrayWrapper.copyOf(getNode(1).getIntArray(11));
                appearance = (GUINode)getNode(1).getNode(5).clone();
                rootNode = (GUINode)getNode(0).clone();
            }
            catch(Exception exception)
            {
                System.out.println(decryptString(""));
            }
        }
    }

    public GUIShape(String name, X3DField fields[])
    {
        this(name, fields, null, null);
    }

    /**
     * Every field must be a GUIField or the cast throws. The constructor re-snapshots from the
     * cloned fields, and that snapshot is then replaced by this instance's references, so both
     * objects share one array and the same two nodes.
     */
    public Object clone()
    {
        GUIField fields[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();

        GUIShape copy = new GUIShape(getName(), fields);
        copy.intArray = intArray;
        copy.appearance = appearance;
        copy.rootNode = rootNode;
        return copy;
    }

    /**
     * Works like clone but builds USE instances of each field, with no GUIField cast.
     */
    public X3DNode createUSEInstance()
    {
        X3DField fields[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();

        GUIShape copy = new GUIShape(getName(), fields);
        copy.intArray = intArray;
        copy.appearance = appearance;
        copy.rootNode = rootNode;
        return copy;
    }

    /**
     * The port label is this node's name, else the parent's name, else a message string. hash and
     * hash1 are resolved before the branch, so getNode(0).getNode(0) and its node 6 must exist
     * even when ports are being deleted. Deletion ignores the license check and removes ports from
     * every storage.
     */
    public void createExportedPorts(Scene3DProperties scene3dproperties)
    {
        GUINode guinode = (GUINode)getNode(decryptString(""));
        GUINode guinode1 = (GUINode)getNode(decryptString(""));
        GUINode guinode2 = (GUINode)getNode(decryptString(""));
        java.lang.String as[] = {
            getName().equals("")
                ? getParent().getName().equals("") ? Messages.getString(decryptString(""))
                : getParent().getName() : getName()
        };
        Hash hash = ((GUINode)getNode(0).getNode(0)).getInportStorage();
        Hash hash1 = ((GUINode)getNode(0).getNode(0).getNode(6)).getInportStorage();
        if(isPortsExported())
        {
            scene3dproperties.syncPorts(getInportStorage(), rootPorts, as);
            scene3dproperties.syncPorts(hash, innerPorts, as);
            // The named-node and texture groups are synced only for license types 24, 25 or 26;
            // root and inner ports are synced for any type.
            if(LicenseManager.getLicenseType() == 26 || LicenseManager.getLicenseType() == 24 || LicenseManager.getLicenseType() == 25)
            {
                if(guinode != null)
                    scene3dproperties.syncPorts(guinode.getInportStorage(), nodeAPorts, as);
                if(guinode1 != null)
                    scene3dproperties.syncPorts(guinode1.getInportStorage(), nodeBPorts, as);
                if(guinode2 != null)
                    scene3dproperties.syncPorts(guinode2.getInportStorage(), nodeCPorts, as);
                scene3dproperties.syncPorts(hash1, texturePorts, as);
            }
        }
        else
        {
            scene3dproperties.deletePorts(getInportStorage());
            scene3dproperties.deletePorts(hash);
            if(guinode != null)
                scene3dproperties.deletePorts(guinode.getInportStorage());
            if(guinode1 != null)
                scene3dproperties.deletePorts(guinode1.getInportStorage());
            if(guinode2 != null)
                scene3dproperties.deletePorts(guinode2.getInportStorage());
            scene3dproperties.deletePorts(hash1);
        }
    }

    /**
     * Writes in this order: base data, the valuesMatch flag, rootNode, and then for type 21 the
     * appearance and run-encoded intArray, using node 1's boolean field 10. readGUIData must read
     * in exactly this order.
     */
    public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer)
        throws Exception
    {
        super.writeGUIData(out, writer);
        out.writeBoolean(valuesMatch());
        writer.writeNodeData(rootNode, out, false, true);
        if(getNode(1).getType() == 21)
        {
            writer.writeNodeData(appearance, out, false, true);
            writer.writeIntArrayRuns(new X3DField(13, 3, intArray), getNode(1).getBoolean(10), out);
        }
    }

    /**
     * Reads in the same order as writeGUIData. The type-21 test uses node 1's current type, which
     * must equal its type at write time or the stream goes out of step. The three name-looked-up
     * textures under rootNode's node 1 are loaded only if found, while rootNode node 0 node 6 is
     * always loaded.
     */
    public void readGUIData(DataInputStream in, Scene3DProperties props, GUIParser parser)
        throws Exception
    {
        super.readGUIData(in, props, parser);
        boolean valuesMatched = in.readBoolean();
        rootNode = (GUINode)parser.readNode(false);
        if(getNode(1).getType() == 21)
        {
            appearance = (GUINode)parser.readNode(false);
            intArray = (int[])parser.readIndexedInts();
        }
        X3DNode x3dnode = X3DNode.getTexture(decryptString(""), rootNode.getNode(1));
        X3DNode x3dnode1 = X3DNode.getTexture(decryptString(""), rootNode.getNode(1));
        X3DNode x3dnode2 = X3DNode.getTexture(decryptString(""), rootNode.getNode(1));
        if(x3dnode != null)
            parser.loadTextures(0, x3dnode);
        if(x3dnode1 != null)
            parser.loadTextures(0, x3dnode1);
        if(x3dnode2 != null)
            parser.loadTextures(0, x3dnode2);
        parser.loadTextures(0, rootNode.getNode(0).getNode(6));
        applyState(valuesMatched);
    }

    /**
     * The && order returns false for a null or empty intArray before appearance is touched.
     */
    public boolean hasValidData()
    {
        return intArray != null && intArray.length > 0 && appearance.getValuesCount(0) > 0;
    }

    /**
     * For example, if the snapshot's count at index 0 is 4 and node 1's current node 5 count is
     * also 4, this gives true; a current count of 3 gives false.
     */
    public boolean valuesMatch()
    {
        return hasValidData() && getNode(1).getNode(5).getValuesCount(0) == appearance.getValuesCount(0);
    }

    /**
     * Does nothing unless node 1 is type 21. A false flag replaces field 5 with a new, unnamed
     * type-28 GUINode and field 11 with an empty array.
     */
    public void applyState(boolean valuesMatched)
    {
        if(getNode(1).getType() == 21)
            if(valuesMatched)
            {
                getNode(1).getField(5).set(appearance);
                getNode(1).getField(11).set(intArray);
            }
            else
            {
                getNode(1).getField(5).set(NodeUtils.newGUINode("", 28));
                getNode(1).getField(11).set(new int[0]);
            }
    }

    public void syncRootNode()
    {
        // A clone is set, so field 0 never holds the snapshot object itself.
        getField(0).set(rootNode.clone());
    }

    /**
     * An unnamed shape stores its GUI name on the parent, which must be a GUINode.
     */
    public void setGUIName(java.lang.String guiName)
    {
        if(getName().length() > 0)
            super.setGUIName(guiName);
        else
            ((GUINode)getParent()).setGUIName(guiName);
    }

    public java.lang.String getGUIName()
    {
        return getName().length() <= 0 ? ((GUINode)getParent()).getGUIName() : super.getGUIName();
    }

    /**
     * Uses the same paths as the constructor but catches nothing. The type test checks this node's
     * node 1, not the source node's.
     */
    public void loadFromNode(GUINode node)
    {
        if(getNode(1).getType() == 21)
        {
            intArray = (int[])ArrayWrapper.copyOf(node.getNode(1).getIntArray(11));
            appearance = (GUINode)node.getNode(1).getNode(5).clone();
            rootNode = (GUINode)node.getNode(0).clone();
        }
    }

    public GUINode getRootNode()
    {
        return rootNode;
    }

    public boolean hasConnectedPorts()
    {
        // The non-short-circuit | evaluates every check. The named node is counted only when the
        // lookup finds it.
        return super.hasConnectedPorts() | ((GUINode)getNode(0).getNode(0)).hasConnectedPorts() | ((GUINode)getNode(0).getNode(0).getNode(6)).hasConnectedPorts() | (getNode(decryptString("")) == null ? false : ((GUINode)getNode(decryptString(""))).hasConnectedPorts());
    }

    public String getDescription()
    {
        return NodeUtils.getTypeName(getNode(1).getType());
    }

    public Polygon3D[] getPolygons()
    {
        return polygons;
    }

    public void enablePorts()
    {
        updatePending = true;
    }

    /**
     * Each character is XORed with one of five fixed values chosen by position modulo 5. For
     * example, position 7 uses 7 % 5 = 2, which picks 15. Because XOR undoes itself, passing the
     * result through again returns the input.
     */
    private static String decryptString(String str) {
		char[] sb = str.toCharArray();
		final int length = sb.length;

		for (int i = 0; i < length; i++) {
			sb[i] = (char) (sb[i] ^ (i % 5 == 0 ? 78 : (i % 5 == 1 ? 19
					: (i % 5 == 2 ? 15 : (i % 5 == 3 ? 17 : 112)))));
		}

		return new String(sb);
	}
}
