/*
 * Declares an empty public class with no fields or methods.
 */
package wobs.scene3d.util;

public class Pair {
}
