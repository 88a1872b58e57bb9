// Stand-in for com.ice.jni.registry.NoSuchKeyException (the JNI Windows registry library): thrown when
// a registry key does not exist.
package com.ice.jni.registry;

public class NoSuchKeyException extends RegistryException {
	public NoSuchKeyException(String message) {
		super(message);
	}
}
