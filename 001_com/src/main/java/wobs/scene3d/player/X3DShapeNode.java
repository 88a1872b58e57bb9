package wobs.scene3d.player;

/**
 * X3DShapeNode wraps a shape node together with its geometry and appearance.
 * <p />
 * To save memory, coordinates transformed from object space to eye
 * space are stored in cache and any pointer to an eye coordinate is 
 * masked with Integer.MAX_VALUE (ie 0x7fffffff). If the sign bit 
 * is set, the value is actually a cached coordinate and not an 
 * index to an object coordinate value. The same is valid for the 
 * normal map and the light vector map.
 */  

public class X3DShapeNode extends X3DNode {

	/** Vertex index map */
	private int[] vertexMap;
	
	/** Texture coordinate and light vector index maps, and cache of transformed vertices */
	int[] normalMap, lightMap, vertexCache;
	/** Cached texture coordinates */
	int[][] textureCoordArrays;
	/** Cached transformed light vectors */
	private int[] lightVectors;
	/** Matrices for texture transformation */
	protected int[][] textureMatrices;
	/** Model view matrix */
	protected float[] modelViewMatrix = new float[16];
	/** Model view matrix without scaling */
	protected float[] normalizedMatrix = new float[16];
	/** Fixed-point matrix used to transform vertices */
	protected int[] transformMatrix = new int[16];
	/** Fixed-point matrix used to transform normals */
	protected int[] lightMatrix = new int[16];
	/** Faces */
	protected Polygon3D[] polygons;
	/** One array of polygons for each eye vertex */
	private Polygon3D[][] polygonsByVertex;
	/** Flags for all edges; toggled by every polygon facing the camera */
	protected ArrayWrapper$Bool flags = new ArrayWrapper$Bool(4);
	/** Drawing attributes */
	protected int shadeMode, lightingFlags, texMode, alpha, transparency,
			specularRed, emissiveRed, ambientRed, emissiveBlue, shininess, shadingType, transparencyFactor;
	/** Texture */
	protected Texture3D texture;
	/** Vertex arrays converted to integers */
	protected int[] textureIndices, otherIndices;
	/** Texture node array */
	protected X3DNode[] textureNodes;
	/** Normals array converted to integers */
	protected int[] normals;
	protected boolean solidFlag, colorPerVertex;
	public boolean useFixedPoint = true;
	public float scale = 1;
	protected boolean hasAlpha;
	/** Appearance node */
	protected X3DNode appearanceNode;
	boolean needsRebuild = true;
	protected boolean lightingChanged;
	/** True if shape has texture coordinates to map */
	protected boolean hasTexture;
	/** True if vertex lighting is computed */
	private boolean lightingRequired = false;
	
	public int getMemoryUsage() {
		return 720 +4*ArrayWrapper.lengthOf(vertexMap)+4*ArrayWrapper.lengthOf(normalMap)+4*ArrayWrapper.lengthOf(lightMap)
			+4*ArrayWrapper.lengthOf(vertexCache)+4*ArrayWrapper.lengthOf(textureCoordArrays)+4*ArrayWrapper.lengthOf(lightVectors)
			+80*ArrayWrapper.lengthOf(polygons)+(polygonsByVertex!=null?24*polygonsByVertex.length:0)+flags.length();
	}
	
	protected int getVertexIndex(int idx) {
		return vertexMap[idx] & 0x7fffffff;
	}

	protected int getLightIndex(int idx) {
		return lightMap[idx] & 0x7fffffff;
	}

	protected int getNormalMapValue(int idx) {
		return normalMap[idx];
	}
	
	/** Find a texture below this shape's appearance */
	public X3DNode findTexture(String id) {
		return X3DNode.getTexture(id, getNode(0).getNode(1));
	}

	protected boolean hasNoTexture() {
		X3DNode textureNode = findTexture(decrypt(""));
		return textureIndices.length==0 && 
		       (textureNode == null || (!textureNode.getImage(0).usesBaseImage() && !textureNode.getImage(0).hasMaskTexture()));
	}

	public X3DShapeNode(String name, X3DField[] fields) {
		// Node type 39
		super(name, 39, fields);
	}

	public int getPolygonCount() {
		return polygons!=null?polygons.length:0;
	}

	public X3DNode createUSEInstance() {
		X3DField[] copiedFields = new X3DField[getFieldsCount()];
		for (int i=0; i<getFieldsCount(); i++) copiedFields[i] = getField(i).createUSEInstance();
		return new X3DShapeNode(getName(), copiedFields);
	}

	/** Clone this node and its fields. */
	public Object clone() {
		X3DField[] copiedFields = new X3DField[getFieldsCount()];
		for (int i=0; i<getFieldsCount(); i++) copiedFields[i] = (X3DField) getField(i).clone();
		return new X3DShapeNode(getName(), copiedFields);
	}

