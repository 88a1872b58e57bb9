/*
 * Holds the integer codes for field value types and field directions, the tables that map codes to
 * names and back, and static helpers used on X3DField objects. A field's name and direction are
 * looked up from its parent node's type and its index within that node. printField writes a field
 * as text, handing child nodes to NodeUtils$Print.printNode and every other type to
 * fieldValueToString. isSupportedInX3D filters fields by direction, by per-node-type index limits
 * and by emptiness, and getDefaultValueForType supplies a fresh starting array for each type code.
 */
package wobs.scene3d.nodes;

import java.io.PrintStream;

import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class Field {

	/**
	 * Type codes 0 to 21; codes below 11 hold a single value and codes from 11 up hold many.
	 */
	public static final int SFBool = 0;

	public static final int SFString = 1;

	public static final int SFInt32 = 2;

	public static final int SFNode = 3;

	public static final int SFImage = 4;

	public static final int SFRotation = 5;

	public static final int SFColor = 6;

	public static final int SFFloat = 7;

	public static final int SFTime = 8;

	public static final int SFVec2f = 9;

	public static final int SFVec3f = 10;

	public static final int MFBool = 11;

	public static final int MFString = 12;

	public static final int MFInt32 = 13;

	public static final int MFNode = 14;

	public static final int MFImage = 15;

	public static final int MFRotation = 16;

	public static final int MFColor = 17;

	public static final int MFFloat = 18;
	
	public static final int MFTime = 19;

	public static final int MFVec2f = 20;

	public static final int MFVec3f = 21;
	
	/**
	 * Direction codes 0 to 3, which getDirection returns.
	 */
	public static final int field = 0;

	public static final int eventIn = 1;
	
	public static final int eventOut = 2;

	public static final int exposedField = 3;
	
	/**
	 * First multi-valued code (11): every SF code is below it and every MF code is at or above it.
	 */
	public static final int MFbegin = MFBool;

	/**
	 * Indexed by type code, with 22 entries for codes 0 to 21, so getTypeName and getType map
	 * between the two in opposite directions.
	 */
	private static final String[] typeNames = {decryptString(""), decryptString(""), decryptString(""),
			decryptString(""), decryptString(""), decryptString(""), decryptString(""),
			decryptString(""), decryptString(""), decryptString(""), decryptString(""),
			decryptString(""), decryptString(""), decryptString(""), decryptString(""), decryptString(""),
			decryptString(""), decryptString(""), decryptString(""), decryptString(""),
			decryptString(""), decryptString("")};

	/**
	 * No range check, so a type outside 0 to 21 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getTypeName(int type) {
		return typeNames[type];
	}

	/**
	 * Linear scan that returns the first matching index, or -1 when no name matches; a null
	 * typeName throws NullPointerException.
	 */
	public static final int getType(String typeName) {
		for (int i = 0; i < typeNames.length; i++) {
			if (typeName.equals(typeNames[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Each direction accepts two spellings, and the tests run in order: field, eventIn, eventOut,
	 * exposedField. The non-short-circuit | evaluates both equals calls. An unrecognised name
	 * falls back to field (0) rather than failing.
	 */
	public static final int getDirection(String directionName) {
		return directionName.equals(decryptString("")) | directionName.equals(decryptString("")) ? field
				: directionName.equals(decryptString("")) | directionName.equals(decryptString("")) ? eventIn
						: directionName.equals(decryptString("")) | directionName.equals(decryptString("")) ? eventOut
								: directionName.equals(decryptString("")) | directionName.equals(decryptString("")) ? exposedField : field;
	}

	/**
	 * Each call returns a new array, so callers may change it. Single-value types get arrays sized
	 * to one value (four floats for SFRotation, two and three ints for the vectors), except that
	 * SFNode gets an empty array. Multi-value types get empty arrays, and an unknown code returns
	 * null.
	 */
	public static final Object getDefaultValueForType(int type) {
		Object defaultValue = null;
		switch (type) {
		case SFBool:
			defaultValue = new boolean[1];
			break;
		case SFString:
			defaultValue = new String[] { "" };
			break;
		case SFInt32:
			defaultValue = new int[1];
			break;
		case SFNode:
			defaultValue = new X3DNode[0];
			break;
		case SFImage:
			defaultValue = new Texture3D[] { new Texture3D() };
			break;
		case SFRotation:
			defaultValue = new float[4];
			break;
		case SFColor:
			defaultValue = new int[1];
			break;
		case SFFloat:
			defaultValue = new float[1];
			break;
		case SFTime:
			defaultValue = new double[1];
			break;
		case SFVec2f:
			defaultValue = new int[2];
			break;
		case SFVec3f:
			defaultValue = new int[3];
			break;
		case MFBool:
			defaultValue = new boolean[0];
			break;
		case MFString:
			defaultValue = new String[0];
			break;
		case MFInt32:
			defaultValue = new int[0];
			break;
		case MFNode:
			defaultValue = new X3DNode[0];
			break;
		case MFImage:
			defaultValue = new Texture3D[0];
			break;
		case MFRotation:
			defaultValue = new float[0];
			break;
		case MFColor:
			defaultValue = new int[0];
			break;
		case MFFloat:
			defaultValue = new float[0];
			break;
		case MFTime:
			defaultValue = new double[0];
			break;
		case MFVec2f:
			defaultValue = new int[0];
			break;
		case MFVec3f:
			defaultValue = new int[0];
			break;
		}
		return defaultValue;
	}

	/**
	 * Requires a parent node; the name depends only on the parent's type and the field's index in
	 * it.
	 */
	public static String getName(X3DField field) {
		return NodeUtils$Fields.getFieldName(field.getParent().getType(),
				field.getIndexInNode());
	}

	public static int getDirection(X3DField field) {
		return NodeUtils$Fields.getFieldDirection(
				field.getParent().getType(), field.getIndexInNode());
	}

	/**
	 * Prints to System.out with no prefix, outside prototype context, and descends into child
	 * nodes.
	 */
	public static void printField(X3DField field) {
		printField("", field, System.out, false, false, true);
	}

	/**
	 * A null field prints a single marker line. Single node fields recurse into their child only
	 * when iterate is set. A node-array field prints a header line, then each child, then a
	 * closing line. All other types print name, a space and the value formatted with an empty
	 * prefix, postfix and escape and uppercase booleans.
	 */
	public static void printField(String prefix, X3DField field, PrintStream ps, boolean usePrototypes, boolean fromProto, boolean iterate) {
		if (field == null) {
			ps.println(prefix + decryptString(""));
			return;
		}
		String fieldName = getName(field);
		if (field.getType() == SFNode) {
			X3DNode value = field.getNode();
			if (value == null) {
				ps.println(prefix + getName(field) + decryptString(""));
			} else {
				// When printing from a prototype, a parent of type 54 prints nothing for this
				// field, not even its name.
				if (fromProto && field.getParent().getType() == 54) {
				} else {
					ps.print(prefix + getName(field) + decryptString(""));
					if (iterate)
						NodeUtils$Print.printNode(prefix,value,ps,usePrototypes,fromProto,true);
				}
			}
		} else if (field.getType() == MFNode) {
			X3DNode[] value = field.getNodeArray();
			if (value.length < 1) {
				ps.println(prefix + getName(field) + decryptString(""));
			} else {
				if (fromProto
						&& field.getParent().getType() == 54) {
				} else {
					ps.println(prefix + getName(field) + decryptString(""));
				}
				// Children are still printed when the header was suppressed above; null entries
				// print a line with the field name.
				if (iterate) {
					for (int i = 0; i < value.length; i++) {
						if (value[i] == null) {
							ps.println(prefix + getName(field) + decryptString(""));
						} else {
							NodeUtils$Print.printNode(prefix, value[i], ps, usePrototypes,
									fromProto, true);
						}
					}
				}
				if (fromProto
						&& field.getParent().getType() == 54) {
				} else {
					ps.println(prefix + "");
				}
			}
		} else
			ps.println(prefix + fieldName + " " + fieldValueToString(field, "", "", "", true));
	}

	/**
	 * Checks run in order and the first failing one returns false: name, then direction
	 * (event-only fields are rejected), then per-parent-type index cut-offs, then emptiness. For
	 * example, a parent of type 54 keeps only the field at index 15, and a parent of type 21 drops
	 * every index from 14 up.
	 */
	public static boolean isSupportedInX3D(X3DField field) {
		int nodeType = field.getParent().getType();
		if (getName(field).equals(decryptString("")))
			return false;
		if (getDirection(field) == eventIn
				|| getDirection(field) == eventOut)
			return false;
		if (nodeType == 54
				&& field.getIndexInNode() != 15)
			return false;
		if (nodeType == 0 && field.getIndexInNode() >= 6)
			return false;
		if (nodeType == 20
				&& field.getIndexInNode() == 0)
			return false;
		if (nodeType == 20
				&& field.getIndexInNode() == 4)
			return false;
		if (nodeType == 21
				&& field.getIndexInNode() >= 14)
			return false;
		if (nodeType == 23
				&& field.getIndexInNode() == 0)
			return false;
		if (nodeType == 25
				&& field.getIndexInNode() >= 6)
			return false;
		if (nodeType == 27 && field.getIndexInNode() >= 6)
			return false;
		if (nodeType == 31
				&& field.getIndexInNode() >= 3)
			return false;
		if (nodeType == 39
				&& field.getIndexInNode() >= 2)
			return false;
		else if (nodeType == 48
				&& field.getIndexInNode() >= 9)
			return false;
		else if (nodeType == 49
				&& field.getIndexInNode() >= 7)
			return false;
		else if (nodeType == 51
				&& field.getIndexInNode() >= 7)
			return false;

		// Empty multi-value fields are rejected, but MFString is missing from this list, so an
		// empty string array still counts as supported.
		if (field.getValuesCount() == 0
				&& (field.getType() == MFBool
						|| field.getType() == MFInt32
						|| field.getType() == MFNode
						|| field.getType() == MFImage
						|| field.getType() == MFRotation
						|| field.getType() == MFColor
						|| field.getType() == MFFloat
						|| field.getType() == MFTime
						|| field.getType() == MFVec2f || field.getType() == MFVec3f)) {
			return false;
		}

		return true;
	}

	/**
	 * A null field yields prefix plus postfix. The prefix and postfix wrap only the multi-value
	 * types other than MFNode, escapeString surrounds each string value, and booleanUppercase
	 * affects SFBool alone, since MFBool appends Java's lowercase form.
	 */
	public static String fieldValueToString(X3DField field, String prefix, String postfix,
			String escapeString, boolean booleanUppercase) {
		if (field == null)
			return prefix + postfix;

		StringBuffer vs = new StringBuffer();

		boolean[] vb = null;
		int[] vi = null;
		String[] vss = null;
		String vs1 = null;
		X3DNode[] vnn = null;
		X3DNode vn1 = null;
		Texture3D[] vti = null;
		float[] vf = null;
		double vd = 0;

		switch (field.getType()) {
		case SFBool:
			vs
					.append(booleanUppercase ? Boolean.toString(
							field.getBoolean()).toUpperCase() : Boolean.toString(
							field.getBoolean()).toLowerCase());
			break;
		case SFString:
			vs1 = field.getString();
			vs.append(escapeString).append(vs1).append(escapeString);
			break;
		case SFInt32:
			vs.append(field.getInt());
			break;
		// An unnamed node is written as a fixed placeholder; a null node throws
		// NullPointerException from getName.
		case SFNode:
			vn1 = field.getNode();
			vs.append(vn1.getName().length() > 0 ? vn1.getName() : decryptString(""));
			break;
		case SFImage:
			field.getImage();
			break;
		case SFRotation:
			vf = field.getFloatArray();
			vs.append(vf[0]).append(' ').append(vf[1]).append(' ')
					.append(vf[2]).append(' ').append(vf[3]);
			break;
		// The int packs 8-bit red, green and blue channels, and each becomes a fraction of 255.
		// For example, 0x00FF8000 gives 1.0, 0.5019608 (128/255) and 0.0.
		case SFColor:
			int colorValue = field.getInt();
			vs.append(((colorValue & 0x00FF0000) >> 16) / 255f)
					.append(' ')
					.append(((colorValue & 0x0000FF00) >> 8) / 255f)
					.append(' ').append((colorValue & 0x000000FF) / 255f);
			break;
		case SFFloat:
			vs.append(field.getFloat());
			break;
		case SFTime:
			vd = field.getDouble();
			vs.append(vd);
			break;
		case SFVec2f:
			vf = field.getFloatArray();
			vs.append(vf[0]).append(' ').append(vf[1]);
			break;
		case SFVec3f:
			vf = field.getFloatArray();
			vs.append(vf[0]).append(' ').append(vf[1]).append(' ')
					.append(vf[2]);
			break;
		case MFBool:
			vb = field.getBooleanArray();
			vs.append(prefix);
			for (int i = 0; i < vb.length; i++) {
				vs.append(vb[i]);
				if (i < vb.length - 1)
					vs.append(' ');
			}
			vs.append(postfix);
			break;
		case MFString:
			vss = field.getStringArray();
			vs.append(prefix);
			for (int i = 0; i < vss.length; i++) {
				vs.append(escapeString).append(vss[i]).append(escapeString);
				if (i < vss.length - 1)
					vs.append(' ');
			}
			vs.append(postfix);
			break;
		case MFInt32:
			vi = field.getIntArray();
			boolean isCoordinateIndex = field.getParent().getType() == 21 &&
										getName(field).endsWith(decryptString(""));
			vs.append(prefix);
			for (int i = 0; i < vi.length; i++) {
				vs.append(vi[i]);
				if (i < vi.length - 1)
					vs.append(' ');
			}
			vs.append(postfix);
			break;
		// Written without the prefix or postfix, and null entries become a placeholder instead of
		// throwing.
		case MFNode:
			vnn = field.getNodeArray();
			for (int i = 0; i < vnn.length; i++) {
				if (vnn[i] == null)
					vs.append(decryptString(""));
				else
					vs.append(vnn[i].getName().length() > 0 ? vnn[i].getName() : decryptString(""));
				if (i < vnn.length - 1)
					vs.append(' ');
			}
			break;
		case MFImage:
			vti = (Texture3D[]) field.getValue();
			vs.append(prefix);
			vs.append(postfix);
			break;
		// Steps four floats at a time, so the array length must be a multiple of 4 or the read
		// past the end throws ArrayIndexOutOfBoundsException.
		case MFRotation:
			vf = field.getFloatArray();
			vs.append(prefix);
			for (int i = 0; i < vf.length; i += 4) {
				vs.append(vf[i]).append(' ').append(vf[i + 1]).append(' ').append(vf[i + 2]).append(' ').append(vf[i + 3]);
				if (i < vf.length - 1)
					vs.append(',');
			}
			vs.append(postfix);
			break;
		// Each packed int decodes to three channel fractions, as in SFColor, and a comma separates
		// consecutive colours.
		case MFColor:
			vi = field.getIntArray();
			vs.append(prefix);
			for (int i = 0; i < vi.length; i++) {
				int val = vi[i];
				vs
						.append(((val & 0x00FF0000) >> 16) / 255f)
						.append(' ')
						.append(((val & 0x0000FF00) >> 8) / 255f)
						.append(' ').append((val & 0x000000FF) / 255f);
				if (i < vi.length - 1)
					vs.append(',');
			}
			vs.append(postfix);
			break;
		case MFFloat:
			vf = field.getFloatArray();
			vs.append(prefix);
			for (int i = 0; i < vf.length; i++) {
				vs.append(vf[i]);
				if (i < vf.length - 1)
					vs.append(' ');
			}
			vs.append(postfix);
			break;
		case MFTime:
			double[] vt = field.getDoubleArray();
			vs.append(prefix);
			for (int i = 0; i < vt.length; i++) {
				vs.append(vt[i]);
				if (i < vt.length - 1)
					vs.append(' ');
			}
			vs.append(postfix);
			break;
		// Pairs are read two floats at a time, so an odd-length array throws
		// ArrayIndexOutOfBoundsException.
		case MFVec2f:
			vf = field.getFloatArray();
			vs.append(prefix);
			for (int i = 0; i < vf.length; i += 2) {
				vs.append(vf[i]).append(' ').append(vf[i + 1]);
				if (i < vf.length - 1)
					vs.append(',');
			}
			vs.append(postfix);
			break;
		// Triples need a length that is a multiple of 3.
		case MFVec3f:
			vf = field.getFloatArray();
			vs.append(prefix);
			for (int i = 0; i < vf.length; i += 3) {
				vs.append(vf[i]).append(' ').append(vf[i + 1]).append(' ')
						.append(vf[i + 2]);
				if (i < vf.length - 1)
					vs.append(',');
			}
			vs.append(postfix);
			break;
		}
		getName(field);
		return vs.toString();

	}
	 
	/**
	 * XORs each character with a key chosen by its position modulo 5 (98, 46, 91, 123, 25, then
	 * repeating from 98 at position 5). Applying it twice returns the original text, and an empty
	 * input returns an empty string.
	 */
	private static String decryptString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i%5) {
				case 0: key = 98; break;
				case 1: key = 46; break;
				case 2: key = 91; break;
				case 3: key = 123; break;
				default: key = 25; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
