/*
 * Decodes a gzip-compressed binary scene: a version float, three header bytes that set bit widths
 * and shifts, a recursively encoded node tree, routes and the active viewpoint name, then a stream
 * section that fills geometry, animation keys and textures into nodes already created. parseScene
 * reads the header and tree through readNode, readFields and readValues. It then runs readStream
 * inline or on a new thread through run, sharing the input stream, scene and bit widths held in
 * fields. Packed integer arrays go through one bit reader whose buffer is cleared after each
 * array, so the next byte-level read starts aligned.
 */
package wobs.scene3d.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
  * Reads a scene file; runs as its own thread when the scene is streamed.
  * Also provides static functions to parse nodes and read a file version.
  */
public class Parser implements Runnable {

	protected Browser browser;
	/**
	 * Maps each name to the first node read under it, so later nodes with the same non-empty name
	 * become USE instances when sharing is on.
	 */
	private Hash nodeTable;
	protected DataInputStream input;
	private URL baseUrl;
	/**
	 * Header values: coordBits and normalBits are the starting widths for packed points and
	 * normals, while colorBits only enters the shift in readDeltaTriples.
	 */
	private int coordBits, normalBits, colorBits;
	private X3DScene scene;
	/**
	 * When false, restoreFields loads each shape's textures as soon as its data is read; when true
	 * they are queued and loaded after the stream is closed.
	 */
	private boolean deferred = false;
	/**
	 * Per node id, one byte per field: the bits above the lowest two give the type for readValues,
	 * and the lowest two give the specs for createField. Each Parser has its own outer array, so
	 * entries replaced during version upgrades affect only this instance.
	 */
	private final byte[][] fieldSpecs = {};

	protected Parser(Browser browser) {
		this.browser = browser;
		nodeTable = new Hash();
	}

