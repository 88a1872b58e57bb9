/*
 * Holds one field definition built by HelpClassGenerator.readNode (name, type code, flags, parsed
 * value, exposure, link name and owning node) and renders its value as text into a writer.
 * writeValue picks a rendering branch from the runtime array type of value and writes the built
 * string once at the end. Node arrays of type 3 hand off to writeChildNodes. writeChildNodes
 * matches the owner's name and this field's name against a fixed chain of pairs and asks the
 * generator to find a named node and write it nested one indent deeper. All literal text passes
 * through a private XOR decode.
 */
package wobs.scene3d;

import java.io.BufferedWriter;
import java.io.IOException;

import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DNode;

public class DefaultField {
	/**
	 * The name of the field
	 */
	public String name;
	/**
	 * The type of the field
	 */
	public int type;
	/**
	 * The flags of the field
	 */
	public int flags;
	/**
	 * The value of the field
	 */
	public Object value;
	/**
	 * Tells whether or not the field is exposed
	 */
	public boolean exposed;
	/**
	 * If the field is exposed the name of the link name is stored here
	 */
	public String linkName;
	/**
	 * The node to which this field belongs
	 */
	public DefaultNode owner;
	/**
	 * Used only by writeChildNodes, to look up a node by name and write it nested inside this
	 * field's output.
	 */
	final HelpClassGenerator generator;

	/**
	 * The alias argument is stored as flags; readNode passes the index of the matched keyword in
	 * its aliases table, or 0 when no keyword matched.
	 */
	public DefaultField(HelpClassGenerator generator, DefaultNode owner,
			String name, boolean isExposed, String linkName, int type,
			int alias, Object value) {
		this.generator = generator;
		this.owner = owner;
		this.name = name;
		this.exposed = isExposed;
		this.linkName = linkName;
		this.type = type;
		this.flags = alias;
		this.value = value;
	}

	/**
	 * The tabs margin is used only in the type-3 node branch; every other branch writes its text
	 * without indentation. A null value fails every instanceof test and reaches the
	 * RuntimeException at the end.
	 */
	public void writeValue(BufferedWriter output, String tabs)
			throws IOException {
		String s = null;
		if (value instanceof boolean[]) {
			boolean[] array = (boolean[]) value;
			// An empty array takes the short form instead of the joined form.
			if (array == null || array.length == 0)
				s = decode("");
			else {
				String sub = "";
				// The loop stops one element early so the last element is appended alone, without
				// the text that follows every earlier element; for {true, false, true} the first
				// two get that trailing text and the third does not.
				for (int i = 0; i < array.length - 1; i++)
					sub += array[i] + "";
				sub += array[array.length - 1];
				s = decode("") + sub + "";
			}
		} else if (value instanceof String[]) {
			String[] array = (String[]) value;
			if (array == null || array.length == 0)
				s = decode("");
			else {
				String sub = "";
				for (int i = 0; i < array.length - 1; i++)
					sub += "" + array[i] + "" + "";
				sub += "" + array[array.length - 1] + "";
				s = decode("") + sub + "";
			}
		} else if (value instanceof int[]) {
			int[] array = (int[]) value;
			if (array == null || array.length == 0)
				s = decode("");
			else {
				String sub = "";
				for (int i = 0; i < array.length - 1; i++)
					sub += array[i] + "";
				sub += array[array.length - 1];
				s = decode("") + sub + "";
			}
		} else if (value instanceof X3DNode[]) {
			X3DNode[] array = (X3DNode[]) value;
			// readFieldValue gives type 3 a one-slot X3DNode array and type 14 an empty one; only
			// type 3 writes real child nodes, and it returns early so s is never written.
			if (type == 3) {
				writeChildNodes(output, tabs);
				return;
			} else if (array == null || array.length == 0)
				s = decode("");
			else
				s = decode("");
		} else if (value instanceof Texture3D[]) {
			// Texture3D arrays always produce the same fixed text, whatever they contain.
			s = decode("");
		} else if (value instanceof double[]) {
			double[] array = (double[]) value;
			if (array == null || array.length == 0)
				s = decode("");
			else {
				String sub = "";
				for (int i = 0; i < array.length - 1; i++)
					sub += array[i] + "";
				sub += array[array.length - 1] + "";
				s = decode("") + sub + "";
			}
		} else if (value instanceof float[]) {
			float[] array = (float[]) value;
			if (array == null || array.length == 0)
				s = decode("");
			else {
				String sub = "";
				// Unlike the other joins, the float separator goes through decode.
				for (int i = 0; i < array.length - 1; i++)
					sub += array[i] + decode("");
				sub += array[array.length - 1] + "";
				s = decode("") + sub + "";
			}
		} else
			throw new RuntimeException(decode(""));
		// Each branch only builds s; this single write emits it.
		output.write(s);
	}

	/**
	 * The first pair that matches both owner.name and name decides which node is written; if no
	 * pair matches, only the surrounding text is written. findNode returns null for an unknown
	 * name, and writeNode then reads node.name, so a missing target throws NullPointerException.
	 */
	private void writeChildNodes(BufferedWriter output, String tabs)
			throws IOException {
		output.write(decode(""));
		String left = tabs + decode("");
		output.write(left);
		// Child nodes get a margin one step deeper than the left margin written above, so nested
		// output indents past its parent field.
		String nodeTabs = left + decode("");
		// owner must be set here; the pairs are tested top to bottom and the else-if chain stops
		// at the first match.
		if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		else if (owner.name.equals(decode("")) && name.equals(decode("")))
			generator.writeNode(output, nodeTabs, generator
					.findNode(decode("")));
		output.write("");
	}

	/**
	 * XORs each character with a key that cycles every five positions, so position 5 reuses the
	 * key of position 0. XOR is its own inverse, so applying it twice gives back the input, and
	 * the length never changes. The keys differ from HelpClassGenerator.decode, so text encoded
	 * for one class does not decode with the other.
	 */
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 1
					: i % 5 == 1 ? 36 : i % 5 == 2 ? 40 : i % 5 == 3 ? 93
							: 71));
		}
		return new String(chars);
	}
}
