/*
 * Keeps the property state of a 3D scene wob as a Scene3DDataModel, which holds a primary and a
 * secondary file, two flags, a size value and input and output port field maps. A scene arrives in
 * one of two ways. _dropped asks for options and a file, loads it (optionally through Simplygon
 * first) and writes the model files. readExternal decodes one of several stored layouts chosen by
 * the serialized version. Layouts up to 4.0 only fill an OldProjectData, which init converts into
 * a model later; newer layouts build the model at once. setModel and _dropped both reach
 * writeModelFiles, which empties the wob's dependency table and registers the model files and
 * found texture files again, numbering them from depID. writeExternal writes the layout that the
 * newest readExternal branch reads.
 */
package wobs.scene3d;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.project.FileDependency;
import com.galnotec.project.Port;
import com.galnotec.project.WobProperties;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.gui.guinodes.GUIShape;
import wobs.scene3d.gui.guinodes.GUIViewpoint;
import wobs.scene3d.io.PlayerW3FFileWriter;
import wobs.scene3d.io.SceneGraphLoader;
import wobs.scene3d.nodes.NodeUtils;
import wobs.scene3d.nodes.NodeUtils$Print;
import wobs.scene3d.player.ArrayWrapper;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.Hash;
import wobs.scene3d.player.Hash$Enum;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.SimplygonManager;
import wobs.scene3d.util.Utils;

public class Scene3DProperties extends WobProperties implements Externalizable
{
    /**
     * Set only by readExternal for versions up to 4.0; init checks it to decide whether a legacy
     * scene has to be rebuilt.
     */
    private OldProjectData oldProjectData;
    /**
     * Externalizable objects are still matched on this value when read, so changing it stops
     * existing saved projects from loading.
     */
    static final long serialVersionUID = 9034424317701859081L;
    //Placeholder model, replaced in the read/load routines.
    private Scene3DDataModel scene3DDataModel =
            Scene3DDataModel.create( 
                new File(decryptString("")),
                new File(decryptString("")),
                0,
                false, false,
                new PortFieldMap(),
                new PortFieldMap() );
    /**
     * Source of dependency ids. writeModelFiles resets it to 1, and each addPlayerResourceFile or
     * addProjectResourceFile call uses the current value as a string and then increments it.
     */
    int depID = 0;
        
    
    /**
     * Runs after the wob is set up: it prunes certain player resources, then converts legacy data
     * if readExternal left any.
     */
    public void init()
    {
        Utils.getResourceFile( decryptString("") );
        Utils.getResourceFile( decryptString("") );
        
        if ( _getWobModel().getDependencyTable() != null ) {
            // Enumerates a shallow clone of the table, so the removals made by
            // removePlayerResourceById do not change the collection being walked.
            Enumeration e = ((Hashtable)_getWobModel().getDependencyTable().clone()).elements();
            while ( e.hasMoreElements() ) {
                FileDependency dep = (FileDependency)e.nextElement();
                // A dependency is removed when its file name equals any of seven fixed names; the
                // removal uses the dependency's own id.
                if ( dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) ||
                     dep.getFileName().equals( decryptString("") ) )
                {
                    removePlayerResourceById(dep.getDepID());
                }
            }
        }
        
