package wobs.scene3d.nodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUICoordinate;
import wobs.scene3d.gui.guinodes.GUIDirectionalLight;
import wobs.scene3d.gui.guinodes.GUIImageTexture;
import wobs.scene3d.gui.guinodes.GUIMaterial;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIPointLight;
import wobs.scene3d.gui.guinodes.GUIRendering;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.guinodes.GUITextureCoordinate;
import wobs.scene3d.gui.guinodes.GUITimeSensor;
import wobs.scene3d.gui.guinodes.GUITouchSensor;
import wobs.scene3d.gui.guinodes.GUIViewpoint;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.IntWrapper;
import wobs.scene3d.util.Utils;

public class NodeUtils {
    public static final int TRAVERSE_ALL = -1;
    public static final int TRAVERSE_ALL_SKIP_USE_INSTANCE = -2;
    public static final int TRAVERSE_GROUPING = -3;
    public static final int TRAVERSE_GROUPING_SKIP_USE_INSTANCE = -4;

    /*** returns true if node contains at least one field suported in X3D ***/
    public static boolean isSupportedInX3D(X3DNode node) {
        for(int i=0 ; i< node.getFieldsCount() ; i++)
            if(Field.isSupportedInX3D(node.getField(i)))
                return true;
        return false;
    }

    public static final String toString(X3DNode node) { // get string describing node (uses NodeUtils$Print)
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        NodeUtils$Print.printNode("", node, new PrintStream(stream), false, false, true);
        return stream.toString();
    }

    public static final void main(String args[]) { // prints statistics about the supported node prototypes
        int num = 0, fld = 0;
        for(int i=0 ; i< Node.nodePrototypes.length ; i++)
            if(Node.isSupportedNode(Node.nodePrototypes[i])) {
                num ++;
                fld +=Node.nodePrototypes[i].getFieldsCount();
            }
        System.out.println(decode("")+ num);
        System.out.println(decode("")+fld);
        System.out.println(decode("")+fld/num);
    }

    /******************** INTERPOLATOR METHODS **************************/
    public static final boolean isInterpolator(GUINode node) { return isInterpolator((X3DNode) node); }
    public static final boolean isInterpolator(X3DNode node) {
        switch(node.getType()) { // color, coordinate, normal, orientation, position and scalar interpolators
            case 8: case 11: case 29: case 30: case 35: case 37: return true;
            default: return false;
        }
    }



    /******************** GUI/X3D STRUCTURE RELATED METHODS **************************/

    public static final int getType(String nodeName) { // get the type id given a node name
        for(int i=0 ; i< Node.nodeNames.length ; i++)
            if(nodeName.equals(Node.nodeNames[i])) return i;
        return -1; // node type not found in list
    }

    public static String getTypeName(int type) { return Node.nodeNames[type]; } // return the name of a node type

    public static GUINode newGUINode(String name, int nodeType) {// create new gui node by cloning the prototype of the node type
        X3DNode clone = (X3DNode) Node.nodePrototypes[nodeType].clone();
        clone.name = name;
        return (GUINode) clone;
    }