	/** Update drawing parameters and if needed, cache mapping of vertex indices to vector indices */
	public void updateTransforms(X3DScene scene, float[] worldMatrix, float scale, boolean color) {
		super.updateTransforms(scene, worldMatrix, scale, color);
		this.useFixedPoint = color & !isUserScaled;
		this.scale = scale;
		appearanceNode = getNode(0).getNode(0);

		// Update drawing parameters
		this.shadeMode = appearanceNode.getInt(1);
		this.lightingFlags = appearanceNode.getInt(3);
		this.texMode = appearanceNode.getInt(2);
		this.alpha = (int) (255*appearanceNode.getFloat(0));
		this.transparency = (int) (255*appearanceNode.getFloat(4));
		this.emissiveRed = (int) (255*appearanceNode.getFloat(7));
		// Must invert emissive blue color component
		this.emissiveBlue = (int) (255*(1-appearanceNode.getFloat(5)));
		this.ambientRed = (int) (255*appearanceNode.getFloat(10));
		this.specularRed = (int) (255*appearanceNode.getFloat(11));
		this.shininess = (int) (255*appearanceNode.getFloat(9));
		// Calculate transparency factor
		this.transparencyFactor = (int) (32768*Math.pow(0.01, 1.0/(transparency>>1)));
		
		this.texture = appearanceNode.getNode(6).getImage(0);
		if (!texture.usesBaseImage()) texture = scene.getNode(5).getImage(0);

		X3DNode node = getNode(1);
		this.textureIndices = node.getNode(0).getIntArray(0);
		this.otherIndices = node.getNode(1).getIntArray(0);

		// Indexed geometry
		if (node.getType() == 21) {
			solidFlag = node.getBoolean(7);
			colorPerVertex = node.getBoolean(12);
			boolean verticesChanged = false;
			boolean normalsChanged = false;
			this.shadingType = appearanceNode.getInt(8);
			if (shadingType == 0) {
				shadingType = scene.getNode(5).getInt(10);
				lightingChanged |= scene.getNode(5).getField(10).modified;
			}
			// Shading types 2, 3 and 4 need vertex lighting
			lightingRequired |= shadingType==2 || shadingType==3 || shadingType==4;
			// Override the shading type while navigating
			if ((scene.navigating || (scene.childrenChanged && scene.getNode(5).getBoolean(12))) 
					&& scene.getNode(5).getInt(11) != 0
					&& !this.equals(scene.getNode(5).getNode(27))) {
				shadingType = scene.getNode(5).getInt(11);
			}
			// Fall back on shading type 1 if there is no base image for texture
			if (shadingType==4 && !texture.usesBaseImage()) shadingType = 1;
			lightingRequired |= shadingType==2 || shadingType==3 || shadingType==4;
			
			/* Build polygon set first time shape is updated */
			if (this.needsRebuild) {
				this.needsRebuild = false;
				computeBounds();
				buildPolygons();
				verticesChanged = true;
				normalsChanged = true;
			// Update local bounding box
			} else if (node.getNode(1).getField(0).modified) {
				computeBounds();
				verticesChanged = true;
				if (scene.getBoolean(11)) normalsChanged = true;
			}
			if (node.getField(9).modified || node.getNode(5).getField(0).modified ||
				appearanceNode.getField(8).modified || scene.getNode(5).getField(10).modified) {
				normalsChanged = true;
			}

			// Clear "cached" flag on all cached vertices
			for (int i = 0; i< vertexMap.length; i++) {
				vertexMap[i] &= 0x7fffffff;
			}

			/* Update local surface properties */
			// Calculate face normals
			if (verticesChanged) {
				computeFaceNormals();
			}
			// Calculate vertex normals if needed
			if (lightingRequired && (this.normals==null || this.normals.length==0 || normalsChanged)) {
				if (getNode(1).getNode(5).getIntArray(0).length > 0) { // Node has a perfectly good normal vector array
					normals = getNode(1).getNode(5).getIntArray(0);
				} else {
					// Scene value 8 is the crease angle
					computeNormals(scene.getFloat(8));
				}
			}
			// Clear "cached" flag on all cached normal vectors
			for (int i = 0; i<lightMap.length; i++) {
				lightMap[i] &= 0x7fffffff;
			}
			
			/* Update local texture map */
			// Calculate texture matrices
			hasTexture = getNode(0).getNode(1).getValuesCount(5) > 0;
			this.textureNodes = node.getNode(6).getNodeArray(0);
			if (hasTexture) {
				if (textureNodes.length > 0 && textureNodes[0].getIntArray(0).length > 0) {
					textureMatrices = computeTextureMatrices(textureMatrices, getNode(0).getNode(2).getNodeArray(0));
					// Cache texture coordinates for transformation
					if (textureCoordArrays==null || textureCoordArrays.length < textureNodes.length) 
						textureCoordArrays = new int[textureNodes.length][];
					for (int i=0; i<textureNodes.length; i++) {
						textureCoordArrays[i] = ArrayWrapper.growInts(textureCoordArrays[i], normalMap.length<<1);
					}
					// Clear "cached" flag on all cached texture coordinates
					for (int i=0; i < normalMap.length; i++) normalMap[i] &= 0x7fffffff;
					this.hasAlpha = findTexture(decrypt("")) == null ? false : findTexture(decrypt("")).getImage(0).hasMaskTexture();
				} else {
					hasTexture = false;
				}
			}
			flags.fill(false);
		} else {
			shadingType = getType()==22?6:8;
		}
		// Shading types 6, 7 and 8 use no texture mapping
		if (shadingType==6 || shadingType==7 || shadingType==8) hasTexture = false;
	}

