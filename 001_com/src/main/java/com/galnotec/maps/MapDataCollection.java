/*
 * Keeps an ordered list of map entries tied to one scene node and hands them to a summary panel.
 * Each addMap call builds a MapDataEntry for a file and slot, passing along the shared scene node,
 * and appends it. Callers read the list through mapElements or getMaps, and createPanel gives the
 * panel this same collection.
 */
package com.galnotec.maps;

import com.galnotec.player.Wob;

import java.awt.Component;
import java.io.Externalizable;
import java.io.File;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.ChangeListener;

/**
 * Collection of maps for the Map Manager.
 */
public class MapDataCollection implements Externalizable {

	private Vector maps = new Vector();
	private Wob wob = null;
	
	public MapDataCollection(Wob sceneNode) {
		super();
		wob = sceneNode;
	}

	public Enumeration mapElements() {
		return  maps.elements();
	}
	
	/**
	 * Returns the field itself, so any change a caller makes goes straight into this collection.
	 */
	public Vector getMaps() {
		return maps;
	}
 
	public void addMap(File file, int slot, Component parentComponent) {
		MapDataEntry nm = new MapDataEntry(wob, file, slot, parentComponent);
		maps.addElement(nm);
		
	}

	public void addChangeListener(ChangeListener adjustmentListener) {
	}

	public void removeChangeListener(ChangeListener listener) {
	}

	public MapSummaryPanel createPanel() {
		return new MapSummaryPanel(this);
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream inStream = (ObjectInputStream)in;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void writeExternal(ObjectOutput out) {
		try { 
			ObjectOutputStream outStream = (ObjectOutputStream)out;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
