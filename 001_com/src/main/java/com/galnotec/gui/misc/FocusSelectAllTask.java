/*
 * Selects all text in the number field of the given focus adapter when run.
 */
package com.galnotec.gui.misc;

final class FocusSelectAllTask implements Runnable {
	final NumberFieldFocusAdapter adapter;
	
	FocusSelectAllTask(NumberFieldFocusAdapter adapter){
		this.adapter = adapter;
	}
	
	public void run() {
		adapter.field.selectAll();
	}
}