	protected void propagateChange(Object source) {
		super.propagateChange(source);
		lightingChanged = true;
		// Rebuild polygons when the index fields change
		X3DNode node = getNode(1);
		if (node.getType() == 21 &&
				(node.getField(4).modified || node.getField(13).modified ||
				 node.getField(11).modified || node.getField(3).modified)) {
			needsRebuild = true;
		}
	}

	/** Compute local bounding box */
	public void computeBounds() {
		int[] minCoord = new int[] {Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE};
		int[] maxCoord = new int[] {Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};
		// Find smallest and largest coordinates
		int[] coords = getNode(1).getNode(1).getIntArray(0);
		if (getNode(1).getType() == 21) {
			// Only coordinates referenced by the coordinate index count
			int[] coordIndices = getNode(1).getIntArray(4);
			for (int i = 0; i<coordIndices.length; i++) {
				int index = 3*coordIndices[i];
				if (index >= 0) {
					Math3D.expandBounds(minCoord, maxCoord, coords[index], coords[index+1], coords[index+2]);
				}
			}
		} else {
			for (int i = 0; i<coords.length; i+=3) {
				Math3D.expandBounds(minCoord, maxCoord, coords[i], coords[i+1], coords[i+2]);
			}
		}
		// Store result
		for (int i=0;i<3;i++) {
			getIntArray(2)[i] = (minCoord[i]+maxCoord[i])/2;
			getIntArray(3)[i] =	minCoord[i]<maxCoord[i]?maxCoord[i]-minCoord[i]:0;
		}
		getField(2).set();
		getField(3).set();
	}
	
