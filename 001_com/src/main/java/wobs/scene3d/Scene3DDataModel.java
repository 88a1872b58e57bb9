/*
 * Holds the settings of a 3D scene component: two files, a frame count, read-only and auto-save
 * flags, an optional parsed GUI scene, and the input and output port-to-field maps. Instances come
 * only from the two static create factories. withLoadedScene returns a new model whose scene is
 * parsed from the primary file when none is present, while copy returns one without a scene.
 * rebuildPortMaps needs a loaded scene: it renumbers the component's ports from the scene's nodes,
 * replaces both maps and deletes the ports no node claimed.
 */
package wobs.scene3d;

import com.galnotec.project.Port;

import java.io.File;
import java.util.List;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.player.ArrayWrapper$Obj;
import wobs.scene3d.player.EventState;
import wobs.scene3d.util.IntWrapper;

public class Scene3DDataModel {

	private File primaryFile;
	private File secondaryFile;

	private int frameCount;

	private boolean readOnly;
	private boolean autoSave;

	private PortFieldMap inputPortMap;
	private PortFieldMap outputPortMap;

	private GUIScene guiScene;

    /**
     * Private so that every instance is built through a create factory, which sets all fields.
     */
    private Scene3DDataModel() {
	}

    public static Scene3DDataModel create(File primaryFile, File secondaryFile, int frameCount, boolean readOnly, boolean autoSave, GUIScene guiScene, PortFieldMap inputPortMap, PortFieldMap outputPortMap) {
		Scene3DDataModel model = new Scene3DDataModel();

		model.primaryFile = primaryFile;
		model.secondaryFile = secondaryFile;
		model.frameCount = frameCount;
		model.readOnly = readOnly;
		model.autoSave = autoSave;
		model.guiScene = guiScene;
		model.inputPortMap = inputPortMap;
		model.outputPortMap = outputPortMap;

		return model;
	}

    /**
     * Same as the first factory but leaves guiScene null, so the model has no scene until
     * withLoadedScene is called on it.
     */
    public static Scene3DDataModel create(File primaryFile, File secondaryFile, int frameCount, boolean readOnly, boolean autoSave, PortFieldMap inputPortMap, PortFieldMap outputPortMap) {
		Scene3DDataModel model = new Scene3DDataModel();

		model.primaryFile = primaryFile;
		model.secondaryFile = secondaryFile;
		model.frameCount = frameCount;
		model.readOnly = readOnly;
		model.autoSave = autoSave;
		model.guiScene = null;
		model.inputPortMap = inputPortMap;
		model.outputPortMap = outputPortMap;

		return model;
	}

    /**
     * Returns a new model instead of changing this one; an existing scene is reused, otherwise the
     * primary file is parsed with the given properties.
     */
    public Scene3DDataModel withLoadedScene(Scene3DProperties properties) {
		GUIScene scene = guiScene;

		if(scene == null) {
			try {
				scene = (GUIScene) GUIParser.parse(getPrimaryFile().toURI().toURL(),false,false, new GUIBrowser(), properties);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Runs one frame at time 0.0 and closes it, so the scene has computed state before it is
		// handed on; endOfFrame must follow newFrame.
		scene.newFrame(0.0, new EventState());
		scene.endOfFrame();

		return create(primaryFile, secondaryFile, frameCount, readOnly, autoSave, scene, inputPortMap, outputPortMap);
	}

    /**
     * The copy shares the same PortFieldMap objects and file references but has no scene, so a
     * scene must be loaded before rebuildPortMaps is called on it.
     */
    public Scene3DDataModel copy() {
		return create(primaryFile, secondaryFile, frameCount, readOnly, autoSave, inputPortMap, outputPortMap);
	}
	
	/**
	 * Requires a loaded scene, because getGuiScene() is dereferenced. Node passes run in a fixed
	 * order: export ports, number them, then build the maps, and each pass covers every node
	 * before the next starts.
	 */
	public void rebuildPortMaps(Scene3DProperties properties) {
		List inPorts = properties._getWobModel().getInPorts().getOriginalPorts();
		
		for(int i = 0; i < inPorts.size(); i++) {
			Port port = (Port) inPorts.get(i);
			// Ports numbered 29000 or above keep their numbers. Every lower-numbered port is
			// marked -1 and is deleted at the end unless a node renumbers it in between; for
			// example 28999 becomes -1, while 29000 stays 29000.
			if(port.getPortNumber() < 29000) {
				port.setPortNumber(-1);
			}
		}
		
		List outPorts = properties._getWobModel().getOutPorts().getOriginalPorts();
		for(int i = 0; i < outPorts.size(); i++) {
			Port port = (Port) outPorts.get(i);
			if(port.getPortNumber() < 29000) {
				port.setPortNumber(-1);
			}
		}

		ArrayWrapper$Obj nodes = getGuiScene().createNodeList();
		for(int i = 0; i < nodes.getSize(); i++) {
			((GUINode) nodes.getValue(i)).createExportedPorts(properties);
		}
		
		// Both counters are shared across all nodes, so each node continues numbering where the
		// previous one stopped, and node order from createNodeList decides the numbers.
		IntWrapper portCounter = IntWrapper.zero();
		IntWrapper fieldCounter = IntWrapper.zero();
		
		for(int i = 0; i < nodes.getSize();i++) {
			((GUINode) nodes.getValue(i)).setPortNumbers(portCounter, fieldCounter);
		}

		// Fresh maps replace the old ones, so entries from an earlier build do not carry over;
		// each node receives its index i in the node list.
		inputPortMap = new PortFieldMap();
		outputPortMap = new PortFieldMap();

		
		for(int i = 0; i < nodes.getSize(); i++) {
			((GUINode)nodes.getValue(i)).createPlayerPortFieldMap(i,inputPortMap, outputPortMap);
		}
		
		inPorts = properties._getWobModel().getInPorts().getOriginalPorts();

		// Walking from the last index down keeps the indices still to be visited valid if delete
		// removes the port from this list.
		for(int i = inPorts.size() - 1;i >= 0; i--) {
			Port port = (Port) inPorts.get(i);
			if(port.getPortNumber() == -1) {
				port.delete();
			}
		}
		
		outPorts = properties._getWobModel().getOutPorts().getOriginalPorts();
		for(int i = outPorts.size() - 1 ; i >= 0; i--) {
			Port port = (Port) outPorts.get(i);
			if(port.getPortNumber() == -1) {
				port.delete();
			}
		}
	}

	public PortFieldMap getInputPortMap() {
		return inputPortMap;
	}

	public PortFieldMap getOutputPortMap() {
		return outputPortMap;
	}

	public GUIScene getGuiScene() {
		return guiScene;
	}

	public File getPrimaryFile() {
		return primaryFile;
	}

    public void setPrimaryFile(File primaryFile) {
		this.primaryFile = primaryFile;
	}

	public File getSecondaryFile() {
		return secondaryFile;
	}

	public void setSecondaryFile(File secondaryFile) {
		this.secondaryFile = secondaryFile;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}


}
