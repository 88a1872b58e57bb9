package wobs.scene3d;

import com.galnotec.project.PortBundle;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;

public class PortFieldMap
{
	private Hash specsById = new Hash();
	private Hash idsBySpec = new Hash();

	public int findId(int nodeId, int sceneId, int portId)
	{
		return this.idsBySpec.getInt(new PortFieldMap$SceneGraphPortEventSpec(nodeId, sceneId, portId));
	}

	public int findId(PortFieldMap$SceneGraphPortEventSpec sPES)
	{
		return this.idsBySpec.getInt(sPES);
	}

	public PortFieldMap$SceneGraphPortEventSpec getSpec(int eventPortId)
	{
		return ((PortFieldMap$SceneGraphPortEventSpec)this.specsById.get(eventPortId));
	}

	public void remapPorts(int parsedFromSceneId, PortFieldMap$NodePortEventSpec[][] targetArray, Hash idxMap, PortBundle checkables)
	{
		Hash$Enum e = this.idsBySpec.elements();
		nextSpec: while (e.hasNext())
		{
			PortFieldMap$SceneGraphPortEventSpec spec = (PortFieldMap$SceneGraphPortEventSpec)e.nextObject();

			if (spec.sceneId != parsedFromSceneId)
			{
				continue;
			}

			for (int i = 0; i < targetArray.length; ++i)
				for (int j = 0; j < targetArray[i].length; ++j)
					if ((targetArray[i][j].portIndex == spec.portId) && (targetArray[i][j].sideIndex == spec.nodeId))
					{
						idxMap.putInt(targetArray[i][j], checkables.getOriginalPort(this.idsBySpec.getInt(spec)));

						continue nextSpec;
					}
		}
	}

	public void put(int id, PortFieldMap$SceneGraphPortEventSpec sPES)
	{
		this.specsById.put(id, sPES);
		this.idsBySpec.putInt(sPES, id);
	}

	public void putFields(int id, int nodeId, int sceneId, int fieldId)
	{
		PortFieldMap$SceneGraphPortEventSpec sPES = new PortFieldMap$SceneGraphPortEventSpec(nodeId, sceneId, fieldId);
		this.specsById.put(id, sPES);
		this.idsBySpec.putInt(sPES, id);
	}

	public int size() {
		return this.specsById.size();
	}

	public void readFrom(DataInput dInputStream) throws IOException
	{
		int count = dInputStream.readInt();
		for (int i = 0; i < count; ++i)
		{
			int id = dInputStream.readInt();
			int nodeId = dInputStream.readInt();
			int sceneId = dInputStream.readInt();
			int fieldId = dInputStream.readInt();
			put(id, new PortFieldMap$SceneGraphPortEventSpec(nodeId, sceneId, fieldId));
		}
	}

	public void writeTo(DataOutput dOutputStream) throws IOException
	{
		dOutputStream.writeInt(this.specsById.size());
		Hash$Enum e = this.specsById.elements();
		while (e.hasNext())
		{
			int id = e.nextInt();
			PortFieldMap$SceneGraphPortEventSpec sPES = (PortFieldMap$SceneGraphPortEventSpec)this.specsById.get(id);
			dOutputStream.writeInt(id);
			dOutputStream.writeInt(sPES.nodeId);
			dOutputStream.writeInt(sPES.sceneId);
			dOutputStream.writeInt(sPES.portId);
		}
	}

	public Object clone()
	{
		PortFieldMap clone = new PortFieldMap();
		Hash$Enum e = this.specsById.elements();
		while (e.hasNext())
		{
			int id = e.nextInt();
			clone.put(id, getSpec(id));
		}
		return clone;
	}

	public String toString()
	{
		String s = "";

		Hash$Enum e = this.specsById.elements();
		while (e.hasNext())
		{
			int id = e.nextInt();
			PortFieldMap$SceneGraphPortEventSpec port = (PortFieldMap$SceneGraphPortEventSpec)this.specsById.get(id);

			s = s + decode("") + id + " " + port + decode("");
		}
		return s;
	}

	// XOR-decodes an encoded string literal
	private static String decode(String wobistan) {
		char[] oblast = wobistan.toCharArray();
		int laenge = oblast.length;
		for (int index = 0; index < laenge; index++)
			oblast[index] ^= (index % 5 == 0) ? 0x1F : (index % 5 == 1) ? 0x5C : (index % 5 == 2) ? 0x27 : (index % 5 == 3) ? 0x74 : 0x54;
		return new String(oblast);
	}
}
