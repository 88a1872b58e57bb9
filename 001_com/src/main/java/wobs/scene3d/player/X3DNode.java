package wobs.scene3d.player;

/**
 * This class describes VRML node.
 * Subclass this node to create other nodes
 */
public abstract class X3DNode implements Cloneable {
    /** Type of this X3DNode */
    public byte type = -1;
        
    /** Name of node */
    public String name;
        
    /** Parent node or null if there is no parent */
    private X3DNode parent;
        
    /** Set to true once the node has been scaled through scale() */
    public boolean isUserScaled = false;
        
    /** Local transformation matrix.
     * Null for nodes that carry no transformation of their own
     */
    protected float[] matrix;
        
    /** World transformation matrix.
     * Combines the local matrix with the matrices of all parents up to the root node.
     * Nodes without a local matrix share the world matrix of their parent
     */
    public float[] worldMatrix;
        
    /** Fields of this node */
    private X3DField[] fields;
        
    public int getMemUsed(Hash alreadyCounted) {
        int total = 0;

        if (this instanceof X3DShapeNode) {
            total = 720;
            total += ((X3DShapeNode)this).getMemoryUsage();
        } else if (this instanceof X3DLightNode) {
	    total = 352;
        } else if (this instanceof X3DScene) {
	    total = 1648;
        } else {
	    total = 72;
	    if (matrix != null) total += 64;
	    if (worldMatrix != null) total += 64;
        }
	
        for (int i = 0; i < this.getFieldsCount(); i++) {
            X3DField curField = this.getField(i);
            if (alreadyCounted.get(curField) == null) {
                // add size of the field
                total += 32;
                total += curField.getValuesCount() * 4;
                // if it is sub node - then call the same function
                if (curField.getType() == 3
                 || curField.getType() == 14) {
                    for (int j = 0; j < curField.getValuesCount(); j++) {
                        X3DNode node = curField.getNodeArray()[j];
                        total += node.getMemUsed(alreadyCounted);
                    }
                }
                // adding that field to already counted fields
                alreadyCounted.put(curField, curField);
            }
        }
        return total;
    }
        
    public String getName() {
        return name;
    }
        
    public int getType() {
        return type;
    }
        
    /**
     * Re-attaches the nodes of a changed node field owned by this node
     * and passes the change on to the parent node
     */
    protected void propagateChange(Object eventOut) {
        if (eventOut instanceof X3DField
           && equals(((X3DField)eventOut).getParent())
           && (((X3DField)eventOut).getType() == 3
               || ((X3DField)eventOut).getType() == 14)
           ) {
            X3DNode[] nodes = ((X3DField)eventOut).getNodeArray();
            for (int i = 0; i < nodes.length; i++) if (nodes[i] != null) nodes[i].parent = this;
        }
            
        // moving further the same message
        if (parent != null) parent.propagateChange(eventOut);
    }

    protected static final X3DNode[] EMPTY_NODES = new X3DNode[0];

    /** Copies this node with copies of its fields */
    public abstract Object clone();

    /** Creates a node that shares this node's field values */
    public abstract X3DNode createUSEInstance();
        
    protected X3DNode(String nodeName, int nodeType, X3DField[] newFields) {
        name = nodeName;
        type = (byte)nodeType;
        fields = newFields;
        for (int i = 0; i < newFields.length; i++) {
            newFields[i].parent = this;
            if (newFields[i].getType() == 3
                || newFields[i].getType() == 14) {
                X3DNode[] child = newFields[i].getNodeArray();
                for (int j = 0; j < child.length; j++) {
                    if (child[j] != null) child[j].parent = this;
                }
                        
            }
        }
            
        // node types that carry their own transformation
        if (nodeType == 50 || nodeType == 51
         || nodeType == 39 || nodeType == 14
         || nodeType == 33
         || nodeType == 43 || nodeType == 54) {
            matrix = new float[16];
            Math3D.setIdentity(matrix); // set up single matrix

            worldMatrix = new float[16];
            Math3D.setIdentity(worldMatrix);
        }
    }

