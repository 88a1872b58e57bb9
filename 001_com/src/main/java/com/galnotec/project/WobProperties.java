package com.galnotec.project;

import com.galnotec.ValueChangeEvent;
import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.undo.WfUndoManager;

import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Base class for the properties of a WOB. Holds the WOB model and notifies
 * property change listeners.
 */
public abstract class WobProperties implements Externalizable {
	
	static final long serialVersionUID = 6271776102630980628L;
	
    private WobModel wobModel;
    private ValueChangeEvent namedChangeEvent;

    public static final int LOAD_ON_REQUEST = 0;
    public static final int LOAD_BEFORE_START = 1;
    public static final int LOAD_AS_CLASS_LIBRARY = 3;

    /** Constructor de la clase
     *
     */
    public WobProperties() {
        this.listenerList = new EventListenerList();
    }
    
	/**
	 * Always returns true.
	 * @return dropped
	 */
	public boolean _dropped(){
	    return true;
	}    

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void init(){
	}
	
	/**
	 * Returns an empty string.
	 */
    public String toString()
    {
        return "";
    }
    
    /**
     * Writes the WOB model.
     */
    public void writeExternal(ObjectOutput oo) throws IOException {
		try{
			oo.writeObject(this.wobModel);
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		}
	}
    
    /**
     * Reads the WOB model.
     */
    public void readExternal(ObjectInput oi) {
		try{
			this.wobModel = (WobModel)oi.readObject();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    /**
     * Writes the WOB's data to the given stream.
     */
    public abstract void writeData(DataOutputStream output);
    /**
     * Returns null by default.
     */
    public String _createHtmlCode(String contentType){
    	return null;
    }
    
    /**
     * Returns whether a properties panel class is configured for this WOB.
     */
	protected final boolean _hasWobPropertiesPanel(){
		return WobHandler.getFastAccessData(this._getWobModel().getId()).getWobPropertiesPanelClassName() != null;
	}
	
	/**
	 * Opens the properties dialog; the default implementation does nothing.
	 */
	public void openDialog(){}
	
	/**
	 * Returns the undo manager of the project this WOB belongs to.
	 */
	public WfUndoManager getUndoManager(){
		return this._getWobModel().getProject().getUndoManager();
	}	

	/**
	 * Adds listener for any property change
	 * @param pcl The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl){
		listenerList.add(PropertyChangeListener.class, pcl);

	}
	/**
	 * Removes a listener for any property change
	 * @param pcl The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl){
		listenerList.remove(PropertyChangeListener.class, pcl);
	}
	/**
	 * Fires a property change for a single property
	 * 
	 * @param propertyName The programmatic name of the property that was changed
	 * @param oldValue The old value of the property
	 * @param newValue The new value of the property
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue){

	    Object[] listeners = listenerList.getListenerList();
	    if(namedChangeEvent==null)
	        namedChangeEvent = new ValueChangeEvent(this);
	    namedChangeEvent.setPropertyName(propertyName);
	    namedChangeEvent.setNewValue(newValue);
	    namedChangeEvent.setOldValue(oldValue);
	    // El ultimo primero
	    for (int i = listeners.length - 2; i >= 0; i -= 2) {
	        if (listeners[i] == PropertyChangeListener.class) {
	            // Lazily create the event:
	            if(namedChangeEvent==null)
	            	namedChangeEvent = new ValueChangeEvent(this);
	            ((PropertyChangeListener)listeners[i + 1]).propertyChange(namedChangeEvent);
	        }
	    }
	    if (this.getTargetArea()!=null)
	        ((OperatorAreaModel)this.getTargetArea()).forceOperatorAreaViewUpdate();
	}
	
	public WobModel _getWobModel(){
		return this.wobModel;
	}
	
	protected void _setWobModel(WobModel wobModel){
		this.wobModel = wobModel;
	}
    private EventListenerList listenerList;

	/**
	 * Registers a player resource under the given id.
	 * @param resource The file to bind to the id
	 * @param id The identifier of the resource
	 * @param resourceLoading Passed on to the WOB model
	 * @param mode LOAD_ON_REQUEST, LOAD_BEFORE_START or LOAD_AS_CLASS_LIBRARY; the latter also marks the resource as a jar dependency
	 * @return The file returned by the WOB model
	 */
	public File addPlayerResource(File resource, String id,
	boolean resourceLoading, int mode){
		
		int type = 2;
		if(mode == LOAD_ON_REQUEST || mode == LOAD_AS_CLASS_LIBRARY){
			type = 5;
		}	
		File f = this._getWobModel().createFileDep(resource, id,
		resourceLoading, type);
		if(mode == LOAD_AS_CLASS_LIBRARY){

			FileDependency fd = this._getWobModel().getFileDep(id);
			fd.setJarDependency(true);
		}
		return f;
	}

	/**
	 * Registers a player resource from an internal path under the given id.
	 * 
	 * @param internalCachePath The internal path of the resource
	 * @param id The identifier of the resource
	 * @param mode LOAD_ON_REQUEST, LOAD_BEFORE_START or LOAD_AS_CLASS_LIBRARY; the latter also marks the resource as a jar dependency
	 * @return The file registered for the id, or null
	 */
	public File addPlayerResource(String internalCachePath, String id, int mode){
		this._getWobModel().createSemiDynamicFileDep(internalCachePath, id, null);
		if(mode == WobProperties.LOAD_AS_CLASS_LIBRARY){
			FileDependency fd = this._getWobModel().getFileDep(id);				
			fd.setJarDependency(true);
		}
		return this.getPlayerResourceById(id);

	}
	
	/**
	 * Registers a project resource under the given id.
	 * 
	 * @param resource The file to bind to the id
	 * @param id The identifier of the resource
	 * @param loadOnStart Passed on to the WOB model
	 * @return The file returned by the WOB model
	 */
	public File addProjectResource(File resource, String id, boolean loadOnStart){
		return this._getWobModel().createFileDep(resource, id, loadOnStart, FileDependency.PROJECT_ONLY_DEPENDENCY);
	}

	/**
	 * Returns the File object matching the provided run-time resoruce id, or null
	 */
	public File getPlayerResourceById(String id){
		FileDependency fd = this._getWobModel().getFileDep(id);
		if(fd!=null)
			return fd.getFile();
		else
			return null;
	}

	/**
     * Returns the File object matching the provided project resource id, or null
     */
	public File getProjectResourceById(String id){
		FileDependency fd = this._getWobModel().getFileDep(id);
		if(fd!=null)
			return fd.getFile();
		else
			return null;
	}

	/**
	 * Removes the file dependency registered under the given id.
	 */
	public void removePlayerResourceById(String id){
		this._getWobModel().removeFileDep(id);
	}

	/**
	 * Removes the file dependency registered under the given id.
	 *
	 */
	public void removeProjectResourceById(String id){
		this._getWobModel().removeFileDep(id);
	}

    /**
     * Creates a port from the WOB's port configuration of the given name and adds it to the in or out ports.
     */
    public WobPort createPort(String configPortName){
        Port p = WobHandler.getFastAccessData(this._getWobModel().getId()).getPortConfig(configPortName).createPort(this._getWobModel(), null);
        if (p.getDirection() == 0)
            this._getWobModel().getInPorts().addOriginalPort(p);
        else
            this._getWobModel().getOutPorts().addOriginalPort(p);
        return p;
    }
    
    /**
     * Returns the port matching the given ID
     */
    public WobPort getPort(String id){
    	Enumeration en = getPorts();
    	Port port;
    	while(en.hasMoreElements()){
    		port = (Port)en.nextElement();
    		if(port.getId().equals(id)){
    			return port;
    		}
    	}
    	return null;
    }
    
    /**
     * Returns al inputs and outputs port
     */
    public Enumeration getPorts(){
    	Vector vector = new Vector();
    	vector.addAll(this._getWobModel().getInPorts().getOriginalPorts());
    	vector.addAll(this._getWobModel().getOutPorts().getOriginalPorts());
    	return vector.elements();
    }

	/**
	 * Returns an object File to the given file located under the WOB's folder.
	 */
	public File getFileInWobFolder(String wobFolderRelativePath){
		return WobHandler.getWobResourceAsFile(this._getWobModel().getId(), wobFolderRelativePath);
	}

	/**
	 * Returns the version of the WOB being currently loaded.
	 */
	public double getSerializedWobVersion(){
		return Project.getLoadingWobVersion(this._getWobModel().getId());
	}


	/**
	 * Returns the name of the WOB model.
	 */
	public String getWobName(){
		return this._getWobModel().getName();
	}

    /**
     * Returns the operator area model of the WOB model.
     */
	public TargetArea getTargetArea(){
		return this._getWobModel().getOperatorAreaModel();
	}
    
    /**
     * Removes the given collection as a property change listener of this object.
     * @param pec The Properties Editor group to be removed
     */
    public void destroyPropertyEditorCollection(PropertyEditorCollection pec){
        this.removePropertyChangeListener(pec);
    }

	/**
	 * Asks the WOB model to update its property editors.
	 */    
    public void updatePropertyEditors() {
        this._getWobModel().updatePropertyEditors();
    }
}