    public static final GUINode newGUINode(String name, int nodeType, X3DField[] fields, Hash f2i, Hash i2t) {// builds and returns a new node of type nodeType with the given name and fields
        switch(nodeType) {
            case 0: return new Anchor(name, fields, f2i, i2t); case 1: return new Appearance(name, fields, f2i, i2t); case 2: return new AudioClip(name, fields, f2i, i2t);
            case 3: return new Background(name, fields, f2i, i2t); case 4: return new Billboard(name, fields, f2i, i2t); case 5: return new Box(name, fields, f2i, i2t);
            case 6: return new Collision(name, fields, f2i, i2t); case 7: return new Color(name, fields, f2i, i2t); case 8: return new ColorInterpolator(name, fields, f2i, i2t);
            case 9: return new Cone(name, fields, f2i, i2t); case 10: return new GUICoordinate(name, fields, f2i, i2t);
            case 11: return new CoordinateInterpolator(name, fields, f2i, i2t); case 12: return new Cylinder(name, fields, f2i, i2t);
            case 13: return new CylinderSensor(name, fields, f2i, i2t); case 14: return new GUIDirectionalLight(name, fields, f2i, i2t); case 15: return new ElevationGrid(name, fields, f2i, i2t);
            case 16: return new Extrusion(name, fields, f2i, i2t); case 17: return new Fog(name, fields, f2i, i2t);
            case 18: return new FontStyle(name, fields, f2i, i2t); case 19: return new Group(name, fields, f2i, i2t); case 20: return new GUIImageTexture(name, fields, f2i, i2t);
            case 21: return new IndexedFaceSet(name, fields, f2i, i2t); case 22: return new IndexedLineSet(name, fields, f2i, i2t);
            case 23: return new Inline(name, fields, f2i, i2t); case 24: return new LOD(name, fields, f2i, i2t); case 25: return new GUIMaterial(name, fields, f2i, i2t);
            case 26: return new MovieTexture(name, fields, f2i, i2t); case 27: return new NavigationInfo(name, fields, f2i, i2t);
            case 28: return new Normal(name, fields, f2i, i2t); case 29: return new NormalInterpolator(name, fields, f2i, i2t);
            case 30: return new OrientationInterpolator(name, fields, f2i, i2t); case 31: return new PixelTexture(name, fields, f2i, i2t);
            case 32: return new PlaneSensor(name, fields, f2i, i2t); case 33: return new GUIPointLight(name, fields, f2i, i2t);
            case 34: return new PointSet(name, fields, f2i, i2t); case 35: return new PositionInterpolator(name, fields, f2i, i2t);
            case 36: return new ProximitySensor(name, fields, f2i, i2t); case 37: return new ScalarInterpolator(name, fields, f2i, i2t);
            case 38: return new Script(name, fields, f2i, i2t); case 39: return new GUIShape(name, fields, f2i, i2t);
            case 40: return new Sound(name, fields, f2i, i2t); case 41: return new Sphere(name, fields, f2i, i2t);
            case 42: return new SphereSensor(name, fields, f2i, i2t); case 43: return new SpotLight(name, fields, f2i, i2t);
            case 44: return new Switch(name, fields, f2i, i2t); case 45: return new Text(name, fields, f2i, i2t);
            case 46: return new GUITextureCoordinate(name, fields, f2i, i2t); case 47: return new TextureTransform(name, fields, f2i, i2t);
            case 48: return new GUITimeSensor(name, fields, f2i, i2t); case 49: return new GUITouchSensor(name, fields, f2i, i2t);
            case 50: return new Transform(name, fields, f2i, i2t); case 51: return new GUIViewpoint(name, fields, f2i, i2t);
            case 52: return new VisibilitySensor(name, fields, f2i, i2t); case 53: return new WorldInfo(name, fields, f2i, i2t);
            case 54: return new GUIScene(name, fields, f2i, i2t); case 55: return new Texture(name, fields, f2i, i2t);
            case 56: return new GUIRendering(name, fields, f2i, i2t); case 57: return new Interpolator(name, fields, f2i, i2t);
            case 58: return new BooleanFilter(name, fields, f2i, i2t); case 59: return new BooleanSequencer(name, fields, f2i, i2t);
            case 60: return new BooleanToggle(name, fields, f2i, i2t); case 61: return new BooleanTrigger(name, fields, f2i, i2t);
            case 62: return new IntegerSequencer(name, fields, f2i, i2t); case 63: return new IntegerTrigger(name, fields, f2i, i2t);
            case 64: return new TimeTrigger(name, fields, f2i, i2t); case 65: return new MultiTexture(name, fields, f2i, i2t);
            case 66: return new MultiTextureCoordinate(name, fields, f2i, i2t); case 67: return new MultiTextureTransform(name, fields, f2i, i2t);
            default: return null;
        }
    }

