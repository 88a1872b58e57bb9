// Stand-in for netscape.javascript.JSObject (the browser's JavaScript window object; JDK 17's
// jdk.jsobject module lacks getWindow). There is no browser here: getWindow gives a window object
// that has no script engine behind it, so call and eval reach no page.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	private JSObject() {
	}

	/** Returns the window object of the page that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	/** Calls a function of the window. No page is there to run it, so nothing is called. */
	public Object call(String methodName, Object[] args) {
		return null;
	}

	/** Evaluates a script in the window. No page is there to run it, so nothing is evaluated. */
	public Object eval(String script) {
		return null;
	}
}
