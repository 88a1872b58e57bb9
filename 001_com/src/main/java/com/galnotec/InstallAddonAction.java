/*
 * Closes its dialog and copies an add-on file from inside the source folder into the
 * temporary-files folder. It then asks the handler to install that copy.
 */
package com.galnotec;

import com.galnotec.utils.FileCopy;
import com.galnotec.utils.WFConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;

final class InstallAddonAction implements ActionListener{
	/*Shared references*/
	final JDialog dialog;
	final File sourceFile;
	final WobHandler handler;
	
	InstallAddonAction( WobHandler handler, JDialog dialog, File sourceFile){
		this.handler = handler;
		this.dialog = dialog;
		this.sourceFile = sourceFile;
	}
	
	public void actionPerformed(ActionEvent e){
		
		// The dialog is disposed before the copy, so it is already gone while the file is copied
		// and installed.
		dialog.dispose();
		
		File target = new File( WFConstants.TMPFILES_FOLDER, decodeString("") );
		
		try{
		
			FileCopy.copy(new File(sourceFile, decodeString("")), target);
		}
		catch(Exception ex){
			
			// A failed copy is only printed, so the install call below still runs.
			ex.printStackTrace();
		}
		
		handler.installAddon(target, true);
	}

	
	/**
	 * Turns a scrambled string back into text by XOR-ing each character with one of five keys,
	 * picked by its index modulo 5. The result has the same length as the input, and applying the
	 * method twice gives back the original string.
	 */
	private static String decodeString( String toDecode ){
		

	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    // XOr the string from a key (pad)
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    	
	    		case( 0 ): key = 23; break;
	    		case( 1 ): key = 101; break;
	    		case( 2 ): key = 115; break;
	    		case( 3 ): key = 52; break;
	    		default: key = 111; break;
	    		
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
}