    /*** adds node and all its children nodes to the collection (recursively traverse the node tree) ***/
    public static void addNodeTreeToCollection(GUINode node, Collection collection) {
        for(Iterator i = traverseNodes(node, TRAVERSE_ALL) ; i.hasNext() ; ) {
            GUINode inode = (GUINode) i.next();
            if(inode != null)
                collection.add(inode);
        }
    }

    public static Set getNodeNames(GUINode node) {
        HashSet names = new HashSet();
        for(Iterator i = traverseNodes(node, TRAVERSE_ALL_SKIP_USE_INSTANCE) ; i.hasNext() ; ) // iterate through children declaring each new name node
            names.add(((GUINode)i.next()).getName());
        return names;
    }

    public static Set getNamedNodes(GUINode node) {
        HashSet names = new HashSet();
        for(Iterator i = traverseNodes(node, TRAVERSE_ALL_SKIP_USE_INSTANCE) ; i.hasNext() ; ) { // iterate through children declaring each new name node
            GUINode gnode = (GUINode)i.next();
            if(gnode.getName().length() > 0) // only collect named nodes (nodes which have a name)
                names.add(gnode);
        }
        return names;
    }

    // generates iterator for traversing nodes from parent forward (finds all kids and all kids of kids and of those etc)
    public static Iterator traverseNodes(final GUINode parent, final int type) {
        if(type == TRAVERSE_GROUPING || type == TRAVERSE_GROUPING_SKIP_USE_INSTANCE)
            return new Iterator() { // grouping
                GUINode current = parent;
                Hash declaredNodeNames = new Hash();
                private final GUINode root = parent; // the root node of the traversal
                private final boolean skipInstances = (type == TRAVERSE_GROUPING_SKIP_USE_INSTANCE);

                // fetch the next node in chain; when returns null, we have reached the end of the root hierarchy
                // arg lastNode holds the previously visited child of parentNode (null when looking for its first child)
                // - used for going back up in pre order traversal to the next node in right order
                private GUINode nextNode(GUINode parentNode, GUINode lastNode) {
                    X3DNode[] kids = parentNode.getChildren(); // find next child after previous node (lastNode)
                    for(int i = 0 ; i < kids.length ; i++) {
                        GUINode kid = (GUINode)kids[i];
                        if(lastNode == null) {
                            if(declaredNodeNames.get(kid.getName()) == null) { // only return the node if not already declared in this traversal
                                if(skipInstances && kid.getName().length() > 0)
                                    declaredNodeNames.put(kid.getName(), kid);
                                return kid; // return the next child node
                            }
                        }
                        else {
                            if(lastNode.equals(kid)) lastNode = null; // previous node was found, the next child is returned
                        }
                    }
                    if(parentNode == root) return null; // if parentNode is root node, then there are no more children in the hierarchy (return null);
                    else return nextNode((GUINode)parentNode.getParent(), parentNode); // otherwise keep looking for new node in parent's children
                }

                public boolean hasNext() {
                    return current != null;
                }
                public Object next() {
                    GUINode ret = current;
                    current = nextNode(current, null);
                    return ret;
                }

                public void remove() { /*do nothing*/ }
            };
        else { // generate all types of children and skip those which are not of the type used
            return new Iterator() {
                Hash declaredNodeNames = new Hash();
                GUINode current = parent;
                private final GUINode root = parent; // the root node of the traversal
                private final boolean skipInstances = (type == TRAVERSE_ALL_SKIP_USE_INSTANCE);
                private final boolean nodesOfType = (type >= 0);
                private final int nodeType = type;
                // fetch the next node in chain; when returns null, we have reached the end of the root hierarchy
                // arg lastNode holds the previously visited child of parentNode (null when looking for its first child)
                // - used for going back up in pre order traversal to the next node in right order
                private GUINode nextNode(GUINode parentNode, GUINode lastNode) {
                    X3DField field;
                    for(int f=0 ; f < parentNode.getFieldsCount() ; f++) { // for each field, go through all children
                        field = parentNode.getField(f); // get the current field of current parent
                        if((parentNode.getType() == 54) && (f == 0 || f == 1|| f == 2|| f == 3)) continue; // skip scene property fields
                        if(field.getType() == 3 || field.getType() == 14) // node field
                            for(int n = 0 ; n < field.getValuesCount() ; n ++) { // examine all nodes in the node field
                                GUINode node = (GUINode) field.getNodeArray()[n]; // get node from field
                                if(lastNode == null) {
                                    if(declaredNodeNames.get(node.getName()) == null) { // only return the node if not already declared in this traversal
                                        if(skipInstances && node.getName().length() > 0)
                                            declaredNodeNames.put(node.getName(), node);
                                        return node; // return the next child node
                                    }
                                    else nextNode(node, null);
                                }
                                else {
                                    if(lastNode.equals(node)) lastNode = null; // previous node was found, the next child is returned
                                }
                            }
                    }
                    if(parentNode == root) return null; // if parentNode is root node, then there are no more children in the hierarchy (return null);
                    else return nextNode((GUINode)parentNode.getParent(), parentNode); // otherwise keep looking for new node in parent's children
                }

                private boolean matchType(GUINode next) {
                    return (next == null || !nodesOfType || next.getType() == nodeType);
                }
                public boolean hasNext() {
                    while( !matchType(current) ) current = nextNode(current, null); // move forward until next node matches specified type (or we have reached end of nodes)
                    return (current != null);
                }

                public Object next() {
                    GUINode ret = current;
                    current = nextNode(current, null);
                    while( !matchType(current) ) current = nextNode(current, null); // move forward until next node matches specified type (or we have reached end of nodes)
                    return ret;
                }

                public void remove() { /*do nothing*/ }
            };
        }
    }

