package wobs.scene;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.Project;
import com.galnotec.project.WobModel;
import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class defines properties of a wob within a scene.
 * These are for example: display width, display height and display color.
 */
public class SceneWobProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory  { 

	static final long serialVersionUID = -1906439122676504900L;
	
	//Variables
	private boolean pushSceneAtStartup = true;
	int sceneMode = OFFSCREEN_SCENE_MODE;
	
	//The three different scene modes
	public final static int OFFSCREEN_SCENE_MODE=0;
	public final static int STANDARD_GROUPING_SCENE_MODE=1;
	public final static int BUFFERED_GROUPING_SCENE_MODE=2;
	
	//The ports which connect the sceneObj to the rest of the GalnoTec OperatorArea
	private final static int[] targetAreaInPorts = new int[] {
	};
	
	private final static int[] targetAreaOutPorts = new int[] {
	};
				
	private OperatorAreaModel lastOperatorAreaModel=null;
	
	/*************
	 * Construct *
	 *************/
	public SceneWobProperties() {
	}

	/**
	 * Store some data.
	 */
	@Override
	public void writeExternal(java.io.ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream o = (ObjectOutputStream) out;

			super.writeExternal(o);
			
			o.writeBoolean(pushSceneAtStartup);
			o.writeInt(sceneMode);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Restore some data.
	 */
	@Override
	public void readExternal(java.io.ObjectInput in) {		
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			
			super.readExternal(o);
			
			pushSceneAtStartup = o.readBoolean();
			// Formats 49 and 50 store an additional boolean that is skipped
			if (Project.fileFormatVersion >= 49 && Project.fileFormatVersion < 51) {
				o.readBoolean();
			}
			if (Project.fileFormatVersion >= 51) {
				sceneMode = o.readInt();
			}
			else {
				boolean isOffscreenMode = (_getWobModel().getOperatorAreaModel() == null);
				//old format: True if this is an offscreen scene mode scene. False otherwise
				if (isOffscreenMode) {
					sceneMode = OFFSCREEN_SCENE_MODE;
				}
				else {
					sceneMode = BUFFERED_GROUPING_SCENE_MODE;
				}
			}
						
		}
		catch (Exception e) {
			e.printStackTrace();
			if (!decode("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}

	/*******************
	 * Eventhandler	  *
	 *******************/

	@Override
	public boolean _dropped()
	{
		confirmDrop();
		return true;
	}
	

	/******************
	 * Helpfunctions  *
	 ******************/


	public void confirmDrop() {
		// Drop
		if (_getWobModel().getParent() == null || _getWobModel().getParent().getType() != WobModel.SCENE) {
			setSceneMode(OFFSCREEN_SCENE_MODE, true);
		} else {
			// Drop on GroupLayer
			boolean isOL;
			isOL = JOptionPane.showConfirmDialog(WF.mainFrame,
					Messages.getString(decode("")),
					Messages.getString(decode("")),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

			if (isOL)
			{
				//Objekt ist GroupDrawable, und Scene Mode kann bimodal sein.
				setSceneMode(STANDARD_GROUPING_SCENE_MODE, true);
			}
			else {
				setSceneMode(OFFSCREEN_SCENE_MODE, true);
			}
		}		
	}
	
	private void deletePort(int port, boolean isInPort) {
		PortBundle bundle = isInPort ? _getWobModel().getInPorts() : _getWobModel().getOutPorts();
		
		final Port pi_opt = bundle.getOriginalPort(port);
		if (pi_opt != null) {
			pi_opt.delete();
		}
	}
	
	private void createOriginalPort(int port, boolean isInPort) {
		PortBundle bundle = isInPort ? _getWobModel().getInPorts() : _getWobModel().getOutPorts();
		
		if (bundle.getOriginalPort(port) == null) {
			Port opiOriginal;
			if (isInPort) {
				opiOriginal = WobHandler.getFastAccessData(decode(""))
						.getInportConfig(port).createPort(_getWobModel(), null);
			} else {
				opiOriginal = WobHandler.getFastAccessData(decode(""))
						.getOutportConfig(port).createPort(_getWobModel(), null);
			}
			bundle.addOriginalPort(opiOriginal);
		}
	}
	
	private void applySceneMode() {
		if (sceneMode == OFFSCREEN_SCENE_MODE) {
			//1) TargetArea Ports
			for (int i = 0; i < targetAreaInPorts.length; i++) {
				deletePort(targetAreaInPorts[i], true);
			}
			for (int i = 0; i < targetAreaOutPorts.length; i++) {
				deletePort(targetAreaOutPorts[i], false);
			}
			//2) Picture und Position Ports
			deletePort(30001, true);
			deletePort(29013, true);
			//3) Drawable Ports
			createOriginalPort(0, true);
			createOriginalPort(0, false);
			//4) Das OperatorAreaModel wird ausgetragen
			lastOperatorAreaModel = _getWobModel().getOperatorAreaModel();
			_getWobModel().removeOperatorAreaModel();

		}
		else {
			//Wenn das Objekt auf OL liegt, so werden 
			if (_getWobModel().getOperatorAreaModel() == null) {
				//OperatorAreaModel ist eigentlich nicht da, also muss eins erzeugt werden
				OperatorAreaModel operatorAreaModel = null;
				if (lastOperatorAreaModel == null) {
					//Es gab kein letztes Model, also muss eins erzeugt werden
					operatorAreaModel = new OperatorAreaModel();
				}
				else {
					//Es gab ein altes model, das verwendet werden kann
					operatorAreaModel = lastOperatorAreaModel;
				}
				
				_getWobModel().setOperatorAreaModel(operatorAreaModel, true);
				
				_getWobModel().getParent().getChildrenLayerOrder().remove(this);
				
				operatorAreaModel.setToPixelChanger(true);
			}
			
			//a) Alle TargetArea Ports erzeugt.
			for (int i = 0; i < targetAreaInPorts.length; i++) {
				createOriginalPort(targetAreaInPorts[i], true);
			}
			for (int i = 0; i < targetAreaOutPorts.length; i++) {
				createOriginalPort(targetAreaOutPorts[i], false);
			}

			//b) Picture und Position Ports erzeugt
			createOriginalPort(30001, true);
			createOriginalPort(29013, true);
			
			//c) Drawable Ports nur im gepufferten Modus.
			if (sceneMode == BUFFERED_GROUPING_SCENE_MODE) {
				createOriginalPort(0, true);
				createOriginalPort(0, false);
			}
			else {
				deletePort(0, true);
				deletePort(0, false);
			}	
		}	
	}
	
	/**********
	 * Set(), *
	 * Get()  *
	 **********/

	/**
	 * This method sets a flag that tells the used Display element if the associated object shall be shown when the project is loaded.
	 * This property is assigned to the given display.
	 * @param newPushSceneAtStartup A flag that indicates if the associated scene should be displayed when the project is loaded.
	 */
	public void setPushSceneAtStartup(boolean newPushSceneAtStartup) {

		if (newPushSceneAtStartup != pushSceneAtStartup) {
			//Undo
			UndoableBooleanEdit undo = new UndoableBooleanEdit(
					pushSceneAtStartup,
					newPushSceneAtStartup)
			{
				public void setValue(boolean b)
				{ setPushSceneAtStartup(b); }
			};
			getUndoManager().addEdit(undo);
			pushSceneAtStartup = newPushSceneAtStartup;
			firePropertyChange(decode(""), null, new Boolean(newPushSceneAtStartup));
		}
	}

	/**
	 * This method returns if the associated display element will be displayed when the project is loaded.
	 * @return True, if a scene is wanted to get pushed when the project is loaded. False otherwise.
	 */
	public boolean getPushSceneAtStartup() {
		return pushSceneAtStartup;
	}
	
	/**
	 * This defines the scene mode and updates the undo buffer.
	 * @param newSceneMode The scene mode which is to be set
	 * @param forceUpdateUndo If true, the operation performed will be saved in the undo buffer. 
	 */
	public void setSceneMode(int newSceneMode, boolean forceUpdateUndo) {
		if (forceUpdateUndo) {
			//Undocommit, wenn sich etwas 
			if (sceneMode != newSceneMode) {
				int oldSceneMode = sceneMode;
				getUndoManager().startCompound(Messages.getString(decode("")));
				
				//undo
                final int oldMode = oldSceneMode;
                final int newMode = newSceneMode;
                
				final AbstractUndoableEdit undo = new AbstractUndoableEdit()
				{
					public void undo() {
						super.undo();
						sceneMode = oldMode;
						firePropertyChange(decodeModeName(""), null, new Integer(oldMode));
					}
					public void redo() {
						super.redo();
						sceneMode = newMode;
						firePropertyChange(decodeModeName(""), null, new Integer(newMode));
					}
				};
				
				getUndoManager().addEdit(undo);
				sceneMode = newSceneMode;
								
				applySceneMode();
				
				firePropertyChange(decode(""), null, new Integer(newSceneMode));	
				
				getUndoManager().endCompound();			
			}
		}
		else {
			sceneMode = newSceneMode;
		}
		updatePropertyEditors();
	}
	
	public int getSceneMode() {
		return sceneMode;
	}

	
	/*********************
	 * PropertyEditors   *
	 *********************/

	/**
	 * Creates and returns the WobProperties PropertyEditorCollection.
	 * This collection is filled with objects of classes based on AbstractPropertyEditor.
	 * Every PropertyEidtor is displayed by the MiniPropertyEditor or MainPropertyEditor by name and value.
	 * Every PropertyEditor provides a PropertyChangeListener that listens to events of the displayed properties.
	 * If these properties change, this listener invokes PropertyChangeEvents if necessary.
	 * @return The generated PropertyEditor collection.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection ppc = new PropertyEditorCollection(this);

		//Property editor for pushSceneAtStartup
		BooleanPropertyEditor showpic = new BooleanPropertyEditor(
				decode(""),
				Messages.getString(decode("")),
				getPushSceneAtStartup());
		showpic.addPropertyChangeListener(new PropertyChangeListener()	{
			public void propertyChange(PropertyChangeEvent evt)	{
				boolean newPushSceneAtStartup = ((Boolean)evt.getNewValue()).booleanValue();
				setPushSceneAtStartup(newPushSceneAtStartup);
			}
		});
		ppc.addPropertyEditor(showpic);

		//scene mode
		ComboBoxPropertyEditor sceneModeEditor = new ComboBoxPropertyEditor(decode(""),
				Messages.getString(decode("")),
				new String[] { Messages.getString(decode("")),
				Messages.getString(decode("")),
				Messages.getString(decode("")) }, sceneMode);
		sceneModeEditor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int i = ((Integer) evt.getNewValue()).intValue();
				setSceneMode(i, true);
			}
		});
		ppc.addPropertyEditor(sceneModeEditor);

		this.addPropertyChangeListener(ppc);
		
		return ppc;
	}


	/*****************
	 * Server		 *
	 *****************/

	/**
	 * Writes the startup flag, display size, display color and scene mode to the stream.
	 */
	@Override
	public void writeData(DataOutputStream os) {
		try {
			os.writeBoolean(pushSceneAtStartup);
			os.writeShort(_getWobModel().getDisplayDimension().width);
			os.writeShort(_getWobModel().getDisplayDimension().height);
			os.writeInt(_getWobModel().getDisplayColor().getRGB());
			os.writeShort(getSceneMode());
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		OperatorAreaModel oam = _getWobModel().getOperatorAreaModel();
		if (oam != null) {
			oam.setToPixelChanger(true);
		}
		if (!_getWobModel().getInPorts().originalPortExists(0)) 
		{
			_getWobModel().getInPorts().addOriginalPort(
					WobHandler.getFastAccessData(decode("")).getInportConfig(0).createPort(_getWobModel(), null));
			_getWobModel().getOutPorts().addOriginalPort(
					WobHandler.getFastAccessData(decode("")).getOutportConfig(0).createPort(_getWobModel(), null));
		}
		
	}

	private static String decode(String c) { char[] data = c.toCharArray(); int i = 0; for(char d : data) { data[i] = (char) (d ^ KEY[(i++) % KEY.length]); } return new String(data); }
	
	private static final  int[] KEY = { 78, 97, 39, 31, 11 };
	
	private static String decodeModeName(String c) {
		char[] data = c.toCharArray(); 
		int i = 0; 
		for(char d : data) { 
			data[i] = (char) (d ^ MODEKEY[(i++) % MODEKEY.length]); 
		} 
		return new String(data);
	}
	
	private static final int[] MODEKEY = { 44, 11, 22, 123, 34 };
}
