/*
 * Builds an X3DScene tree from an XML scene document fetched through the Browser. loadScene opens
 * the stream with openStream, which chooses gzip or plain buffering, parses it with nanoxml and
 * passes each top-level element to parseNode. parseNode recurses through child elements, fills
 * node fields from attributes, records routes and registers named nodes, and hands proto
 * declarations to parseProto. The inherited tables routes, namedNodes, protos and currentProto are
 * shared by all these calls. Routes are cleared before parsing and connected only after the whole
 * tree exists.
 */
package wobs.scene3d.io;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import nanoxml.XMLElement;

import wobs.scene3d.Messages;
import wobs.scene3d.nodes.Field;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Fields;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Browser;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.Utils;

public class X3DParser extends VRMLParser {

	/**
	 * Entry point: the work is done by loadScene on a new instance bound to the given browser.
	 */
	public static X3DScene parse(URL url, boolean strict, boolean debug,
			Browser browser) throws Exception {
		return new X3DParser(browser).loadScene(url);
	}

	private X3DParser(Browser b) {
		super(b);
		browser = b;
	}

	private X3DScene loadScene(URL url) throws Exception {
		routes.clear();
		// The scene root is named after the file part of the URL and is cast to X3DScene, so
		// NodeUtils must return that class for type 54.
		X3DScene root = (X3DScene) NodeUtils.newGUINode(url.getFile(), 54);
		InputStreamReader is = new InputStreamReader(openStream(url));
		XMLElement x3dDoc = new XMLElement();
		x3dDoc.parseFromReader(is);
		Vector children = x3dDoc.getChildren();
		// Finds the first top-level element whose name matches a fixed tag and uses its children
		// as the scene's roots; if no element matches, the document element's own children are
		// parsed instead.
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			XMLElement elem = (XMLElement) e.nextElement();
			if (elem.getName().equals(
					decodeString(""))) {
				children = elem.getChildren();
				break;
			}
		}
		// Only non-null results become roots, so elements whose tag NodeUtils.getType does not
		// know, and proto declarations, add nothing here.
		ArrayWrapper$Obj rootNodes = new ArrayWrapper$Obj(1);
		for (int i = 0; i < children.size(); i++) {
			X3DNode child = parseNode((XMLElement) children.elementAt(i), root);
			if (child != null) {
				rootNodes.add(child);
			}
		}
		// nodeArrayClass is loaded on first use and then reused, so toTypedArray can build an
		// X3DNode[] instead of an Object[].
		X3DNode[] ar = (X3DNode[]) rootNodes.toTypedArray(nodeArrayClass == null ? nodeArrayClass = loadClass2(decodeString("")) : nodeArrayClass);
		root.getField(15).set(ar);
		// Route records may name nodes defined later in the document, so connecting waits until
		// namedNodes holds every node of the tree.
		connectRoutes(root);
		is.close();
		return root;
	}

	private InputStream openStream(URL url) throws Exception {
		InputStream is = browser.getResource(url);
		// With mark support, the first two bytes are read and the stream is reset, so the chosen
		// wrapper still sees the data from its start.
		if (is.markSupported()) {
			is.mark(0);
			int b0 = is.read();
			int b1 = is.read();
			is.reset();
			if (b0 == 0x1f && b1 == 0x8b) {
				// Gzip magic bytes
				return new GZIPInputStream(is, 16 * 1024);
			}
			return new BufferedInputStream(is, 16 * 1024);
		} else {
			// Without mark support the header cannot be checked, so the URL's ending, lower-cased
			// so case does not matter, is compared with two fixed suffixes.
			if (url.toString().toLowerCase().endsWith(decodeString(""))
					|| url.toString().toLowerCase().endsWith(
									decodeString(""))) {
				return new GZIPInputStream(is, 16 * 1024);
			}
			return new BufferedInputStream(is, 16 * 1024);
		}
	}

	/**
	 * Maps one element to a node or null, checking in this order: route record (processing
	 * continues afterwards), USE reference, proto declaration, proto instance, then built-in node
	 * type.
	 */
	private X3DNode parseNode(XMLElement elem, X3DScene root) {
		X3DNode n = null;
		String def = null;
		if (elem.getName().equals(
				decodeString(""))) {
			// The four attribute values are passed in the order the Route constructor expects.
			routes.add(new VRMLParser$Route(elem.getStringAttribute(
					decodeString("")),
					elem.getStringAttribute(
							decodeString("")),
					elem.getStringAttribute(
							decodeString("")),
					elem.getStringAttribute(
							decodeString(""))));
		}
		// A USE reference returns at once, before any field parsing, so the referenced name must
		// already be registered earlier in the document; otherwise namedNodes.get yields null and
		// the call throws NullPointerException.
		if (elem.getStringAttribute(decodeString("")) != null) {
			return ((X3DNode) namedNodes.get(elem
					.getStringAttribute(decodeString(""))))
					.createUSEInstance();
		}
		if (elem.getName().equals(
				decodeString(""))) {
			parseProto(elem, root);
		} else if (elem.getName().equals(
				decodeString(""))) {
			// Proto instance: each child supplies a field name and a value string, parsed with the
			// type the proto declares for that field; a failing field is printed and skipped so
			// the others still apply.
			String protoName = elem.getStringAttribute(decodeString(""));
			VRMLParser$Proto proto = (VRMLParser$Proto) protos.get(protoName);
			Enumeration e = elem.getChildren().elements();
			while (e.hasMoreElements()) {
				XMLElement child = (XMLElement) e.nextElement();
				String fieldName = child.getStringAttribute(
						decodeString(""));
				try {
					int fieldType = proto.getFieldType(fieldName);
					Object value = parseValue(fieldType,
							child.getStringAttribute(decodeString(
											"")));
					if (value != null) {
						proto.setFieldValue(fieldName, value);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			n = proto.createInstance();
			n.name = protoName;
			// For a name already in use, the base name is rebound to the new node, and the node is
			// also stored under the smallest free numeric suffix: if "Box" and "Box0" are taken,
			// it becomes "Box1".
			if (n.getName().length() > 0) {
				if (namedNodes.get(n.getName()) != null) {
					namedNodes.put(n.getName(), n);
					int i = 0;
					while (namedNodes.get(n.getName() + i) != null) {
						i++;
					}
					n.name = n.getName() + i;
					namedNodes.put(n.getName(), n);
				} else {
					namedNodes.put(n.getName(), n);
				}
			}
			// applyValues runs only after the instance is created and named.
			proto.applyValues();
			return n;
		} else {
			// An empty name means the node is not registered in namedNodes.
			if (elem.getStringAttribute(decodeString("")) != null) {
				def = elem.getStringAttribute(decodeString(""));
			} else {
				def = "";
			}
			// A negative type means the tag is unknown, and the method falls through to return
			// null.
			int type = NodeUtils.getType(elem.getName());
			if (type >= 0) {
				// Type 31 is created as type 20.
				if (type == 31) {
					type = 20;
				}
				n = (X3DNode) NodeUtils.newGUINode(def, type);
				if (def.length() > 0) {
					if (namedNodes.get(def) != null) {
						namedNodes.put(def, n);
						int i = 0;
						while (namedNodes.get(def + i) != null) {
							i++;
						}
						n.name = def + i;
						namedNodes.put(n.getName(), n);
					} else {
						namedNodes.put(def, n);
					}
				}
				// Type 38 nodes skip the generic attribute and child handling below.
				if (n.getType() == 38) {
					parseScriptNode(elem, n, root);
				} else {
					// For each field the type declares, an attribute of the same name, if present,
					// is parsed with that field's own type; a failure prints a message with field,
					// node name and type name, and the loop continues.
					for (int i = 0; i < NodeUtils$Fields.getFieldsCount(type); i++) {
						String fieldName = NodeUtils$Fields.getFieldName(type, i);
						String value = elem.getStringAttribute(fieldName);
						if (value != null) {
							try {
								int fieldNo = NodeUtils$Fields.getFieldIndex(
										n.getType(), fieldName);
								Object fieldValue = parseValue(n.getField(
										fieldNo).getType(),
										value);
								if (fieldValue != null) {
									n.getField(fieldNo).set(fieldValue);
								}
							} catch (Exception exc) {
								System.err
										.println(Messages
												.formatKey(
														decodeString(
																""),
														new String[] {
																fieldName,
																n.getName(),
																NodeUtils
																		.getTypeName(n
																				.getType()) }));
								exc.printStackTrace();
							}
						}
					}
					Vector children = elem.getChildren();
					boolean dynamicFlag = false;
					ArrayWrapper$Obj v = null;
					// dynamicFlag is set only for types that have a multi-node field; child nodes
					// that fill no single-node slot are then gathered into v.
					if ((NodeUtils$Fields.getFieldIndexForMFNodeInX3D(type) >= 0)) {
						dynamicFlag = true;
						v = new ArrayWrapper$Obj(0);
					}
					for (int i = 0; i < children.size(); i++) {
						XMLElement c = (XMLElement) children.elementAt(i);
						// A child with the fixed tag and at least one element links a field of
						// this node to the enclosing proto's interface, using two attributes of
						// its first child; currentProto must be non-null, which holds only during
						// parseProto.
						if ((c.getName().equals(
								decodeString(""))) && (c.getChildren().size() > 0)) {
							XMLElement p = ((XMLElement) c
									.getChildren().elementAt(0));
							int fieldNo = NodeUtils$Fields.getFieldIndex(type, p
									.getStringAttribute(
											decodeString("")));
							currentProto.addField(
									p.getStringAttribute(
											decodeString("")),
									n.getField(fieldNo));
						} else {
							X3DNode child = parseNode(c, root);
							if (child != null) {
								// A child whose tag matches a single-node slot of this type is set
								// there as a one-element array, which replaces any earlier child
								// for the same slot.
								if ((NodeUtils$Fields.getFieldIndexForSFNodeInX3D(
										type, c.getName()) >= 0)) {
									n.getField(
											(NodeUtils$Fields.getFieldIndexForSFNodeInX3D(
													type, c
															.getName())))
											.set(new X3DNode[] { child });
								} else if (dynamicFlag) {
									v.add(child);
								}
							}
						}
					}
					// The multi-node field is set even when no children were gathered, which
					// leaves it as an empty array.
					if (dynamicFlag) {
						X3DNode[] ar = (X3DNode[]) v
								.toTypedArray(nodeArrayClass == null ? nodeArrayClass = loadClass2(decodeString("")) : nodeArrayClass);
						n.getField((NodeUtils$Fields.getFieldIndexForMFNodeInX3D(type)))
								.set(ar);
					}
				}
				return n;
			}
		}
		return null;
	}

	/**
	 * Registers a new proto under its name and makes it currentProto so nested parseNode calls can
	 * link fields to it; the element needs at least one child, and two when the first is the
	 * declaration list.
	 */
	private void parseProto(XMLElement elem, X3DScene root) {
		String protoName = elem.getStringAttribute(decodeString(""));
		currentProto = new VRMLParser$Proto(protoName);
		protos.put(protoName, currentProto);
		XMLElement fieldsElem = null;
		XMLElement nodeElem = null;
		if (((XMLElement) elem.getChildren().elementAt(0)).getName()
				.equals(decodeString(""))) {
			fieldsElem = (XMLElement) elem.getChildren().elementAt(0);
			nodeElem = (XMLElement) elem.getChildren().elementAt(1);
		} else {
			nodeElem = (XMLElement) elem.getChildren().elementAt(0);
		}
		if (fieldsElem != null) {
			Enumeration e = fieldsElem.getChildren().elements();
			while (e.hasMoreElements()) {
				XMLElement child = (XMLElement) e.nextElement();
				String accessType = child.getStringAttribute(
						decodeString(""));
				String type = child.getStringAttribute(
						decodeString(""));
				String name = child
						.getStringAttribute(decodeString(""));
				// A declared default is parsed with the type named by the type attribute; on
				// failure the error is logged and that field is not declared.
				try {
					Object value = parseValue(Field.getType(type), child
							.getStringAttribute(decodeString(
											"")));
					currentProto.declareField(name, type, accessType, value);
				} catch (Exception exc) {
					Utils.logError(Messages.formatKey(decodeString(""),
							new String[] { elem.getName(), name }), exc);
				}
			}
		}
		namedNodeCache.clear();
		Enumeration e = nodeElem.getChildren().elements();
		while (e.hasMoreElements()) {
			XMLElement child = (XMLElement) e.nextElement();
			X3DNode n = parseNode(child, root);
			// The first body node becomes the proto's instance; any further body nodes are added
			// directly to the scene root.
			if (!currentProto.hasInstance()) {
				currentProto.setInstance(n);
			} else {
				root.addChild(n);
			}
		}
		// Reset so that elements after the declaration are not linked to this proto.
		currentProto = null;
	}

	private void parseScriptNode(XMLElement elem, X3DNode n, X3DScene root) {
	}

	// Cached component class for node arrays
	static Class nodeArrayClass = null;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need no try
	 * block.
	 */
	static Class loadClass2(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	// XOR with a repeating five-character key
	private static String decodeString(String src) {
		char[] ca = src.toCharArray();
		int caLen = ca.length;
		int keyInx = 0;
		int i = 0;
		int key = 0;
		for (i = 0; i < caLen; i++) {
			keyInx = i % 5;
			switch (keyInx) {
			case 0:
				key = 'C';
				break;
			case 1:
				key = 'p';
				break;
			case 2:
				key = 'd';
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 'm';
				break;
			}
			// XOR is its own inverse, so the same key sequence restores the input, and the result
			// always has the input's length.
			ca[i] = (char) (ca[i] ^ key);
		}
		return new String(ca);
	}
}
