/*
 * Reads node definitions from a text file at construction, via VRMLStreamTokenizer, into nodes. It
 * then either prints a sorted list of node names that are not excluded, or writes an index source
 * file and one source file per node. readNode turns each definition into a DefaultNode holding
 * DefaultField objects whose values come from readFieldValue. writeNode and
 * DefaultField.writeValue render them back, recursing through findNode for child nodes.
 * writeNodeFiles also reflects over GUINode's public methods and emits forwarding code for those
 * X3DNode does not declare. Literal text is kept XOR-encoded and read through decode.
 */
package wobs.scene3d;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.io.VRMLParser;
import wobs.scene3d.io.VRMLStreamTokenizer;
import wobs.scene3d.nodes.Field;
import wobs.scene3d.player.X3DNode;

public class HelpClassGenerator {
	/**
	 * Never changed in the code shown; when false, writeNodeFiles would emit only the indexed form
	 * for each field and no name-based code.
	 */
	private boolean useNames = true;
	/**
	 * Keywords whose index gives the flags of a field
	 */
	private String[] aliases = { decode(""), decode(""),
			decode(""), decode("")
	};

	/**
	 * Node names that are left out of the listing
	 */
	private static String[] excludedNames = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode("")
	};

	/**
	 * Node names that are written differently in the index file
	 */
	private static String[] specialNames = { decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode("") };

	/**
	 * Scans from the last entry back to the first; order doesn't matter because only a yes/no
	 * answer is returned.
	 */
	private boolean isExcludedName(String s) {
		for (int i = excludedNames.length; --i >= 0;)
			if (s.equals(excludedNames[i]))
				return true;
		return false;
	}

	private boolean isSpecialName(String s) {
		for (int i = specialNames.length; --i >= 0;)
			if (s.equals(specialNames[i]))
				return true;
		return false;
	}

	/**
	 * The node definitions read from the input file
	 */
	ArrayList/* <DefaultNode> */nodes;

	/**
	 * Linear scan that returns the first node with that name, or null; if names repeat, later
	 * nodes with the same name are never found.
	 */
	final DefaultNode findNode(String s) {
		for (int i = 0; i < nodes.size(); i++)
			if (((DefaultNode) nodes.get(i)).name.equals(s))
				return (DefaultNode) nodes.get(i);
		return null;
	}

	/**
	 * The first argument is lower-cased before comparison, so its case is ignored; with no
	 * arguments the program writes files. The list branch performs the isExcludedName test inline,
	 * sorts by natural String order (upper case before lower case) and prints one name per line.
	 */
	public static void main(String[] args) {
		if (args != null && args.length > 0
				&& args[0].toLowerCase().equals(decode(""))) {
			HelpClassGenerator gen = new HelpClassGenerator();
			ArrayList nameList = new ArrayList();
			for (int i = 0; i < gen.nodes.size(); i++) {
				boolean excluded = false;
				for (int j = 0; !excluded && j < excludedNames.length; j++) {
					if (((DefaultNode) gen.nodes.get(i)).name
							.equals(excludedNames[j])) {
						excluded = true;
					}
				}
				if (!excluded)
					nameList.add(((DefaultNode) gen.nodes.get(i)).name);
			}
			Collections.sort(nameList);
			Iterator iter = nameList.iterator();
			while (iter.hasNext())
				System.out.println(iter.next());
		} else {
			HelpClassGenerator gen = new HelpClassGenerator();
			gen.writeIndexFile();
			// The index file is written before the per-node files, and both read the same loaded
			// node list.
			gen.writeNodeFiles();
		}
	}

	/**
	 * Loading happens inside the constructor, so every method sees nodes already filled. An
	 * IOException during loading is only printed, which leaves a partial list and never reaches
	 * the caller.
	 */
	public HelpClassGenerator() {
		nodes = new ArrayList(1);
		loadNodes();
	}

	/**
	 * mkdir creates only the last directory, so when a higher directory is missing the FileWriter
	 * fails. That exception, like any other here, is printed and stops the rest of the file.
	 */
	private void writeIndexFile() {
		File file = new File(decode("") + File.separator
				+ decode("") + File.separator
				+ decode("") + File.separator
				+ decode(""), decode(""));
		try {
			if (!file.getParentFile().exists())
				file.getParentFile().mkdir();
			BufferedWriter output = new BufferedWriter(new FileWriter(file),
					16384);
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			// The loop index written beside each name equals the node's position, which matches
			// indexInList as long as names are unique.
			for (int i = 0; i < nodes.size(); i++) {
				String name = ((DefaultNode) nodes.get(i)).name;
				if (isSpecialName(name)) {
					output.write(decode("") + name + decode("")
							+ decode(""));
				} else {
					output.write(decode(""));
					output.write(decode("") + name + decode("")
							+ decode(""));
				}
				output.write(decode("") + name + "" + i
						+ "" + decode(""));
			}
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			for (int i = 0; i < nodes.size(); i++)
				output.write(decode("") + ((DefaultNode) nodes.get(i)).name
						+ decode("") + decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			// The node count is embedded so the generated code can size its tables.
			output.write(decode("") + nodes.size() + ""
					+ decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			for (int i = 0; i < nodes.size(); i++) {
				DefaultNode node = (DefaultNode) nodes.get(i);
				writeNode(output, decode(""), node);
				output.write("");
				output.write(decode(""));
			}
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			// The last excluded name gets different trailing text, so the separator appears only
			// between entries.
			for (int i = 0; i < excludedNames.length; i++)
				if (i < excludedNames.length - 1) {
					output.write(decode("")
							+ excludedNames[i] + decode("")
							+ decode(""));
				} else {
					output.write(decode("")
							+ excludedNames[i] + decode("")
							+ decode(""));
				}
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			for (int i = 0; i < nodes.size(); i++) {
				DefaultNode node = (DefaultNode) nodes.get(i);
				// Whether a per-node file exists on disk chooses between two forms of the entry
				// for that node.
				if ((new File(decode("") + File.separator
						+ decode("") + File.separator
						+ decode("") + File.separator
						+ decode("") + File.separator
						+ decode("") + File.separator
						+ decode("") + node.name
						+ decode("")).exists())) {
					// indexInList returns the first position with this name; it equals i unless
					// names repeat.
					output.write(decode("")
							+ node.indexInList()
							+ decode("") + node.name);
				} else {
					output.write(decode("")
							+ node.indexInList()
							+ decode("") + node.name);
				}
				output.write(decode(""));
			}
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			for (int i = 0; i < nodes.size(); i++) {
				DefaultNode node = (DefaultNode) nodes.get(i);
				if (isExcludedName(node.name)) {
					output.write(decode(""));
				}
				output.write(decode("") + node.name
						+ decode("") + "");
				for (int j = 0; j < node.fields.size(); j++) {
					DefaultField field = (DefaultField) node.fields.get(j);
					// Packs type and flags into one int as (type << 2) | flags; flags must stay
					// within 0 to 3 or they spill into the type bits. Type 3 with flags 2 gives 12
					// | 2 = 14.
					output.write(""
							+ ((field.type << 2) | field.flags));
					if (j < node.fields.size() - 1)
						output.write("");
				}
				output.write("");
				// The separator goes between entries only, not after the last one.
				if (i < nodes.size() - 1)
					output.write(decode(""));
			}
			output.write(decode(""));
			output.write(decode(""));
			output.write(decode(""));
			output.write("");
			// Closing flushes the 16384-character buffer; an exception before this point skips the
			// close, so buffered text is lost.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public because DefaultField.writeChildNodes calls it to write nested nodes, so writeNode and
	 * writeValue can recurse into each other. Each field line carries its name, type and flags
	 * before writeValue appends the value at the deeper indent.
	 */
	public void writeNode(BufferedWriter output, String tabs, DefaultNode node)
			throws IOException {
		if ((new File(decode("") + File.separator
				+ decode("") + File.separator
				+ decode("") + File.separator
				+ decode("") + File.separator
				+ decode("") + File.separator
				+ decode("") + node.name
				+ decode("")).exists())) {
			output.write(decode("") + node.name
					+ decode("") + decode(""));
		} else
			output.write(decode("") + node.name
					+ decode("") + decode(""));
		output.write(tabs + decode("") + decode(""));
		for (int i = 0; i < node.fields.size(); i++) {
			DefaultField field = (DefaultField) node.fields.get(i);
			String indent = tabs + decode("");
			output.write(indent + decode("") + field.name
					+ decode("") + field.type
					+ decode("") + field.flags
					+ decode(""));
			field.writeValue(output, indent);
			// After each field, tabs becomes indent minus its first two characters. The next field
			// and the closing line at 535 use that margin, so it shifts per field by the gap
			// between the added step and two characters; an indent shorter than two characters
			// would throw.
			tabs = indent.substring(2);
			output.write(decode(""));
		}
		output.write(tabs + decode(""));
	}

	/**
	 * Each node gets its own file and its own try block, so a failure on one node is printed and
	 * the loop continues with the next. Unlike writeIndexFile, no directory is created here.
	 */
	private void writeNodeFiles() {
		for (int nodeNum = 0; nodeNum < nodes.size(); nodeNum++) {
			DefaultNode node = (DefaultNode) nodes.get(nodeNum);
			File file = new File(decode("") + File.separator
					+ decode("") + File.separator
					+ decode("") + File.separator
					+ decode(""), node.name + decode(""));
			try {
				BufferedWriter output = new BufferedWriter(
						new FileWriter(file), 16384);
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode("") + node.name
						+ decode("") + decode(""));
				output.write(decode(""));
				output.write("" + node.parentName + decode(""));
				output.write(decode(""));
				output.write(decode(""));
				// Two exact names and one name suffix select specialised header text; every other
				// node takes the last branch.
				if (node.name.equals(decode(""))) {
					output.write(decode("") + node.name
							+ decode("") + node.name
							+ decode("") + decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode(""));
				} else if (node.name.equals(decode(""))) {
					output.write(decode("") + node.name
							+ decode("") + node.name
							+ decode("") + decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode(""));
				} else if (node.name.endsWith(decode(""))) {
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode("") + node.name
							+ decode("") + decode(""));
					output.write(decode(""));
					output.write(decode(""));
				} else {
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode(""));
					output.write(decode(""));
					output.write(decode("")
							+ node.name + decode("")
							+ decode(""));
					output.write(decode("") + node.name
							+ decode("") + decode(""));
					output.write(decode(""));
					output.write(decode(""));
				}
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode("") + node.name
						+ decode("") + decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode("") + node.name
						+ decode("") + decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode("") + node.name
						+ decode("") + decode(""));
				output.write(decode(""));
				output.write(decode(""));
				// Each branch increments linkIndex exactly once per field, so the indices run 0 to
				// n-1 in node.fields order and the count written at 672 equals the last index plus
				// one.
				int linkIndex = 0;
				for (Iterator iter = node.fields.iterator(); iter.hasNext();) {
					DefaultField field = (DefaultField) iter.next();
					if (!useNames) {
						output
								.write(decode("")
										+ field.name + ""
										+ (linkIndex++)
										+ ""
										+ decode(""));
					} else if (!field.exposed) {
						output.write(decode("")
								+ field.name + decode("") + node.name
								+ decode("") + decode(""));
						output.write(decode("") + field.name
								+ "" + (linkIndex++) + ""
								+ decode(""));
					} else {
						output.write(decode("")
								+ field.name + decode("") + node.name
								+ decode("") + decode(""));
						output.write(decode("") + field.linkName
								+ decode("") + decode(""));
						output.write(decode("")
								+ Field.getTypeName(field.type)
								+ decode("") + decode(""));
						output.write(decode("") + field.name
								+ "" + (linkIndex++) + ""
								+ decode(""));
					}
				}
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode("")
						+ node.fields.size() + ""
						+ decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				output.write(decode(""));
				// getMethods returns public methods including inherited ones, in no particular
				// order, so the order of generated methods can differ between runs.
				Method[] methods = GUINode.class.getMethods();
				for (int i = 0; i < methods.length; i++) {
					// getDeclaredMethods sees only methods X3DNode declares itself, so methods it
					// inherits from its own supertypes are still forwarded.
					if (!declaresMethod(methods[i], X3DNode.class)) {
						Method m = methods[i];
						// Any declared exception type switches the signature to the form that
						// declares a throws clause.
						boolean isExcepted = m.getExceptionTypes().length > 0;
						output.write(decode(""));
						output.write(decode("")
								+ m.getReturnType().getCanonicalName() + " "
								+ m.getName() + "");
						Class[] params = m.getParameterTypes();
						for (int param = 0; param < params.length; param++) {
							output.write(params[param].getName()
									+ decode("") + param);
							if (param < params.length - 1)
								output.write(decode(""));
						}
						output.write(isExcepted ? decode("")
								: "");
						// Void methods get a plain call; all other methods return the call's
						// result.
						if (m.getReturnType().equals(Void.TYPE))
							output.write(decode("") + m.getName()
									+ "");
						else
							output.write(decode("") + m.getName()
									+ "");
						for (int param = 0; param < params.length; param++) {
							output.write(decode("") + param);
							if (param < params.length - 1)
								output.write(decode(""));
						}
						output.write(decode(""));
						output.write(decode(""));
					}
				}
				output.write(decode(""));
				output.write("");
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when c itself declares a method with the same name, return type and exact parameter
	 * types.
	 */
	private boolean declaresMethod(Method m, Class c) {
		Method[] methods = c.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
			if (sameSignature(m, methods[i]))
				return true;
		return false;
	}

	/**
	 * Compares name, return type, parameter count and each parameter class by exact equality;
	 * overloads taking int and long do not match. The loop continues after a mismatch, but b stays
	 * false.
	 */
	private boolean sameSignature(Method m1, Method m2) {
		Class[] params1 = m1.getParameterTypes();
		Class[] params2 = m2.getParameterTypes();
		boolean b = m1.getName().equals(m2.getName())
				&& m1.getReturnType().equals(m2.getReturnType())
				&& params1.length == params2.length;
		if (b) {
			for (int i = 0; i < params2.length; i++) {
				if (!params1[i].equals(params2[i]))
					b = false;
			}
		}
		return b;
	}

	/**
	 * Each readNode call consumes exactly one definition, until the tokenizer has no tokens left.
	 * An IOException is printed and keeps the nodes read so far; a RuntimeException from readNode
	 * escapes the constructor.
	 */
	private void loadNodes() {
		try {
			File file = new File(decode("") + File.separator
					+ decode("") + File.separator
					+ decode(""), decode(""));
			System.out.println(decode("") + file.toURI());
			VRMLStreamTokenizer s = new VRMLStreamTokenizer(
					new BufferedInputStream(new FileInputStream(file), 16384));
			while (s.hasNextToken()) {
				DefaultNode node = readNode(s);
				nodes.add(node);
			}
		} catch (IOException e) {
			System.err.println(decode(""));
			e.printStackTrace();
		}
	}

	/**
	 * Token order is node name, parent name, an opening token that must match, then fields until
	 * the closing token is peeked, then that closing token at 785. Each field is an optional
	 * prototype marker followed by its link name, then a keyword, a type name, the field name and
	 * the value.
	 */
	private DefaultNode readNode(VRMLStreamTokenizer s) {
		DefaultNode node = new DefaultNode(this, s.nextToken());
		node.parentName = s.nextToken();
		if (!s.nextToken().equals(""))
			throw new RuntimeException(decode(""));
		// The hasNextToken check stops at end of input even if the closing token never arrives.
		while (s.hasNextToken() && !s.peekToken().equals("")) {
			boolean isPrototype = s.nextToken().equals(decode(""));
			String linkName = "";
			if (isPrototype)
				linkName = s.nextToken();
			String keyword = s.nextToken();
			int alias = 0;
			// Setting m to the array length ends the loop at the first match; an unmatched keyword
			// leaves alias 0, the same as the first keyword.
			for (int m = 0; m < aliases.length; m++)
				if (keyword.equals(aliases[m])) {
					alias = m;
					m = aliases.length;
				}
			int type = Field.getType(s.nextToken());
			// Java evaluates arguments left to right, so the field-name token is read before
			// readFieldValue consumes the value tokens.
			DefaultField field = new DefaultField(this, node, s.nextToken(),
					isPrototype, linkName, type, alias, readFieldValue(type, s));
			node.fields.add(field);
		}
		s.nextToken();
		return node;
	}

	/**
	 * Read a field value
	 */
	private final Object readFieldValue(int fieldType, VRMLStreamTokenizer s) {
		try {
			if ((fieldType == 3 || fieldType == 14)) {
				if (s.peekToken().equals("")) {
					s.nextToken();
					if (!s.nextToken().equals(""))
						throw new Exception(decode(""));
				} else if (!s.nextToken().equals(decode("")))
					throw new Exception(decode(""));
				return fieldType == 3 ? new X3DNode[1]
						: new X3DNode[0];
			}
			return VRMLParser.parseValue(fieldType, VRMLParser
					.readFieldText(fieldType, s));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same cycling XOR as DefaultField.decode but with its own five keys; applying it twice
	 * returns the input.
	 */
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 116
					: i % 5 == 1 ? 2 : i % 5 == 2 ? 25 : i % 5 == 3 ? 14 : 110));
		}
		return new String(chars);
	}
}
