/*
 * Editor view for a text area that, after the superclass update, copies the wrap flag from its
 * TTextAreaProperties into a boolean attribute of the thinlet widget. This lets the preview wrap
 * text as configured.
 */
package wobs.ttextarea;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TTextAreaTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

	public void update() {
		super.update();
		thinlet.setBoolean(component, s(""),
				((TTextAreaProperties) getWobProperties()).getWrapProp());
	}
	
	private static String s(String javaString) {
		char[] chars = javaString.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int ix = i % 5;
			chars[i] = (char)(c ^
					(ix == 0 ? 23 :
					ix == 1 ? 40 :
					ix == 2 ? 29 :
					ix == 3 ? 70 :
					91));
		}
		return new String(chars);
	}
}
