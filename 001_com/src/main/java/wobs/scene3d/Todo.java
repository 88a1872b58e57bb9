/*
 * Empty public class that declares no fields, methods or behavior.
 */
package wobs.scene3d;

public class Todo {
}
