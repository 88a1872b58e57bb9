/*
 * Builds the editor preview of a combo box: it sets both paddings to -1 before the base builds the
 * components, and empties the component of all children after each base update.
 */
package wobs.tcombobox;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

public class TComboBoxTargetAreaView extends TComponentTargetAreaView implements ComponentInterface {

	public void buildComponents() {

		horizontalPadding = -1;
		verticalPadding = -1;
		super.buildComponents();
	}

	public void update() {

		super.update();
		thinlet.removeAll(component);
		TComboBoxProperties wobProperties = (TComboBoxProperties)getWobProperties();

	}
}
