/*
 * Reruns the license check of the dialog held by its DialogCloseListener on a new thread, passing
 * true for startWF.
 */
package com.galnotec;

final class StartupLicenseThread extends Thread{
	
	/*Shared references*/
	final DialogCloseListener owner;

	StartupLicenseThread(DialogCloseListener owner){
		
		super();
		
		this.owner = owner;
	}
	
	public void run(){
		
		owner.dialog.licenseManager.checkLicenseAndStartWF( true );
	}
	
}
