/*
 * Value key naming a port by scene, port and node number. hashCode and equals cover all three
 * fields, so PortFieldMap can key a hash table with it.
 */
package wobs.scene3d;

class PortFieldMap$SceneGraphPortEventSpec
{
	int sceneId;
	int portId;
	int nodeId;

	/**
	 * Arguments come in node, scene, field order, and the field number is stored as portId.
	 */
	public PortFieldMap$SceneGraphPortEventSpec(int nodeId, int sceneId, int fieldId)
	{
		this.sceneId = sceneId;
		this.portId = fieldId;
		this.nodeId = nodeId;
	}

	/**
	 * Packs the three numbers into one int: scene 1, port 2, node 3 give 0x010203 = 66051; numbers
	 * above 255 only add collisions, which equals then separates.
	 */
	public int hashCode() {
		return this.sceneId << 16 | this.portId << 8 | this.nodeId;
	}

	public boolean equals(Object obj)
	{
		if ((obj instanceof PortFieldMap$SceneGraphPortEventSpec))
		{
			PortFieldMap$SceneGraphPortEventSpec spec = (PortFieldMap$SceneGraphPortEventSpec)obj;
			return (spec.sceneId == this.sceneId) && (spec.portId == this.portId) && (spec.nodeId == this.nodeId);
		}
		return false;
	}

	public String toString() {
		return decode("") + this.sceneId + " " + this.portId + " " + this.nodeId;
	}

	// XOR-decodes an encoded string literal
	private static String decode(String wobistan) {
		char[] oblast = wobistan.toCharArray();
		int laenge = oblast.length;
		for (int index = 0; index < laenge; index++)
			oblast[index] ^= (index % 5 == 0) ? 0x62 : (index % 5 == 1) ? 0x1A : (index % 5 == 2) ? 0x56 : (index % 5 == 3) ? 0x32 : 0x77;
		return new String(oblast);
	}
}
