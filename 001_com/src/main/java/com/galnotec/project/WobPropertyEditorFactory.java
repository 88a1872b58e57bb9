/*
 * Builds the property editor collection for one WOB model. It holds read-only labels for the name
 * and version, both looked up through WobHandler by the model's id, and for the id itself, plus a
 * text editor for the comment. A WobCommentListener writes comment edits back into the model. The
 * collection is registered with the model as a named change listener when it is created and
 * unregistered in destroyPropertyEditorCollection, so each creation should be paired with a
 * destroy.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.LabelPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.TextPropertyEditor;

/**
 * Creates PropertyEditorCollection for the properties of a WOB model.
 */
final class WobPropertyEditorFactory implements PropertyEditorCollectionFactory {
	final WobModel model;

	WobPropertyEditorFactory(final WobModel model) {
		this.model = model;
	}

	/**
	 * Replaced on every call to createPropertyEditorCollection; destroy acts on the collection it
	 * is given, not on this field.
	 */
	private PropertyEditorCollection editorCollection;

	public PropertyEditorCollection createPropertyEditorCollection() {
		editorCollection = new PropertyEditorCollection(this);

		// The label values are read once, here, and turned into strings.
		LabelPropertyEditor epo1 = new LabelPropertyEditor(decode(""), Messages.getString(decode("")), WobHandler.getName(model.getId()));
		editorCollection.addPropertyEditor(epo1);
		LabelPropertyEditor epo2 = new LabelPropertyEditor(decode(""), Messages.getString(decode("")), model.getId() + "");
		editorCollection.addPropertyEditor(epo2);
		LabelPropertyEditor epo3 = new LabelPropertyEditor(decode(""), Messages.getString(decode("")), WobHandler.getFastAccessData(model.getId()).getVersion() + "");
		editorCollection.addPropertyEditor(epo3);
		TextPropertyEditor epo4 = new TextPropertyEditor(decode(""), Messages.getString(decode("")), model.getComment(), 8);
		// The listener reaches the model through this factory's model field.
		epo4.addPropertyChangeListener(new WobCommentListener(this));
		editorCollection.addPropertyEditor(epo4);

		// add as listener
		model.addNamedChangeListener(editorCollection);

		return editorCollection;
	}

	public void destroyPropertyEditorCollection(PropertyEditorCollection editorCollection) {
		// Only unregisters the collection; the editorCollection field still refers to the latest
		// one created.
		model.removeNamedChangeListener(editorCollection);
	}

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String decode(final String s) {
		// XORs each character with one of five keys picked by index mod 5; for example, index 6
		// uses case 1. Applying it twice restores the input.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
