/*
 * Keeps a copy of this TextureCoordinate's int array field 0 and carries it through copies and
 * saved data. The copy is taken at construction or by loadFromNode, shared by reference in clone
 * and createUSEInstance, written after the base data as a 2D int array with parameter 24, and read
 * back as delta pairs with the same parameter.
 */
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

    /**
     * Null if the constructor's copy threw; writeGUIData then writes an empty array.
     */
    protected int textureIndex[];

    public GUITextureCoordinate(java.lang.String name, X3DField fields[], Hash inportStorage, Hash outportStorage)
    {
        super(name, fields, inportStorage, outportStorage);
        // Any exception from the copy is only printed, so construction still succeeds.
        try
        {
            textureIndex = (int[])ArrayWrapper.copyOf(getIntArray(0));
        }
        catch(Exception exception)
        {
            System.out.println(decryptString(""));
        }
    }

    public GUITextureCoordinate(java.lang.String name, X3DField fields[])
    {
        this(name, fields, null, null);
    }

    /**
     * The copy receives this instance's array reference, not a new array.
     */
    public java.lang.Object clone()
    {
        GUIField fields[] = new GUIField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = (GUIField)getField(i).clone();

        GUITextureCoordinate copy = new GUITextureCoordinate(getName(), fields);
        copy.textureIndex = textureIndex;
        return copy;
    }

    public X3DNode createUSEInstance()
    {
        X3DField fields[] = new X3DField[getFieldsCount()];
        for(int i = 0; i < getFieldsCount(); i++)
            fields[i] = getField(i).createUSEInstance();

        GUITextureCoordinate copy = new GUITextureCoordinate(getName(), fields);
        copy.textureIndex = textureIndex;
        return copy;
    }

    public void writeGUIData(DataOutputStream out, GUIW3FFileWriter writer)
        throws Exception
    {
        super.writeGUIData(out, writer);
        // 24 must match the value passed to readDeltaPairs in readGUIData, or the data read back
        // will not line up.
        writer.writeIntArray2D(new GUIField(20, 3, textureIndex == null ? new int[0] : textureIndex), out, 24);
    }

    public void readGUIData(DataInputStream in, Scene3DProperties props, GUIParser parser)
        throws Exception
    {
        super.readGUIData(in, props, parser);
        textureIndex = (int[])parser.readDeltaPairs(24);
    }

    /**
     * Catches nothing, unlike the constructor.
     */
    public void loadFromNode(GUINode node)
    {
        textureIndex = (int[])ArrayWrapper.copyOf(node.getIntArray(0));
    }
    
    /**
     * Same XOR scheme as the other nodes, with its own five values; for example, position 4 uses
     * 84.
     */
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