    /*** counts all nodes in parent hierarch (including parent) ***/
    public static void countNodes(IntWrapper count, GUINode parent) {
        for(Iterator i = traverseNodes(parent, TRAVERSE_ALL) ; i.hasNext() ; ) {
            count.increment();
            i.next();
        }
    }

    /*** counts all nodes of given type in parent hierarch (including parent) ***/
    public static void countNodes(IntWrapper count, GUINode parent, int type) {
        for(Iterator i = traverseNodes(parent, TRAVERSE_ALL) ; i.hasNext() ; )
            if(((GUINode)i.next()).getType() == type)
                count.increment();
    }

    public static Hash getNodeIndexHash(GUIScene scene) { // maps each node of the scene node list to its index
        Hash nodeHash = new Hash();
        ArrayWrapper$Obj nodesList = scene.createNodeList();
        for(int i=0 ; i< nodesList.getSize() ; i++)
            nodeHash.putWithIntValue(nodesList.getValue(i), i);
        return nodeHash;
    }

    /*** scans source appearance and copies its node settings in target appearance ****/
    public static void setAppearanceNodeSettings(X3DNode target, X3DNode source) {
        X3DNode srcTex = X3DNode.getTexture(decode(""), source.getNode(1));
        X3DNode srcTex2 = X3DNode.getTexture(decode(""), source.getNode(1));
        X3DNode srcTex3 = X3DNode.getTexture(decode(""), source.getNode(1));
        boolean tex = (srcTex != null && srcTex.getString(3).length() > 0);
        boolean alpha = (srcTex != null && srcTex.getString(4).length() > 0);
        boolean tex2 = (srcTex2 != null && srcTex2.getString(3).length() > 0);
        boolean tex3 = (srcTex3 != null && srcTex3.getString(3).length() > 0);
        X3DNode tg1 = X3DNode.getTexture(decode(""), target.getNode(1));
        X3DNode tg2 = X3DNode.getTexture(decode(""), target.getNode(1));
        X3DNode tg3 = X3DNode.getTexture(decode(""), target.getNode(1));
        if(tex && tg1 != null) { tg1.getField(3).set(srcTex.getString(3)); tg1.getField(0).set(srcTex.getImage(0)); }
        if(alpha && tg1 != null) { tg1.getField(4).set(srcTex.getString(4)); tg1.getField(0).set(srcTex.getImage(0)); }
        if(tex2 && tg2 != null) { tg2.getField(3).set(srcTex2.getString(3)); tg2.getField(0).set(srcTex2.getImage(0)); }
        if(tex3 && tg3 != null) { tg3.getField(3).set(srcTex3.getString(3)); tg3.getField(0).set(srcTex3.getImage(0)); }
        setMaterialNodeSettings(target.getNode(0), source.getNode(0), tex, alpha, tex2, tex3);
    }

