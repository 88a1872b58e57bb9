/*
 * Editor view for a tree. It sets both paddings to -1, has the superclass build the component,
 * then copies the angle and line flags from `TTreeProperties` into two boolean properties of the
 * component.
 */
package wobs.ttree;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TTreeTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

    @Override
    public void buildComponents() {
        // Both paddings are assigned before `super.buildComponents()`, so they are already in
        // place while the component is built.
        horizontalPadding = -1;
        verticalPadding = -1;
        super.buildComponents();

        // The casts assume the view's properties object is a `TTreeProperties`.
        thinlet.setBoolean(component, decode(""),
                ((TTreeProperties) getWobProperties()).getAngleProp());
        thinlet.setBoolean(component, decode(""),
                ((TTreeProperties) getWobProperties()).getLineProp());
    }

    private static String decode(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, s = b.length; i < s; i++) {
            // Characters are XORed with a repeating five-character key, selected by position
            // modulo 5.
            b[i] ^= (i % 5) == 0 ? '\u001a' : (i % 5) == 1 ? '\u0017' : (i % 5) == 2 ? '5'
                    : (i % 5) == 3 ? 'q' : '\u001c';
        }
        return new String(b);
    }
}
