package com.galnotec.project;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Window;
import java.io.File;

/**
 * Shortcuts for common designer tasks.
 *
 */
public class WobUtilities{
	
	public static final File USER_RESOURCES_FOLDER = WFConstants.USER_RESOURCES_FOLDER;	
	
	public static int _getFileFormatVersion(){
		return Project.fileFormatVersion;
	}
	
	/**
	 * Updates the size of the given window through WFUtils.
	 */
	public static void updateWindowSize(Window w){
		WFUtils.updateWindowSize(w);
	}
	
	/**
	 * Returns the default folder stored under the given name, as resolved by WFUtils with <i>f</i> as fallback.
	 */
	public static File getDefaultFolder(String whichOne, File f){
		return WFUtils.getDefaultFolder(whichOne, f);
	}

	/**
	 * Stores the <i>f</i> folder under the given key <i>whichOne</i>.
	*/
	public static void setDefaultFolder(String whichOne, File f){
		WFUtils.saveDefaultFolder(whichOne, f);
	}
}
