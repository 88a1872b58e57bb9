/*
 * Keeps a two-way mapping between integer event-port ids and scene/port/node specs in two hash
 * tables. put and putFields always write both tables together, so getSpec and findId stay inverse
 * lookups. writeTo and readFrom stream the mapping as a count followed by fixed four-int records.
 * clone copies it, and remapPorts uses it to link the node ports of one parsed scene to their
 * original ports in a PortBundle.
 */
package wobs.scene3d;

import com.galnotec.project.PortBundle;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;

public class PortFieldMap
{
	/**
	 * Id to spec; size, writeTo, clone and toString all iterate this table.
	 */
	private Hash specsById = new Hash();
	/**
	 * Spec to id, the inverse of specsById; remapPorts iterates this one.
	 */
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
		return ((PortFieldMap$SceneGraphPortEventSpec)this.specsById.getByIntKey(eventPortId));
	}

	/**
	 * For each spec of the given scene, finds the first entry in targetArray, row by row, whose
	 * portIndex equals the spec's portId and whose sideIndex equals its nodeId. That entry is
	 * mapped to the port checkables returns for the spec's id; specs of other scenes, or with no
	 * match, add nothing.
	 */
	public void remapPorts(int parsedFromSceneId, NodePortEventSpec[][] targetArray, Hash idxMap, PortBundle checkables)
	{
		Hash$Enum e = this.idsBySpec.keys();
		nextSpec: while (e.hasMoreElements())
		{
			PortFieldMap$SceneGraphPortEventSpec spec = (PortFieldMap$SceneGraphPortEventSpec)e.nextElement();

			if (spec.sceneId != parsedFromSceneId)
			{
				continue;
			}

			for (int i = 0; i < targetArray.length; ++i)
				for (int j = 0; j < targetArray[i].length; ++j)
					if ((targetArray[i][j].portIndex == spec.portId) && (targetArray[i][j].sideIndex == spec.nodeId))
					{
						idxMap.put(targetArray[i][j], checkables.getOriginalPort(this.idsBySpec.getInt(spec)));

						// Only the first match per spec is recorded, and later matching entries
						// are skipped.
						continue nextSpec;
					}
		}
	}

	public void put(int id, PortFieldMap$SceneGraphPortEventSpec sPES)
	{
		this.specsById.putWithIntKey(id, sPES);
		this.idsBySpec.putWithIntValue(sPES, id);
	}

	public void putFields(int id, int nodeId, int sceneId, int fieldId)
	{
		PortFieldMap$SceneGraphPortEventSpec sPES = new PortFieldMap$SceneGraphPortEventSpec(nodeId, sceneId, fieldId);
		this.specsById.putWithIntKey(id, sPES);
		this.idsBySpec.putWithIntValue(sPES, id);
	}

	public int size() {
		return this.specsById.size();
	}

	/**
	 * Adds to any entries already present rather than replacing them; fields are read in the same
	 * order writeTo writes them.
	 */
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

	/**
	 * Writes the entry count, then id, nodeId, sceneId and portId for each entry, so one entry
	 * takes 4 + 16 = 20 bytes.
	 */
	public void writeTo(DataOutput dOutputStream) throws IOException
	{
		dOutputStream.writeInt(this.specsById.size());
		Hash$Enum e = this.specsById.keys();
		while (e.hasMoreElements())
		{
			int id = e.nextInt();
			PortFieldMap$SceneGraphPortEventSpec sPES = (PortFieldMap$SceneGraphPortEventSpec)this.specsById.getByIntKey(id);
			dOutputStream.writeInt(id);
			dOutputStream.writeInt(sPES.nodeId);
			dOutputStream.writeInt(sPES.sceneId);
			dOutputStream.writeInt(sPES.portId);
		}
	}

	/**
	 * Builds the copy through put so both of its tables are filled.
	 */
	public Object clone()
	{
		PortFieldMap clone = new PortFieldMap();
		Hash$Enum e = this.specsById.keys();
		while (e.hasMoreElements())
		{
			int id = e.nextInt();
			clone.put(id, getSpec(id));
		}
		return clone;
	}

	public String toString()
	{
		String s = "";

		Hash$Enum e = this.specsById.keys();
		while (e.hasMoreElements())
		{
			int id = e.nextInt();
			PortFieldMap$SceneGraphPortEventSpec port = (PortFieldMap$SceneGraphPortEventSpec)this.specsById.getByIntKey(id);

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

	/**
	 * Names a port by node name plus port and side indices; nodeName must be non-null for hashCode
	 * and equals.
	 */
	public static class NodePortEventSpec
	{
		public String nodeName;
		public int portIndex;
		public int sideIndex;

		public NodePortEventSpec(String nodeName, int portIndex, int sideIndex)
		{
			this.nodeName = nodeName;
			this.portIndex = portIndex;
			this.sideIndex = sideIndex;
		}

		/**
		 * Sums the parts: node "a" (97) with port 2 and side 1 hashes to 100, the same as port 1
		 * and side 2, and equals tells the two apart.
		 */
		public int hashCode()
		{
			return this.nodeName.hashCode() + this.portIndex + this.sideIndex;
		}

		public boolean equals(Object obj)
		{
			if ((obj instanceof NodePortEventSpec))
			{
				return (((NodePortEventSpec)obj).portIndex == this.portIndex) && (((NodePortEventSpec)obj).sideIndex == this.sideIndex) && (((NodePortEventSpec)obj).nodeName.equals(this.nodeName));
			}

			return false;
		}

		public String toString() {
			return decode("") + this.nodeName + " " + this.portIndex + " " + this.sideIndex;
		}

		// XOR-decodes an encoded string literal
		private static String decode(String wobistan) {
			char[] oblast = wobistan.toCharArray();
			int laenge = oblast.length;
			for (int index = 0; index < laenge; index++)
				oblast[index] ^= (index % 5 == 0) ? 0x75 : (index % 5 == 1) ? 0x4C : (index % 5 == 2) ? 0x66 : (index % 5 == 3) ? 0x22 : 0x72;
			return new String(oblast);
		}
	}
}
