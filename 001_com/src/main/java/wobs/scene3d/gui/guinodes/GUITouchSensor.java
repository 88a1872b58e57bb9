/*
 * Exposes a TouchSensor with two inport specs and four outport specs. createExportedPorts syncs
 * both groups against the matching storages when ports are exported and deletes both otherwise.
 * Unlike the time sensor, the constructor does not set the exported flag, so the starting state
 * comes from the base class.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.TouchSensor;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUITouchSensor extends TouchSensor
{

    public static final NodePortEventSpec inportSpecs[] = {
        new NodePortEventSpec(decryptString(""), 0, 1), new NodePortEventSpec(decryptString(""), 0, 0)
    };
    /**
     * Four specs: two share first number 4 and two share 5, each with second numbers 1 and 0.
     */
    public static final NodePortEventSpec outportSpecs[] = {
        new NodePortEventSpec(decryptString(""), 4, 1), new NodePortEventSpec(decryptString(""), 4, 0), new NodePortEventSpec(decryptString(""), 5, 1), new NodePortEventSpec(decryptString(""), 5, 0)
    };
    /**
     * getInportListing and getOutportListing each return a single-group table.
     */
    private static final NodePortEventSpec inportTable[][] = {
        inportSpecs
    };
    public static final NodePortEventSpec outportTable[][] = {
        outportSpecs
    };

    public NodePortEventSpec[][] getInportListing()
    {
        return inportTable;
    }

    public NodePortEventSpec[][] getOutportListing()
    {
        return outportTable;
    }

    public GUITouchSensor(String name, X3DField fields[], Hash inportStorage, Hash outportStorage)
    {
        super(name, fields, inportStorage, outportStorage);
    }

    public GUITouchSensor(String name, X3DField fields[])
    {
        this(name, fields, null, null);
    }

    /**
     * Fields are cloned one by one; no other state is carried over.
     */
    public Object clone()
    {
        GUIField fields[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();

        return new GUITouchSensor(getName(), fields);
    }

    public X3DNode createUSEInstance()
    {
        X3DField fields[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();

        return new GUITouchSensor(getName(), fields);
    }

    /**
     * Inports and outports are always handled together, so one storage is never synced while the
     * other is deleted.
     */
    public void createExportedPorts(Scene3DProperties props)
    {
        java.lang.String portNames[] = {
            getName().equals("")
                ? getParent().getName().equals("") ? Messages.getString(decryptString(""))
                : getParent().getName() : getName()
        };
        Hash inportStorage = getInportStorage();
        Hash outportStorage = getOutportStorage();
        if(isPortsExported())
        {
            props.syncPorts(inportStorage, inportSpecs, portNames);
            props.syncPorts(outportStorage, outportSpecs, portNames);
        }
        else
        {
            props.deletePorts(inportStorage);
            props.deletePorts(outportStorage);
        }
    }

    /**
     * Each character is XORed with a value chosen by position modulo 5; for example, position 1
     * uses 126.
     */
    private static String decryptString(String str) {
		char[] sb = str.toCharArray();
		final int length = sb.length;

		for (int i = 0; i < length; i++) {
			sb[i] = (char) (sb[i] ^ (i % 5 == 0 ? 30 : (i % 5 == 1 ? 126
					: (i % 5 == 2 ? 32 : (i % 5 == 3 ? 62 : 72)))));
		}

		return new String(sb);
	}
}
