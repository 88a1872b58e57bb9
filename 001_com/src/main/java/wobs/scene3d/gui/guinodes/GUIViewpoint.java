package wobs.scene3d.gui.guinodes;

import java.util.Iterator;

import wobs.scene3d.Messages;
import wobs.scene3d.PortFieldMap.NodePortEventSpec;
import wobs.scene3d.Scene3DProperties;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.Viewpoint;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

/**
 * Represents a viewpoint.
 */
public class GUIViewpoint extends Viewpoint {

	/**
	 * Extra GUI inport specs for the standard layout
	 */
	public static final NodePortEventSpec[] inportSpecsScene=
		new NodePortEventSpec[]{
				new NodePortEventSpec(
					xorText(""),
					6, 1)
	};

	/**
	 * Extra GUI outport specs for the standard layout
	 */
	public static final NodePortEventSpec[] outportSpecsScene=
		new NodePortEventSpec[]{
				new NodePortEventSpec(
					xorText(""),
					6, 0)
	};

	/**
	 * Extra GUI inport specs for plain scanning
	 */
	public static final NodePortEventSpec[] inportSpecsPlain=
		new NodePortEventSpec[]{new NodePortEventSpec(
		xorText(""),
		6, 1)
	};

	/**
	 * Extra GUI outport specs for plain scanning
	 */
	public static final NodePortEventSpec[] outportSpecsPlain=
		new NodePortEventSpec[]{new NodePortEventSpec(
		xorText(""),
		6, 0)
	};

	/**
	 * The inport listing definition of this node.
	 * DO NOT modify these arrays.
	 */
	private static final NodePortEventSpec[][] inportTable=new NodePortEventSpec[][]{
		inportSpecsScene
	};
	/**
	 * The outport listing definition of this node.
	 * DO NOT modify these arrays.
	 */
	public static final NodePortEventSpec[][] outportTable=new NodePortEventSpec[][]{
		outportSpecsScene
	};

	
	/**
	 * Creates a viewpoint GUI node.
	 * @param name a scene unique node name. 
	 * @param fps the fields
	 * @param iport the inport storage
	 * @param oport the outport storage
	 */
	public GUIViewpoint(String name, X3DField[] fps, Hash iport, Hash oport)
	{
		super(name, fps, iport, oport);
		setPortsExported(true);
	}

	/**
	 * Creates a viewpoint GUI node.
	 * @param name a scene unique node name. 
	 * @param fps the fields
	 */
	public GUIViewpoint(String name, X3DField[] fps)
	{
		this(name, fps, null, null);
	}

	/**
	 * Clones this, including clones of all fields.
	 * @return a new viewpoint with the same name and cloned fields
	 */
	public Object clone()
	{
		GUIField[] fl=new GUIField[getFieldsCount()];
		for(int i=0; i<getFieldsCount(); i++) 
			fl[i]=(GUIField)getField(i).clone();
		return new GUIViewpoint(getName(), fl);
	}

	/**
	 * Create a USE reference.
	 */
	public X3DNode createUSEInstance()
	{
		X3DField[] fs=new X3DField[getFieldsCount()];
		for(int i=0; i<getFieldsCount(); i++) 
			fs[i]=getField(i).createUSEInstance();
		return new GUIViewpoint(getName(), fs);		
	}

	/**
	 * Requests creation or removal of exported input ports
	 * and output ports, depending on whether ports are exported.
	 */
	public void createExportedPorts(Scene3DProperties npc)
	{
			String[] nt=new String[]{
				(getName().equals("")?
					Messages.getString(xorText("")):getName())
		};
		
		// --- generate sync input ports
		Hash ih=getInportStorage();
		Hash oh=getOutportStorage();
		if(isPortsExported())
		{
			if(((GUIScene)getScene()).isStandardLayout())
			{
				npc.syncPorts(ih, inportSpecsScene, nt);
				npc.syncPorts(oh, outportSpecsScene, nt);				
			} else
			{
				npc.syncPorts(ih, inportSpecsPlain, nt);
				npc.syncPorts(oh, outportSpecsPlain, nt);								
			}		
		} else
		{
			npc.deletePorts(ih);
			npc.deletePorts(oh);			
		}
	}

	/**
	 * Returns the inport listing definition of this node.
	 * @see X3DNode#getInportListing
	 */
	public NodePortEventSpec[][] getInportListing()
	{
		return inportTable;
	}

	/**
	 * Returns the outport listing definition of this node.
	 * @see X3DNode#getOutportListing
	 */
	public NodePortEventSpec[][] getOutportListing()
	{
		return outportTable;
	}

	/**
	 * Returns the GUI name, followed by a marker if this node is
	 * visibly marked.
	 */
	public String toString()
	{
		String ext=(isVisiblyMarked()?Messages.getString(xorText("")):"");
		return getGUIName()+
		" "+ext;
	}

