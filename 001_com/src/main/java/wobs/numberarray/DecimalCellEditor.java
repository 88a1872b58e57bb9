/*
 * Table cell editor whose text field does the editing, but which hands the table the value read
 * from the decimal field instead of the raw text.
 */
package wobs.numberarray;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

final class DecimalCellEditor extends DefaultCellEditor
{
	final NumberArrayPropertiesPanel panel;
	final MyDecimalField field;

	DecimalCellEditor(NumberArrayPropertiesPanel panel, JTextField textField, MyDecimalField decimalField)
	{
		super(textField);
		this.panel=panel;
		this.field=decimalField;
	}

	public Object getCellEditorValue()
	{
		return field.getValue();
	}
}
