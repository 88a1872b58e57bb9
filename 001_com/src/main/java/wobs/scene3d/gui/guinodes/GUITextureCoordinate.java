package wobs.scene3d.gui.guinodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import wobs.scene3d.GUIParser;
import wobs.scene3d.GUIW3FFileWriter;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.TextureCoordinate;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class GUITextureCoordinate extends TextureCoordinate
{

    protected int textureIndex[];

    public GUITextureCoordinate(java.lang.String s, X3DField ax3dfield[], Hash hash, Hash hash1)
    {
        super(s, ax3dfield, hash, hash1);
        try
        {
            textureIndex = (int[])ArrayWrapper.copyOf(getIntArray(0));
        }
        catch(Exception exception)
        {
            System.out.println(decryptString(""));
        }
    }

    public GUITextureCoordinate(java.lang.String s, X3DField ax3dfield[])
    {
        this(s, ax3dfield, null, null);
    }

    public java.lang.Object clone()
    {
        GUIField aguifield[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            aguifield[i] = (GUIField)getField(i).clone();

        GUITextureCoordinate guitexturecoordinate = new GUITextureCoordinate(getName(), aguifield);
        guitexturecoordinate.textureIndex = textureIndex;
        return guitexturecoordinate;
    }

    public X3DNode createUSEInstance()
    {
        X3DField ax3dfield[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            ax3dfield[i] = getField(i).createUSEInstance();

        GUITextureCoordinate guitexturecoordinate = new GUITextureCoordinate(getName(), ax3dfield);
        guitexturecoordinate.textureIndex = textureIndex;
        return guitexturecoordinate;
    }

    public void writeGUIData(DataOutputStream dataoutputstream, GUIW3FFileWriter guiw3ffilewriter)
        throws Exception
    {
        super.writeGUIData(dataoutputstream, guiw3ffilewriter);
        guiw3ffilewriter.writeIntArray2D(new GUIField(20, 3, textureIndex == null ? new int[0] : textureIndex), dataoutputstream, 24);
    }

    public void readGUIData(DataInputStream datainputstream, Scene3DProperties scene3dproperties, GUIParser guiparser)
        throws Exception
    {
        super.readGUIData(datainputstream, scene3dproperties, guiparser);
        textureIndex = (int[])guiparser.readDeltaPairs(24);
    }

    public void loadFromNode(GUINode guinode)
    {
        textureIndex = (int[])ArrayWrapper.copyOf(guinode.getIntArray(0));
    }
    
    private static String decryptString(String str) {
		char[] sb = str.toCharArray();
		final int length = sb.length;

		for (int i = 0; i < length; i++) {
			sb[i] = (char) (sb[i] ^ (i % 5 == 0 ? 51 : (i % 5 == 1 ? 49
					: (i % 5 == 2 ? 110 : (i % 5 == 3 ? 25 : 84)))));
		}

		return new String(sb);
	}
}
