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
    public static final NodePortEventSpec outportSpecs[] = {
        new NodePortEventSpec(decryptString(""), 4, 1), new NodePortEventSpec(decryptString(""), 4, 0), new NodePortEventSpec(decryptString(""), 5, 1), new NodePortEventSpec(decryptString(""), 5, 0)
    };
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

    public GUITouchSensor(String s, X3DField ax3dfield[], Hash hash, Hash hash1)
    {
        super(s, ax3dfield, hash, hash1);
    }

    public GUITouchSensor(String s, X3DField ax3dfield[])
    {
        this(s, ax3dfield, null, null);
    }

    public Object clone()
    {
        GUIField aguifield[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            aguifield[i] = (GUIField)getField(i).clone();

        return new GUITouchSensor(getName(), aguifield);
    }

    public X3DNode createUSEInstance()
    {
        X3DField ax3dfield[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            ax3dfield[i] = getField(i).createUSEInstance();

        return new GUITouchSensor(getName(), ax3dfield);
    }

    public void createExportedPorts(Scene3DProperties scene3dproperties)
    {
        java.lang.String as[] = {
            getName().equals("")
                ? getParent().getName().equals("") ? Messages.getString(decryptString(""))
                : getParent().getName() : getName()
        };
        Hash hash = getInportStorage();
        Hash hash1 = getOutportStorage();
        if(isPortsExported())
        {
            scene3dproperties.syncPorts(hash, inportSpecs, as);
            scene3dproperties.syncPorts(hash1, outportSpecs, as);
        }
        else
        {
            scene3dproperties.deletePorts(hash);
            scene3dproperties.deletePorts(hash1);
        }
    }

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
