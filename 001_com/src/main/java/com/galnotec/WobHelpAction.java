/*
 * Opens help for the single Wob returned by the selection manager, using a help key built from the
 * Wob's id plus a fixed suffix. Nothing happens when that manager returns no Wob.
 */
package com.galnotec;

import com.galnotec.project.WobModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WobHelpAction extends AbstractAction{
	
	/*Shared references*/
	final SelectionManager owner;
	
	WobHelpAction(SelectionManager owner, String name){
		super(name);
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e){
		WobModel wob=owner.getSingleSelectedWob();
		if (wob!=null)
			WobHandler.showWobHelp(wob.getId() + decodeString(""));
	}
	
	
	/**
	 * Turns a scrambled string back into text by XOR-ing each character with one of five keys,
	 * picked by its index modulo 5. The output keeps the input length, and applying the method
	 * twice gives back the input.
	 */
	private static String decodeString( String toDecode ){
		

	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    // XOr the string from a key (pad)
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    	
	    		case( 0 ): key = 4; break;
	    		case( 1 ): key = 64; break;
	    		case( 2 ): key = 84; break;
	    		case( 3 ): key = 74; break;
	    		default: key = 84; break;
	    		
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
	
}