	/**
	 * Updates the center of the camera from its position and viewing
	 * direction; the x coordinate is the midpoint of the given values.
	 */
	public static final void updateCenter(GUINode n, int[] shape, int[] delta)
	{
		int[] pos=n.getIntArray(3);
		float[] viewDir=n.getFloatArray(2);
		float px=3.0517578e-05f*pos[0];
		float py=3.0517578e-05f*pos[1];
		float pz=3.0517578e-05f*pos[2];
		// --- transform old viewpoint world coordinates to local coordinates
		float[] rotReal=((X3DNode)n).getParentMatrix()==null?
			Math3D.setIdentity(new float[16]):
			(float[])ArrayWrapper.copyInto(((X3DNode)n).getParentMatrix(), new float[16]);
		float[] rot=Math3D.invert(rotReal);
		// --- this now represents the inverted matrix, translate it
		float[] rotTrans=rot; Math3D.translate(rotTrans, -px, -py, -pz);
		// --- apply additional rotation for viewpoint
		Math3D.rotateAroundAxis(rotTrans,
			0, 0, 0,
			viewDir[0], viewDir[1], viewDir[2], -viewDir[3]);
		// --- invert again
		rot=(float[])ArrayWrapper.copyInto(rotTrans, new float[16]);
		rot=Math3D.invert(rot);
		// --- move backwards along the local z axis
		float zBackDistance=Math3D.vectorLength(rot[3], rot[7], rot[11]);
		Math3D.transformPoint(0.0f, 0.0f, -zBackDistance, rot, true);
		int[] newMidCenter=new int[]{
			(shape[0]+delta[0])/2,
			(int)(rot[13]*32768.0f),
			(int)(rot[14]*32768.0f)};

		n.getField(17).set(newMidCenter);
	}

	/**
	 * Updates the center of the camera from its position and viewing
	 * direction.
	 */
	public static final void updateTransform(GUINode n)
	{
		int[] pos=n.getIntArray(3);
		float[] viewDir=n.getFloatArray(2);
		float px=3.0517578e-05f*pos[0];
		float py=3.0517578e-05f*pos[1];
		float pz=3.0517578e-05f*pos[2];
		// --- transform old viewpoint world coordinates to local coordinates
		float[] rotReal=((X3DNode)n).getParentMatrix()==null?
			Math3D.setIdentity(new float[16]):
			(float[])ArrayWrapper.copyInto(((X3DNode)n).getParentMatrix(), new float[16]);
		float[] rot=Math3D.invert(rotReal);
		// --- this now represents the inverted matrix, translate it
		float[] rotTrans=rot; Math3D.translate(rotTrans, -px, -py, -pz);
		// --- apply additional rotation for viewpoint
		Math3D.rotateAroundAxis(rotTrans,
			0, 0, 0,
			viewDir[0], viewDir[1], viewDir[2], -viewDir[3]);
		// --- invert again
		rot=(float[])ArrayWrapper.copyInto(rotTrans, new float[16]);
		rot=Math3D.invert(rot);
		// --- move backwards along the local z axis
		float zBackDistance=Math3D.vectorLength(rot[3], rot[7], rot[11]);
		Math3D.transformPoint(0.0f, 0.0f, -zBackDistance, rot, true);
		// --- extract the position from this matrix
		int[] newMidCenter=new int[]{
			(int)(rot[12]*32768.0f),
			(int)(rot[13]*32768.0f),
			(int)(rot[14]*32768.0f)};
		n.getField(17).set(newMidCenter);
	}


	/**
	 * Sets the center of the camera to the midpoint of the two given points.
	 */
	public static final void setMidpoint(GUINode n, int[] shape, int[] delta)
	{
		int[] newMidCenter=new int[3];
		newMidCenter[0]=(shape[0]+delta[0])/2;
		newMidCenter[1]=(shape[1]+delta[1])/2;
		newMidCenter[2]=(shape[2]+delta[2])/2;
		n.getField(17).set(newMidCenter);
	}
	// transforms the scene, then lets every shape update itself
	// relative to the scene
	public static void updateShapes(GUIScene g)
	{
		g.transform();
		Iterator it=NodeUtils.traverseNodes(g, -1);
		while(it.hasNext())
		{
			GUINode gn=(GUINode)it.next();
			if(gn.getType()==39)
			{
				((GUIShape)gn).updateMatrices(g);
			}
		}
	}

	private static String xorText(String str)
	{
		char[] karaoke=str.toCharArray();
		int max=karaoke.length;
		for(int i=0; i<max; i++) karaoke[i]=(char)(karaoke[i]^(i%5==0?0x74:i%5==1?0x09:i%5==2?0x53:i%5==3?0x10:0x34));
		return new String(karaoke);
	}
}
