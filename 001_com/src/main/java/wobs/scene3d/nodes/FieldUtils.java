/*
 * Declares the public class FieldUtils, which has no fields or methods.
 */
package wobs.scene3d.nodes;

public class FieldUtils {
	
	
	
}