    public static void setMaterialNodeSettings(X3DNode target, X3DNode source, boolean tex, boolean alpha, boolean tex2, boolean tex3) {
        target.getField(0).set(source.getFloat(0));
        target.getField(1).set(source.getInt(1));
        target.getField(2).set(source.getInt(2));
        target.getField(3).set(source.getInt(3));
        target.getField(4).set(source.getFloat(4));
        target.getField(5).set(source.getFloat(5));
        if(tex)
            target.getField(7).set(source.getFloat(7));
        target.getField(8).set(source.getInt(8));
        if(alpha)
            target.getField(9).set(source.getFloat(9));
        if(tex2)
            target.getField(10).set(source.getFloat(10));
        if(tex3)
            target.getField(11).set(source.getFloat(11));
        target.getNode(6).getField(3).set(source.getNode(6).getString(3));
        target.getNode(6).getField(0).set(source.getNode(6).getImage(0));
    }

    public static GUINode createCloneWithNoUSENodes(GUINode node) {
        GUINode clone = (GUINode) node.clone();
        Iterator sourceNodes = NodeUtils.traverseNodes(node, NodeUtils.TRAVERSE_ALL), cloneNodes = NodeUtils.traverseNodes(clone, NodeUtils.TRAVERSE_ALL);
        while(sourceNodes.hasNext()) {
            GUINode sourceNode = (GUINode) sourceNodes.next(), cloneNode = (GUINode) cloneNodes.next();
            cloneNode.replaceGUIData(sourceNode);
            if(cloneNode.getName().length() > 0) ((X3DNode)cloneNode).name = ""; // erase names so the clone holds no USE nodes
        }
        return clone;
    }

    // finds the bounds of the world coordinates of all shapes in the scene
    public static void findWorldCoordinateBounds(GUIScene scene, int[] minBounds, int[] maxBounds) {
        findWorldCoordinateBounds(scene, traverseNodes(scene, TRAVERSE_GROUPING), minBounds, maxBounds);
    }

    // finds the bounds of the world coordinates of all shapes returned by the traversal
    public static void findWorldCoordinateBounds(GUIScene scene, Iterator traverse, int[] minBounds, int[] maxBounds) {
        minBounds[2] = minBounds[1] = minBounds[0] = Integer.MAX_VALUE;
        maxBounds[2] = maxBounds[1] = maxBounds[0] = Integer.MIN_VALUE;
        scene.transform();
        X3DNode node;
        int[] corners = null; //corner points arrays
        while(traverse.hasNext()) {
            node = (X3DNode) traverse.next();
            if(node.getType() != 39) continue;
            corners = Point3D_fp.buildBoxCorners(node.getIntArray(2), node.getIntArray(3), corners);
            for(int c = 0 ; c<corners.length ; c+=3) {// for all corner points, transform point coord and add to min max vertex value
                Math3D.transformPoint(corners[c], corners[c+1], corners[c+2], node.worldMatrix, false);
                Math3D.expandBounds(minBounds, maxBounds, (int) (node.worldMatrix[12] +  32768.0f * node.worldMatrix[3]),
                        (int) (node.worldMatrix[13] +  32768.0f * node.worldMatrix[7]),
                        (int) (node.worldMatrix[14] +  32768.0f * node.worldMatrix[11]));
            }
        }
    }

