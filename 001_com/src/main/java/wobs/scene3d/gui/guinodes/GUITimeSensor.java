/*
 * Exposes a TimeSensor with one inport spec. Ports are switched to exported on construction, so
 * createExportedPorts syncs that spec by default, and deletes the ports once exporting is turned
 * off.
 */
package wobs.scene3d.gui.guinodes;

import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.TimeSensor;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUITimeSensor extends TimeSensor
{

    public static final NodePortEventSpec timeInports[] = {
        new NodePortEventSpec(decryptString(""), 6, 255)
    };
    private static final NodePortEventSpec inportTable[][] = {
        timeInports
    };

    public NodePortEventSpec[][] getInportListing()
    {
        return inportTable;
    }

    public GUITimeSensor(String name, X3DField fields[], Hash inportStorage, Hash outportStorage)
    {
        super(name, fields, inportStorage, outportStorage);
        // Every copy goes through this constructor, so clone and createUSEInstance copies start
        // exported even if the source had exporting turned off.
        setPortsExported(true);
    }

    public GUITimeSensor(String name, X3DField fields[])
    {
        this(name, fields, null, null);
    }

    public Object clone()
    {
        GUIField fields[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();

        return new GUITimeSensor(getName(), fields);
    }

    public X3DNode createUSEInstance()
    {
        X3DField fields[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();

        return new GUITimeSensor(getName(), fields);
    }

    /**
     * The label falls back from this node's name, to the parent's name, to a message string, so an
     * unnamed sensor takes its parent's label.
     */
    public void createExportedPorts(Scene3DProperties props)
    {
        java.lang.String portNames[] = {
            getName().equals("")
                ? getParent().getName().equals("")
                ? Messages.getString(decryptString("")) : getParent().getName()
                : getName()
        };
        Hash inportStorage = getInportStorage();
        if(isPortsExported())
            props.syncPorts(inportStorage, timeInports, portNames);
        else
            props.deletePorts(inportStorage);
    }

    /**
     * Each character is XORed with a value chosen by position modulo 5; for example, position 3
     * uses 54.
     */
    private static String decryptString(String str) {
		char[] sb = str.toCharArray();
		final int length = sb.length;

		for (int i = 0; i < length; i++) {
			sb[i] = (char) (sb[i] ^ (i % 5 == 0 ? 73 : (i % 5 == 1 ? 65
					: (i % 5 == 2 ? 2 : (i % 5 == 3 ? 54 : 124)))));
		}

		return new String(sb);
	}
}
