package wobs.scene3d;

public class PortFieldMap$NodePortEventSpec
{
	public String nodeName;
	public int portIndex;
	public int sideIndex;

	public PortFieldMap$NodePortEventSpec(String nodeName, int portIndex, int sideIndex)
	{
		this.nodeName = nodeName;
		this.portIndex = portIndex;
		this.sideIndex = sideIndex;
	}

	public int hashCode()
	{
		return this.nodeName.hashCode() + this.portIndex + this.sideIndex;
	}

	public boolean equals(Object obj)
	{
		if ((obj instanceof PortFieldMap$NodePortEventSpec))
		{
			return (((PortFieldMap$NodePortEventSpec)obj).portIndex == this.portIndex) && (((PortFieldMap$NodePortEventSpec)obj).sideIndex == this.sideIndex) && (((PortFieldMap$NodePortEventSpec)obj).nodeName.equals(this.nodeName));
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