    public static final GUINode findExtendedMatchingShape(GUINode guiNode, GUIScene scene) {
        GUINode matchingNode = findMatchingNode(guiNode, scene);
        if(matchingNode == null) { // search the shape among the children of the matching parent
            GUINode found = findMatchingNode((GUINode) guiNode.getParent(), scene);
            if(found != null) {
                for(int k=0 ; k < found.getChildren().length ; k++)
                    if(found.getChildren()[k].getType() == 39) {
                        matchingNode = (GUINode) found.getChildren()[k];
                        break;
                    }
            }
        }
        if(matchingNode == null) { // search the shape as parent of the matching node in field 1
            GUINode found = findMatchingNode((GUINode) guiNode.getNode(1), scene);
            if(found != null && found.getParent().getType() == 39)
                matchingNode = (GUINode) found.getParent();
        }
        if(matchingNode == null) {
            GUINode found = findMatchingNode((GUINode) guiNode.getNode(1).getNode(1), scene);
            if(found != null && found.getParent().getParent().getType() == 39)
                matchingNode = (GUINode) found.getParent().getParent();
        }
        return matchingNode;
    }

    public static final GUINode findMatchingNode(GUINode guiNode, GUIScene scene) {
        GUINode matchingNode = null;
        if(guiNode != null) {
            if(guiNode.getName().length() > 0) {
                matchingNode = (GUINode)scene.getNode(guiNode.getName());
                if(matchingNode != null)
                    if(matchingNode.getType() != guiNode.getType())
                        matchingNode = null;
            }
        }
        return matchingNode;
    }

    public static final void addSelectedNodesToGroupingShape(GUIShape groupingNode, ArrayList selectedShapes, GUIScene scene) {
        groupingNode.getNode(0).getNode(1).getField(3).set(new String[] {decode(""), decode(""), decode("")});
        groupingNode.getNode(0).getNode(1).getField(5).set(new X3DNode[] {(X3DNode)newGUINode("", 20), (X3DNode)newGUINode("", 20), (X3DNode)newGUINode("", 20) });
        // get shortcuts to the grouping shape nodes whose fields are routed to the selected shapes
        GUINode destInline =  (GUINode)groupingNode.getNode(0).getNode(0);
        GUINode destImage = (GUINode)groupingNode.getNode(0).getNode(0).getNode(6);
        GUINode destAppearance = (GUINode) groupingNode.getNode(decode(""));
        GUINode destInfo = (GUINode) groupingNode.getNode(1);
        groupingNode.setPortsExported(true);
        for(int i=0 ; i < selectedShapes.size() ; i++) {
            GUIShape selShape = (GUIShape) selectedShapes.get(i);

            selShape.getField(0).set(createCloneWithNoUSENodes((GUINode)selShape.getNode(0)));
            // get shortcuts to the corresponding nodes of the selected shape
            GUINode srcInline =  (GUINode)selShape.getNode(0).getNode(0);
            GUINode srcImage = (GUINode)selShape.getNode(0).getNode(0).getNode(6);
            GUINode srcAppearance = (GUINode) selShape.getNode(decode(""));
            GUINode srcInfo = (GUINode) selShape.getNode(1);

            // normal copy
            for(int f=0 ; f<groupingNode.getFieldsCount() ; f++)
                if(f != 2 && f != 3) // skip fields 2 and 3
                    scene.addRoute(groupingNode.getField(f), selShape.getField(f));
            // inline
            for(int f=0 ; f<destInline.getFieldsCount() ; f++)
                scene.addRoute(destInline.getField(f), srcInline.getField(f));
            // image
            for(int f=0 ; f<destImage.getFieldsCount() ; f++)
                scene.addRoute(destImage.getField(f), srcImage.getField(f));
            // appearance
            if(srcAppearance != null) // build routes only if the selected shape has an appearance
                for(int f=0 ; f<destAppearance.getFieldsCount() ; f++)
                    scene.addRoute(destAppearance.getField(f), srcAppearance.getField(f));
            // info
            scene.addRoute(destInfo.getField(9), srcInfo.getField(9));
        }
    }

