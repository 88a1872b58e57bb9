package com.galnotec;

import java.util.Comparator;

/**
 * Compares two objects by Wob name, for sorting purposes
 *
 *
 */
final class WobNameComparator implements Comparator{
	
	final WobHandler handler;
	
	WobNameComparator( WobHandler handler ){
		
		this.handler = handler;
	}
	
	public int compare ( Object o1, Object o2 ) {
	
		return WobHandler.getName( o1.toString() ).compareTo( WobHandler.getName( o2.toString() ) );
	}
	
}
