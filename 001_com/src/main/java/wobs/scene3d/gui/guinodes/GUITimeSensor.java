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

    public GUITimeSensor(String s, X3DField ax3dfield[], Hash hash, Hash hash1)
    {
        super(s, ax3dfield, hash, hash1);
        setPortsExported(true);
    }

    public GUITimeSensor(String s, X3DField ax3dfield[])
    {
        this(s, ax3dfield, null, null);
    }

    public Object clone()
    {
        GUIField aguifield[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            aguifield[i] = (GUIField)getField(i).clone();

        return new GUITimeSensor(getName(), aguifield);
    }

    public X3DNode createUSEInstance()
    {
        X3DField ax3dfield[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            ax3dfield[i] = getField(i).createUSEInstance();

        return new GUITimeSensor(getName(), ax3dfield);
    }

    public void createExportedPorts(Scene3DProperties scene3dproperties)
    {
        java.lang.String as[] = {
            getName().equals("")
                ? getParent().getName().equals("")
                ? Messages.getString(decryptString("")) : getParent().getName()
                : getName()
        };
        Hash hash = getInportStorage();
        if(isPortsExported())
            scene3dproperties.syncPorts(hash, timeInports, as);
        else
            scene3dproperties.deletePorts(hash);
    }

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