        // Legacy path: the stored scene and resource files, the version and the stored field maps
        // are combined with the wob's current in and out ports to load the old scene.
        if ( oldProjectData != null ) {
            try {
                GUIScene scene = SceneGraphLoader.loadScene(
                        oldProjectData.sceneFile,
                        oldProjectData.resourceFile,
                        oldProjectData.serializedVersion,
                        _getWobModel().getInPorts(),
                        _getWobModel().getOutPorts(),
                        oldProjectData.inportFields,
                        oldProjectData.outportFields,
                        false, false, false, false );
                
                //remap old-style inport specs
                Iterator jj = NodeUtils.traverseNodes(scene,-2);
                // Nodes of type 20 whose parent has type 25 get any port stored under
                // GUIShape.nodeAPorts[0] moved to the key GUIShape.texturePorts[0]. The same Port
                // object is kept.
                while(jj.hasNext()){
                    GUINode nn = (GUINode)jj.next();
                    if(nn.getType() == 20 && nn.getParent().getType() == 25){
                        Hash h = nn.getInportStorage();
                        // The break ends the key enumeration right after the hash is changed, so
                        // at most one entry per node is moved.
                        for(Hash$Enum i = h.keys() ; i.hasMoreElements() ; ){
                            PortFieldMap.NodePortEventSpec inportEvent = (PortFieldMap.NodePortEventSpec)i.nextElement();
                            if(inportEvent.equals(GUIShape.nodeAPorts[0])){
                                Port remote = (Port)h.get(inportEvent);
                                h.remove(inportEvent);
                                h.put(GUIShape.texturePorts[0], remote);
                                break;
                            }
                        }
                    }
                }
                // The resource file becomes the model's primary file and the scene file its
                // secondary file, matching the primary-then-secondary order used elsewhere.
                // setModel then writes both files.
                setModel( Scene3DDataModel.create(
                    oldProjectData.resourceFile,
                    oldProjectData.sceneFile,
                    oldProjectData.fileSize,
                    oldProjectData.useBinaryFormat,
                    oldProjectData.useCompression, scene,
                    oldProjectData.inportFields, oldProjectData.outportFields) );
            }
            catch ( Exception e ) {
                // If loading or remapping throws, setModel is never reached, so the previous model
                // stays in place. The user sees the stored version inserted into the message, for
                // example "2.0".
                e.printStackTrace();
                JOptionPane.showMessageDialog( WF.mainFrame,
                        Messages.formatKey( decryptString(""), new String[]{ Double.toString(oldProjectData.serializedVersion) }),
                Messages.getString( decryptString("") ), JOptionPane.ERROR_MESSAGE );
            }
        }
    }
    
    /**
     * Returns what withLoadedScene yields for the stored model; the field itself is not replaced.
     */
    public Scene3DDataModel getModel()
    {
        return scene3DDataModel.withLoadedScene( this );
    }

    /**
     * Handles a drop of the wob. It shows an options dialog, then a file chooser, and returns true
     * only when a scene file was chosen, loaded and its model files written. It returns false on
     * cancel, when no file is chosen, or when loading fails, which is logged.
     */
    public boolean _dropped()
    {
        boolean loadedScene = false;

        JRadioButton x3D = null;
        JRadioButton vrml = null;
        JCheckBox useSimplygon = null;
        
        // Created with modal set to false and a cancel button; the choices are read after
        // WFUtils.showCenteredWindow returns.
        Loading3DSceneDialog loadingDialog = new Loading3DSceneDialog( WF.mainFrame, Messages.getString(decryptString("")), false, true, decryptString("") );
        Container c = loadingDialog.getContentPane();
        c.setLayout( new GridBagLayout() );
        
        x3D  = new JRadioButton( Messages.getString(decryptString("")) );
        vrml = new JRadioButton( Messages.getString(decryptString("")) );
        // Grouping the two radio buttons makes their selection exclusive; X3D is the default. The
        // choice later sets both the operator area height and which axis defaults are applied.
        ButtonGroup group = new ButtonGroup();
        group.add( x3D );
        group.add( vrml );
        x3D.setSelected( true );
        
        useSimplygon = new JCheckBox( Messages.getString(decryptString("")) );
        // The Simplygon option can only be ticked when SimplygonManager reports an installation.
        useSimplygon.setEnabled( SimplygonManager.isInstalled() );
        
        // Defaults passed to loadSceneFile: flat list on, scene-graph optimisation off, geometry
        // optimisation on.
        JCheckBox flatListCheckBox = new JCheckBox(Messages.getString(decryptString("")));
        flatListCheckBox.setSelected(true);
        final JCheckBox optimizeSceneGraph = new JCheckBox( Messages.getString(decryptString("")) );
        optimizeSceneGraph.setSelected( false );
        JCheckBox optimizeGeometry = new JCheckBox( Messages.getString(decryptString("")) );
        optimizeGeometry.setSelected( true );
        
        JPanel upPanel = new JPanel( new GridBagLayout() );
        upPanel.setBorder( new TitledBorder( new EtchedBorder(), Messages.getString(decryptString("")) ) );
        upPanel.add( x3D, GBC.create(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,  0, 0, 0, 0 ) );
        upPanel.add( vrml, GBC.create(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,  0, 0, 0, 0 ) );
        c.add( upPanel,  GBC.create(0, 0, 1, 1, 0, 0  , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0 ) );
        
        JPanel loadOptionsPanel = new JPanel( new GridBagLayout() );
        loadOptionsPanel.setBorder( new TitledBorder( new EtchedBorder(), Messages.getString(decryptString("")) ) );
        loadOptionsPanel.add( optimizeSceneGraph, GBC.create(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,  0, 0, 0, 0) );
        loadOptionsPanel.add( optimizeGeometry, GBC.create(0, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0 ) );
        c.add( loadOptionsPanel,  GBC.create(0, 3, 1, 1, 0, 0  , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0 ) );
        
        c.add( useSimplygon,        GBC.create(0, 4, 1, 1, 0, 0  , GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0,   0, 0) );
        
        WFUtils.showCenteredWindow( loadingDialog );
        
        // The operator area is resized and centred before the file chooser opens, so this change
        // also happens when the user then cancels the chooser.
        if ( ! loadingDialog.isCanceled() ) {
            //Place the operator area at the center of the display.
            Rectangle operatorArea = _getWobModel().getOperatorAreaModel().getOperatorArea();
            Dimension screenSize = _getWobModel().getParent().getDisplayDimension();
            if ( vrml.isSelected() ) {
                // VRML gets a 300x250 area and X3D gets 300x300. Centring example for 300x300 on a
                // 1920x1080 display: (960-150, 540-150) = (810, 390).
                operatorArea.setSize(300, 250);
            }
            else {
                operatorArea.setSize(300, 300);
            }
            operatorArea.setLocation( screenSize.width / 2 - operatorArea.width / 2,
                                      screenSize.height / 2 - operatorArea.height / 2 );

            File sceneFile = chooseFile();
            if ( sceneFile != null ) {
                // Holds only the last path element of the chosen file and is taken before any
                // Simplygon step. The temp model files are therefore named after the user's file,
                // not after the generated one.
                String absFilename = sceneFile.getName();
                
                // Loads the scene once, copies its textures into the temp folder and collects
                // nodes of type 39. It then writes an intermediate file, runs Simplygon on it and
                // swaps that file in for the user's choice. An exception is only printed, and
                // sceneFile then still points at the original file.
                if (useSimplygon.isSelected()) {
                    try {
                        int fileNum = 1;
                        File simplygonX3DFile = new File(WFConstants.TMPFILES_FOLDER, decryptString("") +fileNum + System.currentTimeMillis() + decryptString(""));
                        // The name combines a fixed prefix, a counter, the current time and a
                        // fixed suffix. While such a file exists, the counter is raised and the
                        // time is read again.
                        while ( simplygonX3DFile.exists() ) {
                            //need a unique temp file
                            fileNum++;
                            simplygonX3DFile = new File(WFConstants.TMPFILES_FOLDER, decryptString("") +fileNum + System.currentTimeMillis() + decryptString(""));
                        }
                        
                        ArrayWrapper$Obj sdlVpList = new ArrayWrapper$Obj(1);
                        GUIScene scene = SceneGraphLoader.loadSceneFile(
                            sceneFile, flatListCheckBox.isSelected(),
                            optimizeSceneGraph.isSelected(),
                            true,
                            optimizeGeometry.isSelected(), WF.mainFrame);
                            
                        // Textures found relative to the source file's folder are copied to the
                        // temp folder under checksum names, so the intermediate file refers to
                        // those copies.
                        remapSceneResources(scene, sceneFile.getParentFile());
                        // Traversal mode -1; only nodes of type 39 are collected and passed to the
                        // writer.
                        Iterator i = NodeUtils.traverseNodes(scene, -1);
                        while(i.hasNext()){
                            GUINode nextN = (GUINode)i.next();
                            if(nextN.getType() == 39){
                                sdlVpList.addElement(nextN);
                            }
                        }
                        
                        // The collected nodes are copied into a GUINode array whose length equals
                        // the number found.
                        Object[] x = (Object[])sdlVpList.toArray();
                        GUINode[] innerSdls = new GUINode[x.length];
                        ArrayWrapper.copyInto(x,innerSdls);
                        
                        NodeUtils$Print.writeSceneToSimplygonX3D(scene,simplygonX3DFile,innerSdls);
                        SimplygonManager.runSimplygon(simplygonX3DFile,WF.mainFrame);
                        // From here on, the second load, the stored file length and the base
                        // folder for texture lookup all use the Simplygon output.
                        sceneFile = simplygonX3DFile;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                        
                try {
                    GUIScene scene = SceneGraphLoader.loadSceneFile(
                            sceneFile, flatListCheckBox.isSelected(),
                            optimizeSceneGraph.isSelected(),
                            true,
                            optimizeGeometry.isSelected(), WF.mainFrame);
                    
                    // VRML scenes get Y-up defaults and X3D scenes Z-up defaults.
                    if ( vrml.isSelected() ) {
                        SceneGraphLoader.applyYUpDefaults(scene);
                    }
                    else {
                        SceneGraphLoader.applyZUpDefaults(scene);
                    }
                        
                    // Each temp model file name is the chosen name without its extension plus a
                    // fixed suffix. createNewFile leaves an existing file of that name in place,
                    // and writeModelFiles later backs it up and overwrites it.
                    String primaryFilename = Utils.stripExtension(absFilename) + decryptString("");
                    File primaryFile = new File( WFConstants.TMPFILES_FOLDER, primaryFilename );
                    primaryFile.createNewFile();
                        
                    String secondaryFilename = Utils.stripExtension(absFilename) + decryptString("");
                    File secondaryFile = new File( WFConstants.TMPFILES_FOLDER, secondaryFilename );
                    secondaryFile.createNewFile();
                    
                    // The third argument is the scene file's byte length cast to int; a length
                    // above Integer.MAX_VALUE wraps. Read-only and auto-save start false and both
                    // port maps start empty.
                    scene3DDataModel = Scene3DDataModel.create(
                        primaryFile,
                        secondaryFile,
                        (int)sceneFile.length(),
                        false, false, scene,
                        new PortFieldMap(),
                        new PortFieldMap() );
                    // Port maps are rebuilt before the files are written. The scene's folder is
                    // passed as the base for relative texture paths. Unlike setModel, the model is
                    // stored without copying it.
                    scene3DDataModel.rebuildPortMaps( this );
                    writeModelFiles(scene3DDataModel, sceneFile.getParentFile());
                    loadedScene = true;
                }
                catch ( Exception e ) {
                    // If the failure came before the new model was created, the logged path is the
                    // previous model's primary file.
                    Utils.logError(
                        Messages.getString( decryptString("") ) +
                        scene3DDataModel.getPrimaryFile().getPath(),
                        e);
                }
            }
        }
        
        return loadedScene;
    }
    
    /**
     * Returns the selected files, or null when the chooser is not approved.
     */
    public static final File[] chooseFiles() {
        return (File[])showFileChooser( true );
    }

    /**
     * Returns the selected file, or null when the chooser is not approved.
     */
    public static final File chooseFile() {
        return (File)showFileChooser( false );
    }
    
    /**
     * Opens a chooser starting at a remembered folder, with a folder under USER_RESOURCES_FOLDER
     * passed as the default, and a filter built from six fixed strings. It returns File[] when
     * multiSelect is set, otherwise a single File, or null. The folder is saved for next time only
     * when the dialog is approved.
     */
    public static final Object showFileChooser( boolean multiSelect )
    {
        Object selection = null;

        File defaultDir = WFUtils.getDefaultFolder( decryptString(""), new File( WFConstants.USER_RESOURCES_FOLDER, decryptString("") ) );
        JFileChooser chooser = new JFileChooser( defaultDir );
        chooser.setMultiSelectionEnabled( multiSelect );
        chooser.setFileFilter(
            new MyFileFilter(
                new String[] { decryptString(""),
                    decryptString(""),
                    decryptString(""),
                    decryptString(""),
                    decryptString(""),
                    decryptString("")},
                    Messages.getString( decryptString("") ) ) );
        chooser.setFileView( WFUtils.getFileView() );
        if (multiSelect)
        {
            chooser.setDialogTitle(Messages.getString(decryptString("")));
        }
        else
        {
            chooser.setDialogTitle(Messages.getString(decryptString("")));
        }

        if (chooser.showOpenDialog( WF.mainFrame ) ==
            JFileChooser.APPROVE_OPTION)
        {
            if (multiSelect)
            {
                selection = chooser.getSelectedFiles();
            }
            else
            {
                selection = chooser.getSelectedFile();
            }
            WFUtils.saveDefaultFolder( decryptString(""), chooser.getSelectedFile() );
        }

        return selection;
    }
    

    /**
     * Reads the superclass state, then branches on the serialized version: exactly 2.0, up to 3.0,
     * up to 4.0, up to 5.01, and anything newer. Because 2.0 is tested first, values such as 1.0
     * or 2.5 use the 3.0 layout. Each branch catches and logs its own exceptions, so a damaged
     * stream leaves partly filled data instead of failing deserialization.
     */
    public void readExternal( ObjectInput oi )
    {
        // The cast needs an ObjectInputStream; any other ObjectInput implementation raises
        // ClassCastException.
        ObjectInputStream is = (ObjectInputStream)oi;

        super.readExternal(is);
        // Exact floating-point comparison: only a stored version of precisely 2.0 takes this
        // branch.
        if (getSerializedWobVersion() == 2.0D)
        {
            try
            {
                // Version 2.0 order: scene name, resource name, one skipped int, count N followed
                // by N booleans, 30 ints, binary flag, file size, title, then a boolean and two
                // ints that are discarded. Every value must be read in this order to keep the
                // stream aligned.
                oldProjectData = new OldProjectData( this, getSerializedWobVersion() );
                // tmpFile resolves the name inside the temp folder and rejects names that lead
                // outside it; the IOException is then logged by the catch below.
                oldProjectData.sceneFile = tmpFile( is.readUTF() );
                oldProjectData.resourceFile = tmpFile( is.readUTF() );
                //Placeholder data.
                is.readInt();
                int noInFields = is.readInt();
                boolean[] inPortEventFlags = new boolean[noInFields];
                for (int i = 0; i < noInFields; i++) {
                    inPortEventFlags[i] = is.readBoolean();
                }
                
                int[] outPortEventIds = new int[30]; //Hard coded for legacy.
                for (int i = 0; i < 30; i++) {
                    outPortEventIds[i] = is.readInt();
                }
                oldProjectData.useBinaryFormat = is.readBoolean();
                oldProjectData.fileSize = is.readInt();
                // Layouts before 4.0 carry no compression flag, so it is forced to false.
                oldProjectData.useCompression = false;
                oldProjectData.projectTitle = is.readUTF();
                //The remaining values are not used
                is.readBoolean();
                is.readInt();
                is.readInt();
            }
            catch (Exception e)
            {
                Utils.logError(Messages.getString(decryptString("")),
                        e);
            }
        }
        else if (getSerializedWobVersion() <= 3.0D)
        {
            try
            {
                // Same order as version 2.0 without the leading skipped int, the 30 ints and the
                // three trailing values.
                oldProjectData = new OldProjectData( this, getSerializedWobVersion() );
                oldProjectData.sceneFile = tmpFile( is.readUTF() );
                oldProjectData.resourceFile = tmpFile( is.readUTF() );
                int noInFields = is.readInt();
                boolean[] inPortEventFlags = new boolean[noInFields];
                for (int i = 0; i < noInFields; i++) {
                    inPortEventFlags[i] = is.readBoolean();
                }
                oldProjectData.useBinaryFormat = is.readBoolean();
                oldProjectData.fileSize = is.readInt();
                oldProjectData.useCompression = false;
                oldProjectData.projectTitle = is.readUTF();
            }
            catch (Exception e)
            {
                Utils.logError(Messages.getString(decryptString("")),
                        e);
            }
        }
        else if (getSerializedWobVersion() <= 4.0D)
        {
            try
            {
                // In this layout the compression flag comes before the file size, unlike the older
                // ones, and two port-field tables follow the title.
                oldProjectData = new OldProjectData( this, getSerializedWobVersion() );
                oldProjectData.sceneFile = tmpFile( is.readUTF() );
                oldProjectData.resourceFile = tmpFile( is.readUTF() );
                int noInFields = is.readInt();
                for (int i = 0; i < noInFields; i++) {
                    is.readBoolean();
                }
                oldProjectData.useBinaryFormat = is.readBoolean();
                oldProjectData.useCompression = is.readBoolean();
                oldProjectData.fileSize = is.readInt();
                oldProjectData.projectTitle = is.readUTF();
                
                // Each stored entry is three ints: referred port id, scheme id, port id. A
                // negative scheme id is clamped, so -1 becomes 0. The loop index becomes the
                // entry's slot in the map.
                int noOfStoredInVp = is.readInt();
                for ( int i = 0; i < noOfStoredInVp; i++ ) {
                    int referredPortId = is.readInt();
                    int schemeId = is.readInt();
                    if ( schemeId < 0 ) {
                        schemeId = 0;
                    }
                    int portId = is.readInt();
                    oldProjectData.inportFields.putFields( i, referredPortId,
                            schemeId, portId );
                }
                
                // Output entries use the same three-int layout and clamping as the input entries.
                int noOfStoredOutVp = is.readInt();
                for ( int i = 0; i < noOfStoredOutVp; i++ ) {
                    int referredPortId = is.readInt();
                    int schemeId = is.readInt();
                    if ( schemeId < 0 ) {
                        schemeId = 0;
                    }
                    int portId = is.readInt();
                    oldProjectData.outportFields.putFields( i, referredPortId,
                            schemeId, portId );
                }
            }
            catch (Exception e)
            {
                Utils.logError(Messages.getString(decryptString("")),
                        e);
            }
        } else if (getSerializedWobVersion() <= 5.01D) {
            // Versions above 4.0 up to 5.01 read the current layout. They also load the scene,
            // centre viewpoints and save it again through setModel, while a non-modal notice is
            // shown; its message is formatted with 5.05.
            JDialog convertingProjectDialog = new JDialog(WF.mainFrame,
                                                          Messages.getString(decryptString("")));
            JComponent dialogMessage = new JLabel(Messages.formatKey(decryptString(""),
                                                                  new String[]
                                                                  {Float.toString(5.05f)}));

            convertingProjectDialog.getContentPane().setLayout(new FlowLayout());
            dialogMessage.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            convertingProjectDialog.getContentPane().add(dialogMessage);
            WF.showCenteredWindow(convertingProjectDialog);
            
            long dialogDisplayStart = System.currentTimeMillis();
            try
            {
                File primaryFile = tmpFile( is.readUTF() );
                File secondaryFile = tmpFile( is.readUTF() );
                boolean readOnly = is.readBoolean();
                boolean autoSave = is.readBoolean();
                int fileSize = is.readInt();
                //project title, no longer used
                is.readUTF();
                PortFieldMap inportFields = new PortFieldMap();
                inportFields.readFrom(is);
                PortFieldMap outportFields = new PortFieldMap();
                outportFields.readFrom(is);
                
                scene3DDataModel = Scene3DDataModel.create( 
                    primaryFile, secondaryFile, fileSize,
                    readOnly, autoSave, inportFields, outportFields );
                    
                // withLoadedScene gives a model with its scene graph available; the bounds and
                // viewpoint changes are made on that model.
                Scene3DDataModel model = scene3DDataModel.withLoadedScene( this );
                // World-space bounds of the whole scene are computed into these three-element min
                // and max arrays.
                int[] bbMin = new int[3], bbMax = new int[3];
                NodeUtils.findWorldCoordinateBounds( model.getGuiScene(), bbMin, bbMax );
                // Traversal mode -4; every node of type 51 gets its midpoint set from the scene
                // bounds.
                Iterator i = NodeUtils.traverseNodes( model.getGuiScene(), -4 );
                while ( i.hasNext() ) {
                    X3DNode o = (X3DNode)i.next();
                    if ( o.getType() == 51 ) {
                        GUIViewpoint.setMidpoint( (GUINode)o, bbMin, bbMax );
                    }
                }
                
                // setModel rebuilds the ports, writes both model files in the current format and
                // stores a copy.
                setModel( model );
                
                // Keeps the notice visible for at least two seconds in total. If conversion took
                // 500 ms, it sleeps 1500 ms; if it took 2500 ms, it does not sleep. Math.max
                // covers time passing between the check and the calculation, and an interrupted
                // sleep is ignored.
                if (System.currentTimeMillis() - dialogDisplayStart < 2000) {
                    try {
                        //let dialog stay visible for two seconds, min.
                        Thread.sleep(Math.max(0, 2000 - (System.currentTimeMillis() - dialogDisplayStart)));
                    }
                    catch (Exception e1) {
                    }
                }
                convertingProjectDialog.setVisible(false);
                convertingProjectDialog.dispose();
            }
            catch (Exception e)
            {
                Utils.logError(Messages.getString( decryptString("")), e);
            }
        }
        else
        {
            try
            {
                // Current layout, written by writeExternal. Only file references, flags and port
                // maps are kept; unlike the 5.01 branch, no scene is loaded here.
                File primaryFile = tmpFile( is.readUTF() );
                File secondaryFile = tmpFile( is.readUTF() );
                boolean readOnly = is.readBoolean();
                boolean autoSave = is.readBoolean();
                int fileSize = is.readInt();
                //project title, no longer used
                is.readUTF();
                PortFieldMap inportFields = new PortFieldMap();
                inportFields.readFrom(is);
                PortFieldMap outportFields = new PortFieldMap();
                outportFields.readFrom(is);
                
                scene3DDataModel = Scene3DDataModel.create( 
                    primaryFile, secondaryFile, fileSize,
                    readOnly, autoSave, inportFields, outportFields );
            }
            catch (Exception e)
            {
                Utils.logError(Messages.getString( decryptString("")), e);
            }
        }
    }

    /**
     * Writes superclass state, then primary name, secondary name, read-only flag, auto-save flag,
     * frame count in the slot readExternal reads as file size, a title, and the input and output
     * port maps. Any failure is logged and rethrown wrapped in an IOException.
     */
    public void writeExternal( ObjectOutput oo ) throws IOException
    {
        try
        {
            ObjectOutputStream os = (ObjectOutputStream) oo;
            super.writeExternal(os);
            // Only the file names are stored; readExternal resolves them against the temp folder
            // again.
            os.writeUTF( scene3DDataModel.getPrimaryFile().getName() );
            os.writeUTF( scene3DDataModel.getSecondaryFile().getName() );
            os.writeBoolean( scene3DDataModel.isReadOnly() );
            os.writeBoolean( scene3DDataModel.isAutoSave() );
            os.writeInt( scene3DDataModel.getFrameCount() );
            os.writeUTF("");//empty project title
            scene3DDataModel.getInputPortMap().writeTo(oo);
            scene3DDataModel.getOutputPortMap().writeTo(oo);
        }
        catch(Exception _ex)
        {
            Utils.logError(Messages.getString( decryptString("") ), _ex);
            throw new IOException(_ex);
        }
    }
    
    /**
     * Shorter record than writeExternal: secondary file name, the two flags and both port maps,
     * without the primary file, size or title. Errors are only logged.
     */
    public void writeData( DataOutputStream out )
    {
        try {
            out.writeUTF( scene3DDataModel.getSecondaryFile().getName() );
            out.writeBoolean( scene3DDataModel.isReadOnly() );
            out.writeBoolean( scene3DDataModel.isAutoSave() );
            scene3DDataModel.getInputPortMap().writeTo(out);
            scene3DDataModel.getOutputPortMap().writeTo(out);
        }
        catch ( IOException e ) {
            Utils.logError(Messages.getString( decryptString("")) , e);
        }
    }

    /**
     * Changes the given model in place: it rebuilds the ports, then writeModelFiles replaces the
     * model's primary and secondary files. The stored copy is taken afterwards and so holds the
     * replaced files. Null is passed as the texture base folder, so textures are found only in the
     * temp folder or by their own path. On failure an error dialog is shown and the previous model
     * is kept.
     */
    public void setModel( Scene3DDataModel scene3DDataModel )
    {
        try {
            scene3DDataModel.rebuildPortMaps( this );
            writeModelFiles(scene3DDataModel, null);
            this.scene3DDataModel = scene3DDataModel.copy();
        }
        catch ( Exception e ) {
            JOptionPane.showMessageDialog( WF.mainFrame, 
                Messages.getString( decryptString("")), 
                Messages.getString( decryptString("") ), 
                JOptionPane.ERROR_MESSAGE );
            e.printStackTrace();
        }
    }

    public void reloadModel()
    {
        // Replaces the stored model with a copy of itself.
        this.scene3DDataModel = scene3DDataModel.copy();
    }

    /**
     * Empties the dependency table, restarts depID at 1 and registers found textures first. The
     * primary file is then backed up or created, written by GUIW3FFileWriter, copied to its name
     * without checksum and registered as a project resource. The secondary file follows the same
     * steps with PlayerW3FFileWriter and is registered as a player resource. Example with two
     * textures found: ids 1 and 2, primary 3, secondary 4.
     */
    private void writeModelFiles( Scene3DDataModel scene3DDataModel, File origRelPath ) throws Exception
    {
        //Existing model files are copied to these backups before being rewritten.
        File primaryBackup = new File( WFConstants.TMPFILES_FOLDER, decryptString("") );
        File secondaryBackup = new File( WFConstants.TMPFILES_FOLDER, decryptString("") );
        //Look for any existing dependencies, so they can be removed.
        if ( _getWobModel().getDependencyTable() != null ) {
            // Removing each entry through the iterator empties the table before new dependencies
            // are registered.
            Iterator i = _getWobModel().getDependencyTable().values().iterator();
            while ( i.hasNext() ) {
                FileDependency dep = (FileDependency)i.next();
                i.remove();
            }
        }
        depID = 1; //start Dep counter at one
        // Texture player resources get flag 0 when the model is read-only and 1 otherwise; the
        // secondary file uses the same rule.
        int wflags = ( scene3DDataModel.isReadOnly() ? 0 : 1 );
        remapResourcePaths(scene3DDataModel.getGuiScene(), wflags, origRelPath );
        // The backup names are fixed, so each call overwrites the previous backup.
        if ( scene3DDataModel.getPrimaryFile().exists() )
            Utils.copyFile( scene3DDataModel.getPrimaryFile(), primaryBackup );
        else
            scene3DDataModel.getPrimaryFile().createNewFile();
        GUIW3FFileWriter.writeFile( scene3DDataModel.getPrimaryFile(),
                             scene3DDataModel.getGuiScene(),
                             false, false );
        // The written file is copied to a sibling whose name has its checksum part removed by
        // FileDependency.removeCheckSum, and the model then points at that copy.
        File primaryFinal = new File( scene3DDataModel.getPrimaryFile().getParent(), FileDependency.removeCheckSum( scene3DDataModel.getPrimaryFile().getName() ) );
        Utils.copyFile( scene3DDataModel.getPrimaryFile(), primaryFinal );
        scene3DDataModel.setPrimaryFile( primaryFinal );
        
        // The file returned by registration replaces the primary file.
        scene3DDataModel.setPrimaryFile( addProjectResourceFile( scene3DDataModel.getPrimaryFile() ) );
        if ( scene3DDataModel.getSecondaryFile().exists() )
            Utils.copyFile( scene3DDataModel.getSecondaryFile(), secondaryBackup );
        else
            scene3DDataModel.getSecondaryFile().createNewFile();
        PlayerW3FFileWriter.writeFile( scene3DDataModel.getSecondaryFile(), 
                                       scene3DDataModel.getGuiScene(), 
                                       scene3DDataModel.isReadOnly(),
                                       scene3DDataModel.isAutoSave() );
        File secondaryFinal = new File( scene3DDataModel.getSecondaryFile().getParent(), FileDependency.removeCheckSum( scene3DDataModel.getSecondaryFile().getName() ) );
        Utils.copyFile( scene3DDataModel.getSecondaryFile(), secondaryFinal );
        scene3DDataModel.setSecondaryFile(secondaryFinal);
        // The secondary file goes through the same rename and registration as the primary, but as
        // a player resource with the read-only flag.
        scene3DDataModel.setSecondaryFile(addPlayerResourceFile( scene3DDataModel.getSecondaryFile(), scene3DDataModel.isReadOnly() ? 0 : 1 ));
    }
    
    /**
     * Recursively registers texture files and sets each URL field to the registered file's name. A
     * URL is looked up first in TMPFILES_FOLDER, then under origRelPath when given, then as a
     * plain path; the first existing match wins, and if none exists the field is unchanged. For
     * "tex/a.png" the lookups are TMP/tex/a.png, origRelPath/tex/a.png and tex/a.png. URLs that
     * are null, empty or start with a fixed prefix are skipped.
     */
    private void remapResourcePaths( GUINode n, int fileFlags, File origRelPath )
    {
        if ( n == null ) {
            return;
        }
        // Type 39 shapes: texture nodes (types 20 and 56) found in node array field 5 of node 1 of
        // the shape's root are registered as project resources.
        if ( n.getType() == 39 ) {
            //Texture nodes held inside this shape's internal node are stored as project resources.
            X3DNode[] children = ((GUIShape)n).getRootNode().getNode(1).getNodeArray(5);
            for ( int i = 0; i < children.length; i++ ) {
                GUINode child = (GUINode)children[i];
                if ( child.getType() == 20 || child.getType() == 56 ) {
                    String origRelativeImageUrl = child.getString(3);
                    String origAbsoluteImageUrl = child.getString(4);
                    if ( origRelativeImageUrl != null && 
                         origRelativeImageUrl.length() > 0 &&
                         ! origRelativeImageUrl.startsWith( decryptString("") ) ) {
                        // For the relative URL of these inner textures, a matching path that is a
                        // directory throws a RuntimeException carrying the URL, which propagates
                        // out of writeModelFiles.
                        if ( new File( WFConstants.TMPFILES_FOLDER, origRelativeImageUrl ).exists() ) {
                            if ( new File( WFConstants.TMPFILES_FOLDER, origRelativeImageUrl ).isDirectory() )
                                throw new RuntimeException( origRelativeImageUrl );
                            
                            child.getField(3).set( addProjectResourceFile( 
                                new File( WFConstants.TMPFILES_FOLDER, origRelativeImageUrl )).getName() );
                        }
                        else if ( origRelPath != null && 
                            new File( origRelPath, origRelativeImageUrl ).exists() ) {
                            if ( new File( origRelPath, origRelativeImageUrl ).isDirectory() )
                                throw new RuntimeException( origRelativeImageUrl );
                            
                            child.getField(3).set( addProjectResourceFile( 
                                new File( origRelPath, origRelativeImageUrl )).getName() );
                        }
                        else if ( new File( origRelativeImageUrl ).exists() ) {
                            if ( new File( origRelativeImageUrl ).isDirectory() )
                                throw new RuntimeException( origRelativeImageUrl );
                            
                            child.getField(3).set( addProjectResourceFile( 
                                new File( origRelativeImageUrl )).getName() );
                        }
                    }
                    if ( origAbsoluteImageUrl != null && 
                            origAbsoluteImageUrl.length() > 0 &&
                            ! origAbsoluteImageUrl.startsWith( decryptString("") ) ) {
                        if ( new File( WFConstants.TMPFILES_FOLDER, origAbsoluteImageUrl ).exists() )
                            child.getField(4).set( addProjectResourceFile( 
                                new File( WFConstants.TMPFILES_FOLDER, origAbsoluteImageUrl )).getName() );
                        else if ( origRelPath != null &&
                            new File( origRelPath, origAbsoluteImageUrl ).exists() )
                            child.getField(4).set( addProjectResourceFile( 
                                new File( origRelPath, origAbsoluteImageUrl )).getName() );
                        else if ( new File( origAbsoluteImageUrl ).exists() )
                            child.getField(4).set( addProjectResourceFile( 
                                new File( origAbsoluteImageUrl )).getName() );
                    }
                }
            }
        }
        
        // A node that is itself of type 20 or 56 has its two URL fields registered as player
        // resources with the given flags.
        if ( n.getType() == 20 || n.getType() == 56 ) {
            String origRelativeImageUrl = n.getString(3);
            String origAbsoluteImageUrl = n.getString(4);
            if ( origRelativeImageUrl != null && 
                 origRelativeImageUrl.length() > 0 &&
                 ! origRelativeImageUrl.startsWith( decryptString("") ) ) {
                if ( new File( WFConstants.TMPFILES_FOLDER, origRelativeImageUrl ).exists() )
                    n.getField(3).set( addPlayerResourceFile( 
                        new File( WFConstants.TMPFILES_FOLDER, origRelativeImageUrl ), fileFlags ).getName() );
                else if ( origRelPath != null && 
                    new File( origRelPath, origRelativeImageUrl ).exists() )
                    n.getField(3).set( addPlayerResourceFile( 
                        new File( origRelPath, origRelativeImageUrl ), fileFlags ).getName() );
                else if ( new File( origRelativeImageUrl ).exists() )
                    n.getField(3).set( addPlayerResourceFile( 
                        new File( origRelativeImageUrl ), fileFlags ).getName() );
            }
            if ( origAbsoluteImageUrl != null && 
                    origAbsoluteImageUrl.length() > 0 &&
                    ! origAbsoluteImageUrl.startsWith( decryptString("") ) ) {
                if ( new File( WFConstants.TMPFILES_FOLDER, origAbsoluteImageUrl ).exists() )
                    n.getField(4).set( addPlayerResourceFile( 
                        new File( WFConstants.TMPFILES_FOLDER, origAbsoluteImageUrl ), fileFlags ).getName() );
                else if ( origRelPath != null && 
                    new File( origRelPath, origAbsoluteImageUrl ).exists() )
                    n.getField(4).set( addPlayerResourceFile( 
                        new File( origRelPath, origAbsoluteImageUrl ), fileFlags ).getName() );
                else if ( new File( origAbsoluteImageUrl ).exists() )
                    n.getField(4).set( addPlayerResourceFile( 
                        new File( origAbsoluteImageUrl ), fileFlags ).getName() );
            }
        }
        
        //Recurse into node-valued fields.
        for ( int i = 0; i < n.getFieldsCount(); i++ ) {
            // Field types 3 and 14 hold nodes; a null node array is skipped, and each child is
            // processed with the same flags and base folder.
            if ( n.getField(i).getType() == 3 ||
                 n.getField(i).getType() == 14 ) {
                X3DNode[] children = n.getNodeArray(i);
                if ( children != null ) {
                    for ( int j = 0; j < children.length; j++ )
                        remapResourcePaths( (GUINode)children[j], fileFlags, origRelPath );
                }
            }
        }
    }
    
    /**
     * Traversal mode -2. Each type 20 or 56 node has both URL fields replaced with the result of
     * copyResourceToTmp.
     */
    public void remapSceneResources( GUIScene sgResources, File origRelPath )
    {
        Iterator i = NodeUtils.traverseNodes(sgResources, -2);
        while(i.hasNext()){
            X3DNode iobj = (X3DNode)i.next();
            if ( iobj.getType() == 20 || iobj.getType() == 56 ) {
                iobj.getField(3).set( copyResourceToTmp( origRelPath, iobj.getString(3)) );
                iobj.getField(4).set( copyResourceToTmp( origRelPath, iobj.getString(4)) );
            }
        }
    }
    
    /**
     * When res is non-empty, does not start with either of two fixed prefixes and exists under
     * origRelPath, it is copied into the temp folder under the name from
     * FileDependency.createCheckSumName, and that name is returned. Otherwise res is returned
     * unchanged, including null. A null origRelPath makes the lookup use res as a plain path.
     */
    public String copyResourceToTmp( File origRelPath, String res )
    {
        String destFileName = res;
        
        if ( res != null && 
                     res.length() > 0 &&
                     ! res.startsWith( decryptString("") ) && 
                     ! res.startsWith( decryptString("") ) &&
                     new File( origRelPath, res ).exists() ) {
            try {
                File destFile, res3DFile = new File( origRelPath, res );
                destFile = new File( WFConstants.TMPFILES_FOLDER, 
                    FileDependency.createCheckSumName( res3DFile ) );
                destFileName = destFile.getName();
                Utils.copyFile( res3DFile, destFile );
            }
            catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        
        return destFileName;
    }
    
    /**
     * Registers the file as a player resource under the current depID, then increments the
     * counter, and returns the file given back by addPlayerResource.
     */
    private File addPlayerResourceFile( File resourceFile, int fileFlags )
    {
        return addPlayerResource( resourceFile, Integer.toString(depID++), true, fileFlags);
    }
    
    /**
     * Like addPlayerResourceFile but as a project resource, with no flags.
     */
    private File addProjectResourceFile( File resourceFile )
    {
        return addProjectResource( resourceFile, Integer.toString(depID++), true);
    }
    
    /**
     * For each requested port id, a missing entry in nodeList gets a new Port built from the
     * config found by portId.nodeName. That Port is added as an original inport or outport
     * according to isInport. An existing entry has its full name, external info and arg id
     * refreshed from the same config. A duplicate id in portIds finds the port created by its
     * first occurrence and only refreshes it.
     */
    public void syncPorts( Hash nodeList,
                           PortFieldMap.NodePortEventSpec[] portIds,
                           String[] portNames )
    {
        // Add/load any new/existing ports.
        for ( int i = 0; i < portIds.length; i++ ) {
            PortFieldMap.NodePortEventSpec portId = portIds[i];
            
            if (nodeList.get( portId ) == null) {
                Port outport = WobHandler.getFastAccessData( decryptString("") ).getPortConfig(portId.nodeName).createPort(_getWobModel(),portNames);
                if (outport.isInport())
                    _getWobModel().getInPorts().addOriginalPort(outport);
                else
                    _getWobModel().getOutPorts().addOriginalPort(outport);
                nodeList.put(portId, outport);
            } else {
                Port outport = (Port)nodeList.get(portId);
                outport.setFullName(WobHandler.getFastAccessData( decryptString("") ).getPortConfig(portId.nodeName).getName());
                outport.setExternalPortInfo(portNames);  //todo: check if here we need a deep copy
                outport.setArgID( WobHandler.getFastAccessData( decryptString("") ).getPortConfig(portId.nodeName).getArgNameID() );
            }
        }
    }
    
    /**
     * Deletes every Port held in the hash, then clears it; a null hash is ignored.
     */
    public void deletePorts( Hash nodeList )
    {
        if ( nodeList != null ) {
            Hash$Enum i = nodeList.elements();
            while ( i.hasMoreElements() ) {
                ((Port)i.nextElement()).delete();
            }
            
            nodeList.clear();
        }
    }
    
    /**
     * Resolves name inside TMPFILES_FOLDER and compares canonical paths, so "../x" or a symbolic
     * link leading outside the folder raises an IOException naming the input. The trailing
     * separator is added so that a sibling such as "/tmpfiles2" does not pass as being inside
     * "/tmpfiles".
     */
    private static File tmpFile( String name ) throws IOException
    {
        File file = new File( WFConstants.TMPFILES_FOLDER, name );
        String base = new File( WFConstants.TMPFILES_FOLDER, "" ).getCanonicalPath();
        String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
        if ( ! file.getCanonicalPath().startsWith( prefix ) ) {
            throw new IOException( name );
        }
        return file;
    }
    
    /**
     * Same scheme as in the dialog but with different values: each char is XORed by one of five
     * values chosen by index modulo 5, so index 6 uses 125.
     */
    private static String decryptString(String toDecrypt) {
        final char[] chars = toDecrypt.toCharArray();
        for ( int i = 0, length = chars.length; i < length; i++ ) {
            char c = chars[i];
            switch ( i % 5 ) {
                case 0:
                    c ^= 38;
                    break;
                                
                case 1:
                    c ^= 125;
                    break;
                
                case 2:
                    c ^= 4;
                    break;
                
                case 3:
                    c ^= 89;
                    break;
                
                case 4:
                    c ^= 12;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars);
    }
}
