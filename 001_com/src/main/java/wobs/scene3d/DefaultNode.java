package wobs.scene3d;

import java.util.ArrayList;

public class DefaultNode {

	/** The name of the node */
	public String name;

	/** The name of the parent node */
	public String parentName;

	public boolean isPrototype;

	/**
	 * List containing the fields of the node
	 */
	public ArrayList/* <DefaultField> */fields;

	final HelpClassGenerator generator;

	public DefaultNode(HelpClassGenerator generator, String name) {
		this.generator = generator;
		this.name = name;
		fields = new ArrayList();
	}

	final int indexInList() {
		for (int i = 0; i < generator.nodes.size(); i++) {
			if (((DefaultNode) generator.nodes.get(i)).name.equals(name))
				return i;
		}
		return -1;
	}
}
