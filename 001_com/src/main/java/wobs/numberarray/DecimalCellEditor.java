package wobs.numberarray;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

final class DecimalCellEditor extends DefaultCellEditor
{
	final NumberArrayPropertiesPanel panel;
	final MyDecimalField field;

	DecimalCellEditor(NumberArrayPropertiesPanel panel, JTextField dec2, MyDecimalField dec1)
	{
		super(dec2);
		this.panel=panel;
		this.field=dec1;
	}

	public Object getCellEditorValue()
	{
		return field.getValue();
	}
}
