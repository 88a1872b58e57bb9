/*
 * ClassLoader subclass that overrides nothing, so it keeps the inherited parent-first delegation.
 */
package com.galnotec.project;

public class ProjectClassLoader extends ClassLoader {
    
}
