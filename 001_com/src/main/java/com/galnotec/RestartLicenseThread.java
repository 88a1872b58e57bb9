/*
 * Reruns the license check of its frame's license manager on a new thread, passing true so the
 * application starts.
 */
package com.galnotec;

final class RestartLicenseThread extends Thread{
	
	/*Shared references*/
	final LicenseFrame owner;

	RestartLicenseThread(LicenseFrame owner){
		super();
		this.owner = owner;
	}
	
	public void run(){
		owner.licenseManager.checkLicenseAndStartWF( true );
	}
	
}