    public static final void createGroupingShapeForSelectedNodes(String name, ArrayList selectedShapes, GUIScene scene) { // create new grouping shape with selection as kids
        GUIShape newGroupingNode = (GUIShape) newGUINode(name, 39); // new empty grouping shape
        scene.addChild(newGroupingNode); // insert in scene
        addSelectedNodesToGroupingShape(newGroupingNode, selectedShapes, scene);
    }

    public static final void addShapeToGroupingShape(GUIShape to, GUIShape what, GUIScene scene) {
        // get shortcuts to the nodes of the added shape
        GUINode srcInline =  (GUINode)what.getNode(0).getNode(0);
        GUINode srcImage = (GUINode)what.getNode(0).getNode(0).getNode(6);
        GUINode srcAppearance = (GUINode) what.getNode(decode(""));
        GUINode srcInfo = (GUINode) what.getNode(1);

        to.getField(0).set(createCloneWithNoUSENodes((GUINode)to.getNode(0)));

        // get shortcuts to the nodes of the destination shape
        GUINode destInline =  (GUINode)to.getNode(0).getNode(0);
        GUINode destImage = (GUINode)to.getNode(0).getNode(0).getNode(6);
        GUINode destAppearance = (GUINode) to.getNode(decode(""));
        GUINode destInfo = (GUINode) to.getNode(1);

        // normal copy
        for(int f=0 ; f<what.getFieldsCount() ; f++)
            scene.addRoute(what.getField(f), to.getField(f));
        // inline
        for(int f=0 ; f<srcInline.getFieldsCount() ; f++)
            scene.addRoute(srcInline.getField(f), destInline.getField(f));
        // image
        for(int f=0 ; f<srcImage.getFieldsCount() ; f++)
            scene.addRoute(srcImage.getField(f), destImage.getField(f));
        // appearance
        if(destAppearance != null)
            for(int f=0 ; f<srcAppearance.getFieldsCount() ; f++)
                scene.addRoute(srcAppearance.getField(f), destAppearance.getField(f));
        // info
        scene.addRoute(srcInfo.getField(9), destInfo.getField(9));
    }

    /** makes the transform matrix between two nodes of the x3d hierarchy **/
    public static final float[] makeTransformBetweenNodes(X3DNode from, X3DNode to, float[] vect) {
        Math3D.setIdentity(vect); // init vect to identity matrix
        if(!from.equals(to)) {
            TreePath fromPath = getTreePath(from), toPath = getTreePath(to);
            // go along path to find first difference
            int idx = 0;
            while(idx < Math3D.min(fromPath.getPathCount(), toPath.getPathCount()) && fromPath.getPathComponent(idx).equals(toPath.getPathComponent(idx)))
                idx++;
            float ma[] = Math3D.setIdentity(new float[16]), mb[] = Math3D.setIdentity(new float[16]), mt[] = Math3D.setIdentity(new float[16]);
            for(int i = idx ; i < fromPath.getPathCount() ; i++) { // transform each node in path
                Math3D.setIdentity(mt);
                mt = transformMatrix((X3DNode) fromPath.getPathComponent(i), mt);
                Math3D.multiplyMatrices(ma, mt, ma);
            }
            for(int i=idx ; i < toPath.getPathCount() ; i++) { // transform each node in path
                Math3D.setIdentity(mt);
                mt = NodeUtils.transformMatrix((X3DNode) toPath.getPathComponent(i), mt);
                Math3D.multiplyMatrices(mb, mt, mb);
            }

            Math3D.multiplyMatrices(Math3D.invert(mb), ma, vect);
        }
        return vect;
    }

    public static final TreePath getTreePath(X3DNode n) {
        ArrayList l = new ArrayList(1);
        while(n != null) { l.add(n); n = n.getParent(); }
        Object []ar = new Object[l.size()];
        for(int i=0 ; i<ar.length ; i++)
            ar[i] = l.get(l.size()-1-i);
        return new TreePath(ar);
    }

