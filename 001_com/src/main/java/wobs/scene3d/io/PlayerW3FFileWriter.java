package wobs.scene3d.io;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.swing.DefaultListModel;

import wobs.scene3d.gui.guinodes.GUIField;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

/**
 * Writes a GUIScene, its routes and its node list to the binary format read by the player.
 */
public class PlayerW3FFileWriter {
	/** Nodes already written, by name. */
	protected Hashtable	nodesByName = new Hashtable();
	/** Coordinate bit count of the scene, used for the shift of the coordinates. */
	protected int coordBits=0;
	private GUIScene scene;
	
	protected PlayerW3FFileWriter() {}
	
	/** Writes the scene to a gzip compressed file. */
	static public void writeFile(File fl, GUIScene gScene, boolean coordHash, boolean nodeListCompact) {
		try {
			DataOutputStream d = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(fl), 2048));
			writeScene(gScene, coordHash, nodeListCompact, d);
			d.flush();
			d.close();
		} catch (Exception e) {
			Utils.logError(decodeString("")+fl, e);
		}
	}
	
	/** Writes the scene to the given stream. */
	static public void writeScene(GUIScene gScene, boolean coordHash, boolean nodeListCompact, DataOutputStream o) {
		new PlayerW3FFileWriter().writeSceneTo(gScene, coordHash, nodeListCompact, o, false);
	}
	
	/** Writes a single node, using its own field values. */
	public static void writeNode(GUINode nd, DataOutputStream d) throws Exception {
		new PlayerW3FFileWriter().writeNodeData(nd, d, true, true);
	}
	
	/** Writes the current scene to the stream; with useBeta a negative version and a string follow. */
	protected void writeSceneTo(GUIScene gScene, boolean coordHash, boolean nodeListCompact, DataOutputStream o, boolean useBeta) {
		try {
			//write the format version
			this.scene = gScene;
			coordBits = gScene.computeCoordinateHash();	
			if(useBeta) {
				o.writeFloat(-5.05f);
				o.writeUTF(decodeString(""));
			} else
				o.writeFloat(5.05f);
			o.write(gScene.getCoordinatePrecision());
			o.write(gScene.getTexturePrecision());
			o.write(coordBits);
		
			//first write the node content
			writeNodeData(gScene, o, true, false);
			
			//write the route information
			writeRoutes(gScene, o);
			
			//finally write the root name and the node list
			o.writeUTF(gScene.getRootNode().getName());
		
			writeNodeList(gScene, nodeListCompact, o);
		
		} catch (Exception e) {
			Utils.logError(decodeString(""), e);
		}
	}
	
	/** Writes a node: its name, its type and, unless it was already written under its name, its fields. */
	protected void writeNodeData(GUINode nd, DataOutputStream o, boolean writeUSE, boolean useOwnField) throws Exception {
		if(nd == null) {
			o.writeUTF("");
			o.write(255);
		} else {
			o.writeUTF(nd.getName());
			o.write(nd.getType());
			if(!writeUSE || nd.getName().length() <= 0 || nodesByName.get(nd.getName()) == null) {
				if(writeUSE && nd.getName().length() > 0)
					nodesByName.put(nd.getName(), nd);
				//the encoding depends on the node type
				if(nd.getType() == 10) 
					writeIntArray3D(useOwnField? nd.getField(0) : defaultIntField, o, scene.getCoordinatePrecision());
				else if(nd.getType() == 46) 
					writeIntArray2D(useOwnField? nd.getField(0) : defaultFloatField, o, scene.getTexturePrecision());
				else if(nd.getType() == 7) 
					writeFieldValue(useOwnField? nd.getField(0) : defaultSmallIntField, o, writeUSE);
				else if(nd.getType() == 28) 
					writeIntArray(useOwnField? nd.getField(0) : defaultIntArrayField, o);
				else if(nd.getType() == 20) {
					if(nd.getString(3) == null)
					    writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(nd.getField(1), o, writeUSE);
					writeFieldValue(nd.getField(2), o, writeUSE);
					writeFieldValue(nd.getField(3), o, writeUSE);
					writeFieldValue(nd.getField(4), o, writeUSE);
				}
				else if(nd.getType() == 22) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(nd.getField(1), o, writeUSE);
					writeFieldValue(nd.getField(2), o, writeUSE);
					writeIntArrayRuns(useOwnField? nd.getField(3) : defaultBooleanField, nd.getBoolean(2), o);
					writeIntArrayRuns(useOwnField? nd.getField(4) : defaultBooleanField, true, o);
				}
				else if(nd.getType() == 21) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(nd.getField(1), o, writeUSE);
					writeFieldValue(nd.getField(2), o, writeUSE);
					writeIntArrayRuns(useOwnField? nd.getField(3) : defaultBooleanField, nd.getBoolean(2), o);
					writeIntArrayRuns(useOwnField? nd.getField(4) : defaultBooleanField, true, o);
					writeFieldValue(nd.getField(5), o, writeUSE);
					writeFieldValue(nd.getField(6), o, writeUSE);
					writeFieldValue(nd.getField(7), o, writeUSE);
					writeFieldValue(nd.getField(8), o, writeUSE);
					writeFieldValue(nd.getField(9), o, writeUSE);
					writeFieldValue(nd.getField(10), o, writeUSE);
					writeIntArrayRuns(useOwnField? nd.getField(11) : defaultBooleanField, nd.getBoolean(10), o);
					writeFieldValue(nd.getField(12), o, writeUSE);
					writeIntArrayRuns(useOwnField? nd.getField(13) : defaultBooleanField, true, o);
					//four zero ints
					o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeInt(0);
				}
				else if(nd.getType() == 8) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(2) : defaultSmallIntField, o, writeUSE);
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else if(nd.getType() == 11) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeIntArrayStrided(useOwnField? nd.getField(2) : defaultIntField, nd.getValuesCount(1), o, scene);	//stride is the value count of field 1
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else if(nd.getType() == 29) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeIntArrayRaw(useOwnField? nd.getField(2) : defaultIntArrayField, nd.getValuesCount(1), o);
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else if(nd.getType() == 30) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(2) : defaultVec3FloatField, o, writeUSE);
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else if(nd.getType() == 35) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(2) : defaultKeyField, o, writeUSE);
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else if(nd.getType() == 37) {
					writeFieldValue(nd.getField(0), o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(1) : defaultFloatArrayField, o, writeUSE);
					writeFieldValue(useOwnField? nd.getField(2) : defaultDoubleArrayField, o, writeUSE);
					writeFieldValue(nd.getField(3), o, writeUSE);
				}
				else
					for(int n=0; n<nd.getFieldsCount(); n++)
						writeFieldValue(nd.getField(n), o, writeUSE);
			}
		}
	}

	/** Writes the node list: each node by its index in the stream node list, or -1 and its name when it was already written. */
	protected void writeNodeList(GUIScene xScene, boolean compact, DataOutputStream o) {
		try {
			o.writeBoolean(compact);
			
			nodesByName.clear(); 	//make sure we start from no nodes known
			ArrayWrapper$Obj nodeList = xScene.createStreamNodeList();
			DefaultListModel nodes = xScene.getNodeList();
			if(nodeList.size() != nodes.size()) {
				throw new RuntimeException();
			}
			for(int i=0; i<nodes.size(); i++) {
				GUINode nd = (GUINode)nodes.get(i);
				if(nd.getName().length() > 0) {
					if(nodesByName.get(nd.getName()) != null) {
						//already written: -1 and the name mark a USE
						o.writeShort(-1);
						o.writeUTF(nd.getName());
						continue;	//go to next node
					}
					nodesByName.put(nd.getName(), nd);
				}
				//find the index of the node in the stream node list
				int j = nodeList.getSize();
				while(--j >= 0 && !nd.equals(nodeList.getValue(j)));
				o.writeShort(j);
				
				writeNodeRefs(xScene, o, nd);
			}
			writeNodeRefs(xScene, o, (GUINode)xScene.getNode(5).getNode(27));
		} catch (Exception e) {
			Utils.logError(decodeString(""), e);
		}
	}
	
	private void writeNodeRefs(GUIScene xScene, DataOutputStream o, GUINode nd) throws IOException, Exception {
		if(nd.getType() == 39) {
			int mask = 0;	//bit set to signal the referenced node was already written
			GUINode nd1 = (GUINode)nd.getNode(1);
			if(nd1.getName().length() > 0) {
				if(nodesByName.get(nd1.getName()) != null)
					mask = 255;
				else nodesByName.put(nd1.getName(), nd1);
			}
			if(nd1.getType() == 21) {
				GUINode nd2 = (GUINode)nd1.getNode(1);
				if(nd2.getName().length() > 0) {
					if(nodesByName.get(nd2.getName()) != null)
						mask |= 1;
					else nodesByName.put(nd2.getName(), nd2);
				}
				GUINode nd3 = (GUINode)nd1.getNode(6);
				if(nd3.getName().length() > 0) {
					if(nodesByName.get(nd3.getName()) != null)
						mask |= 2;
					else nodesByName.put(nd3.getName(), nd3);
				}
				GUINode nd4 = (GUINode)nd1.getNode(0);
				if(nd4.getName().length() > 0) {
					if(nodesByName.get(nd4.getName()) != null)
						mask |= 4;
					else nodesByName.put(nd4.getName(), nd4);
				}
				GUINode nd5 = (GUINode)nd1.getNode(5);
				if(nd5.getName().length() > 0) {
					if(nodesByName.get(nd5.getName()) != null)
						mask |= 8;
					else nodesByName.put(nd5.getName(), nd5);
				}
				//write which referenced nodes were already written
				o.write(mask);
				if(mask != 255) {
					if((mask&1) == 0)
						writeIntArray3D(nd1.getNode(1).getField(0), o, xScene.getCoordinatePrecision());
					writeIntArrayRuns(nd1.getField(4), true, o);
					writeIntArrayRuns(nd1.getField(13), true, o);
					if((mask&2) == 0) {
						X3DNode[] fs = nd1.getNode(6).getNodeArray(0);
						for(int k=0; k<fs.length; k++)
							writeIntArray2D(fs[k].getField(0), o, xScene.getTexturePrecision());
					}
					writeIntArrayRuns(nd1.getField(3), nd1.getBoolean(2), o);
					if((mask&4) == 0)
						writeFieldValue(nd1.getNode(0).getField(0), o, true);	//written as a plain field value
					writeIntArrayRuns(nd1.getField(11), nd1.getBoolean(10), o);
					if((mask&8) == 0)
						writeIntArray(nd1.getNode(5).getField(0), o);
				}
			} else if(nd1.getType() == 22) {
				GUINode nd2 = (GUINode)nd1.getNode(1);
				if(nd2.getName().length() > 0) {
					if(nodesByName.get(nd2.getName()) != null)
						mask |= 1;
					else nodesByName.put(nd2.getName(), nd2);
				}
				GUINode nd4 = (GUINode)nd1.getNode(0);
				if(nd4.getName().length() > 0) {
					if(nodesByName.get(nd4.getName()) != null)
						mask |= 4;
					else nodesByName.put(nd4.getName(), nd4);
				}
				//write which referenced nodes were already written
				o.write(mask);
				if(mask != 255) {
					if((mask&1) == 0)
						writeIntArray3D(nd1.getNode(1).getField(0), o, xScene.getCoordinatePrecision());
					writeIntArrayRuns(nd1.getField(4), true, o);
					writeIntArrayRuns(nd1.getField(3), nd1.getBoolean(2), o);
					if((mask&4) == 0)
						writeFieldValue(nd1.getNode(0).getField(0), o, true);	//written as a plain field value
				}
			} else if(nd1.getType() == 34) {
				GUINode nd2 = (GUINode)nd1.getNode(1);
				if(nd2.getName().length() > 0) {
					if(nodesByName.get(nd2.getName()) != null)
						mask |= 1;
					else nodesByName.put(nd2.getName(), nd2);
				}
				GUINode nd4 = (GUINode)nd1.getNode(0);
				if(nd4.getName().length() > 0) {
					if(nodesByName.get(nd4.getName()) != null)
						mask |= 4;
					else nodesByName.put(nd4.getName(), nd4);
				}
				//write which referenced nodes were already written
				o.write(mask);
				if(mask != 255) {
					if((mask&1) == 0)
						writeIntArray3D(nd1.getNode(1).getField(0), o, xScene.getCoordinatePrecision());
					
					if((mask&4) == 0)
						writeFieldValue(nd1.getNode(0).getField(0), o, true);	//written as a plain field value
				}
			} else
				o.write(mask);
		}
		else if(nd.getType() == 11) {
			writeFieldValue(nd.getField(1), o, true);
			writeIntArrayStrided(nd.getField(2), nd.getValuesCount(1), o, xScene);
		}
		else if(nd.getType() == 29) {
			writeFieldValue(nd.getField(1), o, true);
			writeIntArrayRaw(nd.getField(2), nd.getValuesCount(1), o);
		}
		else if(NodeUtils.isInterpolator(nd)) {
			writeFieldValue(nd.getField(1), o, true);
			writeFieldValue(nd.getField(2), o, true);
		}
	}
	
	/** Writes the routes whose source and destination nodes are both in the node index hash: the number of routes and, 
	    for each route: node index, field index(byte), destination node index, destination field index(byte). */
	protected void writeRoutes(GUIScene xScene, DataOutputStream o) throws Exception {
		Hash nodeHash = NodeUtils.getNodeIndexHash(xScene); //mapping from GUINode to its index
		int routeCnt = 0;
		for(int j=0; j<xScene.routedFields.getSize(); j++) {
			X3DField f = (X3DField)xScene.routedFields.getValue(j);
			for(int i=0; i<f.getRoutesCount(); i++) {
				X3DField d = f.getRouteAt(i);
				//check that both sides are part of the scene graph
				if(nodeHash.get(f.getParent()) == null || nodeHash.get(d.getParent()) == null)
					continue;
				routeCnt++;
			}
		}
		o.writeInt(routeCnt);
		for(int j=0; j<xScene.routedFields.getSize(); j++) {
			X3DField f = (X3DField)xScene.routedFields.getValue(j);
			for(int i=0; i<f.getRoutesCount(); i++) {
				X3DField d = f.getRouteAt(i);
				//check that both sides are part of the scene graph
				if(nodeHash.get(f.getParent()) == null || nodeHash.get(d.getParent()) == null)
					continue;
				//write: int sourceNodeIndex, field(byte); int destNodeIndex,field(byte)
				int sourceNodeIndex = nodeHash.getInt(f.getParent());
				int destNodeIndex = nodeHash.getInt(d.getParent());
				int sourceFieldIndex = f.getIndexInNode();
				int destFieldIndex = d.getIndexInNode();
				o.writeInt(sourceNodeIndex);
				o.write(sourceFieldIndex);
				o.writeInt(destNodeIndex);
				o.write(destFieldIndex);
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	//	field encoders: int array 2D, int array 3D, raw int arrays and field values
	//------------------------------------------------------------------------------------------------------
	
	/** Writes pairs of ints delta coded, in groups of up to 10 pairs sharing one bit size per axis. */
	protected void writeIntArray2D(X3DField f, DataOutputStream o, int inPrecision) throws Exception {
		try {
			int indices[] = f.getIntArray();
			if(indices.length < 2 ) 		{
				o.writeInt(0);
				return;
			}
			o.writeInt(indices.length);
			
			//find max bits of all values
			int	maxBits = 0;
			for(int i=0; i<indices.length; ++i) {
				maxBits = Math3D.max(maxBits, 1 + Math3D.log2(Math3D.abs(indices[i])));
			}
			o.writeByte(maxBits);
			
			//low bits dropped from every value to keep the given precision
			int usePrecision = inPrecision;
			int remove = Math3D.clampNonNegative(maxBits + 1 - usePrecision);
			
			//now write out first two values
			writeBits(usePrecision, indices[0] >> remove, o);
			writeBits(usePrecision, indices[1] >> remove, o);
			int x1,y1,x2,y2;
			x1=indices[0];
			y1=indices[1];
			//step up to last element
			int iOld = 2;
			int count=10;
			int bitsOldX = 0;
			int bitsOldY = 0;
			while(iOld < indices.length) {
				count  = Math.min(10, (indices.length-iOld)/2);
				//compute bits need for all differences
				int bitsX = 0;
				int bitsY = 0;
				for(int i=0; i<count; ++i) {
					int j = iOld + 2*i;
					x2 = indices[j]; 
					y2 = indices[j+1];
					bitsX = Math3D.max(bitsX, Math3D.abs((x2>>remove) - (x1>>remove)));
					bitsY = Math3D.max(bitsY, Math3D.abs((y2>>remove) - (y1>>remove)));
					x1 = x2;
					y1 = y2;
				}
				bitsX = 1 + Math3D.log2(bitsX);	//add sign bit
				bitsY = 1 + Math3D.log2(bitsY);
				//sticky bit: 0 keeps the last bit size
				if(bitsX == bitsOldX) writeBits(1, 0, o);
				else { writeBits(1,1,o); writeBits(5, bitsX, o); bitsOldX = bitsX; }
				if(bitsY == bitsOldY) writeBits(1, 0, o);
				else { writeBits(1,1,o); writeBits(5, bitsY, o); bitsOldY = bitsY; }
				
				for(int i=0; i<count; ++i) {
					int j = iOld + 2*i;
					writeBits(bitsX+1, (indices[j]>>remove)-(indices[j-2]>>remove), o);
					writeBits(bitsY+1, (indices[j+1]>>remove)-(indices[j-1]>>remove), o);
				}
				iOld += 2 * count;
			}
			flushBits(o);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	//empty fields written instead of a node's own fields
    private X3DField defaultIntField = new GUIField(21, 3, new int[0]);
    private X3DField defaultFloatField = new GUIField(20, 3, new int[0]);
    private X3DField defaultSmallIntField = new GUIField(17, 3, new int[0]);
    private X3DField defaultIntArrayField = new GUIField(21, 3, new int[0]);
    private X3DField defaultBooleanField = new GUIField(13, 3, new int[0]);
    private X3DField defaultFloatArrayField = new GUIField(18, 3, new float[0]);
    private X3DField defaultDoubleArrayField = new GUIField(18, 3, new float[0]);
    private X3DField defaultVec3FloatField = new GUIField(16, 3, new float[0]);
    private X3DField defaultKeyField = new GUIField(21, 3, new int[0]);

	/** Writes triples of ints delta coded, in groups of up to 6 triples sharing one bit size per axis. */
	protected void writeIntArray3D(X3DField f, DataOutputStream o, int precision) throws Exception {
		try {
			int indices[] = f.getIntArray();
			if(indices.length < 3 ) 	{
				o.writeInt(0);
				return;
			}
			o.writeInt(indices.length);
			//low bits dropped from every value to keep the given precision
			int usePrecision = precision;
			int remove = Math3D.clampNonNegative(coordBits + 1 - usePrecision);
			
			int x1,y1,z1,x2,y2,z2;
			x1=indices[0]; writeBits(usePrecision,x1 >> remove,o);
			y1=indices[1]; writeBits(usePrecision,y1 >> remove,o);
			z1=indices[2]; writeBits(usePrecision,z1 >> remove,o);
			//step up to last element
			int iOld = 3;
			int type = 6;
			int count=type;
			int bitsOldX = 0;
			int bitsOldY = 0;
			int bitsOldZ = 0;
			while(iOld < indices.length) {
				count  = Math.min(type, (indices.length-iOld)/3);	
				//compute bits need for all differences
				int bitsX = 0;
				int bitsY = 0;
				int bitsZ = 0;
				for(int i=0; i<count; ++i) {
					int j = iOld + 3*i;
					x2 = indices[j]; 
					y2 = indices[j+1];
					z2 = indices[j+2];
					bitsX = Math3D.max(bitsX, Math3D.abs((x2>>remove) - (x1>>remove)));
					bitsY = Math3D.max(bitsY, Math3D.abs((y2>>remove) - (y1>>remove)));
					bitsZ = Math3D.max(bitsZ, Math3D.abs((z2>>remove) - (z1>>remove)));
					x1 = x2;
					y1 = y2;
					z1 = z2;
				}
				bitsX = 1 + Math3D.log2(bitsX);	//add sign bit
				bitsY = 1 + Math3D.log2(bitsY);
				bitsZ = 1 + Math3D.log2(bitsZ);
				//write sticky bit
				if(bitsX == bitsOldX) writeBits(1,0,o);
				else { writeBits(1,1,o); writeBits(5, bitsX, o); bitsOldX = bitsX; }
				if(bitsY == bitsOldY) writeBits(1,0,o);
				else { writeBits(1,1,o); writeBits(5, bitsY, o); bitsOldY = bitsY; }
				if(bitsZ == bitsOldZ) writeBits(1,0,o);
				else { writeBits(1,1,o); writeBits(5, bitsZ, o); bitsOldZ = bitsZ; }
				
				for(int i=0; i<count; ++i) {
					int j = iOld + 3*i;
					writeBits(bitsX+1, (indices[j]>>remove)-(indices[j-3]>>remove), o);
					writeBits(bitsY+1, (indices[j+1]>>remove)-(indices[j-2]>>remove), o);
					writeBits(bitsZ+1, (indices[j+2]>>remove)-(indices[j-1]>>remove), o);
				}
				iOld += 3*count;
			}
			flushBits(o);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/** Writes values stored as stride blocks: the first block as it is, each further block as deltas to the block before. */
	protected void writeIntArrayStrided(X3DField f, int stride, DataOutputStream o, GUIScene scene) throws Exception {
		try {
			int indices[] = f.getIntArray();
			if(indices.length < 3 ) 	{
				o.writeInt(0);
				return;
			}
			o.writeInt(indices.length);
			//find max bits of all values
			int	maxBits = 0;
			for(int i=0; i<indices.length; ++i) {
				maxBits = Math3D.max(maxBits, 1 + Math3D.log2(Math3D.abs(indices[i])));
			}
			o.writeByte(maxBits);
		
			//low bits dropped from every value to keep the coordinate precision
			int usePrecision = scene.getCoordinatePrecision();
			int remove = Math3D.clampNonNegative(maxBits + 1 - usePrecision);
			int count = indices.length/stride;
			for(int i=0; i<count; ++i) {
				//first value as it is
				writeBits(usePrecision, indices[i] >> remove, o);
				//all others delta
				int countBits = 0;
				for(int k=1; k<stride; ++k) {
					int j = i + k*count;
					countBits = Math3D.max(countBits, Math3D.abs((indices[j]-indices[j-count])>>remove));
				}
				countBits = 1 + Math3D.log2(countBits);
				writeBits(5, countBits, o);
				for(int k=1; k<stride; ++k) {
					int j = i + k*count;
					writeBits(countBits+1, (indices[j]-indices[j-count])>>remove, o);
				}
			}
			//and finally last bits in last byte
			flushBits(o);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/** Writes the count and all ints of the field uncompressed. */
	protected void writeIntArray(X3DField f, DataOutputStream o) throws Exception {
		try {
			int indices[] = f.getIntArray();
			o.writeInt(indices.length);
			for(int i=0; i<indices.length; ++i) 
				o.writeInt(indices[i]);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/** Writes the count and all ints of the field uncompressed; the stride is not used. */
	protected void writeIntArrayRaw(X3DField f, int stride, DataOutputStream o) throws Exception {
		try {
			int indices[] = f.getIntArray();
			o.writeInt(indices.length);
			for(int k=0; k<indices.length; ++k) 
				o.writeInt(indices[k]);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/** Writes an index list with negative separators: the count, the first value, then for every further entry a flag bit
	    and, for non negative entries, the delta to the last one. Every 3 runs share one bit size. */
	protected void writeIntArrayRuns(X3DField f, boolean useIncrement, DataOutputStream o) throws Exception {
		try {
			int indices[] = f.getIntArray();
			o.writeInt(indices.length);
			if(indices.length <= 0) return;	// Size 0 in the file
			
			o.writeInt(indices[0]);
			int runGroupSize = 3;	//number of runs that share one bit size
			
			int Xc = 0, Xc1 = 0, bitsOld = 0, bits1 = 0;
			int last = indices[0];
			
			for(int iOld = 1; iOld<indices.length; ++iOld) {
				//compute the bit size for the next group of runs
				if(Xc == Xc1) {
					Xc1 += runGroupSize;
					int maxDiff = 0;
					int indices1 = last;
					int runs = Xc;
					for(int j = iOld; j<indices.length && runs<Xc1; ++j) {
						if(indices[j] >= 0) {
							maxDiff = Math3D.max(maxDiff, Math3D.abs(indices[j]-indices1));
							indices1 = indices[j];
						} else runs++;
					}
					
					bits1 = 1+ Math3D.log2(maxDiff);	//with sign bit
					
					//check sticky-bit for bit size 
					if(bits1 == bitsOld) 
						writeBits(1, 0, o);
					else {
						writeBits(1, 1, o);
						writeBits(5, bits1, o);
					}
					bitsOld = bits1;
				}
				
				if(indices[iOld] >= 0) 
				{
					writeBits(1,1,o);
					writeBits(1+bits1, indices[iOld]-last, o);
					last = indices[iOld];
				} else {
					writeBits(1,0,o);
					Xc++;
				}
			}
			flushBits(o);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/** Writes the value of a field, depending on its type. */
	protected void writeFieldValue(X3DField f, DataOutputStream o, boolean writeUSE) throws Exception {
		if(f.getType() == 0) o.writeBoolean(f.getBoolean());
		else if(f.getType() == 1) o.writeUTF(f.getString());
		else if(f.getType() == 2) o.writeInt(f.getInt());
		else if(f.getType() == 3) 
			writeNodeData((GUINode)f.getNode(), o, writeUSE, false);
		else if(f.getType() == 4) {
			//nothing is written for this type
		}
		else if(f.getType() == 5) {
			float[] v = f.getFloatArray();
			o.writeFloat(v[0]);
			o.writeFloat(v[1]);
			o.writeFloat(v[2]);
			o.writeFloat(v[3]);
		}
		else if(f.getType() == 6) o.writeInt(f.getInt());
		else if(f.getType() == 7) o.writeFloat(f.getFloat());
		else if(f.getType() == 8) o.writeDouble(f.getDouble());
		else if(f.getType() == 9) {		
			int[] v = f.getIntArray();
			o.writeInt(v[0]);
			o.writeInt(v[1]);
		}
		else if(f.getType() == 10) {	
			int[] v = f.getIntArray();
			o.writeInt(v[0]);
			o.writeInt(v[1]);
			o.writeInt(v[2]);
		}
		else if(f.getType() == 11) {
			boolean[] fs = f.getBooleanArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeBoolean(fs[k]);
		}
		else if(f.getType() == 12) {
			String[] fs = f.getStringArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeUTF(fs[k]);
		}
		else if(f.getType() == 13) {
			int[] fs = f.getIntArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeInt(fs[k]);
		}
		else if(f.getType() == 14) {
			X3DNode[] fs = f.getNodeArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				writeNodeData((GUINode)fs[k], o, writeUSE, false);
		}
		else if(f.getType() == 15) {
			//only the number of images is written
			o.writeInt(f.getImageArray().length);
		}
		else if(f.getType() == 16) {
			float[] fs = f.getFloatArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeFloat(fs[k]);
		}
		else if(f.getType() == 17) {
			int[] fs = f.getIntArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeInt(fs[k]);
		}
		else if(f.getType() == 18) {
			float[] v = f.getFloatArray();
			o.writeInt(v.length);
			for(int i=0; i<v.length; i++) o.writeFloat(v[i]);	
		}
		else if(f.getType() == 19) {
			double fs[] = f.getDoubleArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeDouble(fs[k]);
		}
		else if(f.getType() == 20) {
			int[] fs = f.getIntArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeInt(fs[k]);
		}
		else if(f.getType() == 21) {
			int[] fs = f.getIntArray();
			o.writeInt(fs.length);
			for(int k=0; k<fs.length; k++)
				o.writeInt(fs[k]);
		}
	}
		
	//--------------------------------------------------------------------------------
	//	the bit encoder
	//--------------------------------------------------------------------------------
	
	private int bitBuffer;
	private int bitCount;
	
	private void writeBits(int bits, int d, OutputStream out) throws Exception {
		while(bits-- > 0) {
			if(bitCount == 8) {
				out.write(bitBuffer);	//flush MSB byte
				bitCount = 0;
				bitBuffer = 0;
			}
			bitBuffer = (bitBuffer<<1) | (1&(d >> bits));
			bitCount++;
		}
	} 
		
	private void flushBits(OutputStream o) throws Exception {
		if(bitCount > 0) {
			bitBuffer = bitBuffer << (8 - bitCount);	//shift to MSB
			int b = 255 & bitBuffer;
			o.write(b);
		}
		bitCount = 0;
		bitBuffer = 0;
	}

	//strings are stored xor coded
	private static String decodeString(String in) {
		char[] xDat = in.toCharArray();
		int xDatLength = xDat.length;
		for(int ixDat = 0; ixDat < xDatLength; ixDat++) {
			int key;
			switch(ixDat % 5) {
				case 0: key = 119; break;
				case 1: key = 34; break;
				case 2: key = 34; break;
				case 3: key = 64; break;
				default: key = 24; break;
			}
			xDat[ixDat] ^= key;
		}
		return new String(xDat);
	}

}
