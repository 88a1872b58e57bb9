package com.galnotec.project;

import com.galnotec.gui.WF;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the lists of preloaded and dynamically loaded resources of a project.
 *
 */
public class WobResourceManager implements Externalizable{
	static final long serialVersionUID = 8428106021035120481L;
	
	private Project project;
	private Vector preloadResources;
	private Vector dynaloadResources;
	
	public int getResourceType(String resName){
		 Enumeration en = preloadResources.elements();
		  while(en.hasMoreElements()){
	    	Object o = en.nextElement();
	    	if(o.toString().equals(resName)){
	    		return PRELOAD;
	    	}
	    }
		return DYNALOAD;
	}
	
	public boolean containsFile(File f){
	    return preloadResources.contains(f.getName())||dynaloadResources.contains(f.getName());
	}
	
	public Vector getDynaloadResources(){
		return this.dynaloadResources;
	}
	 public Vector getPreloadResources(){
		return this.preloadResources;
	}
	 
	/**
	 * Type returned by getResourceType for resources in the preload list.
	 */
	public static final int PRELOAD = 0;
	 
	/**
	 * Type returned by getResourceType for all other resources.
	 */
	public static final int DYNALOAD = 1;
	
	/**
	 * Creates a new wob resource manager
	 * @param project The project that will hold this resource manager
	 * 
	 */
	public WobResourceManager(Project project){
		this.project = project;
		this.preloadResources = new Vector();
		this.dynaloadResources = new Vector();
	}
	
	/**
	 * Creates a new wob resource manager; for deserialization only, this happens because class WobResourceManager implements Externalizable and invokes the default no-argument consturtor
	 */
	public WobResourceManager(){
	}
	
	private boolean containsByString(Collection c, Object element){
		Iterator it = c.iterator();
		while(it.hasNext()){
			Object o = it.next();
			if(o.toString().equals(element.toString())){
				return true;
			}
		}
		return false;
	}
	
	/*Refreshes the resource lists and shows a dialog that lets the user edit them*/
	public void editResources(){
		this.refreshResources();
		ItemOrderDialog iod = new ItemOrderDialog(this, WF.mainFrame, this.dynaloadResources, this.preloadResources);
		WF.showCenteredWindow(iod);
		if(!iod.getAccepted()){
			this.dynaloadResources = iod.getSourceItems();
			this.preloadResources = iod.getTargetItems();
		}
	}	
	
	/* Merges the resources (dynaload and preload) of the given resource manager to this one, ignoring duplicates (i.e. files already there) */
	public void mergeFrom(WobResourceManager wrm){
		this.refreshResources();
		Vector co = wrm.getDynaloadResources();
		Vector lo = wrm.getPreloadResources();
		String name = null;
		Iterator it = co.iterator();
		while(it.hasNext()){
			name = (String)it.next();
			if(!(this.dynaloadResources.contains(name) || this.preloadResources.contains(name))){
				this.dynaloadResources.add(name);
			}
		}

		it = lo.iterator();
		while(it.hasNext()){
			name = (String)it.next();
			if(!(this.dynaloadResources.contains(name) || this.preloadResources.contains(name))){
				this.preloadResources.add(name);
			}
		}
	}

    /*Syncs the resource lists with the file dependencies of the root WOB model*/
	public void refreshResources(){
		WobModel rootWobModel = this.project.getRootWobModel();
		HashSet deps = new HashSet();
		rootWobModel.addFileDeps(deps, true);
		Object o;
		FileDependency fd;
		Iterator it = deps.iterator();
        while(it.hasNext()){
			fd = (FileDependency)it.next();
			if(fd.getType() == FileDependency.NON_RESOURCE_MANAGED_DEPENDENCY || fd.isJarDependency())
				it.remove();
		}
		it = deps.iterator();
		while(it.hasNext()){
		    o = it.next();
		    if(o.toString().endsWith(decodeString(""))){
                continue;
		    }
			if(!((this.containsByString(this.dynaloadResources, o))||(this.containsByString(this.preloadResources, o)))){
				this.preloadResources.add(o.toString());
			}
		}
		
		it = this.dynaloadResources.iterator();
		while(it.hasNext()){
			o = it.next();
			if(!this.containsByString(deps, o)){
				it.remove();
			}
		}
		
		it = this.preloadResources.iterator();
		while(it.hasNext()){
			o = it.next();
			if(!this.containsByString(deps, o)){
				it.remove();
			}
		}
	}
	
	/**
	 * Writes the resource lists and the project.
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		try{
			oo.writeObject(this.preloadResources);
			oo.writeObject(this.dynaloadResources);
			oo.writeObject(project);
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Reads the resource lists and the project.
	 */
	public void readExternal(ObjectInput oi) {
		try{
			this.preloadResources = (Vector)oi.readObject();
			this.dynaloadResources = (Vector)oi.readObject();
			this.project = (Project) oi.readObject();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encodedString) {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'l';
                    break;
                case 1:
                    key = '~';
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = 'S';
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
