// Stand-in for com.ice.jni.registry.RegistryException (the JNI Windows registry library, not served by
// any registry): the checked exception of registry operations.
package com.ice.jni.registry;

public class RegistryException extends Exception {
	public RegistryException() {
		super();
	}

	public RegistryException(String message) {
		super(message);
	}
}