	/** Creates a texture transformation matrix based on a set of texture transformation nodes */
	public final static int[][] computeTextureMatrices(int[][] textureMatrices, X3DNode[] textureTransformationNodes) {
		if (textureMatrices==null || textureMatrices.length < textureTransformationNodes.length) {
			textureMatrices = new int[textureTransformationNodes.length][];
		}
		for (int i=0; i<textureTransformationNodes.length; i++) {
			// Reallocate texture matrix if there is no matrix or it is too small
			textureMatrices[i] = ArrayWrapper.growInts(textureMatrices[i], 6);
			int cx = textureTransformationNodes[i].getIntArray(3)[0];
			int cy = textureTransformationNodes[i].getIntArray(3)[1];
			int tx = textureTransformationNodes[i].getIntArray(0)[0];
			int ty = textureTransformationNodes[i].getIntArray(0)[1];
			int sx = textureTransformationNodes[i].getIntArray(2)[0];
			int sy = textureTransformationNodes[i].getIntArray(2)[1];
			double angle = textureTransformationNodes[i].getFloat(1);
			// If result is the identity transform, use no matrix
			if (cx==0 && cy==0 && angle==0 && sx==0x8000 && sy==0x8000) {
				textureMatrices[i] = null;
			} else {
				// 2D transform: rotation, scale and translation
				int cos = (int) (32768*Math.cos(angle));
				int sin = (int) (32768*Math.sin(angle));
				textureMatrices[i][0] = Point3D_fp.fixedMulLinear(sx, cos);
				textureMatrices[i][1] = -Point3D_fp.fixedMulLinear(sx, sin);
				textureMatrices[i][2] = Point3D_fp.fixedMul(sx, Point3D_fp.fixedMulLinear(cx+tx, cos) - 
				                                            Point3D_fp.fixedMulLinear(cy+ty, sin)) - tx;
				textureMatrices[i][3] = Point3D_fp.fixedMulLinear(sy, sin);
				textureMatrices[i][4] = Point3D_fp.fixedMulLinear(sy, cos);
				textureMatrices[i][5] = Point3D_fp.fixedMul(sy, Point3D_fp.fixedMulLinear(cx+tx, sin) +
				                                            Point3D_fp.fixedMulLinear(cy+ty, cos)) - ty;
			}
		}
		return textureMatrices;
	}

	
	/** 
	 * Create polygon map.
	 */
	private void buildPolygons() {
		X3DNode node = getNode(1);
		int[] vertexIndices = node.getIntArray(4);
		
		// Use the coordinate index where no separate index is given
		int[] normalIndices = node.getValuesCount(13)>0?node.getIntArray(13):vertexIndices;
		int[] colorIndices = node.getValuesCount(3)>0?node.getIntArray(3):vertexIndices;
		int[] textureIndices = node.getIntArray(11);
		boolean colorPerVertex = node.getBoolean(10);
		int[] colors = node.getNode(0).getIntArray(0);
		boolean colorPerFace = !node.getBoolean(2);
		int[] vertexCounter = new int[1];
		int[] textureCounter = new int[1];
		int[] normalCounter = new int[1];

		int first = 0;
		ArrayWrapper$Obj polys = new ArrayWrapper$Obj(1);
		Hash vertexMap = new Hash(), textureMap = new Hash(), normalMap = new Hash();
		for (int polyPos = 0, i=0; i<vertexIndices.length; i++) {
			if (vertexIndices[i] == -1 || i==vertexIndices.length-1) {
				if (vertexIndices[i] != -1) i++;
				if (i-first < 3) {
					// Skip faces with less than three vertices
				} else {
					// Tesselate faces with more than three vertices as a triangle fan around the first vertex
					for (int next=first; next+3 <= i; next++) {
						Polygon3D polygon = new Polygon3D();
						polys.addElement(polygon);
						polygon.vertex0 = mapIndex(vertexIndices[first], vertexCounter, vertexMap);
						polygon.vertex1 = mapIndex(vertexIndices[next+1], vertexCounter, vertexMap);
						polygon.vertex2 = mapIndex(vertexIndices[next+2], vertexCounter, vertexMap);
						
						if (colorPerVertex) {
							if (textureIndices.length==0) textureIndices = vertexIndices;
							polygon.normal0 = mapIndex(textureIndices[first], textureCounter, textureMap);
							polygon.normal1 = mapIndex(textureIndices[next+1], textureCounter, textureMap);
							polygon.normal2 = mapIndex(textureIndices[next+2], textureCounter, textureMap);
						} else {
							polygon.normal2 = polygon.normal1 = polygon.normal0 = mapIndex(textureIndices.length>0?textureIndices[polyPos]:polyPos, textureCounter, textureMap);
						}

						polygon.texCoord0 = mapIndex(normalIndices[first], normalCounter, normalMap);
						polygon.texCoord1 = mapIndex(normalIndices[next+1], normalCounter, normalMap);
						polygon.texCoord2 = mapIndex(normalIndices[next+2], normalCounter, normalMap);
						
						if (colors.length > 0) {
							if (!colorPerFace) {
								polygon.color0 = colors[colorIndices[first]];
								polygon.color1 = colors[colorIndices[next+1]];
								polygon.color2 = colors[colorIndices[next+2]];
							} else {
								polygon.color2 = polygon.color1 = polygon.color0 = colors[colorIndices[polyPos]];
							}
						}
							
					}
				}
				// Skip to next vertex index
				first = i+1;
				// Move to next color/normal
				polyPos++;
			}
		}
		
		// Create and fill vertex index map
		int vertexCount = vertexMap.size();
		vertexCache = new int[9*vertexCount];
		this.vertexMap = new int[vertexCount];
		Hash$Enum keys = vertexMap.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextInt();
			int index = vertexMap.getIntByIntKey(key);
			this.vertexMap[index] = key;
		}
		