    public static final float[] transformMatrix(X3DNode tf, float[] matrix) {
        if(tf.getType() == 50) {
            int[] tr = tf.getIntArray(0), sc = tf.getIntArray(3), ce = tf.getIntArray(5);
            float[] ro = tf.getFloatArray(2), so = tf.getFloatArray(4);
            float d = 1.0f/32768.0f; // fixed point to float factor
            Math3D.translate(matrix, -tr[0]*d, -tr[1]*d, -tr[2]*d); // translation
            if(sc[0] == sc[1] && sc[0] == sc[2]) {// same scale simple scaling
                if(sc[0] != 32768)
                    Math3D.scale(matrix, sc[0]*d, sc[0]*d, sc[0]*d);
            } else {
                Math3D.rotateAroundAxis(matrix, 0,0,0, so[0], so[1], so[2], -so[3]);  // scale orientation
                Math3D.scale(matrix, sc[0]*d, sc[1]*d, sc[2]*d);   // scale
                Math3D.rotateAroundAxis(matrix, 0,0,0, so[0], so[1], so[2], so[3]);  // scale orientation back
            }
            Math3D.rotateAroundAxis(matrix, 0,0,0, ro[0], ro[1], ro[2], ro[3]); // rotation
            Math3D.translate(matrix, tr[0]*d, tr[1]*d, tr[2]*d); // translation
            Math3D.translate(matrix, ce[0]*d, ce[1]*d, ce[2]*d); // center
        }
        return matrix;
    }


    /**
     * returns the zero based index of a node in its parent's children.
     * @param node x3dNode
     * @return int zero based index of a node in its parent's children
     */
    public static final int getIndexInChildren(X3DNode node) {
        X3DNode parent = node.getParent();
        for(int i = 0; i < parent.getChildren().length; i++) { // for each child of parent group
            if(node.equals(parent.getChildren()[i]))
                return i;
        }
        return -1; // return -1 if node not found
    }


    public static final void copySceneImagesToFolder(GUINode scene, File folderTo, File currentFolder) {
        if(scene == null) return;
        for(Iterator i = NodeUtils.traverseNodes(scene, NodeUtils.TRAVERSE_ALL_SKIP_USE_INSTANCE); i.hasNext(); ) { // skip USE instances
            GUINode gui = (GUINode) i.next();
            if(gui.getType() == 20 || gui.getType() == 56) { // image texture or rendering node: copy its file to new folder
                String imageName = gui.getString(3);
                if(imageName != null && imageName.length() > 0 && !imageName.startsWith(decode("")))
                    try {
                        File source = new File(currentFolder, imageName), target = new File(folderTo, imageName);
                        if(isInsideFolder(currentFolder, source) && isInsideFolder(folderTo, target) && source.exists())
                            Utils.copyFile(source, target);
                    }
                    catch(Exception ex) { System.err.println(decode("")+imageName); }
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException { // true if file resolves to a location inside folder
        String base = (folder == null ? new File("") : folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    public static boolean isGroupShape(GUIShape s) { return isGroupShape((X3DNode) s); }
    public static boolean isGroupShape(GUINode n) { return isGroupShape((X3DNode) n); }
    public static boolean isGroupShape(X3DNode n) {
        return (n.getType() == 39 && n.getField(5).getRoutesCount() > 0);
    }
    public static boolean isGroupShapeEmpty(GUINode n) {
        return (n.getType() != 39 || n.getField(5).getRoutesCount() == 0);
    }

    private static String decode(String str) { // decodes obfuscated string constants
        char K[] = str.toCharArray();
        int kl = K.length;
        for(int i=0 ; i<kl ; i++) {
            switch(i % 5) {
                case 0: K[i] = (char) (K[i] ^ 0x71); break; case 1: K[i] = (char) (K[i] ^ 0x3f); break;
                case 2: K[i] = (char) (K[i] ^ 0x6b); break; case 3: K[i] = (char) (K[i] ^ 0xe); break;
                default: K[i] = (char) (K[i] ^ 0x3e);
            }
        }
        return new String(K);
    }
}