	/**
	 * Needs scene and input set by parseScene. Any exception, including the RuntimeException
	 * readStream throws, is only printed.
	 */
	public void run() {
		try {
			readStream(scene);
			scene.currentTime = 0.0;
			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens its own stream and reads only the leading float, returned with its sign as read; -1 is
	 * returned when opening or reading fails.
	 */
	public static float readVersion(URL url, Browser browser) {
		float version = -1;
		try {
			// gunzip the stream
			DataInputStream input = new DataInputStream(new GZIPInputStream(browser.getResource(url)));
			version = input.readFloat();
			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return version;
	}

	/**
	 * A fresh Parser per file means the name table, bit widths and field specs never carry over
	 * between loads.
	 */
	protected static X3DScene load(URL url, boolean async, boolean deferred, Browser browser) {
		return new Parser(browser).parseScene(url, async, deferred);
	}

	protected X3DScene parseScene(URL url, boolean async, boolean deferred) {
		this.deferred = deferred;
		X3DScene scene = null;
		try {
			/* gunzip the stream */
			baseUrl = new URL(getDirectory(url.toString()));
			input = new DataInputStream(new GZIPInputStream(browser.getResource(url), 2048));
			// version check
			float version = input.readFloat();
			// A negative version means a UTF message follows; it is shown and the sign dropped,
			// e.g. -5.05 becomes 5.05.
			if (version < 0) {
				String msg = input.readUTF();
				browser.displayText(msg);
				version = -version;
			}

			/* old versions conversion */
			if (version == 5.0f || version == 5.01f) {
				fieldSpecs[51] = ArrayWrapper.resize(fieldSpecs[51], fieldSpecs[51].length-1);
				version = 5.02f;
			}
			if (version == 5.02f) {
				fieldSpecs[56] = ArrayWrapper.resize(fieldSpecs[56], fieldSpecs[56].length-1);
				version = 5.03f;
			}
			if (version == 5.03f) {
				fieldSpecs[27] = (byte[]) ArrayWrapper.arraycopy(fieldSpecs[27], 0, new byte[fieldSpecs[27].length-6], 0, fieldSpecs[27].length-6);
				version = 5.04f;
			}
			if (version == 5.04f) {
				fieldSpecs[56] = ArrayWrapper.resize(fieldSpecs[56], fieldSpecs[56].length-1);
				fieldSpecs[51] = (byte[]) ArrayWrapper.arraycopy(fieldSpecs[51], 0, new byte[fieldSpecs[51].length-4], 0, fieldSpecs[51].length-4);
				version = 5.05f;
			}
			// Anything still below 5.05 is reported with the file name and rejected; the exception
			// is caught below, so null is returned.
			if (version < 5.05f) {
				System.err.println((xorString("")) + url.getFile() + (xorString("")) + 5.05f + (xorString("")));
				throw new RuntimeException();
			}
			/* buffer sizes */
			coordBits = input.read();
			normalBits = input.read();
			colorBits = input.read();
			
			X3DNode sceneNode = readNode(true);

			/* create scene nodes */
			scene = (X3DScene) sceneNode;
			scene.bufferSizeX = coordBits;
			scene.bufferSizeY = normalBits;

			// Routes refer to nodes by index into the list built from the finished tree, so they
			// can only be read after it.
			readRoutes(scene);
			scene.activeViewpoint = scene.getNode(input.readUTF());
			this.scene = scene;

			// Async returns the scene while stream data is still arriving, marked by isStreaming;
			// otherwise the stream section is read before returning.
			if (async) {
				scene.isStreaming = true;
				(new Thread(this)).start();
			} else {
				run();
			}
		} catch (Exception ex) {
			// Failures are only printed: scene is null if they occur before the tree is read,
			// otherwise the partly loaded scene is returned.
			ex.printStackTrace();
		}
		return scene;
	}
	
	public X3DNode createNode(String type, int id, X3DField fields[]) {
		switch(id) {
			case 14:
			case 33:
			case 43:
				return new X3DLightNode(type, id, fields);
			case 39:
				return new X3DShapeNode(type, fields);
			case 54:
				X3DScene scene = new X3DScene(type, fields);
				scene.bufferSizeX = coordBits;
				scene.bufferSizeY = normalBits;
				return scene;
			default:
				return new X3DDefaultNode(type, id, fields);
		}
	}
	
	public X3DField createField(int id, int specs, Object value) {
		return new X3DField(id, specs, value);
	}
	
	/**
	 * Reads one node tree from a caller's stream with no version header, so bit widths stay zero
	 * and field specs are used as declared; failures are printed and null returned.
	 */
	public static X3DNode parseNode(DataInputStream input, Browser browser) {
		Parser parser = new Parser(browser);
		parser.input = input;
		X3DNode node = null;
		try {
			node = parser.readNode(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return node;
	}

	/**
	* Read a node with its fields and children nodes.
	*/
	protected X3DNode readNode(boolean async) throws Exception {
		X3DNode node = null;
		String name = input.readUTF();			
		byte nodeId = (byte) input.read();
		// Id 255 stands for an absent node and yields null with no further bytes read.
		if (nodeId != (byte) 255) {
			X3DNode lastDEFNode = (X3DNode) nodeTable.get(name);
			// A repeated non-empty name becomes a USE instance and no field data is read, so the
			// writer must omit fields for repeats. With async false every node reads its fields
			// and nothing is recorded.
			if (async && name.length() > 0 && lastDEFNode != null) {
				node = lastDEFNode.createUSEInstance();
			} else {
				/* read node data and create node in scene*/
				node = createNode(name, nodeId, readFields(nodeId, async));
				if (async) {
					nodeTable.put(node.getName(), node);
				}
			}
		}
		return node;
	}

	private X3DField[] readFields(int nodeId, boolean async) throws Exception {
		byte fieldSpec[] = fieldSpecs[nodeId];
		/* read field values */
		X3DField[] fields = new X3DField[fieldSpec.length];
		
		for (int i = 0; i < fields.length; i++) {
			// Example: a spec byte of 73 gives type 18 and specs 1.
			int type = fieldSpec[i] >> 2;
			int specs = fieldSpec[i] & 3;

			Object value;
			// Some fields of nodes 21 and 22 hold index lists in the readIndexedInts format; nodes
			// 10, 46 and 28 read every field with one packed reader.
			if (nodeId == 21 && (i == 3 || i == 4 || i == 11 || i == 13)) {
				value = readIndexedInts();
			} else if (nodeId == 22 && (i == 3 || i == 4)) {
				value = readIndexedInts();
			} else if (nodeId == 10) {
				value = readDeltaTriples(coordBits);
			} else if (nodeId == 46) {
				value = readDeltaPairs(normalBits);
			} else if (nodeId == 28) {
				value = readIntList();
			} else if (nodeId == 11 && i == 2) {
				// Field 1 must already be read, since its value count sets the zone count for
				// field 2.
				value = readInterleavedInts(fields[1].getValuesCount());
			} else if (nodeId == 29 && i == 2) {
				value = readIntListCopy();
			} else {
				value = readValues(type, async);
			}
			fields[i] = createField(type, specs, value);
		}

		/* append fields missing in files of older versions */
		if (nodeId == 51 && fields.length <= 17) {
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(10, 3, new int[] {}));
		}
		if (nodeId == 56 && fields.length <= 39) {
			if (fields.length <= 38) {
				fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			}
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
		}
		if (nodeId == 27 && fields.length <= 12) {
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(0, 0, new boolean[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(0, 0, new boolean[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(0, 0, new boolean[] {}));
		}
		// Runs after the earlier node 51 step, so a 17-field node first grows to 18 and then to
		// 22.
		if (nodeId == 51 && fields.length <= 21) {
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
			fields = (X3DField[]) ArrayWrapper.append(fields, createField(7, 0, new float[] {}));
		}
		return fields;
	}

	private void readStream(X3DScene scene) {
		ArrayWrapper$Obj streamNodes = scene.createStreamNodeList();
		ArrayWrapper$Obj nodes = new ArrayWrapper$Obj(1);
		ArrayWrapper$Obj complexTextures = new ArrayWrapper$Obj(1);
		X3DNode lastNode = null;
		try {
			/* flag, not used here */
			input.readBoolean();
			/* read node bindings */
			for (int i = 0; i < streamNodes.getSize(); i++) {
				// A stop request closes the stream and returns early, leaving scene.isStreaming
				// set.
				if (browser.isStopped()) {
					input.close();
					return;
				}			
				
				short id;
				// A negative id names a node already in the tree and carries no field data;
				// otherwise id indexes the stream node list and that node's data follows.
				if ((id = input.readShort()) < 0) {
					nodes.addElement(scene.getNode(input.readUTF()));
				} else {
					lastNode = (X3DNode) streamNodes.getValue(id);
					nodes.addElement(lastNode);
					restoreFields(complexTextures, lastNode);
				}
			}
			// One more node, reached through the scene, is restored after the listed ones, so its
			// data comes last in the stream.
			restoreFields(complexTextures, scene.getNode(5).getNode(27));
			/* close stream */
			input.close();
			/* load textures */
			complexTextures.addElement(scene.getNode(5));
			for (int i = 0; i < complexTextures.getSize(); i++) {
				if (browser.isStopped()) {
					return;
				}
				// an int[] entry is followed by the node it belongs to
				if (complexTextures.getValue(i) instanceof int[]) {
					// Example: entries [ids, A, B] give A the first id and B zero.
					int[] idsArrayA = (int[]) complexTextures.getValue(i);
					loadTextures(idsArrayA[0], (X3DNode) complexTextures.getValue(i+1));
					i++;
				} else {
					loadTextures(0, (X3DNode) complexTextures.getValue(i));
				}
			}
			scene.isStreaming = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown so run stops; the cause has already been printed.
			throw new RuntimeException();
		}
	}

	/**
	 * Reads per-node stream data in a fixed order that must match the writer; which fields are
	 * read depends on the node type and, for shapes, a flags byte.
	 */
	private void restoreFields(ArrayWrapper$Obj complexTextures, X3DNode node) throws IOException, Exception {
		if (node.getType() == 39) {
			/* create new fields */
			int dynamicFields = input.read();
			X3DNode shape = node.getNode(1);

			if (shape.getType() == 21) {
				/* read field data; bits set in dynamicFields skip a field */
				if (dynamicFields != 255) {

					if ((dynamicFields & 1) == 0) {
						shape.getNode(1).getField(0).set(readDeltaTriples(coordBits));
					}
					shape.getField(4).set(readIndexedInts());
					shape.getField(13).set(readIndexedInts());
					if ((dynamicFields & 2) == 0) {
						X3DNode[] normals = shape.getNode(6).getNodeArray(0);
						// Each node in the array gets its own packed pair list, in array order.
						for (int i = 0; i < normals.length; i++) {
							normals[i].getField(0).set(readDeltaPairs(normalBits));
						}
					}
					shape.getField(3).set(readIndexedInts());
					if ((dynamicFields & 4) == 0) {
						shape.getNode(0).getField(0).set(readValues(17, true));
					}
					shape.getField(11).set(readIndexedInts());
					if ((dynamicFields & 8) == 0) {
						shape.getNode(5).getField(0).set(readIntList());
					}
				}
				/* queue texture ids and texture nodes for loading */
				complexTextures.addElement(node.getNode(0).getNode(0).getIntArray(1));
				X3DNode[] texNodes = node.getNode(0).getNode(1).getNodeArray(5);
				for (int i = 0; i < texNodes.length; i++) {
					complexTextures.addElement(texNodes[i]);
				}
				// The queue now holds this shape's id array, its texture nodes, then one more
				// node, in the int[]-then-node layout readStream expects.
				complexTextures.addElement(node.getNode(0).getNode(0).getNode(6));
				/* if not deferred do the texture loading now */
				if (!deferred) {
					for (int i = 0; i < texNodes.length; i++) {
						// get(0) is this shape's id array only because the queue is cleared after
						// each shape in this mode.
						loadTextures(((int[]) complexTextures.get(0))[0], (X3DNode) complexTextures.get(i+1));
					}
					loadTextures(0, (X3DNode) complexTextures.getValue(texNodes.length+1));
					complexTextures.clear();
				}
			} else if (shape.getType() == 22) {
				if (dynamicFields != 255) {
					if ((dynamicFields & 1) == 0) {
						shape.getNode(1).getField(0).set(readDeltaTriples(coordBits));
					}
					shape.getField(4).set(readIndexedInts());
					shape.getField(3).set(readIndexedInts());
					if ((dynamicFields & 4) == 0) {
						shape.getNode(0).getField(0).set(readValues(17, true));
					}
				}

			} else if (shape.getType() == 34 && dynamicFields != 255) {
				if ((dynamicFields & 1) == 0) {
					shape.getNode(1).getField(0).set(readDeltaTriples(coordBits));
				}
				if ((dynamicFields & 4) == 0) {
					shape.getNode(0).getField(0).set(readValues(17, true));
				}
			}
		} else if (node.getType() == 11) {
			// Each branch reads float keys into field 1 before the values in field 2, since type
			// 11 needs the key count to split its interleaved values.
			node.getField(1).set(readValues(18, true));
			node.getField(2).set(readInterleavedInts(node.getField(1).getValuesCount()));
		} else if (node.getType() == 29) {
			node.getField(1).set(readValues(18, true));
			node.getField(2).set(readIntListCopy());
		} else if (X3DNode.isInterpolator(node.getType())) {
			node.getField(1).set(readValues(18, true));
			// Uses field 2's declared type, so readValues reads a count first for types 11 and
			// above.
			node.getField(2).set(readValues(node.getField(2).getType(), true));
		}
	}
	
	/**
	 * Skips nodes whose two path fields are both empty. If only one is set, the empty one resolves
	 * to the base directory itself. The loaded texture replaces field 0 only when it uses a base
	 * image or has a mask and the current image does not use a base image.
	 */
	protected void loadTextures(int idsArray, X3DNode complexTexture) {
		if (complexTexture.getString(3).length() > 0 || complexTexture.getString(4).length() > 0) {
			try {
				Texture3D tex = browser.loadTexture((new URL(baseUrl, complexTexture.getString(3))).toString(), (new URL(baseUrl, complexTexture.getString(4))).toString());
				if ((tex.usesBaseImage() || tex.hasMaskTexture()) && !complexTexture.getImage(0).usesBaseImage()) {
					complexTexture.getField(0).set(tex);
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void readRoutes(X3DScene scene) throws Exception {
		ArrayWrapper$Obj nodes = scene.createNodeList();
		// A count of zero or less adds no routes.
		int cnt = input.readInt();
		while (--cnt >= 0) {
			// Each route is a source node index and field byte, then a target node index and field
			// byte; Java evaluates arguments left to right, so the source is read first.
			scene.addRoute(
				((X3DNode) nodes.getValue(input.readInt())).getField(input.read()),
				((X3DNode) nodes.getValue(input.readInt())).getField(input.read()));
		}
	}
	
	/**
	 * cnt counts ints, two per pair. The first pair is absolute with bitsX signed bits; each later
	 * pair adds signed deltas to the previous one, and every value is shifted by an amount derived
	 * from a stream byte.
	 */
	protected Object readDeltaPairs(int bitsX) throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		if (cnt > 0) {
			// Example: a stream byte of 11 with bitsX 8 gives 4 before the clamp; a shift of 4
			// multiplies every value by 16.
			int shift = Math3D.clampNonNegative((int) input.readByte() + 1 - bitsX);
			iValues[0] = readBits(bitsX, true) << shift;
			iValues[1] = readBits(bitsX, true) << shift;
			int sizeCount = 1;
			int valCountX = 0;
			int valCountY = 0;
			final int groupSize = 10;
			for (int i = 2; i < iValues.length; i += 2) {
				// sizeCount starts at 1, so each component's optional 5-bit width is read before
				// the first delta pair and then every tenth pair.
				if (--sizeCount == 0) {
					if (readBits(1, false) != 0) {
						valCountX = readBits(5, false);
					}
					if (readBits(1, false) != 0) {
						valCountY = readBits(5, false);
					}
					sizeCount = groupSize;
				}
				// Example: width 3 gives 4-bit deltas from -8 to 7, each shifted before being
				// added.
				iValues[i] = iValues[i-2] + (readBits(valCountX + 1, true) << shift);
				iValues[i+1] = iValues[i-2+1] + (readBits(valCountY + 1, true) << shift);
			}
			// Drops leftover bits of the last byte so the next read starts on a byte boundary.
			bitBuffer = bitCount = 0;
		}
		return iValues;
	}

	/**
	 * Same scheme as readDeltaPairs with three components and a width header every six triples,
	 * but the shift comes from the colorBits header byte instead of a stream byte.
	 */
	protected Object readDeltaTriples(int bitsXYZ) throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		if (cnt > 0) {
			int shift = Math3D.clampNonNegative(colorBits + 1 - bitsXYZ);
			iValues[0] = readBits(bitsXYZ, true) << shift;
			iValues[1] = readBits(bitsXYZ, true) << shift;
			iValues[2] = readBits(bitsXYZ, true) << shift;
			int sizeCount = 1;
			int valCountX = 0;
			int valCountY = 0;
			int valCountZ = 0;
			final int groupSize = 6;
			for (int i = 3; i < iValues.length; i += 3) {
				if (--sizeCount == 0) {
					if (readBits(1, false) != 0) {
						valCountX = readBits(5, false);
					}
					if (readBits(1, false) != 0) {
						valCountY = readBits(5, false);
					}
					if (readBits(1, false) != 0) {
						valCountZ = readBits(5, false);
					}
					sizeCount = groupSize;
				}
				iValues[i] = iValues[i-3] + (readBits(valCountX + 1, true) << shift);
				iValues[i+1] = iValues[i+1-3] + (readBits(valCountY + 1, true) << shift);
				iValues[i+2] = iValues[i+2-3] + (readBits(valCountZ + 1, true) << shift);
			}
			bitBuffer = bitCount = 0;
		}
		return iValues;
	}

	/**
	 * Values are stored zone after zone, valuesPerZone each, but read index by index: the zone 0
	 * value with coordBits bits, a 5-bit width, then one delta per later zone against the previous
	 * zone. Example: 6 ints over 3 zones gives 2 per zone, and index 0 chains entries 0, 2 and 4.
	 */
	private Object readInterleavedInts(int zoneCount) throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		if (cnt > 0) {
			int shift = Math3D.clampNonNegative((int) input.readByte() + 1 - coordBits);
			// zoneCount must be non-zero when cnt is positive, or the division throws.
			int valuesPerZone = iValues.length / zoneCount;
			for (int i = 0; i < valuesPerZone; i++) {
				iValues[i] = readBits(coordBits, true) << shift;
				int valCount = readBits(5, false);
				for (int j = 1; j < zoneCount; j++) {
					iValues[i + (j*valuesPerZone)] = iValues[i + (j-1)*valuesPerZone] + (readBits(valCount + 1, true) << shift);
				}
			}
			bitBuffer = bitCount = 0;
		}
		return iValues;
	}

	/**
	 * Count-prefixed big-endian ints with no bit packing; a zero count gives an empty array.
	 */
	protected Object readIntList() throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		for (int i = 0; i < cnt; i++) {
			iValues[i] = input.readInt();
		}
		return iValues;
	}

	/**
	 * Reads the same count-prefixed layout as readIntList.
	 */
	private Object readIntListCopy() throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		for (int i = 0; i < cnt; i++ ) {
			iValues[i] = input.readInt();
		}
		return iValues;
	}

	/**
	 * The first value is a full int. Each later entry starts with a flag bit: 1 adds a signed
	 * delta of width+1 bits to the last non-marker value, 0 stores -1.
	 */
	protected Object readIndexedInts() throws Exception {
		int cnt = input.readInt();
		int[] iValues = new int[cnt];
		if (cnt > 0) {
			iValues[0] = input.readInt();
			final int groupSize = 3;
			int sizeCount = 0;
			int valCount = 0;
			int id = sizeCount = 0;
			int i = 1;
			int lastVal = iValues[0];
			while (i < iValues.length) {
				// id moves ahead by three per header while sizeCount counts markers, so a header
				// is due before the first entry and after every third marker. Example: flags
				// 1,0,0,0 read a header, a delta, three markers, then another header.
				if (sizeCount == id) {
					if (readBits(1, false) != 0) {
						valCount = readBits(5, false);
					}
					id += groupSize;
				}
				if (readBits(1, false) != 0) {
					// lastVal skips -1 markers, so markers never disturb the running value.
					iValues[i] = lastVal + readBits(valCount + 1, true);
					lastVal = iValues[i];
					i++;
				} else {
					iValues[i++] = -1;
					sizeCount++;
				}
			}
			bitBuffer = bitCount = 0;
		}
		return iValues;
	}

	/**
	 * Types 11 and above carry an int count, lower types one value. Types 5, 9 and 10 have fixed
	 * sizes of 4 floats, 2 ints and 3 ints. Image types consume no bytes, node types recurse into
	 * readNode, and unlisted types read ints.
	 */
	private Object readValues(int type, boolean async) throws Exception {
		// Example: type 18 with a count of 3 reads three floats; type 7 reads one.
		int cnt = (type >= 11 ? input.readInt() : 1);
		Object value;
		if (type == 0 || type == 11) {
			boolean[] bools = new boolean[cnt];
			for (int i = 0; i < cnt; i++) {
				bools[i] = input.readBoolean();
			}
			value = bools;
		} else if (type == 1 || type == 12) {
			String[] strings = new String[cnt];
			for (int i = 0; i < cnt; i++) {
				strings[i] = input.readUTF();
			}
			value = strings;
		} else if (type == 3 || type == 14) {
			X3DNode[] nodes = new X3DNode[cnt];
			for (int i = 0; i < cnt; i++) {
				nodes[i] = readNode(async);
			}
			value = nodes;
		} else if (type == 4 || type == 15) {
			Texture3D[] images = new Texture3D[cnt];
			for (int i = 0; i < cnt; i++) {
				images[i] = new Texture3D();
			}
			value = images;
		} else if (type == 7 || type == 18 || type == 5 || type == 16) {
			if (type == 5) {
				cnt = 4;
			}
			float[] floats = new float[cnt];
			for (int i = 0; i < cnt; i++) {
				floats[i] = input.readFloat();
			}
			value = floats;
		} else if (type == 8 || type == 19) {
			double[] doubles = new double[cnt];
			for (int i = 0; i < cnt; i++) {
				doubles[i] = input.readDouble();
			}
			value = doubles;
		} else {
			if (type == 9) {
				cnt = 2;
			}
			if (type == 10) {
				cnt = 3;
			}
			int[] ints = new int[cnt];
			for (int i = 0; i < cnt; i++) {
				ints[i] = input.readInt();
			}
			value = ints;
		}
		return value;
	}

	/**
	 * Current byte and number of its bits still unread; each packed reader clears both when done.
	 */
	private int bitBuffer, bitCount;

	/**
	 * Reads cnt bits most significant first, refilling one byte at a time; signed results are
	 * sign-extended from bit cnt-1. Example: bits 101 give 5 unsigned or -3 signed.
	 */
	private int readBits(int cnt, boolean signed) throws Exception {
		int bits = 0;
		for (int left = cnt; left > 0; left--) {
			if (bitCount == 0) {
				bitBuffer = input.read();
				bitCount = 8;
			}
			bits = (bits << 1) | (1 & (bitBuffer >> (bitCount - 1)));
			bitCount--;
		}
		return (signed) ? ((bits << (32 - cnt)) >> (32 - cnt)) : bits;
	}

	public static String getFileName(String url) {
		// Takes the text after the last slash or backslash; with neither, lastIndexOf gives -1 and
		// the whole string is kept.
		return url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'))+1);
	}

	public static String getDirectory(String url) {
		// Keeps everything up to and including the last separator, e.g. models/a/scene.bin gives
		// models/a/.
		return url.substring(0, url.length() - getFileName(url).length());
	}

	/**
	 * Removes a leading part that parses as a long, plus its dash, e.g. 12-door becomes door. With
	 * no dash or a prefix parseLong rejects, the exception is caught and the string returned
	 * unchanged.
	 */
	public final static String stripNumericPrefix(String str) {
		try {
			int cut = str.indexOf('-');
			Long.parseLong(str.substring(0, cut));
			return str.substring(cut+1, str.length());
		} catch (Exception ex) {
			return str;
		}
	}
	
	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice
	 * returns the input.
	 */
	private static String xorString(String s) {
		final char[] chars = s.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			int xor;
			switch (i % 5) {
				case 0:
					xor = 119;
					break;
				case 1:
					xor = 66;
					break;
				case 2:
					xor = 86;
					break;
				case 3:
					xor = 32;
					break;
				default:
					xor = 101;
					break;
			}
			chars[i] = (char)( chars[i]^xor );
		}
		return new String(chars);
	}
}
