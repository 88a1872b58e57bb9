/*
 * Property editor for a number array. init copies the properties' data vector into items and
 * builds a table over it, with a decimal editor, add and delete buttons and a startup checkbox.
 * The buttons change items and refresh the table, but nothing reaches the properties until apply
 * ends any open edit and writes items and the checkbox state back. init must run before
 * actionPerformed or apply, since both use the table, items and checkbox it creates.
 */
package wobs.numberarray;

import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class NumberArrayPropertiesPanel extends WobPropertiesPanel
implements ActionListener
{

	/**
	 * Created when the field is initialised, before items exists; it reads items only when the
	 * table asks for rows.
	 */
	AbstractTableModel tableModel = new ItemsTableModel(this);
	Vector items;
	private JTable table;
	private JCheckBox startupCheckBox;
	private NumberArrayProperties properties;
	
	public NumberArrayPropertiesPanel()
	{
		super();
	}

	public void init(WobProperties props)
	{
		properties=(NumberArrayProperties)props;
		JPanel p=new JPanel();
        setLayout(new FlowLayout());
        add(p);
		// Works on a clone, so edits and button changes leave the properties' own vector untouched
		// until apply; Vector.clone is shallow, and the elements are handled as strings.
		items=(Vector)((NumberArrayProperties)props).getData().clone();
		
		p.setLayout(new BorderLayout());
		p.setPreferredSize(new Dimension(250, 500));
		table=new JTable(tableModel);
		table.setRowHeight(20);
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		
        MyDecimalField decimalField=new MyDecimalField(0.0, 5, new DecimalFormat()); 
        decimalField.setHorizontalAlignment(SwingConstants.RIGHT); 
		
        
		// The same field is passed both as the editing component and as the value source, so the
		// value returned comes from the field the user typed into.
		DecimalCellEditor dce=new DecimalCellEditor(this, decimalField, decimalField);
        
		// Both columns report Double, so this editor covers the one editable column.
		table.setDefaultEditor(Double.class, dce);

		JScrollPane scrollPane = new JScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setFocusable(true);
		p.add(decode(""), scrollPane);
		
		JPanel buttons=new JPanel(new GridLayout(1, 2));
		JButton addBtn=new JButton(Messages.getString(decode("")));
		addBtn.setActionCommand(decode(""));
		addBtn.addActionListener(this);
		buttons.add(addBtn);
		JButton delBtn=new JButton(Messages.getString(decode("")));
		delBtn.setActionCommand(decode(""));
		delBtn.addActionListener(this);
		buttons.add(delBtn);
		
		JPanel bottomPanel=new JPanel();
		bottomPanel.setLayout(new GridLayout(2,1));
		bottomPanel.add(buttons);
		startupCheckBox=new JCheckBox(Messages.getString(decode("")), this.properties.isPushAtStartup());
		bottomPanel.add(startupCheckBox);
		p.add(decode(""), bottomPanel);

	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals(decode("")))
		{
			int row=table.getSelectedRow();
			// With a row selected, the new 0.0 entry goes right below it: selecting row 2 inserts
			// at index 3. With no selection (-1), it is appended.
			if(row!=-1)
				items.insertElementAt(""+0.0, row+1); //$NON-NLS-1$
			else
				items.addElement(""+0.0); //$NON-NLS-1$
		}
		else if(e.getActionCommand().equals(decode("")))
		{
			int row=table.getSelectedRow();
			// The range check skips the no-selection value -1 and any row past the end.
			if(row>=0 && row<items.size())
			{
				items.remove(row);
			}
		}		
		// Fired after either command, so the table redraws its row count and values after any
		// change.
		tableModel.fireTableDataChanged();
	}

	public void apply()
	{
		// An edit still open would otherwise be lost, since a cell's value only reaches items when
		// editing stops.
		if(table.getCellEditor()!=null) 
        	table.getCellEditor().stopCellEditing();
		this.properties.setData(items);
		this.properties.setPushAtStartup(this.startupCheckBox.isSelected());
	}

	/** Decodes a string stored XOR-encoded with a repeating five-value key. */
	private static String decode(String encoded)
	{
		char[] chars=encoded.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:
					key=92;
					break;
				case 1:
					key=36;
					break;
				case 2:
					key=46;
					break;
				case 3:
					key=120;
					break;
				default:
					key=41;
			}
			// Each char is XORed with a key chosen by its position modulo 5, so positions 0 and 5
			// share a key.
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}

}