		// Create and fill light vector and texture coordinate index maps
		lightVectors = new int[3*textureMap.size()];
		lightMap = new int[textureMap.size()];
		keys = textureMap.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextInt();
			int index = textureMap.getIntByIntKey(key);
			lightMap[index] = key;
		}
		this.normalMap = new int[normalMap.size()];
		keys = normalMap.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextInt();
			int index = normalMap.getIntByIntKey(key);
			this.normalMap[index] = key;
		}
			
		polygons = new Polygon3D[polys.getSize()];
		ArrayWrapper.arraycopy(polys.values, 0, polygons, 0, polys.getSize());
		
		// Create map to find all triangles that share a given vertex
		polygonsByVertex = new Polygon3D[vertexCount][0];
		for (int i = 0; i<polygons.length; i++) {
			Polygon3D poly = polygons[i];
			polygonsByVertex[poly.vertex0] = (Polygon3D[])ArrayWrapper.append(polygonsByVertex[poly.vertex0], poly);
			polygonsByVertex[poly.vertex1] = (Polygon3D[])ArrayWrapper.append(polygonsByVertex[poly.vertex1], poly);
			polygonsByVertex[poly.vertex2] = (Polygon3D[])ArrayWrapper.append(polygonsByVertex[poly.vertex2], poly);
		}
		computeEdgeIndices();
	}
	
	private static final int mapIndex(int sourceIndex, int[] countHolder, Hash map) {
		if (map.getByIntKey(sourceIndex) == null) {
			map.putIntPair(sourceIndex, countHolder[0]);
			return countHolder[0]++;
		} else {
			return map.getIntByIntKey(sourceIndex);
		}
	}

	/** Assign an index to each edge, used to flag edges on side facing camera */
	private void computeEdgeIndices() {
		Hash half2indexMap = new Hash();
		int edgeCount = 0;
		for (int i = 0; i<polygons.length; i++) {
			Polygon3D poly = polygons[i];
			int half = (Math3D.min(poly.vertex0, poly.vertex1)<<16)|Math3D.max(poly.vertex0, poly.vertex1);
			if (half2indexMap.getByIntKey(half) == null) {
				poly.edge0 = edgeCount;
				half2indexMap.putIntPair(half, edgeCount++);
			} else {
				poly.edge0 = half2indexMap.getIntByIntKey(half);
			}
			half = (Math3D.min(poly.vertex1, poly.vertex2)<<16)|Math3D.max(poly.vertex1, poly.vertex2);
			if (half2indexMap.getByIntKey(half) == null) {
				poly.edge1 = edgeCount;
				half2indexMap.putIntPair(half, edgeCount++);
			} else {
				poly.edge1 = half2indexMap.getIntByIntKey(half);
			}
			half = (Math3D.min(poly.vertex2, poly.vertex0)<<16)|Math3D.max(poly.vertex2, poly.vertex0);
			if (half2indexMap.getByIntKey(half) == null) {
				poly.edge2 = edgeCount;
				half2indexMap.putIntPair(half, edgeCount++);
			} else {
				poly.edge2 = half2indexMap.getIntByIntKey(half);
			}
		}
		flags.setLength(edgeCount);
	}

	/** Calculate face normals */
	private void computeFaceNormals() {
		X3DNode node = getNode(1);
		// Get coordinates
		int[] coord = node.getNode(1).getIntArray(0);
	
		// Get ccw flag
		boolean ccw = node.getBoolean(7);
		
		// For each polygon
		for (int i = 0; i<polygons.length; i++) {
			Polygon3D poly = polygons[i];
			int i1 = 3*vertexMap[poly.vertex0];
			int i2 = 3*vertexMap[poly.vertex1];
			int i3 = 3*vertexMap[poly.vertex2];

			// Calculate vectors from first vertex to the other two
			int d1x = coord[i1];
			int d1y = coord[i1 + 1];
			int d1z = coord[i1 + 2];
			int dl1x = coord[i3] - d1x;
			int dl1y = coord[i3 + 1] - d1y;
			int dl1z = coord[i3 + 2] - d1z;
			int dl2x = coord[i2] - d1x;
			int dl2y = coord[i2 + 1] - d1y;
			int dl2z = coord[i2 + 2] - d1z;
			// Get vectors with correct length and direction
			int shift = Vector3D_fp.vectorNormShift(dl1x, dl1y, dl1z); 
			dl1x = (dl1x<<shift)>>16;
			dl1y = (dl1y<<shift)>>16;
			dl1z = (dl1z<<shift)>>16;
			shift = Vector3D_fp.vectorNormShift(dl2x, dl2y, dl2z); 
			dl2x = (dl2x<<shift)>>16;
			dl2y = (dl2y<<shift)>>16;
			dl2z = (dl2z<<shift)>>16;
			int nx = dl1z*dl2y - dl1y*dl2z; 
			int ny = dl1x*dl2z - dl1z*dl2x; 
			int nz = dl1y*dl2x - dl1x*dl2y;
			shift = Vector3D_fp.vectorNormShift(nx, ny, nz); 
			nx = (nx<<shift)>>16;
			ny = (ny<<shift)>>16;
			nz = (nz<<shift)>>16;
			// Normalize new normal
			int factor = Vector3D_fp.invLength(nx, ny, nz);
			if (!ccw) factor = -factor;
			poly.normalX = (short) ((nx*factor)>>15);
			poly.normalY = (short) ((ny*factor)>>15);
			poly.normalZ = (short) ((nz*factor)>>15);
			// Calculate distance from origin
			poly.distance = Point3D_fp.fixedMulLinear(coord[i1], poly.normalX) + 
			         Point3D_fp.fixedMulLinear(coord[i1 + 1], poly.normalY) + 
			         Point3D_fp.fixedMulLinear(coord[i1 + 2], poly.normalZ);
		}
	}

	/** Compute vertex normals, averaging face normals that meet within the crease angle */
	private void computeNormals(double angle) {
		X3DNode node = getNode(1);
		if (node.getFloat(9) != 0) angle = node.getFloat(9);
		int vertexNormalCount = 0;
		// Is every crease angle zero?
		boolean useFlatShading = angle == 0;
		// Cosine of crease angle with 30 fractional bits
		int creaseCos = (angle>=Math.PI/2)?-0x3fffffff:(int)(0x3fffffff*Math.cos(angle)); 

		// Use flat shading unless two faces sharing a vertex meet within the crease angle
		if (!useFlatShading) {
			// For each vertex
			useFlatShading = true;
			search:
			for (int v1 = 0; v1 < polygonsByVertex.length; v1++) {
				Polygon3D[] faces = polygonsByVertex[v1];
				// For each neighboring polygon
				for (int j = 0; j < faces.length; j++) {
					for (int k = j+1; k < faces.length; k++) {
						int dot = faces[j].normalX*faces[k].normalX + faces[j].normalY*faces[k].normalY
										+ faces[j].normalZ*faces[k].normalZ;
						if (dot<0x3fff4000 && dot>creaseCos) {
							useFlatShading = false;
							break search;
						}
					}
				}
			}
		}

		if (useFlatShading) {
			normals = ArrayWrapper.growInts(normals, 3*polygons.length);
			// For each polygon (and vertex)
			for (int i = 0; i < polygons.length; i++) {
				Polygon3D thisPoly = polygons[i];
				thisPoly.flat = true;
				thisPoly.normal2=vertexNormalCount;
				thisPoly.normal1=vertexNormalCount;
				thisPoly.normal0=vertexNormalCount;
				// Store face normal
				normals[3*vertexNormalCount] = thisPoly.normalX;
				normals[3*vertexNormalCount+1] = thisPoly.normalY;
				normals[3*vertexNormalCount+2] = thisPoly.normalZ;
				vertexNormalCount++;
			}
		} else {
			normals = ArrayWrapper.growInts(normals, 3*polygons.length);
			// For each vertex
			for (int v1 = 0; v1 < polygonsByVertex.length; v1++) {
				Polygon3D[] faces = polygonsByVertex[v1];
				// For each neighboring polygon
				for (int i = 0; i < faces.length; i++) {
					Polygon3D thisPoly = faces[i];
					int thisV = 1;
					int sx = thisPoly.normalX, sy = thisPoly.normalY, sz = thisPoly.normalZ;
					// For each polygon again
					for (int j = 0; j < faces.length; j++) {
						if (j != i && 
								thisPoly.normalX*faces[j].normalX + thisPoly.normalY*faces[j].normalY +
								thisPoly.normalZ*faces[j].normalZ >= creaseCos) {
							sx += faces[j].normalX;
							sy += faces[j].normalY;
							sz += faces[j].normalZ;
							thisV++;
						}
					}
					if (normals.length < 3*(vertexNormalCount+1)) normals = (int[]) ArrayWrapper.grow(normals, 3*(vertexNormalCount+1));
					thisPoly.flat = false;
					if (v1 == thisPoly.vertex0) thisPoly.normal0 = vertexNormalCount; 
					else if (v1 == thisPoly.vertex1) thisPoly.normal1 = vertexNormalCount; 
					else thisPoly.normal2 = vertexNormalCount;
					// Normalize the sum
					int factor = 32768;
					if (thisV > 1) {
						int shift = Vector3D_fp.vectorNormShift(sx, sy, sz);
						sx = (sx<<shift)>>16; 
						sy = (sy<<shift)>>16; 
						sz = (sz<<shift)>>16;
						factor = Vector3D_fp.invLength(sx, sy, sz);   
					}
					// Store vertex normal
					normals[3*vertexNormalCount] = (sx*factor)>>15;
					normals[3*vertexNormalCount+1] = (sy*factor)>>15;
					normals[3*vertexNormalCount+2] = (sz*factor)>>15;
					vertexNormalCount++;
				}
			}
		}
		// Free extraneous space
		if (normals.length > 3*vertexNormalCount) {
			ArrayWrapper.arraycopy(normals, 0, normals = new int[3*vertexNormalCount], 0, 3*vertexNormalCount);
		}

		// Fill light vector map with order number
		lightVectors = new int[3*vertexNormalCount];
		lightMap = new int[vertexNormalCount];
		for (int i = 0; i < vertexNormalCount; i++) {
			lightMap[i] = i;
		}
	}

	public void updateMatrices(X3DScene scene) {
		
		// Combine camera pose and rotation matrices
		Math3D.multiplyMatrices(scene.getViewpointMatrix(), worldMatrix, modelViewMatrix);

		// Convert full transformation matrix to fixed point
		Math3D.toFixedMatrix(modelViewMatrix, transformMatrix);

		// Copy the model view matrix
		ArrayWrapper.arraycopy(modelViewMatrix, 0, normalizedMatrix, 0, 12);
		// Remove scaling from modelview matrix
		Math3D.removeScale(normalizedMatrix);

		// Create matrix for light vector transformation as well
		if (useFixedPoint) {
			float factor = 0x00007fff / scale;
			for (int j = 0; j < 12; j += ((j & 0x3)==2)?2:1) {
				lightMatrix[j] = Math3D.clamp((int)(factor*modelViewMatrix[j]), -0x7fff, 0x7fff);
			}			
		} else {
			ArrayWrapper.arraycopy(normalizedMatrix, 0, scene.tempMatrix, 0, 12);
			Math3D.invert(scene.tempMatrix);
			double maxFactor = 0;
			// Find largest matrix value (except translation)
			for (int j = 0; j < 12; j += ((j & 0x3)==2)?2:1) {
				maxFactor = Math.max(maxFactor, Math.abs(scene.tempMatrix[j]));
			}
			// Use maximum value to scale all matrix components (except translation)
			double factor = 0x00007fff / maxFactor;
			for (int j = 0; j < 12; j += ((j & 0x3)==2)?2:1) {
				lightMatrix[j] = Math3D.clamp((int)(factor*scene.tempMatrix[j]), -0x7fff, 0x7fff);
			}			
		}
	}

	/**
	 * Transforms a vertex from object to eye coordinates.
	 * <p/>If vertex transformation, vertex colors, normal transformation or texturing
	 * is needed, the method will try to get the result from cache.
	 */
	protected void computeVertex(Vertex3D_fp transformedVertex, Polygon3D poly, 
			int triIndex, int normalIndex, int colorIndex, 
			int edgeIndex, int defaultColor, int Cx, int Cy, int screenDistance, int gridScale) {
		int red = 0, green = 0, blue = 0;
		int cacheIndex = (triIndex<<3) + triIndex;
		int index = 3*vertexMap[triIndex];
		if (index<0) { // Cached point
			// Fill result from matrices
			transformedVertex.x = vertexCache[cacheIndex];
			transformedVertex.y = vertexCache[cacheIndex+1];
			transformedVertex.z = vertexCache[cacheIndex+2];
			transformedVertex.screenX = vertexCache[cacheIndex+3];
			transformedVertex.screenY = vertexCache[cacheIndex+4];
			transformedVertex.invW = vertexCache[cacheIndex+5];
			if (shadingType == 4) {
				red = vertexCache[cacheIndex+6];
				green = vertexCache[cacheIndex+7];
				blue = vertexCache[cacheIndex+8];
			}
		} else { // If noncached, compute eye coordinates
			Point3D_fp.transformPoint(otherIndices[index], otherIndices[index+1],
					otherIndices[index+2], transformMatrix, transformedVertex);
			transformedVertex.projectToScreen(Cx, Cy, screenDistance);
			
			// Remember that this vertex has been cached
			vertexMap[triIndex] |= 0x80000000;
			vertexCache[cacheIndex] = transformedVertex.x;
			vertexCache[cacheIndex+1] = transformedVertex.y;
			vertexCache[cacheIndex+2] = transformedVertex.z;
			vertexCache[cacheIndex+3] = transformedVertex.screenX;
			vertexCache[cacheIndex+4] = transformedVertex.screenY;
			vertexCache[cacheIndex+5] = transformedVertex.invW;
			if (shadingType==4) {
				// Get position vector
				int u = transformedVertex.x;
				int v = transformedVertex.y;
				// Scale Z coordinate of flat faces
				int w = poly.flat?Point3D_fp.fixedMulLinear(transformedVertex.z, gridScale):transformedVertex.z; 
				// Pre-scale again to take vector length out of calculation
				int shift = Vector3D_fp.vectorNormShift(u, v, w);
				u = (u<<shift)>>16;
				v = (v<<shift)>>16;
				w = (w<<shift)>>16;
				int factor = Vector3D_fp.invLength(u, v, w);
				// Get normalized vector as color components
				vertexCache[cacheIndex+6] = red = (u*factor)>>15;
				vertexCache[cacheIndex+7] = green = (v*factor)>>15;
				vertexCache[cacheIndex+8] = blue = (w*factor)>>15;
			}
		}
		
		// Vertex colors, if any
		transformedVertex.red = (defaultColor & 0x00ff0000)>>9;
		transformedVertex.green = (defaultColor & 0x0000ff00)>>1;
		transformedVertex.blue = (defaultColor & 0x000000ff)<<7;
		transformedVertex.clipped = edgeIndex>=0?flags.values[edgeIndex]:true;

		if (shadingType==8 || shadingType==6 || shadingType==7) return;

		// Texture coordinates, cached per texture coordinate index
		if (hasTexture) {
			int fullIndex = normalMap[normalIndex];
			if (fullIndex<0) {
				transformedVertex.texU = textureCoordArrays[0][normalIndex<<1];
				transformedVertex.texV = textureCoordArrays[0][(normalIndex<<1)+1];
			} else {
				int u, v;
				u = textureNodes[0].getIntArray(0)[fullIndex<<1]<<9;
				v = textureNodes[0].getIntArray(0)[(fullIndex<<1)+1]<<9;
				if (textureMatrices.length>0 && textureMatrices[0]!=null) {
					transformedVertex.texU = Point3D_fp.fixedMul(textureMatrices[0][0], u) + Point3D_fp.fixedMul(textureMatrices[0][1], v) + (textureMatrices[0][2]<<9);
					transformedVertex.texV = 0x01000000 - Point3D_fp.fixedMul(textureMatrices[0][3], u) - Point3D_fp.fixedMul(textureMatrices[0][4], v) - (textureMatrices[0][5]<<9);
				} else {
					transformedVertex.texU = u;
					transformedVertex.texV = 0x01000000 - v;
				}
								
				// Remember that this value has been cached
				normalMap[normalIndex] |= 0x80000000;
				textureCoordArrays[0][(normalIndex<<1)]=transformedVertex.texU;
				textureCoordArrays[0][(normalIndex<<1)+1]=transformedVertex.texV;
			}
		}

		// If surface is lit, transform one normal per vertex or one normal per face
		if (lightingRequired) {
			int position = lightMap[colorIndex];
			index = 3*colorIndex; // Light vector cache position
			if (position < 0) { // Has normal cache index
				transformedVertex.dx = lightVectors[index];
				transformedVertex.dy = lightVectors[index+1];
				transformedVertex.dz = lightVectors[index+2];
			} else {
				int x=0, y=0, z=0; // Not cached: Transform normal
				if (poly.flat) { // If it is a flat face, get polygon normal
					x = poly.normalX;
					y = poly.normalY;
					z = poly.normalZ;
				} else {
					x = normals[3*position];
					y = normals[3*position+1];
					z = normals[3*position+2];
				}
				
				// Transform normal
				lightMap[colorIndex] |= 0x80000000;
				Vector3D_fp.transformVector(x, y, z, lightMatrix, useFixedPoint, transformedVertex);
				
				// Cache reflectance vector
				lightVectors[index] = transformedVertex.dx;
				lightVectors[index+1] = transformedVertex.dy;
				lightVectors[index+2] = transformedVertex.dz;
			}
			if (poly.backFacing) {
				// Face away from camera: Invert normal
				transformedVertex.dx = -transformedVertex.dx;
				transformedVertex.dy = -transformedVertex.dy;
				transformedVertex.dz = -transformedVertex.dz;
			}
		}
		
		// Reflect the normalized position vector about the normal
		if (shadingType == 4) {
			// Normal dot position vector
			int factor = (transformedVertex.dx*red + transformedVertex.dy*green + transformedVertex.dz*blue)>>14;
			int u = red - ((factor*transformedVertex.dx)>>15);
			int v = -green + ((factor*transformedVertex.dy)>>15);
			int w = blue - ((factor*transformedVertex.dz)>>15) + 36045;
			int shift = Vector3D_fp.vectorNormShift(u, v, w);
			u = (u<<shift)>>16;
			v = (v<<shift)>>16;
			w = (w<<shift)>>16;
			factor = Vector3D_fp.invLength(u, v, w);
			transformedVertex.dx = (((u*factor)>>15) + 0x00008000)>>1;
			transformedVertex.dy = (((v*factor)>>15) + 0x00008000)>>1;
		}
	}

	/**
	 * Flag every polygon that does not face the eye point and toggle
	 * the edge flags of all polygons facing the eye point.
	 */
	protected void updateVisibility() {
		/* Set edge flags for solid objects */
		if (polygons != null) {
			Polygon3D poly;
			// Get eye point parameters
			int e1 = Math3D.floatToFixed(normalizedMatrix[3]);
			int e2 = Math3D.floatToFixed(normalizedMatrix[7]);
			int e3 = Math3D.floatToFixed(normalizedMatrix[11]);
			int shift = Math3D.min(Math3D.min(e1 & 0x3f, e2 & 0x3f), e3 & 0x3f); // Common exponent of the eye coordinates
			e1 = e1>>Math3D.min(31, 16+(e1 & 0x3f)-shift);
			e2 = e2>>Math3D.min(31, 16+(e2 & 0x3f)-shift);
			e3 = e3>>Math3D.min(31, 16+(e3 & 0x3f)-shift);
			shift = Math3D.clampNonNegative(shift-16);
			Polygon3D[] polygons = this.polygons;
			boolean[] edgeFlags = flags.values;
			for (int i=0;i<polygons.length; i++) {
				poly = polygons[i];
				// True if the eye point is not in front of the polygon's plane
				poly.backFacing = poly.distance >= (((e1*poly.normalX+e2*poly.normalY+e3*poly.normalZ)>>shift));
				
				if (!poly.backFacing) {
					edgeFlags[poly.edge0] = !edgeFlags[poly.edge0];
					edgeFlags[poly.edge1] = !edgeFlags[poly.edge1];
					edgeFlags[poly.edge2] = !edgeFlags[poly.edge2];
				}
			}
		}
	}
	
	private static String decrypt(String in) {
		char[] c = in.toCharArray();
		int length = c.length;
		for (int i = 0; i < length; i++ ) {
			c[i] ^= (i % 5) == 0 ? 0x69 : (i % 5) == 1 ? 0x4e : (i % 5) == 2 ? 0x77 : (i % 5) == 3 ? 0xb : 0x6a;
		}
		return new String(c);
	}

}