    /**
     * Recomputes the world matrix of this node from the parent matrix
     * and passes it down to all children
     */
    protected void updateTransforms(X3DScene scene, float[] parentMatrix, float animationFraction,
                                        boolean isMetricNormalized) {
        if (matrix == null) {
            worldMatrix = parentMatrix;
        } else if (getType() == 50) { // transform node
            // Transform: the local matrix is combined with
            // center, scale (with scale orientation), rotation and translation fields

            ArrayWrapper.arraycopy(matrix, 0, worldMatrix, 0, 12);
                
            final int[] cent = getIntArray(0); // SFVEC3F
            final float[] recordedRotation = getFloatArray(2); // SFROTATION
            final int[] recordedScale = getIntArray(3); // SFVEC3F
            final float[] recordedScaleOrientation = getFloatArray(4); // SFROTATION
            final int[] recordedTranslation = getIntArray(5); // SFVEC3F
                
            //matrix * transform
            Math3D.translate(worldMatrix, -cent[0] * (1 / 32768f),
                          -cent[1] * (1 / 32768f), -cent[2] * (1 / 32768f));

            if (!(recordedScale[0] == recordedScale[1] && recordedScale[0] == recordedScale[2])) {
                Math3D.rotateAroundAxis(worldMatrix, 0, 0, 0, recordedScaleOrientation[0],
                              recordedScaleOrientation[1], recordedScaleOrientation[2], -recordedScaleOrientation[3]);
                Math3D.scale(worldMatrix, recordedScale[0] * (1 / 32768f),
                              recordedScale[1] * (1 / 32768f), recordedScale[2] * (1 / 32768f));
                Math3D.rotateAroundAxis(worldMatrix, 0, 0, 0, recordedScaleOrientation[0],
                              recordedScaleOrientation[1], recordedScaleOrientation[2], recordedScaleOrientation[3]);
                            
                isMetricNormalized = false;
            } else {
                Math3D.scale(worldMatrix, recordedScale[0] * (1 / 32768f),
                              recordedScale[0] * (1 / 32768f), recordedScale[0] * (1 / 32768f));
                animationFraction *= recordedScale[0] * (1 / 32768f);
            }
            Math3D.rotateAroundAxis(worldMatrix, 0, 0, 0, recordedRotation[0], recordedRotation[1],
                          recordedRotation[2], recordedRotation[3]);
            Math3D.translate(worldMatrix, cent[0] * (1 / 32768f),
                          cent[1] * (1 / 32768f), cent[2] * (1 / 32768f));
            Math3D.translate(worldMatrix, recordedTranslation[0] * (1 / 32768f),
                              recordedTranslation[1] * (1 / 32768f), recordedTranslation[2] * (1 / 32768f));
            Math3D.multiplyMatrices(parentMatrix, worldMatrix, worldMatrix);
        } else {
            Math3D.multiplyMatrices(parentMatrix, matrix, worldMatrix);
        }

        // updating child's internal matrices
        X3DNode[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].updateTransforms(scene, worldMatrix,
                                             animationFraction, isMetricNormalized & !isUserScaled);
        }
    }

    public X3DNode[] getChildren() {
        if (getChildrenIndex() < 0) return EMPTY_NODES;

        return getNodeArray(getChildrenIndex());
    }
        
    public X3DNode getParent() {
        return parent;
    }
        
    public float[] getParentMatrix() {
        return parent == null ? null : parent.worldMatrix;
    }
        
    public X3DScene getScene() {
        if (getType() == 54) return (X3DScene)this;
        return parent == null ? null : parent.getScene();
    }
           
    public void addChild(X3DNode child) {
        if (child == null) return; // nothing to add
        if (getChildrenIndex() < 0) return; // not supported for this node
            
        // adding child
        X3DNode[] children = getChildren();
        children = (X3DNode[]) ArrayWrapper.append(children, child);
            getField(getChildrenIndex()).set(children);
    }
        
    public void removeChild(final X3DNode child) {
        getField(getChildrenIndex()).set(ArrayWrapper.remove(getChildren(), child));
    }

    public int getChildrenIndex() {
        if (getType() == 0) return 0;
        else if (getType() == 6) return 0;
        else if (getType() == 19) return 0;
        else if (getType() == 24) return 0;
        else if (getType() == 44) return 0;
        else if (getType() == 50) return 1;
        else if (getType() == 54) return 15;
        else return -1;
    }
        
    public boolean getBoolean(int index) {
        return getField(index).getBoolean();
    }
    public int getInt(int index) {
        return getField(index).getInt();
    }

    public float getFloat(int index) {
        return getField(index).getFloat();
    }

    public double getDouble(int index) {
        return getField(index).getDouble();
    }

    public String getString(int index) {
        return getField(index).getString();
    }

    public X3DNode getNode(int index) {
        return getField(index).getNode();
    }

    public boolean[] getBooleanArray(int index) {
        return getField(index).getBooleanArray();
    }

    public int[] getIntArray(int index) {
        return getField(index).getIntArray();
    }

    public float[] getFloatArray(int index) {
        return getField(index).getFloatArray();
    }

    public double[] getDoubleArray(int index) {
        return getField(index).getDoubleArray();
    }

    public String[] getStringArray(int index) {
        return getField(index).getStringArray();
    }

    public X3DNode[] getNodeArray(int index) {
        return getField(index).getNodeArray();
    }

    public Texture3D getImage(int index) {
        return getField(index).getImage();
    }

    public int getFieldsCount() {
        return fields.length;
    }

    public int getValuesCount(int index) {
        return getField(index).getValuesCount();
    }

    public X3DField getField(int index) {
        return fields[index];
    }
        
    public X3DNode getNode(String nodeName) {
        if (nodeName == null || nodeName.length() == 0) return null;
        if (getName().equals(nodeName)) return this;
        // looking for the node in child nodes
        for (int i = getFieldsCount(); --i >= 0;) {
            if (getField(i).getType() != 3 && getField(i).getType() != 14) continue;
            for (int j = getNodeArray(i).length; --j >= 0;) {
                if (getNodeArray(i)[j] == null) continue;
                X3DNode node = getNodeArray(i)[j].getNode(nodeName);
                if (node != null) return node;
            }
        }
            
        return null;
    }
        
    public void scale(float x, float y, float z) {
        isUserScaled = true;
        Math3D.scale(matrix, x, y, z);
        propagateChange(this);
    }
        
    public void move(float x, float y, float z) {
        if (x == 0 && y == 0 && z == 0) return;
        Math3D.translate(matrix, x, y, z);
        propagateChange(this);
    }
        
    /**
     * Rotates the local matrix around the given center and axis.
     */
    public void rotN(float cx, float cy, float cz, float px, float py,
                         float pz, float alpha) {
        if (alpha == 0) return; // nothing to rotate

        Math3D.rotateAroundAxis(matrix, cx, cy, cz, px, py, pz, alpha);
        propagateChange(this);
    }
        
    public static final boolean isInterpolator(int type) {
        return (type == 8 || type == 11
         || type == 29 || type == 30
         || type == 35 || type == 37);
    }
        
    /**
     * Lookup texture in particular X3DAppearance node
     * param name Name of texture to lookup
     */
    public static X3DNode getTexture(String textureName, X3DNode app) {
        if (app == null) return null;
            
        X3DNode[] children = app.getNodeArray(5);
        String[] childNames = app.getStringArray(3);
            
        int i = 0;
        for (; i < childNames.length; i++) {
            if (childNames[i].equals(textureName)) break;
        }
            
        // textures without a name entry
        if (i >= childNames.length && i < children.length && textureName.equals(xorDecode("")))
            return children[i];
        else if (i < childNames.length) return children[i];
        return null;
    }

    // decodes a string masked with a repeating five-value XOR key
    private static String xorDecode(String text) {
        char[] cs = text.toCharArray();
        for (int i = 0, n = cs.length; i < n; i++) {
            cs[i] ^= (i % 5 == 0 ? 19 : (i % 5 == 1 ? 42 : (i % 5 == 2 ? 86 : (i % 5 == 3 ? 11 : 35))));
        }
        return new String(cs);
    }
}
