package wobs.scene3d;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.io.PlayerW3FFileWriter;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.util.Utils;

/**
 * This class is based on PlayerW3FFileWriter and additionally writes
 * the GUI data of each node.
 */

/*
 * Writes a scene to a w3f file.
 */
public class GUIW3FFileWriter extends PlayerW3FFileWriter {
    
	/**
	 * Writes the scene gzip-compressed to the given file.
	 */
	public static void writeFile2(File file, GUIScene scene, boolean preloadTextures, boolean envTexCompatible) {
		try {
			DataOutputStream stream;
			stream = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file), 2048));
			write(scene, preloadTextures, envTexCompatible, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			Utils.logError(decodeString12("")+file, e);
		}
	}
	
	/**
	 * Writes the scene to the stream using a new GUIW3FFileWriter.
	 * @param scene
	 * @param preloadTextures
	 * @param envTexCompatible
	 * @param stream
	 */
	public static void write(GUIScene scene, boolean preloadTextures, boolean envTexCompatible, DataOutputStream stream) {
		GUIW3FFileWriter w = new GUIW3FFileWriter();
		w.writeSceneTo(scene, preloadTextures, envTexCompatible, stream, false);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // overide player methods as necessary

	/**
	 * Write the W3F data of the node.
	 */
	public void writeNodeData(GUINode n, DataOutputStream stream, boolean envTexCompatible, boolean preloadTextures)
			throws Exception {
		super.writeNodeData(n, stream, envTexCompatible, preloadTextures);
		n.writeGUIData(stream, this);
	}

	/**
	 * Write an int array field.
	 */
	public void writeIntArray(X3DField field, DataOutputStream stream) throws Exception {
		super.writeIntArray(field, stream);
	}

	public void writeIntArray2D(X3DField field, DataOutputStream stream, int dims2D) throws Exception {
		super.writeIntArray2D(field, stream, dims2D);
	}

	public void writeIntArray3D(X3DField field, DataOutputStream stream, int val) throws Exception {
		super.writeIntArray3D(field, stream, val);
	}

	public void writeIntArrayRuns(X3DField field, boolean includeCommas, DataOutputStream stream)	throws Exception {
		super.writeIntArrayRuns(field, includeCommas, stream);
	}
    
	private static String decodeString12(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = 25; break;
				case 1: grd = 3; break;
				case 2: grd = 106; break;
				case 3: grd = 124; break;
				default: grd = 65; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}
	
}
