package com.galnotec.sdk;

public abstract class SerialNumberValidator {

	/**
	 * 
	 * @param serial serial number candidate
	 * @return validation result
	 */
	public abstract boolean validateSerialNumber(String serial);
	
}
