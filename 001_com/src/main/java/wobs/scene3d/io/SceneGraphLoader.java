package wobs.scene3d.io;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.galnotec.project.PortBundle;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;

import wobs.scene3d.GUIBrowser;
import wobs.scene3d.Messages;
import wobs.scene3d.PlayerToGUIParser;
import wobs.scene3d.PortFieldMap;
import wobs.scene3d.gui.guinodes.GUICoordinate;
import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.guinodes.GUITextureCoordinate;
import wobs.scene3d.gui.guinodes.GUIViewpoint;
import wobs.scene3d.nodes.Node;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Fields;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.ArrayWrapper$Int;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Parser;
import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.Vertex3D_fp;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.util.IntWrapper;
import wobs.scene3d.util.Utils;

/**
 * A class for tasks related with the loading of scene graphs from the disk.
 * <p>
 * It incorporates the post-processing and backward compatibility fixes
 * for older versions of the supported file formats.
 *</p>
 */
public class SceneGraphLoader {

    /**
     * Loads a scene (and its optional positions file), parsing it according to the
     * given file format version.
     *
     * @param mainFile
     *            the main file for this scene
     * @param optPosFile
     *            the optional positions file for this scene, may be null
     * @param wfVersion
     *            the file format version, as read by Parser.readVersion()
     * @param frameBundle
     *            port bundle handed to the parser
     * @param meshBundle
     *            port bundle handed to the parser
     * @param animSettingsMainFile
     *            the port field settings for the main file
     * @param animSettingsPosFile
     *            the port field settings for the positions file
     * @param adjustFarClip passed on to the viewpoint bound adjustments
     * @param adjustNearClip passed on to the viewpoint bound adjustments
     * @param rebuildNeighbors passed on to the viewpoint bound adjustments
     * @param optimizeGeometry passed on to the viewpoint bound adjustments
     * @return the loaded scene
     */
    public static final GUIScene loadScene(File mainFile,
            File optPosFile, double wfVersion, PortBundle frameBundle,
            PortBundle meshBundle, PortFieldMap animSettingsMainFile, PortFieldMap animSettingsPosFile,
            boolean adjustFarClip, boolean adjustNearClip, boolean rebuildNeighbors,
            boolean optimizeGeometry) {

        GUIScene scene = null;
        GUIScene overlay = null;

        Utils.logMessage(decode("") + wfVersion);

        try {
            if (wfVersion >= 4.0) {
                scene = WF3DParser4_0.load(mainFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle, animSettingsMainFile, animSettingsPosFile);

                if (optPosFile != null) {
                    overlay = WF3DParser4_0.load(optPosFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle, animSettingsMainFile, animSettingsPosFile);
                }
            } else if (wfVersion >= 2.1f) {
                scene = WF3DParser21.parse(mainFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle);

                if (optPosFile != null) {
                    overlay = WF3DParser21.parse(optPosFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle);

                }
            } else if (wfVersion >= 2.0) {
                scene = WF3DParser20.load(mainFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle);

                if (optPosFile != null) {
                    overlay = WF3DParser20.load(optPosFile.toURI().toURL(), false, false, new GUIBrowser(), frameBundle, meshBundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resolveUrlFields(scene, new GUIBrowser(), mainFile.getParentFile());
        resolveUrlFields(overlay, new GUIBrowser(), mainFile.getParentFile());

        // Backward compatibility fixes
        applyVersionFixesWithFlags(scene, (overlay == null) ? scene : overlay, wfVersion, adjustFarClip, adjustNearClip, rebuildNeighbors, optimizeGeometry);

        Utils.logMessage(decode(""));

        return scene;
    }

    /**
     * Loads the given scene file into a GUIScene.
     * Also calls the appropriate convert/parse options.
     *
     * @param name the scene file.
     * @param adjustFarClip passed on to the post-processing
     * @param adjustNearClip passed on to the post-processing
     * @param rebuildNeighbors passed on to the post-processing
     * @param optimizeGeometry passed on to the post-processing
     * @param owner the component which will be used as the parent when any dialog boxes are displayed
     * @return the GUIScene or null if loading failed.
     */
    public static final GUIScene loadSceneFile(File name, boolean adjustFarClip, boolean adjustNearClip, boolean rebuildNeighbors, boolean optimizeGeometry, Component owner) {

        GUIBrowser guiBrowser = new GUIBrowser();
        GUIScene scene = null;

        try {
            if (!name.getName().toLowerCase().endsWith(decode("")) && !name.getName().toLowerCase().endsWith(decode(""))) {
                if (VRMLParser.isVRMLStream((name.toURI().toURL()).openStream())) {
                    Utils.logMessage(decode(""));

                    scene = (GUIScene) VRMLParser.parse(new ProgressMonitorInputStream(owner, Messages.getString(decode("")), guiBrowser.getResource(name.toURI().toURL())), name.toURI().toURL().getFile(), false, false, guiBrowser);
                    resolveInlines(scene, name.getParentFile().toURI().toURL(), scene);

                    scene.setGUIName(Utils.stripExtension(name.getName()) + decode(""));

                    Utils.logMessage(decode(""));

                    // Post-process the scene...
                    postProcessScene(scene, adjustFarClip, adjustNearClip, rebuildNeighbors, optimizeGeometry, owner);

                    // Resolve TextureNode URI's ...
                    resolveUrlFields(scene, guiBrowser, name.getParentFile());
                    loadNodeReferences((GUINode) scene, (GUINode) scene);
                } else {
                    Utils.logMessage(decode(""));
                    float fileVersion = Parser.readVersion(name.toURI().toURL(), guiBrowser);
                    if (fileVersion == 5.05f) {
                        scene = (GUIScene) PlayerToGUIParser.parse(name.toURI().toURL(), false, false, guiBrowser);
                        scene.setGUIName(Utils.stripExtension(name.getName()) + decode(""));
                        loadNodeReferences((GUINode) scene, (GUINode) scene);
                        scene.rebuildNodeList();
                    } else if (fileVersion >= 5.0f) {
                        scene = (GUIScene) PlayerToGUIParser.parse(name.toURI().toURL(), false, false, guiBrowser);
                        scene.setGUIName(Utils.stripExtension(name.getName()) + decode(""));
                        loadNodeReferences((GUINode) scene, (GUINode) scene);
                        scene.rebuildNodeList();
                    } else {
                        scene = loadScene(name, null, fileVersion, null, null, null, null, adjustFarClip, adjustNearClip, rebuildNeighbors, optimizeGeometry);
                    }
                }
            } else {
                Utils.logMessage(decode(""));

                scene = (GUIScene) X3DParser.parse(name.toURI().toURL(), false, false, guiBrowser);
                scene.setGUIName(Utils.stripExtension(name.getName()) + decode(""));
                Utils.logMessage(decode(""));

                // Post-process the scene...
                postProcessScene(scene, adjustFarClip, adjustNearClip, rebuildNeighbors, optimizeGeometry, owner);

                // Resolve TextureNode URI's ...
                resolveUrlFields(scene, guiBrowser, name.getParentFile());
                loadNodeReferences((GUINode) scene, (GUINode) scene);
            }
        } catch (Exception e) {
            Utils.logError(decode("") + name.getPath(), e);
        }
        return scene;
    }

    /**
     * Replace Inline nodes with the top-level of the resolved URI.
     *
     * @param node node to make inline.
     * @param base URL base.
     * @param targetScene the scene the inlined nodes are added to
     */
    private static final void resolveInlines(X3DNode node, URL base, GUIScene targetScene) {
        if (node.getType() == 23) {

            X3DNode parent = node.getParent();
            parent.removeChild(node);

            try {
                GUIBrowser browser = new GUIBrowser();
                GUIScene scene = (GUIScene) VRMLParser.parse(browser.getResource(new URL(base, node.getString(3))), new URL(base, node.getString(3)).getFile(), false, false, browser);

                // Add the supported top-level children to the parent
                if (scene != null) {
                    // Make sure there are no duplicate nodes
                    renameDuplicateNodes(scene, targetScene);

                    for (int i = 0; i < scene.getChildren().length; i++) {
                        if (scene.getChildren()[i].getType() == 39
                                || scene.getChildren()[i].getType() == 50
                                || scene.getChildren()[i].getType() == 19
                                || scene.getChildren()[i].getType() == 0
                                || scene.getChildren()[i].getType() == 51
                                || scene.getChildren()[i].getType() == 14
                                || scene.getChildren()[i].getType() == 33) {
                            parent.addChild(scene.getChildren()[i]);
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println(Messages.getString(decode("")) + node.getString(3));
                e.printStackTrace();
            }
        }
        for (int i = 0; i < node.getChildren().length; i++) {
            resolveInlines(node.getChildren()[i], base, targetScene);
        }
    }

    /**
     * Makes sure that all nodes in the two scenes have unique names.
     * A duplicate node name gets a number appended. If another node with that name already exists in either
     * scene, we increase the number appended to the name until there are no more conflicts.
     * 
     * @param scene1 the scene whose nodes get renamed
     * @param scene2 the scene whose names must not be reused
     */
    private static final void renameDuplicateNodes(GUIScene scene1, GUIScene scene2) {

        Set names1 = NodeUtils.getNodeNames(scene1);
        Set names2 = NodeUtils.getNodeNames(scene2);

        for (Iterator namesIter = names1.iterator(); namesIter.hasNext();) {
            String name = (String) namesIter.next();
            if (names2.contains(name)) {
                // Loop until we have a unique name
                int num = 0;
                String newName = name + "" + num;
                while (names2.contains(newName) || names1.contains(newName)) {
                    newName = newName.substring(0, newName.lastIndexOf("") + 1) + ++num;
                }
                scene1.renameNode(name, newName);
                // Add new name to the set (such that subsequent renames
                // do not cause duplicates)
                names2.add(newName);
            }
        }
    }

    /**
     * Additional processing that is performed on an imported scene graph.
     */
    private static final void postProcessScene(GUIScene scene, boolean extendFarClip, boolean extendNearClip, boolean rebuildTree, boolean rebuildGeometry, Component owner) {
        // Without the flag, a viewpoint is only added when the scene has none
        if (!extendNearClip) {
            extendNearClip = true;
            Iterator allNodes = NodeUtils.traverseNodes(scene, -4);
            while (allNodes.hasNext()) {
                if (((GUINode) allNodes.next()).getType() == 51) {
                    extendNearClip = false;
                    break;
                }
            }
        }

        ensureInfoNode(scene);
        ensureViewpointNode(scene, extendNearClip);

        boolean useHiresTextures = confirmOversizedScene(scene, owner);

        triangulateGeometry((GUINode) scene);

        if (useHiresTextures)
            optimizeGeometry(scene, owner);

        normalizeNode((X3DNode) scene);

        // Clear out unsupported nodes
        removeUnsupportedNodes((X3DNode) scene);

        // Strip empty nodes
        pruneEmptyGroups((X3DNode) scene);

        // Remove dangling routes
        removeDanglingRoutes((X3DScene) scene);

        // Clean unused interpolators
        removeUnroutedInterpolators((X3DNode) scene, (X3DScene) scene);
        // Removing interpolators may have left dangling routes
        removeDanglingRoutes((X3DScene) scene);

        mergeSharedInterpolators((X3DScene) scene);
        wrapMultipleShapes(scene, scene);

        int[] bboxMin = new int[] { };
        int[] bboxMax = new int[] { };
        NodeUtils.findWorldCoordinateBounds(scene, bboxMin, bboxMax);

        applyViewpointBounds(scene, true, extendFarClip, extendNearClip, rebuildTree, rebuildGeometry, bboxMin, bboxMax);

        setupInitialViewpoint(scene, bboxMin, bboxMax);

        addMissingSensors((X3DNode) scene);

        // Only the first top-level node of type 53 is checked
        X3DNode[] children = scene.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i].getType() == 53) {
                if (String.valueOf(children[i].getString(0)).indexOf(decode("")) >= 0) {
                    cleanupNodeTree((X3DNode) scene);
                }
                break;
            }
        }

        scene.rebuildNodeList();
    }

    /**
     * Returns true if scene contains node of type 3
     * 
     * @param scene
     * @return boolean
     */
    private static final boolean containsBackgroundNode(GUIScene scene) {
        
        Iterator allNodes = NodeUtils.traverseNodes(scene, -4);
        boolean contains = false;
        while (allNodes.hasNext()) {
            X3DNode node = (X3DNode)allNodes.next();
            if (node.getType() == 3) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    
    /**
     * Returns true if scene contains node of type 17
     * 
     * @param scene
     * @return boolean
     */
    private static final boolean containsFogNode(GUIScene scene) {
        
        Iterator allNodes = NodeUtils.traverseNodes(scene, -4);
        boolean contains = false;
        while (allNodes.hasNext()) {
            X3DNode node = (X3DNode)allNodes.next();
            if (node.getType() == 17) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    
    /**
     * Sets a copy of the first node of type 27 (or a new one) as the scene's
     * field 2 and sets its default values.
     * @param scene
     * @return node set on the scene
     */
    private static final GUINode ensureInfoNode(GUIScene scene) {
        
        // use the first one found
        Iterator allNodes = NodeUtils.traverseNodes(scene, -4);
        GUINode node = null;
        while (allNodes.hasNext()) {
            GUINode temp = (GUINode) allNodes.next();
            if (temp.getType() == 27) {
                node = temp;
                break;
            }
        }
        
        if (node == null) {
            node = NodeUtils.newGUINode("", 27);
        } else {
            // clone the node so it will not be part of the scene
            node = (GUINode)node.clone();
        }
        
        scene.getField(2).set(node);
        scene.getNode(4).getField(4).set(node.getBoolean(1));
        
        if (node.getString(3).equals(decode("")) == false && node.getString(3).equals(decode("")) == false) {
            node.getField(3).set(decode(""));
        }
        node.getField(0).set(new float[]{-1f, -1f, -1f});

        node.getField(2).set(0.49f);
        
        return node;
    }

    /**
     * Insure that there is a ViewpointNode in the scene, that it is named,
     * and set it on the scene.
     * @param scene
     * @param addViewpoint whether to always add a new viewpoint
     * @return node found or created
     */
    private static final GUINode ensureViewpointNode(GUIScene scene, boolean addViewpoint) {
    
        Iterator allNodes = NodeUtils.traverseNodes(scene, -4);
        GUINode node = null;
        GUINode temp = null;
        while (allNodes.hasNext()) {
            temp = (GUINode)allNodes.next();
            if (temp.getType() == 51) {
                if (temp.getName().length() <= 0) {
                    int index = -1;
                    String vpPrefix = Messages.getString(decode("")) + " ";
                    while (scene.getNode(vpPrefix + ++index) != null) {
                        ;
                    }
                    ((X3DNode)temp).name = vpPrefix + index;
                }
                node = temp;
                break;
            }
        }
        
        // Add a viewpoint if requested or none are present
        if (addViewpoint || node == null) {
            node = NodeUtils.newGUINode("", 51);
            scene.addChild((X3DNode) node);
        }

        if (node.getName().length() <= 0) {
            int index = -1;
            String vpPrefix = Messages.getString(decode("")) + " ";
            while (scene.getNode(vpPrefix + ++index) != null) {
                ;
            }
            ((X3DNode)node).name = vpPrefix + index;
        }
        
        scene.setRootNode(node);
        
        return node;
    }
    
    /**
     * Apply version-specific fixes to convert the scene to a current scene equivalent.
     * 
     * @see wobs.scene3d.io.SceneGraphLoader#loadScene(File, File, double, PortBundle, PortBundle, PortFieldMap, PortFieldMap, boolean, boolean, boolean, boolean)
     * @param scene the scene to fix.
     * @param overlay the scene used as the reference source for node references.
     * @param wfVersion the version of the currently opened scene.
     */
    public static void applyVersionFixes(GUIScene scene, GUIScene overlay, double wfVersion) {
        applyVersionFixesWithFlags(scene, overlay, wfVersion, false, false, false, false);
    }
    
    private static final void applyVersionFixesWithFlags(GUIScene scene, GUIScene overlay, double wfVersion, boolean adjustFarClip, boolean adjustNearClip, boolean rebuildNeighbors, boolean optimizeGeometry) {
        // Default settings
        scene.getField(0).set(new X3DNode[0]);
        scene.getField(1).set(new X3DNode[0]);
        scene.getField(3).set(new X3DNode[0]);

        // Convert an old settings node to the new node type.
        if (scene.getNode(5).getType() != 56 || scene.getNode(5).getFieldsCount() == NodeUtils$Fields.getFieldsCount(20)) {
            GUINode newSettings = NodeUtils.newGUINode("", 56);
            newSettings.getField(3).set(scene.getNode(5).getField(3));
            newSettings.getField(4).set(scene.getNode(5).getField(4));
            newSettings.getField(0).set(scene.getNode(5).getField(0));
            newSettings.getField(1).set(scene.getNode(5).getField(1));
            newSettings.getField(2).set(scene.getNode(5).getField(2));
            newSettings.getField(10).set(scene.getInt(9));
            newSettings.getField(5).set(scene.getBoolean(10));
            scene.getField(5).set(newSettings);
        }

        if (wfVersion <= 2.0) {
            try {
                scene.getNode(2).getField(3).set(decode(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scene.getNode(5).getField(9).set(2);

        // Ensure an RGB color.
        if (scene.getNode(2).getFloatArray(0).length < 3) {
            float[] tmpFixRGBColor = new float[3];
            if (scene.getNode(2).getFloatArray(0).length == 1) {
                tmpFixRGBColor[1] = scene.getNode(2).getFloat(0);
            }
            scene.getNode(2).getField(0).set(tmpFixRGBColor);
        }
        
        if (scene.getNode(2).getFloat(2) == 1.0f) {
            scene.getNode(2).getField(2).set(0.0f);
        }
        
        normalizeNode((X3DNode) scene);
        normalizeNode((X3DNode) overlay);

        // Ensure references are there
        loadNodeReferences((GUINode) scene, (GUINode) overlay);
        fixNodeTypes(scene, (GUINode) scene, wfVersion);
        removeDanglingRoutes((X3DScene) scene);

        // Save settings to restore after the reset below
        X3DNode oldInfoP = scene.getNode(5).getNode(27);
        float distanceP = scene.getNode(5).getFloat(26);
        float heightP = scene.getNode(5).getFloat(22);

        int[] bboxMin = new int[] { };
        int[] bboxMax = new int[] { };
        NodeUtils.findWorldCoordinateBounds(scene, bboxMin, bboxMax);
        setupInitialViewpoint(scene, bboxMin, bboxMax);

        if (oldInfoP.getNode(1).getNode(1).getValuesCount(0) > 0) {
            X3DNode infoPNode = scene.getNode(5).getNode(27);
            infoPNode.getNode(0).getNode(0).getField(1).set(oldInfoP.getNode(0).getNode(0).getInt(1));
            infoPNode.getNode(0).getNode(0).getField(5).set(oldInfoP.getNode(0).getNode(0).getFloat(5));
            scene.getNode(5).getField(26).set(distanceP);
            scene.getNode(5).getField(22).set(heightP);
            infoPNode.getField(5).set(scene.getNode(5).getField(18));
        }

        if (wfVersion < 5.0f) {
            Iterator nodes = NodeUtils.traverseNodes(scene, -4);
            while (nodes.hasNext()) {
                GUINode n = (GUINode) nodes.next();
                if (n.getType() == 51) {
                    GUIViewpoint.updateCenter(n, bboxMin, bboxMax);
                }
            }

            applyViewpointBounds(scene, true, adjustFarClip, adjustNearClip, rebuildNeighbors, optimizeGeometry, bboxMin, bboxMax);

            // Extend the array to 23 entries, keeping the first 21
            int[] AIG = new int[23];
            AIG[21] = 864;
            AIG[22] = 1232;

            ArrayWrapper.arraycopy(scene.getNode(2).getIntArray(6), 0, AIG, 0, 21);

            scene.getNode(2).getField(6).set(AIG);
        }

        scene.rebuildNodeList();
    }

    /**
     * Makes the texture URLs of type 20 and 56 nodes relative to the base
     * directory and loads their textures.
     * 
     * @param scene the scene object
     * @param guiBrowser the browser used to load the textures
     * @param base the base directory
     */
    private static void resolveUrlFields(GUIScene scene, GUIBrowser guiBrowser, File base) {
        // Iterate over all nodes
        Iterator iter = NodeUtils.traverseNodes(scene, -2);
        while (iter.hasNext()) {
            GUINode n = (GUINode) iter.next();

            if ((n.getType() == 20 || n.getType() == 56)
                    && (n.getString(3).length() > 0 || n.getString(4).length() > 0)) {

                try {
                    if (n.getString(3).length() > 0) {
                        String texUri = n.getString(3);
                        URI texture = null;

                        try {
                            // First, we assume we're dealing with a raw URI.
                            texture = new URI(texUri);

                            if (texture.isAbsolute() && !texture.getScheme().equals(decode("")) && !texture.getScheme().startsWith(decode(""))) {
                                texture = new URI(decode(""), texture.getSchemeSpecificPart(), texture.getFragment());
                            }
                        } catch (URISyntaxException e) {
                            if (new File(texUri).isAbsolute()) {
                                texture = new File(texUri).toURI();
                            } else {
                                texture = new File(base, texUri).toURI();
                            }
                        }

                        if (! texture.isAbsolute()) {
                            texture = base.toURI().resolve(texture);
                        }

                        if (texture.getScheme().equals(decode(""))) {
                            File diskFile = new File(texture);

                            if (diskFile.isDirectory()) {
                                System.out.println(decode("") + texUri);
                                texture = URI.create("");
                            } else {                            
                                texture = base.toURI().relativize(texture);
                            }
                        }

                        n.getField(3).set(texture.toString());
                    }
                    if (n.getString(4).length() > 0) {
                        String texUri = n.getString(4);
                        URI mask = null;

                        try {
                            // First, we assume we're dealing with a raw URI.
                            mask = new URI(texUri);

                            if (mask.isAbsolute() && !mask.getScheme().equals(decode("")) && !mask.getScheme().startsWith(decode(""))) {
                                mask = new URI(decode(""), mask.getSchemeSpecificPart(), mask.getFragment());
                            }
                        } catch (URISyntaxException e) {
                            if (new File(texUri).isAbsolute()) {
                                mask = new File(texUri).toURI();
                            } else {
                                mask = new File(base, texUri).toURI();
                            }
                        }

                        if (! mask.isAbsolute()) {
                            mask = base.toURI().resolve(mask);
                        }

                        if (mask.getScheme().equals(decode(""))) {
                            File diskFile = new File(mask);

                            if (diskFile.isDirectory()) {
                                System.out.println(decode("") + texUri);
                                mask = URI.create("");
                            } else {                            
                                mask = base.toURI().relativize(mask);
                            }
                        }

                        n.getField(4).set(mask.toString());
                    }
                    
                    Texture3D tex = guiBrowser.loadTexture(new URL(base.toURI().toURL(), n.getString(3)).toString(), new URL(base.toURI().toURL(), n.getString(4)).toString());
                    n.getField(0).set(tex);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load references that some nodes may have. The node p is the
     * counterpart of n that the references are taken from; it is
     * replaced by n when missing or of another type.
     * 
     * @param n the node
     * @param p the reference node
     */
    private static final void loadNodeReferences(GUINode n, GUINode p) {
        if (p == null || n.getType() != p.getType()) {
            p = n;
        }
        
        if (n.getType() == 39) {
            ((GUIShape) n).loadFromNode(p);
        }
        if (n.getType() == 10) {
            ((GUICoordinate)n).loadIndices(p);
        }
        if (n.getType() == 46) {
            ((GUITextureCoordinate) n).loadFromNode(p);  
        }
    
        // Recurse into the node fields
        for (int i=0; i<n.getFieldsCount(); i++) {
            X3DField sf = n.getField(i);
            X3DField sf2 = (p != null) ? p.getField(i) : sf;
            if (sf.getType() == 3 || sf.getType() == 14) {
                for (int j = 0; j < sf.getValuesCount(); j++) {
                    GUINode fc = (GUINode) sf.getNodeArray()[j];
                    GUINode fc2 = (j < sf2.getValuesCount()) ? (GUINode) sf2.getNodeArray()[j] : fc;                
                    loadNodeReferences(fc, fc2);
                }
            }
        }
    }

    /**
     * Fix some version specific node issues.
     * 
     * @param scene the scene the node belongs to
     * @param n the node to modify
     * @param wfVersion the scene version
     */
    private static final void fixNodeTypes(GUIScene scene, GUINode n, double wfVersion) {

        if (n.getType() == 39) {
            if ((n.getName().equals(decode(""))) || (n.getName().equals(decode("")))) {
                n.setGUIName(decode(""));
                scene.removeChild((X3DNode) n);
            }

        }

        if (n.getType() == 14) {
            if (n.getName().equals(decode(""))) {
                n.setGUIName("");
            }
        }

        if (n.getType() == 49) {
            if (n.getName().equals(decode(""))) {
                n.setGUIName("");
            }
        }

        if (n.getType() == 51) {
            if ((n.getName().equals(decode(""))) || (n.getName().equals(decode("")))) {
                scene.removeChild((X3DNode) n);
                return;
            }
        }

        if (n.getType() == 39) {
            try {
                if (wfVersion < 2.1f) {
                    n.getNode(0).getNode(0).getField(8).set(n.getNode(1).getInt(17));
                }
            } catch (Exception e) {
                Utils.logError(decode(""), e);
            }
            try {
                if (wfVersion < 5.0) {
                    n.getNode(0).getNode(0).getField(7).set(n.getNode(0).getNode(0).getFloat(7) / 100.0f);
                }
            } catch (Exception e) {
                Utils.logError(decode(""), e);
            }
        }

        // Recurse into the node fields, last value first
        for (int i=0; i<n.getFieldsCount(); i++) {
            X3DField sf = n.getField(i);
            if (sf.getType() == 3 || sf.getType() == 14) {
                for (int j = sf.getValuesCount(); --j >=0 ;) {
                    GUINode fc = (GUINode) sf.getNodeArray()[j];
                    fixNodeTypes(scene, fc, wfVersion);
                }
            }
        }

    }

    /**
     * Clean up node tree after conversion
     * 
     * @param n
     */
    private static final void cleanupNodeTree(X3DNode n) {

        if (n.getType() == 54) {
            X3DNode[] children = n.getChildren();

            for (int i = 0; i < children.length; i++) {
                if (children[i].getType() == 44) {
                    n.removeChild(children[i]);
                    break;
                }
            }
        }

        if (n.getType() == 39) {
            X3DNode[] textures = n.getNode(0).getNode(1).getNodeArray(5);

            for (int i = 0; i < textures.length; i++) {
                String url = textures[i].getString(3);
                if (url.startsWith(decode(""))) {
                    return;
                }
                textures[i].getField(3).set(Utils.cleanName(url));
            }
        }

        X3DNode[] children = n.getChildren();

        for (int i = 0; i < children.length; i++) {
            cleanupNodeTree(children[i]);
        }

    }

    /**
     * Sets the scene defaults for a Y-axis up scene.
     */
    public static final void applyYUpDefaults(GUIScene aScene) {

        aScene.getNode(5).getField(10).set(5);
        aScene.getNode(2).getField(3).set(decode(""));
        aScene.getNode(2).getField(10).set(true);
        aScene.getNode(2).getField(11).set(true);

        aScene.getNode(2).getField(6).set( new int[] { });

        // Fix viewpoints orientation
        Iterator nodes = NodeUtils.traverseNodes(aScene, -4);
        while (nodes.hasNext()) {
            GUINode node = (GUINode) nodes.next();
            if (node.getType() == 51) {
                node.getField(11).set((float)(Math.PI / 2.0));
                node.getField(10).set((float)-(Math.PI / 2.0));
            }
        }
    }

    /**
     * Sets the scene defaults for a Z-axis up scene.
     */
    public static final void applyZUpDefaults(GUIScene aScene) {
        aScene.getNode(5).getField(10).set(3);
        aScene.getNode(2).getField(3).set(decode(""));
        aScene.getNode(2).getField(10).set(false);
        aScene.getNode(2).getField(11).set(false);
        
        aScene.getNode(2).getField(6).set( new int[] { });

        // Fix viewpoints orientation
        Iterator nodes = NodeUtils.traverseNodes(aScene, -4);
        while (nodes.hasNext()) {
            GUINode node = (GUINode) nodes.next();
            if (node.getType() == 51) {
                node.getField(11).set((float)Math.PI);
                node.getField(10).set((float)-Math.PI);
            }
        }
    }

    /**
     * Resets the node held in field 27 of the scene's settings node.
     */
    private static final void setupInitialViewpoint(X3DScene scene, int[] bboxMin, int[] bboxMax) {

        X3DNode n = scene.getNode(5).getNode(27);

        int[] eye = new int[] { };
        int diam = Math.max(2 * (bboxMax[0] - bboxMin[0]), 2 * (bboxMax[2] - bboxMin[2]));
        int[] center = new int[] { };
        int[] normal = new int[] { };
        int[] texcoord = new int[] { };
        GUINode texCoordsNode = NodeUtils.newGUINode("", 46);
        texCoordsNode.getField(0).set(texcoord);
        
        n.name = decode("");
        n.getNode(0).getNode(0).getField(8).set(5);
        n.getNode(0).getNode(0).getField(1).set(0);
        n.getNode(0).getNode(0).getField(5).set(0.3);
        n.getField(2).set(eye);
        n.getField(3).set(center);
        n.getNode(1).getNode(1).getField(0).set(Point3D_fp.buildBoxCorners(eye, center, n.getNode(1).getNode(1).getIntArray(0)));
        n.getNode(1).getNode(6).getField(0).set( new X3DNode[] { (X3DNode) texCoordsNode } );
        n.getNode(0).getNode(1).getField(3).set(new String[] { decode(""), decode(""), decode("") });
        n.getNode(0).getNode(1).getField(5).set(new X3DNode[] { (X3DNode) NodeUtils.newGUINode("", 20), (X3DNode) NodeUtils.newGUINode("", 20), (X3DNode) NodeUtils.newGUINode("", 20) });

        scene.getNode(5).getField(26).set(center[0] * 3.0517578e-05f);
        scene.getNode(5).getField(22).set(4.0f * center[1] * 3.0517578e-05f);

        n.getField(5).set(scene.getNode(5).getBoolean(18));

        n.getNode(1).getField(4).set(normal);

        loadNodeReferences((GUINode) n, (GUINode) n);
    }

    /**
     * Change distances and viewpoints based on the min and max of the vertices in the map
     * 
     * @param scene
     * @param bboxMin
     * @param bboxMax
     */
    private static final void applyViewpointBounds(GUIScene scene, boolean autoFar, boolean autoNear, boolean autoOffset, boolean adjustUv, boolean overrideUv, 
            int[] bboxMin, int[] bboxMax) {
        
        if (autoFar) {
            float farClip = Math.max(Math.max(bboxMax[0] - bboxMin[0], bboxMax[1] - bboxMin[1]), bboxMax[2] - bboxMin[2]) * 3.0517578e-05f;
            scene.getField(6).set(Math.max(scene.getFloat(6), farClip / 300.0f));
            scene.getField(7).set(Math.min(scene.getFloat(7), farClip * 100.0f));
        }

        if (autoNear) {
            float p_thickness = (bboxMax[2] - bboxMin[2]) * 3.0517578e-05f;
            float p_maxWidth = Math.max(bboxMax[0] - bboxMin[0], bboxMax[1] - bboxMin[1]) * 3.0517578e-05f;
            float p_maxDim = Math.max(p_thickness, p_maxWidth);
            scene.getField(12).set(p_maxDim * 0.01f);
            scene.getField(13).set(p_maxWidth * 0.01f);
        }

        // Move the viewpoint back so the scene geometry fits into view
        if (autoOffset) {
            double fov = scene.getRootNode().getFloat(0);   
            int frustumWidth = 300;
            int frustumHeight = 300;
            float THRESHOLD = (float)(Math.max(frustumWidth, frustumHeight) / Math.tan(fov / 2)) / 2;
            float p_minDist = bboxMax[2] * 3.0517578e-05f;
            float p_geomRadius = ((bboxMax[0] - bboxMin[0]) * 3.0517578e-05f / 2);
            float p_geomRadius2 = ((bboxMax[1] - bboxMin[1]) * 3.0517578e-05f / 2);
            p_minDist = (float) (p_minDist + Math.sqrt(p_geomRadius * p_geomRadius + p_geomRadius2 * p_geomRadius2) * THRESHOLD / (Math.max(frustumWidth, frustumHeight) / 2));
            scene.getRootNode().getField(3).set(new int[] { (bboxMax[0] + bboxMin[0]) / 2, (bboxMax[1] + bboxMin[1]) / 2, (int) (p_minDist * 32768.0f)});
             
            scene.getRootNode().getField(6).set(true);
        }

        if (adjustUv) {
            Iterator iter = NodeUtils.traverseNodes(scene, -4);
            while (iter.hasNext()) {
                GUINode vp = (GUINode) iter.next();
                if (vp.getType() == 51) {
                    if (overrideUv) {
                        GUIViewpoint.setMidpoint(vp, bboxMin, bboxMax);
                        continue;
                    }
                    GUIViewpoint.updateTransform(vp);
                }
            }
        }
    }

    /**
     * Removes unsupported nodes, shapes with unsupported geometry and
     * shapes whose type 21 or 22 geometry has no indices.
     *
     * @param node the node whose children are checked
     */
    private static final void removeUnsupportedNodes(X3DNode node) {
        X3DNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            X3DNode child = children[i];
            boolean remove = false;
            if (!Node.isSupportedNode(child)) {
                Utils.logMessage(decode("") + child.getName() + decode("")
                        + NodeUtils.getTypeName(child.getType()) + decode(""));
                remove = true;
            }
            if (child.getType() == 39) {
                if (!Node.isSupportedNode(child.getNode(1))) {
                    Utils.logError(decode("") + child.getNode(1).getName() + decode("")
                            + NodeUtils.getTypeName(child.getNode(1).getType()) + decode(""), new Exception());
                    remove = true;
                } else if (child.getNode(1).getType() == 21 && child.getNode(1).getIntArray(4).length == 0) {
                    remove = true;
                } else if (child.getNode(1).getType() == 22 && child.getNode(1).getIntArray(4).length == 0) {
                    remove = true;
                }
            }
            if (remove) {
                node.removeChild(child);
            } else {
                removeUnsupportedNodes(child);
            }
        }
    }

    /**
     * Removes child groups that end up without children.
     *
     * @param node the node to prune
     * @return true if the node has no children left
     */
    private static final boolean pruneEmptyGroups(X3DNode node) {
        X3DNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (((GUINode) children[i]).hasChildrenField() && pruneEmptyGroups(children[i])) {
                node.removeChild(children[i]);
            }
        }
        return node.getChildren().length == 0;
    }

    /**
     * Removes routes whose nodes are no longer in the scene. Interpolators and
     * type 48 nodes left without routes are removed as well.
     *
     * @param scene the scene to clean
     */
    private static final void removeDanglingRoutes(X3DScene scene) {
        for (int i = 0; i < scene.routedFields.getSize(); i++) {
            X3DField field = (X3DField) scene.routedFields.getValue(i);
            if (scene.getNode(field.getParent().getName()) == null) {
                scene.routedFields.remove(field);
            } else {
                for (int j = 0; j < field.getRoutesCount(); j++) {
                    X3DField target = field.getRouteAt(j);
                    if (scene.getNode(target.getParent().getName()) == null) {
                        scene.deleteRoute(field, target);
                    }
                }
                if (field.getRoutesCount() == 0) {
                    scene.routedFields.remove(field);
                    if (NodeUtils.isInterpolator(field.getParent()) || field.getParent().getType() == 48) {
                        field.getParent().getParent().removeChild(field.getParent());
                        // Start over, the removal may have changed the routed fields
                        i = -1;
                    }
                }
            }
        }
    }

    /**
     * Removes type 48 nodes none of whose fields 0 to 8 are routed.
     *
     * @param node the node to check
     * @param scene the scene holding the routes
     * @return true if the given node itself should be removed
     */
    private static final boolean removeUnroutedInterpolators(X3DNode node, X3DScene scene) {
        boolean unrouted = false;
        if (node.getType() == 48 && !scene.routedFields.contains(node.getField(0)) && !scene.routedFields.contains(node.getField(1))
                && !scene.routedFields.contains(node.getField(2)) && !scene.routedFields.contains(node.getField(3))
                && !scene.routedFields.contains(node.getField(4)) && !scene.routedFields.contains(node.getField(5))
                && !scene.routedFields.contains(node.getField(6)) && !scene.routedFields.contains(node.getField(7))
                && !scene.routedFields.contains(node.getField(8))) {
            unrouted = true;
        }
        X3DNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (removeUnroutedInterpolators(children[i], scene)) {
                node.removeChild(children[i]);
            }
        }
        return unrouted;
    }

    /**
     * Groups the interpolators by the nodes their field 3 is routed to. When the
     * interpolators of a target are not driven by a common source, a new type 48
     * node is added and routed to all of them.
     *
     * @param scene the scene to process
     */
    private static final void mergeSharedInterpolators(X3DScene scene) {
        ArrayList interpolators = collectInterpolators(scene, new ArrayList());
        Hashtable fieldsByTarget = new Hashtable();
        for (int i = 0; i < interpolators.size(); i++) {
            X3DNode node = (X3DNode) interpolators.get(i);
            X3DField field = node.getField(3);
            if (!scene.routedFields.contains(field)) {
                node.getParent().removeChild(node);
            }
            for (int j = 0; j < field.getRoutesCount(); j++) {
                X3DNode target = field.getRouteAt(j).getParent();
                ArrayList fields = (ArrayList) fieldsByTarget.get(target);
                if (fields == null) {
                    fields = new ArrayList();
                    fieldsByTarget.put(target, fields);
                }
                fields.add(field);
            }
        }
        Enumeration targets = fieldsByTarget.keys();
        while (targets.hasMoreElements()) {
            X3DNode target = (X3DNode) targets.nextElement();
            ArrayList fields = (ArrayList) fieldsByTarget.get(target);
            boolean needsTimer = false;
            for (int j = 0; j < fields.size(); j++) {
                X3DField source = Utils.findRoutingField(((X3DField) fields.get(j)).getParent().getField(0), scene);
                if (source == null) {
                    needsTimer = true;
                    break;
                }
                for (int k = 0; k < source.getRoutesCount(); k++) {
                    if (!fields.contains(source.getRouteAt(k).getParent().getField(3))) {
                        needsTimer = true;
                        break;
                    }
                }
            }
            if (needsTimer) {
                int index = 0;
                String prefix = target.getName() + Messages.getString(decode(""));
                for (; scene.getNode(prefix + index) != null; index++) {
                }
                GUINode timer = NodeUtils.newGUINode(prefix + index, 48);
                scene.addChild((X3DNode) timer);
                for (int j = 0; j < fields.size(); j++) {
                    X3DNode parent = ((X3DField) fields.get(j)).getParent();
                    scene.addRoute(timer.getField(6), parent.getField(0));
                }
            }
        }
    }

    /**
     * Collects all interpolator nodes below the given node.
     *
     * @param node the node to start from
     * @param list the list the interpolators are added to
     * @return the given list
     */
    private static ArrayList collectInterpolators(X3DNode node, ArrayList list) {
        if (NodeUtils.isInterpolator(node)) {
            list.add(node);
        }
        X3DNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            collectInterpolators(children[i], list);
        }
        return list;
    }

    /**
     * Wraps each shape in its own new grouping node when a node holds more
     * than one shape child. The new groups are named after the parent if
     * the parent has a name.
     * 
     * @param n
     *            The node to inspect.
     * @param scene
     *            The scene used to check for name clashes.
     */
    private static final void wrapMultipleShapes(X3DNode n, X3DScene scene) {
        X3DNode[] children = n.getChildren();

        if (((GUINode)n).hasChildrenField()) {
            int shapes_count = 0;
            int contains_children = 0;

            for (int i = 0; i < children.length; i++) {
                if (children[i].getType() == 39) {
                    shapes_count++;
                }
                if (((GUINode)children[i]).hasChildrenField()) {
                    contains_children++;
                }
            }

            if (shapes_count > 1) {
                int count = 0;
                for (int j = 0; j < children.length; j++) {

                    if (children[j].getType() == 39) {
                        X3DNode source = children[j];
                        X3DNode newNode = (X3DNode) NodeUtils.newGUINode("", 50);
                        // if parent node was not named,
                        // children should not be named
                        if (n.getName().length() > 0) {

                            while (scene.getNode(n.getName() + "" + count) != null) {
                                count++;
                            }
                            newNode.name = n.getName() + "" + count++;
                        }
                        newNode.getField(newNode.getChildrenIndex()).set(new X3DNode[] { source });
                        children[j] = newNode;
                        n.getField(n.getChildrenIndex()).set(children);
                    }
                }
            }
        }

        // Recurse
        for (int i = 0; i < children.length; i++) {
            wrapMultipleShapes(children[i], scene);
        }
    }

    /**
     * Adds a disabled type 49 node to every type 50 or 19 node that has
     * no such child.
     * 
     * @param node
     */
    private static final void addMissingSensors(X3DNode node) {
        X3DNode[] children = node.getChildren();

        if (node.getType() == 50 || node.getType() == 19) {
            boolean found = false;
            for (int i = 0; i < children.length; i++) {
                if (children[i].getType() == 49) {
                    found = true;
                }
            }
            if (!found) {
                X3DNode sensor = (X3DNode) NodeUtils.newGUINode("", 49);
                sensor.getField(0).set(false);
                node.addChild(sensor);
            }
        }

        for (int i = 0; i < children.length; i++) {
            addMissingSensors(children[i]);
        }
    }

    /**
     * Checks if the input scene satisfies certain criteria making it oversized
     * and asks the user whether the geometry should be optimized
     * 
     * @param scene The GUIScene to process.
     * @return true if the user chose to optimize. Otherwise false.
     */
    private static boolean confirmOversizedScene(GUIScene scene, Component owner) {
        IntWrapper numShapes = IntWrapper.zero();
        IntWrapper numStrips = IntWrapper.zero();
        IntWrapper numFans = IntWrapper.zero();

        Iterator iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            GUINode node = (GUINode) iter.next();

            if (node.getType() == 39) {
                numShapes.increment();

                GUINode fs = (GUINode) node.getNode(1);
                if (fs != null) {
                    int[] coordIndex = fs.getIntArray(4);

                    if (fs.getType() == 21) {
                        if (coordIndex.length >= 7) {
                            // count the faces, stopping after the second
                            int count = 0;
                            for (int i = 0; i < coordIndex.length; i++) {
                                if (coordIndex[i] < 0 || (i == coordIndex.length - 1)) {
                                    count++;
                                }
                                if (count > 1) {
                                    break;
                                }
                            }
                            if (count <= 1)
                                numStrips.increment();
                        } else {
                            numStrips.increment();
                        }
                    }

                    if (fs.getType() == 22 && (coordIndex.length < 3 || (coordIndex.length == 3 && coordIndex[2] == -1))) {
                        numFans.increment();
                    }

                }
            }

        }

        if (numStrips.intValue() > 50 || numFans.intValue() > 50 || (numStrips.intValue() + numFans.intValue()) >= Math3D.max(1, numShapes.intValue() / 2)) {
            String[] options = { Messages.getString(decode("")), Messages.getString(decode("")) };
            int choice = JOptionPane.showOptionDialog(owner, Messages.formatKey(decode(""), new String[] { Integer.toString((numStrips.intValue() + numFans.intValue())) }), Messages.getString(decode("")),
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
            if (choice == 0)
                return true;
        }

        return false;
    }

    /**
     * Merges the geometry of shapes that share the same named appearance into
     * the first of these shapes, transforming the vertices into its space.
     * 
     * @param scene the scene to optimize.
     * @param owner the parent owner of the progress bar.
     */
    private static final void optimizeGeometry(GUIScene scene, Component owner) {
        IntWrapper numShapes = IntWrapper.zero();

        Iterator iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            numShapes.increment();
            iter.next();
        }

        ProgressMonitor progressMonitor = new ProgressMonitor(owner, Messages.getString(decode("")), "", 0, 4 * numShapes.intValue());
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setProgress(1);

        int opsConducted = 0;

        /** Caches the transforms between pairs of parent nodes */
        Hash shapeToIsgb = new Hash();

        /** Maps shapes names to the first shape that used that name */
        Hash shapeToShape = new Hash();

        /** Maps a shape name to a mapping of vertices to their indices */
        Hash shapeToVertexIndexMap = new Hash();

        /** Maps shape name to coordIndex data */
        Hash shapeToCIndex = new Hash();

        /** Maps shape name to normal data */
        Hash shapeToNVec = new Hash();

        /** Maps shape name to normalIndex data */
        Hash shapeToNIndex = new Hash();
        
        /** Maps shape name to color data */
        Hash shapeToCVec = new Hash();
        
        /** Maps shape name to colorIndex data */
        Hash shapeToCIndex2 = new Hash();

        /** Maps shape name to texCoord data */
        Hash shapeToTVec = new Hash();

        /** Maps shape name to texCoordIndex data */
        Hash shapeToTIndex = new Hash();

        // Register the type 21 shapes and the buffers they need
        iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            X3DNode node = (X3DNode) iter.next();

            if ((node.getType() == 39) && (node.getNode(1).getType() == 21) && node.getNode(0).getName().length() > 0) {
                X3DNode s = node;
                X3DNode oldIfs = s.getNode(1);
                String shapeName = s.getNode(0).getName();
                X3DNode sOld = (X3DNode) shapeToShape.get(shapeName);

                if (sOld == null) {
                    // first time encountered, store a handle to the shape
                    shapeToShape.put(shapeName, s);
                    shapeToCVec.put(shapeName, new ArrayWrapper$Int(0));
                    shapeToVertexIndexMap.put(shapeName, new Hash());
                    shapeToNVec.put(shapeName, new ArrayWrapper$Int(0));
                    shapeToTVec.put(shapeName, new ArrayWrapper$Int(0));
                }

                if (shapeToCIndex2.get(shapeName) == null && (oldIfs.getValuesCount(3) > 0 || oldIfs.getNode(0).getValuesCount(0) > 0)) {
                    shapeToCIndex2.put(shapeName, new ArrayWrapper$Int(0));
                }

                if (shapeToCIndex.get(shapeName) == null && (oldIfs.getValuesCount(4) > 0 || oldIfs.getNode(1).getValuesCount(0) > 0)) {
                    shapeToCIndex.put(shapeName, new ArrayWrapper$Int(0));
                }

                if (shapeToNIndex.get(shapeName) == null && (oldIfs.getValuesCount(11) > 0 || oldIfs.getNode(5).getValuesCount(0) > 0)) {
                    shapeToNIndex.put(shapeName, new ArrayWrapper$Int(0));
                }

                if (shapeToTIndex.get(shapeName) == null && (oldIfs.getValuesCount(13) > 0 
                        || (oldIfs.getNode(6).getType() == 46 && oldIfs.getNode(6).getValuesCount(0) > 0))) {
                    shapeToTIndex.put(shapeName, new ArrayWrapper$Int(0));
                }
            }

            opsConducted++;
            if ((opsConducted & 255) == 0) {
                progressMonitor.setProgress(opsConducted);
            }
        }

        // Gather the data of the type 21 shapes and remove all but the first shape of each name
        iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            X3DNode node = (X3DNode) iter.next();

            if ((node.getType() == 39) && (node.getNode(1).getType() == 21) && node.getNode(0).getName().length() > 0) {
                X3DNode s = node;
                X3DNode oldIfs = s.getNode(1);
                String shapeName = s.getNode(0).getName();
                X3DNode fs = (X3DNode) shapeToShape.get(shapeName);

                remapIndexSet(oldIfs, 0, 0, 1, 3, shapeToCVec, shapeToCIndex2, shapeName);

                remapIndexSet(oldIfs, 5, 0, 3, 11, shapeToNVec, shapeToNIndex, shapeName);
                
                if (oldIfs.getNode(6).getType() == 46) {
                    remapIndexSet(oldIfs, 6, 0, 2, 13, shapeToTVec, shapeToTIndex, shapeName);
                }

                remapVertexIndices(shapeToIsgb, s, fs, shapeToVertexIndexMap, shapeToCIndex, shapeName);

                if (!s.equals(fs)) {
                    s.getParent().removeChild(s);
                }
            }

            opsConducted++;
            if ((opsConducted & 255) == 0) {
                progressMonitor.setProgress(opsConducted);
            }
        }

        // Write the gathered data into the remaining type 21 shapes
        Hash$Enum e = shapeToShape.keys();
        while (e.hasMoreElements()) {
            String shapeName = (String) e.nextElement();
            X3DNode fsOld = ((X3DNode) shapeToShape.get(shapeName)).getNode(1);

            X3DNode newColor = (X3DNode) fsOld.getNode(0).clone();
            newColor.name = "";
            newColor.getField(0).set(((ArrayWrapper$Int) shapeToCVec.get(shapeName)).toArray());
            fsOld.getField(0).set(newColor);

            // Flush vertices
            Hash newVertexIndexMapping = (Hash) shapeToVertexIndexMap.get(shapeName);
            int[] coordinates = new int[3 * newVertexIndexMapping.size()];
            Hash$Enum e2 = newVertexIndexMapping.keys();
            while (e2.hasMoreElements()) {
                ArrayWrapper$Int vertex = (ArrayWrapper$Int) e2.nextElement();
                int vertexIdx = newVertexIndexMapping.getInt(vertex);
                coordinates[3 * vertexIdx] = vertex.getValue(0);
                coordinates[3 * vertexIdx + 1] = vertex.getValue(1);
                coordinates[3 * vertexIdx + 2] = vertex.getValue(2);
            }

            X3DNode newVec = (X3DNode) fsOld.getNode(1).clone();
            newVec.name = "";
            newVec.getField(0).set(coordinates);
            fsOld.getField(1).set(newVec);

            X3DNode newNormal = (X3DNode) fsOld.getNode(5).clone();
            newNormal.name = "";
            newNormal.getField(0).set(((ArrayWrapper$Int) shapeToNVec.get(shapeName)).toArray());
            fsOld.getField(5).set(newNormal);

            if (fsOld.getNode(6).getType() == 46) {
                X3DNode newTexCoord = (X3DNode) fsOld.getNode(6).clone();
                newTexCoord.name = "";
                newTexCoord.getField(0).set(((ArrayWrapper$Int) shapeToTVec.get(shapeName)).toArray());
                fsOld.getField(6).set(newTexCoord);
            }

            // Address indices
            if (shapeToCIndex2.get(shapeName) != null) {
                int[] colorIndex = (int[]) ((ArrayWrapper$Int) shapeToCIndex2.get(shapeName)).toArray(); 
                fsOld.getField(3).set(colorIndex);
            }
                
            if (shapeToCIndex.get(shapeName) != null) {
                int[] newIndices = (int[]) ((ArrayWrapper$Int) shapeToCIndex.get(shapeName)).toArray();
                fsOld.getField(4).set(newIndices);
            }

            if (shapeToNIndex.get(shapeName) != null) {
                int[] newNormalIndex = (int[]) ((ArrayWrapper$Int) shapeToNIndex.get(shapeName)).toArray(); 
                fsOld.getField(11).set(newNormalIndex);
            }

            if (shapeToTIndex.get(shapeName) != null) {
                int[] newTexIndex = (int[]) ((ArrayWrapper$Int) shapeToTIndex.get(shapeName)).toArray(); 
                fsOld.getField(13).set(newTexIndex);
            }
        }

        shapeToShape.clear();
        shapeToVertexIndexMap.clear();
        shapeToCIndex.clear();
        shapeToCVec.clear();
        shapeToCIndex2.clear();
        
        // Register the type 22 shapes and the buffers they need
        iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            X3DNode node = (X3DNode) iter.next();

            if ((node.getType() == 39) && (node.getNode(1).getType() == 22) && node.getNode(0).getName().length() > 0) {
                X3DNode s = node;
                X3DNode oldIfs = s.getNode(1);
                String shapeName = s.getNode(0).getName();
                X3DNode fs = (X3DNode) shapeToShape.get(shapeName);

                if (fs == null) {
                    // first time encountered, store a handle to the shape
                    shapeToShape.put(shapeName, s);
                    shapeToCVec.put(shapeName, new ArrayWrapper$Int(0));
                    shapeToVertexIndexMap.put(shapeName, new Hash());
                }

                if (shapeToCIndex2.get(shapeName) == null && (oldIfs.getValuesCount(3) > 0 || oldIfs.getNode(0).getValuesCount(0) > 0)) {
                    shapeToCIndex2.put(shapeName, new ArrayWrapper$Int(0));
                }

                if (shapeToCIndex.get(shapeName) == null && (oldIfs.getValuesCount(4) > 0 || oldIfs.getNode(1).getValuesCount(0) > 0)) {
                    shapeToCIndex.put(shapeName, new ArrayWrapper$Int(0));
                }

            }
            opsConducted++;
            if ((opsConducted & 255) == 0) {
                progressMonitor.setProgress(opsConducted);
            }

        }

        opsConducted = (3 * numShapes.intValue());

        // Gather the data of the type 22 shapes and remove all but the first shape of each name
        iter = NodeUtils.traverseNodes(scene, -3);
        while (iter.hasNext()) {
            X3DNode node = (X3DNode) iter.next();

            if ((node.getType() == 39) && (node.getNode(1).getType() == 22) && node.getNode(0).getName().length() > 0) {
                X3DNode s = node;
                X3DNode oldIfs = s.getNode(1);
                String shapeName = s.getNode(0).getName();
                X3DNode fs = (X3DNode) shapeToShape.get(shapeName);

                remapIndexSet(oldIfs, 0, 0, 1, 3, shapeToCVec, shapeToCIndex2, shapeName);

                remapVertexIndices(shapeToIsgb, s, fs, shapeToVertexIndexMap, shapeToCIndex, shapeName);

                if (!s.equals(fs)) {
                    s.getParent().removeChild(s);
                }
            }

            opsConducted++;
            if ((opsConducted & 255) == 0) {
                progressMonitor.setProgress(opsConducted);
            }
        }

        // Write the gathered data into the remaining type 22 shapes
        Hash$Enum e3 = shapeToShape.keys();
        while (e3.hasMoreElements()) {
            String shapeName = (String) e3.nextElement();
            X3DNode s = (X3DNode) shapeToShape.get(shapeName);
            X3DNode fsOld = s.getNode(1);

            int[] colors = (int[]) ((ArrayWrapper$Int) shapeToCVec.get(shapeName)).toArray();
            fsOld.getNode(0).getField(0).set(colors);

            // Flush vertices
            Hash newVertexIndexMapping = (Hash) shapeToVertexIndexMap.get(shapeName);
            int[] coordinates = new int[3 * newVertexIndexMapping.size()];
            Hash$Enum e2 = newVertexIndexMapping.keys();
            while (e2.hasMoreElements()) {
                ArrayWrapper$Int vertex = (ArrayWrapper$Int) e2.nextElement();
                int i = newVertexIndexMapping.getInt(vertex);
                coordinates[3 * i] = vertex.getValue(0);
                coordinates[3 * i + 1] = vertex.getValue(1);
                coordinates[3 * i + 2] = vertex.getValue(2);
            }

            s.getNode(1).getNode(1).getField(0).set(coordinates);

            // Address indices
            if (shapeToCIndex2.get(shapeName) != null) {
                int[] colorIndex = (int[]) ((ArrayWrapper$Int) shapeToCIndex2.get(shapeName)).toArray(); 
                fsOld.getField(3).set(colorIndex);
            }
                
            if (shapeToCIndex.get(shapeName) != null) {
                int[] newIndices = (int[]) ((ArrayWrapper$Int) shapeToCIndex.get(shapeName)).toArray();
                fsOld.getField(4).set(newIndices);
            }
        }

        progressMonitor.close();
    }

    /**
     * Finds the index of the vertex with coordinates (x, y, z)
     * @param vertexMap maps shape name to coordinate mapping,
     *                  which maps coordinate values to indices
     * @param aShapeName the shape name
     * @param x
     * @param y
     * @param z
     * @return the index found in the mapping of the shape, or Integer.MIN_VALUE
     *         if the shape has no mapping
     */
    private static int findVertexIndex(Hash vertexMap, String aShapeName,
            int x, int y, int z) {
        Hash indexMap = (Hash) vertexMap.get(aShapeName);
        if (indexMap != null) {
            ArrayWrapper$Int vertexLookup = 
                new ArrayWrapper$Int(3);
            vertexLookup.addValue(x);
            vertexLookup.addValue(y);
            vertexLookup.addValue(z);
            return indexMap.getInt(vertexLookup);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Inserts (x,y,z) coordinates into a coordinate mapping
     * and returns the index of this vertex in the mapping
     * @param vertexMap
     * @param aShapeName
     * @param x
     * @param y
     * @param z
     * @return the index of the inserted vertex
     */
    private static int addVertexIndex(Hash vertexMap,
            String aShapeName, int x, int y, int z) {
        Hash indexMap = (Hash) vertexMap.get(aShapeName);
        if (indexMap == null) {
            indexMap = new Hash();
            vertexMap.put(aShapeName, indexMap);
        }
        
        // Create a vertex from [x, y, z]
        ArrayWrapper$Int vtx = new ArrayWrapper$Int(3);
        vtx.addValue(x);
        vtx.addValue(y);
        vtx.addValue(z);

        // The index at which to put the vertex
        int vertIndex = indexMap.size();

        // Add it to the mapping
        indexMap.put(vtx, vertIndex);
        
        return vertIndex;
    }

    /**
     * Appends the coordinate indices of a shape to the shared index list, mapping
     * each vertex to a unique index and transforming it into the space of the template shape.
     * @param isgbMap cache of transforms between pairs of parent nodes
     * @param currShape the shape whose geometry will be remapped
     * @param templateShape the shape whose space the vertices are transformed into
     * @param vertexIndexMapping maps shape names to vertex indices
     * @param coordIndices maps shape names to coordIndices
     * @param aShapeName the name of the shape
     */
    private static void remapVertexIndices(Hash isgbMap, X3DNode currShape,
            X3DNode templateShape, Hash vertexIndexMapping,
            Hash coordIndices, String aShapeName) {
        X3DNode pc = currShape.getNode(1);

        ArrayWrapper$Int coordIndex = (ArrayWrapper$Int) coordIndices.get(aShapeName);

        X3DField coords = pc.getNode(1).getField(0);
        X3DField cPointIndex = pc.getField(4);

        X3DNode currShapeParent = currShape.getParent();
        while (currShapeParent.getType() == 19) {
            currShapeParent = currShapeParent.getParent();
        }
        X3DNode templateShapeParent = templateShape.getParent();
        while (templateShapeParent.getType() == 19) {
            templateShapeParent = templateShapeParent.getParent();
        }
        int[] currShapeToTemplateShape = (int[]) isgbMap.get(Arrays.asList(new Object[] { currShapeParent, templateShapeParent }));
        if (currShapeToTemplateShape == null) {
            currShapeToTemplateShape = Math3D
                    .toFixedMatrix(NodeUtils.makeTransformBetweenNodes(currShapeParent, templateShapeParent, new float[16]), new int[16]);
            isgbMap.put(Arrays.asList(new Object[] { currShapeParent, templateShapeParent }), currShapeToTemplateShape);
        }

        int[] ctrlPts = coords.getIntArray();
        int[] cIndexList = cPointIndex.getIntArray();

        // Separate from the indices of the previous shape
        if (coordIndex.size() > 0 && coordIndex.getValue(coordIndex.size() - 1) >= 0)
            coordIndex.addValue(-1);

        for (int i = 0; i < cIndexList.length; i++) {
            int vertexIndex = cIndexList[i];
            if (vertexIndex < 0) {
                coordIndex.addValue(-1);
            } else {
                int xVertex = ctrlPts[3 * vertexIndex + 0];
                int yVertex = ctrlPts[3 * vertexIndex + 1];
                int zVertex = ctrlPts[3 * vertexIndex + 2];

                // Only transform when the shapes have different parents
                if (currShapeParent.equals(templateShapeParent) == false) {
                    Point3D_fp transV = new Vertex3D_fp();
                    Point3D_fp.transformPoint(xVertex, yVertex, zVertex, currShapeToTemplateShape, transV);

                    xVertex = transV.x;
                    yVertex = transV.y;
                    zVertex = transV.z;
                }

                int vertIndex = findVertexIndex(vertexIndexMapping, aShapeName, xVertex, yVertex, zVertex);
                if (vertIndex < 0) {
                    // Vertex was not found, so add it to the list
                    vertIndex = addVertexIndex(vertexIndexMapping, aShapeName,
                            xVertex, yVertex, zVertex);
                }
                coordIndex.addValue(vertIndex);
            }
        }
    }

    /**
     * Appends the values of a node to the accumulated values of a key, and the
     * matching indices, shifted by the number of vectors already accumulated,
     * to the accumulated indices.
     *
     * @param e the geometry node
     * @param pc the index of the node holding the values
     * @param valueField the field that holds the vector values
     * @param itemSize the number of elements that make up a vector
     * @param indexField the field that holds the indices
     * @param newIndexImages maps the key to the accumulated values
     * @param oldIndexImages maps the key to the accumulated indices
     * @param aShapeName the key
     */
    private static void remapIndexSet(X3DNode e, int pc, int valueField,
            int itemSize, int indexField, Hash newIndexImages,
            Hash oldIndexImages, Object aShapeName) {
        ArrayWrapper$Int n = (ArrayWrapper$Int) newIndexImages.get(aShapeName);
        ArrayWrapper$Int nIndex = (ArrayWrapper$Int) oldIndexImages.get(aShapeName);

        int[] nVec = e.getNode(pc).getIntArray(valueField);
        int[] nIndexList = e.getIntArray(indexField);

        int numNVectors = n.getSize() / itemSize;

        for (int i = 0; i < nVec.length; i++) {
            n.addValue(nVec[i]);
        }

        if (nIndex != null) {
            if (nIndexList.length == 0) {
                // Without an index list, the coordinate indices are used instead
                nIndexList = e.getIntArray(4);
            }

            if (nIndex.size() > 0 && nIndex.getValue(nIndex.size() - 1) >= 0)
                nIndex.addValue(-1);
            for (int i = 0; i < nIndexList.length; i++) {
                int val = nIndexList[i];
                nIndex.addValue(val + (val >= 0 ? numNVectors : 0));
            }
        }
    }

    /**
     * Triangulates the faces of all type 21 geometry not yet marked as triangulated.
     *
     * @param rootNode
     *            The node to start from.
     */
    private static final void triangulateGeometry(GUINode rootNode) {
        SceneGraphLoader$Java3DConversionUtils jni = new SceneGraphLoader$Java3DConversionUtils(null);

        Iterator iter = NodeUtils.traverseNodes(rootNode, -4);
        while (iter.hasNext()) {
            X3DNode currNode = (X3DNode) iter.next();

            if ((currNode.getType() == 39) && (currNode.getNode(1).getType() == 21)) {
                X3DNode fs = currNode.getNode(1);

                GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

                if (fs.getBoolean(8) == false) {
                    
                    int[] color = fs.getNode(0).getIntArray(0);
                    float[] positionVecF = fs.getNode(1).getFloatArray(0);
                    float[] normalVecF = fs.getNode(5).getFloatArray(0);
                    int[] colorIndexList = fs.getIntArray(3);
                    int[] positionIndexList = fs.getIntArray(4);
                    int[] normalIndexList = fs.getIntArray(11);
                    int[] texCoordIndex = fs.getIntArray(13);
                    int[] stripCounts = jni.computeStripCounts(positionIndexList);

                    gi.setStripCounts(stripCounts);

                    if (positionVecF.length > 0) 
                        gi.setCoordinates(positionVecF);
                    if (positionIndexList.length > 0) 
                        gi.setCoordinateIndices(jni.compactIndices(positionIndexList, stripCounts));

                    if (color.length > 0 && fs.getBoolean(2)) {
                        // Split each packed color into four bytes
                        byte[] colorValues = new byte[4 * color.length];
                        for (int i = 0; i < color.length; i++) {
                            int iColorValue = color[i];
                            colorValues[4 * i] = (byte) ((iColorValue >> 24) & 0xff);
                            colorValues[4 * i + 1] = (byte) ((iColorValue >> 16) & 0xff);
                            colorValues[4 * i + 2] = (byte) ((iColorValue >> 8) & 0xff);
                            colorValues[4 * i + 3] = (byte) ((iColorValue >> 0) & 0xff);
                        }

                        gi.setColors4(colorValues);
                        if (colorIndexList.length > 0)
                            gi.setColorIndices(jni.compactIndices(colorIndexList, stripCounts));
                        else
                            gi.setColorIndices(gi.getCoordinateIndices());
                    }

                    if (normalVecF.length > 0 && fs.getBoolean(10)) {
                        gi.setNormals(normalVecF);
                        if (normalIndexList.length > 0)
                            gi.setNormalIndices(jni.compactIndices(normalIndexList, stripCounts));
                        else
                            gi.setNormalIndices(gi.getCoordinateIndices());
                    }

                    X3DNode tex = SceneGraphLoader$VRMLGeometryUtils.getShapeGeometry(fs);
                    if (tex != null && tex.getValuesCount(0) > 0) {
                        float[] texCoordVecF = tex.getFloatArray(0);
                        gi.setTextureCoordinateParams(1, 2);
                        gi.setTextureCoordinates(0, texCoordVecF);   
                        if (texCoordIndex.length > 0)                      
                            gi.setTextureCoordinateIndices(0, jni.compactIndices(texCoordIndex, stripCounts));
                        else
                            gi.setTextureCoordinateIndices(0, gi.getCoordinateIndices());
                    }

                    // Triangulate
                    gi.convertToIndexedTriangles();

                    if (colorIndexList.length > 0 && fs.getBoolean(2))
                        fs.getField(3).set(jni.insertTriangleSeparators(gi.getColorIndices()));

                    if (positionIndexList.length > 0)
                        fs.getField(4).set(jni.insertTriangleSeparators(gi.getCoordinateIndices()));

                    if (normalIndexList.length > 0 && fs.getBoolean(10))
                        fs.getField(11).set(jni.insertTriangleSeparators(gi.getNormalIndices()));

                    if (texCoordIndex.length > 0)
                        fs.getField(13).set(jni.insertTriangleSeparators(gi.getTextureCoordinateIndices(0)));

                    fs.getField(8).set(true);
                }
            }
        }
    }

    /**
     * Normalize scene data: wraps single nodes into their container node types,
     * fixes inconsistent index lists and converts float values to fixed point.
     *
     * @param node
     *            the node to work with
     */
    private static final void normalizeNode(X3DNode node) {

        if (node == null)
            return;

        if (node.getType() == 1) {
            X3DNode group = node.getNode(1);
            if (group.getType() != 65) {
                // Wrap the single node in a type 65 node
                group = (X3DNode) NodeUtils.newGUINode("", 65);

                X3DNode t = node.getNode(1);
                group.getField(5).set(new X3DNode[] { t });
                group.getField(3).set(new String[] { decode("") });
                node.getField(1).set(group);
            }

            X3DNode[] n = group.getNodeArray(5);
            String[] urls = group.getStringArray(3);

            // Equalize lengths
            while (urls.length > n.length)
                urls = (String[]) ArrayWrapper.removeAt(urls, urls.length - 1);
            while (urls.length < n.length)
                urls = (String[]) ArrayWrapper.append(urls, decode(""));

            group.getField(3).set(urls);

            if (node.getNode(2).getType() != 67) {
                X3DNode m = (X3DNode) NodeUtils.newGUINode("", 67);

                X3DNode t = node.getNode(2);
                m.getField(0).set(new X3DNode[] { t });
                node.getField(2).set(m);
            }

            // Add the textures that are missing
            if (X3DNode.getTexture(decode(""), group) == null) {
                n = (X3DNode[]) ArrayWrapper.append(n, NodeUtils.newGUINode("", 20));
                urls = (String[]) ArrayWrapper.append(urls, decode(""));
            }

            if (X3DNode.getTexture(decode(""), group) == null) {
                n = (X3DNode[]) ArrayWrapper.append(n, NodeUtils.newGUINode("", 20));
                urls = (String[]) ArrayWrapper.append(urls, decode(""));
            }

            if (X3DNode.getTexture(decode(""), group) == null) {
                n = (X3DNode[]) ArrayWrapper.append(n, NodeUtils.newGUINode("", 20));
                urls = (String[]) ArrayWrapper.append(urls, decode(""));
            }

            if (urls[0].equals(decode("")) == false) {
                for (int i = 0; i < urls.length; i++) {
                }
            }

            group.getField(5).set(n);

            group.getField(3).set(urls);
        }

        if (node.getType() == 21) {
            if (node.getNode(6).getType() != 66) {
                X3DNode tn = (X3DNode) NodeUtils.newGUINode("", 66);
                
                X3DNode oldTn = node.getNode(6);                
                if (oldTn.getValuesCount(0) > 0)
                    tn.getField(0).set(new X3DNode[] { oldTn });
               
                node.getField(6).set(tn);
            }

            X3DField coord = node.getNode(5).getField(0);
            X3DField coordIndex = node.getField(4);
            X3DField texCoordIndex = node.getField(13);
            X3DField normalIndex = node.getField(11);
            
            if (texCoordIndex.getValuesCount() > 0) {
                if (texCoordIndex.getValuesCount() < coordIndex.getValuesCount()) {
                    int[] newTexCoordIndex = new int[coordIndex.getValuesCount()];
                    ArrayWrapper.arraycopy(texCoordIndex.getIntArray(), 0, newTexCoordIndex, 0, texCoordIndex.getValuesCount());
                    texCoordIndex.set(newTexCoordIndex);
                }
                
                /* Where coordIndex is -1, texCoordIndex must be -1 too,
                 * otherwise the texCoordIndex is dropped
                 */                     
                for (int i = 0; i < coordIndex.getValuesCount(); i++) {
                    if ( (coordIndex.getIntArray()[i] < 0) != (texCoordIndex.getIntArray()[i] < 0)) {
                        texCoordIndex.set(new int[0]);
                        break;
                    }                        
                }                    
            }
            
            if ( node.getBoolean(10) == false) {
                // Drop the normals when an index is negative or above the triangle count
                int trianglesCount = SceneGraphLoader$VRMLGeometryUtils.countTrianglesPerFace(coordIndex.getIntArray(), IntWrapper.zero(), IntWrapper.zero()).intValue();
                int[] normalIndexList = normalIndex.getIntArray();
                for (int i = 0; i < normalIndexList.length; i++) {
                    if (normalIndexList[i] < 0 || normalIndexList[i] > trianglesCount) {
                        normalIndex.set(new int[0]);
                        coord.set(new int[0]);
                        break;
                    }
                }
            } else {
                // Drop the normals when an index points past them
                if (coord.getValuesCount() > 0 && SceneGraphLoader$VRMLGeometryUtils.hasIndexAtLeast(normalIndex.getValuesCount() > 0 ? normalIndex.getIntArray() : coordIndex.getIntArray(), coord.getValuesCount() / 3)) {
                    normalIndex.set(new int[0]);
                    coord.set(new int[0]);
                }
            }
        }

        for (int i = 0; i < node.getFieldsCount(); i++) {
            X3DField sf = node.getField(i);

            if (sf.getType() == 9 || sf.getType() == 10 || sf.getType() == 20 || sf.getType() == 21) {
                convertFloatsToFixed(sf);
            }

            // Remove 'null' entries from multi-valued node fields
            if (sf.getType() == 14) {
                X3DNode[] nodes = sf.getNodeArray();

                for (int j = nodes.length; --j >= 0;) {
                    if (sf.getNodeArray()[j] == null) {
                        sf.set(ArrayWrapper.removeAt(sf.getNodeArray(), j));
                    }
                }
            }

            if (sf.getType() == 3 || sf.getType() == 14) {
                X3DNode[] embedded = sf.getNodeArray();
                for (int j = 0; j < embedded.length; j++) {
                    normalizeNode(embedded[j]);
                }
            }
        }
    }

    /**
     * Convert float values to fixed point
     *
     * @param aField The field to use
     */
    private static final void convertFloatsToFixed(X3DField aField) {

        if (aField.getValue() instanceof float[]) {

            float[] floatVec = aField.getFloatArray();
            int[] intVec = new int[floatVec.length];

            for (int i = 0; i < floatVec.length; i++) {
                intVec[i] = (int) (32768.0f * floatVec[i]);
            }

            aField.set(intVec);
        }
    }

    /**
     * Maps each coordinate index to the relative index of its face.
     *
     * @param coordIndices
     *            The -1 separated coord indices.
     * @param stripGoupsRelIndices
     *            The value per face; when empty, the face number is used.
     * @return The value of the face of each index.
     */
    private static final int[] remapIndexArray(int[] coordIndices, int[] stripGoupsRelIndices) {
        IntWrapper numStrips = IntWrapper.zero();
        IntWrapper numPoints = IntWrapper.zero();
        SceneGraphLoader$VRMLGeometryUtils.countTrianglesPerFace(coordIndices, numStrips, numPoints);

        // Fill in default values
        if (stripGoupsRelIndices.length == 0) {
            stripGoupsRelIndices = new int[numStrips.intValue()];
            for (int i = 0; i < numStrips.intValue(); i++) {
                stripGoupsRelIndices[i] = i;
            }
        }

        int[] rval = new int[numPoints.intValue()];
        int pos = 0;

        for (int i = 0; i < coordIndices.length; i++) {
            int index = coordIndices[i];
            if (index == -1)
                pos++;
            else
                rval[i] = stripGoupsRelIndices[pos];
        }

        return rval;
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
