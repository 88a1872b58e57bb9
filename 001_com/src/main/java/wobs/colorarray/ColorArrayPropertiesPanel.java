/*
 * Edits a list of colors held by a ColorArrayProperties. init copies the property's color Vector
 * into the shared colors field. The table model, the table's double-click handler and the add,
 * remove and move controls all read and change that copy directly, and each change calls
 * fireTableDataChanged so the JTable redraws. Changes reach the properties only when apply writes
 * back a fresh clone of the copy, together with the fade time and the startup check box. init must
 * run before the other methods, because it builds the table, buttons and actions that they use.
 */
package wobs.colorarray;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.HexColorChooser;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;


/**
 * Properties panel for editing an ordered list of colors.
 */

public class ColorArrayPropertiesPanel extends WobPropertiesPanel implements ActionListener
{
		private JTable table;
		private NumberTextField valueField;
		/**
		 * The model holds no data of its own; every row it reports is read through this panel's
		 * colors Vector.
		 */
		private MyTableModel tableModel=new MyTableModel(this);
		
		
		/**
		 * Working copy of the property's colors, edited in place by this panel, the table model
		 * and the table's mouse handler; null until init runs.
		 */
		Vector colors=null;
		
		private AbstractAction moveUpAction;		
		private AbstractAction moveDownAction;
		private JButton removeButton;
		private JCheckBox checkBox;
		private ColorArrayProperties properties;
		

	public ColorArrayPropertiesPanel()
	{
				
	
	}
	
	/**
	 * Initialize GUI.
	 */
	@Override
	public void init(WobProperties props)	{
		properties=(ColorArrayProperties)props;
		// Cloning keeps edits out of the properties until apply; the clone is shallow, but Color
		// objects are immutable, so sharing them does no harm.
		colors=(Vector)this.properties.getColors().clone();
		
		
		JPanel pnl=new JPanel();
		
		setLayout(new BorderLayout());
		
		add(decodeText(""),pnl); //$NON-NLS-1$
		pnl.setLayout(new BorderLayout());
		pnl.setMinimumSize(new Dimension(300,300));
		pnl.setMaximumSize(new Dimension(300,300));
		pnl.setPreferredSize(new Dimension(300,300));
		
			// The table gets this panel so that its double-click handler can call pickColor and
			// replace entries in colors.
			table = new ColorTable(this,tableModel);
        // getColumnClass reports Color for column 1, so this renderer paints that column as a
        // color swatch.
        table.setDefaultRenderer(Color.class, 
                                 new ColorRenderer(this,true));
 		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(1).setPreferredWidth(160);
		table.setRowHeight(20);
		
		pnl.add(decodeText(""),new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)); //$NON-NLS-1$
		
		JPanel p2=new JPanel(new GridBagLayout());
		
		GridBagConstraints con=new GridBagConstraints();
		con.weightx=1;
		con.weighty=1;
		
		JButton button=new JButton(Messages.getString(decodeText(""))); //$NON-NLS-1$
		button.setActionCommand(decodeText("")); //$NON-NLS-1$
		button.addActionListener(this);
		con.fill=GridBagConstraints.HORIZONTAL;
		p2.add(button,con);
		
		
		removeButton=new JButton(Messages.getString(decodeText(""))); //$NON-NLS-1$
		removeButton.setActionCommand(decodeText("")); //$NON-NLS-1$
		removeButton.addActionListener(this);
		con.gridx=1;
		p2.add(removeButton,con);				
				
		
		
		JLabel fadeTimeLabel=new JLabel(Messages.getString(decodeText(""))); //$NON-NLS-1$
		con.gridx=0;
		con.gridy=1;
		con.insets=new Insets(3,5,3,5);
		con.fill=GridBagConstraints.NONE;
		con.anchor=GridBagConstraints.EAST;
		con.gridwidth=1;
			
		p2.add(fadeTimeLabel,con);
		
		this.valueField=new NumberTextField(new Double(properties.getFadeTime()),10);
		valueField.setMin(0.0);
		valueField.setMax(999999999.0);
		
		con.gridx=1;
		con.gridy=1;
		con.fill=GridBagConstraints.HORIZONTAL;
		con.gridwidth=1;
		// A weight far above the other cells' weight of 1 gives this field nearly all of the row's
		// spare width; it is reset to 1 right after so later cells keep the default.
		con.weightx=1000000;
		p2.add(valueField,con);
		con.weightx=1;
		
		checkBox=new JCheckBox(Messages.getString(decodeText("")),properties.isStartupPush()); //$NON-NLS-1$
		con.gridx=0;
		con.gridy=2;
		con.fill=GridBagConstraints.NONE;
		con.anchor=GridBagConstraints.WEST;
		con.gridwidth=2;
			
		p2.add(checkBox,con);
		
		pnl.add(decodeText(""),p2);		 //$NON-NLS-1$
		JToolBar  toolbar=new JToolBar();
		
		// The rollover style is applied only when the system property read here does not start
		// with the given prefix.
		if (!System.getProperty(decodeText("")).startsWith(decodeText(""))) //$NON-NLS-1$ //$NON-NLS-2$
			WF.setRollover(toolbar);
		
		toolbar.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
		toolbar.setFloatable(false);
		pnl.add(decodeText(""),toolbar); //$NON-NLS-1$
		
		
		moveUpAction = new AbstractAction(
                				 Messages.getString(decodeText("")),  //$NON-NLS-1$
                				 WFUtils.getImageIcon(decodeText(""))) { //$NON-NLS-1$
    			public void actionPerformed(ActionEvent e) {
      				moveUp();      				      				
    			}
  		};
		
		// This starting state is overridden by the updateButtons call near the end of init.
		moveUpAction.setEnabled(true);
		JButton movebuttonUp=new JButton(moveUpAction);
		movebuttonUp.setMargin(new Insets(0,0,0,0));
		// Clearing the text leaves only the action's icon on the button.
		movebuttonUp.setText(""); //$NON-NLS-1$
		toolbar.add(movebuttonUp);
		
		
		moveDownAction = new AbstractAction(
                				 Messages.getString(decodeText("")),  //$NON-NLS-1$
                				 WFUtils.getImageIcon(decodeText(""))) { //$NON-NLS-1$
    			public void actionPerformed(ActionEvent e) {
      			moveDown();      				
    			}
  		};
		
		moveDownAction.setEnabled(true);
		JButton movebuttonDown=new JButton(moveDownAction);
		movebuttonDown.setMargin(new Insets(0,0,0,0));
		movebuttonDown.setText(""); //$NON-NLS-1$
		toolbar.add(movebuttonDown);
		
		
		
		toolbar.addSeparator(new Dimension(5,0));
	
		
		// With no row selected yet, this disables both move actions and the remove button.
		updateButtons();
		 table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         	public void valueChanged(ListSelectionEvent e) {
           		// Skipping adjusting events refreshes the buttons once per finished selection
           		// change rather than at every step of a drag.
           		if (e.getValueIsAdjusting())
             			return;
            	updateButtons();
         	}
         });
		
	
		
	}
	
	/**
	 * Show the dialog that allows the user to modify a color.
	 */
	public Color pickColor(Color preusedColor)
		{
		try
			{
			// The chooser's selected color is returned. Any exception is printed and turned into
			// null, and both callers treat null as no change.
			HexColorChooser.showDialog(this, preusedColor);
			return(HexColorChooser.getSelectedColor());
			}		
		catch (Exception e)
			{
			e.printStackTrace();
			return null;
			}
		
		}
	
	
	final void moveUp()
		{
    	int index = table.getSelectedRow();
    	// Row 0 and no selection (-1) both fail this test. For example, index 3 swaps elements 3
    	// and 2 and then selects row 2.
    	if (index >= 1)
		{
      	Object o = colors.elementAt(index-1);
      	colors.setElementAt(colors.elementAt(index), index-1);
      	colors.setElementAt(o, index);
        
      	// A full data-changed event makes JTable clear its selection, so the moved row is selected
      	// again and the buttons are refreshed.
      	tableModel.fireTableDataChanged();
      	table.setRowSelectionInterval(index-1, index-1);
      	updateButtons();
    		}
  		}
	
	
	final void moveDown()
		{
	    int index = table.getSelectedRow();
    	// For example, with 5 colors index 3 swaps with index 4, while index 4 fails the test and
    	// nothing moves.
    	if (index < colors.size()-1) 
	    	{
      		Object o = colors.elementAt(index+1);
      		colors.setElementAt(colors.elementAt(index), index+1);
      		colors.setElementAt(o, index);
        
      		tableModel.fireTableDataChanged();
      		table.setRowSelectionInterval(index+1, index+1);
      		updateButtons();
    	    }		
		}
	
	final void updateButtons()
		{
		// getSelectedRow gives -1 when nothing is selected. For example, with 3 colors, row 0
		// enables only move-down and remove, and row 2 enables only move-up and remove.
		int selectedRow = table.getSelectedRow();		
		moveUpAction.setEnabled(selectedRow > 0);
		moveDownAction.setEnabled(selectedRow >= 0 && selectedRow < colors.size()-1);		
		removeButton.setEnabled(selectedRow != -1);
   	 	}
	
	
	/**
	 * Called when a JButton is pushed.
	 */
	public void actionPerformed(ActionEvent e)
		{
		// Both buttons share this listener, and the action command string picks the branch.
		int index=table.getSelectedRow();
		
		if (e.getActionCommand().equals(decodeText(""))) //$NON-NLS-1$
			{			
			Color newColor;			
			
			
			// The chooser opens on blue as its starting color; a null result leaves the list
			// unchanged.
			newColor=pickColor(Color.blue);
			
			if (newColor==null)
				return;
			
			// A new color goes just after the selected row (selection 1 inserts at index 2); with
			// no selection it is appended at the end.
			if (index!=-1)
				{				
				colors.insertElementAt(newColor,(index+1));
			}
			else 
				{					
				colors.addElement(newColor);
				}
				
			this.tableModel.fireTableDataChanged();
			}		
		else if(e.getActionCommand().equals(decodeText("")))	 //$NON-NLS-1$
			{
			if((index!=-1)&&(index<colors.size()))
				{
			
				colors.removeElementAt(index);
				// The data-changed event clears the selection, so the updateButtons call below
				// disables remove and both move actions.
				this.tableModel.fireTableDataChanged();
				}			
			}
				
		updateButtons();
		}

	/**
	 * Writes the edited values back to the properties.
	 */
	@Override
	public void apply()
		{		
		properties.setFadeTime(valueField.getDouble());
		// A fresh clone is handed over so that later edits in this panel do not reach the stored
		// Vector.
		properties.setColors((Vector)colors.clone());
		properties.setStartupPush(checkBox.isSelected());			
		}
		


 	/**
     * Checks the entered fade time; returns false if it is invalid.
     */
	@Override
  	public boolean validateInput()
		{		
		// Only the fade time field is checked here.
		return valueField.check();
		}		

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decodeText(String param) {
		char[] paramArray = param.toCharArray();
		// Each char is XORed with one of five fixed values, chosen by its position modulo 5;
		// applying the same pass twice gives back the input.
		for (int i = 0, len = paramArray.length; i < len; i++)
			paramArray[i] ^= i % 5 == 0 ? 28 : i % 5 == 1 ? 67
					: i % 5 == 2 ? 121 : i % 5 == 3 ? 1 : 51;

		return new String(paramArray);
	}

  /**
   * Paints a cell as a solid block of its Color. When bordered, a matte border of 2 pixels top and
   * bottom and 5 pixels at the sides, drawn in the selection or table background color, insets the
   * swatch and marks the selected row.
   */
  static class ColorRenderer extends JLabel
  implements TableCellRenderer 
	{
  	Border emptyBorder = null;
  	Border selectedBorder = null;
  	boolean bordered = true;
  	final ColorArrayPropertiesPanel owner;

  	public ColorRenderer(ColorArrayPropertiesPanel panel, boolean bordered) 
		{
		owner=panel;
  		this.bordered = bordered;
  		setOpaque(true); 
  		}

  	public Component getTableCellRendererComponent(JTable table,
  								Object value,
  								boolean isSelected,
  								boolean hasFocus,
  								int row, int column)
		{
 		// value must be a Color, since this renderer is registered only for the Color column
 		// class.
 		setBackground((Color)value);
 		if (bordered)
			{
    		if (isSelected)
				{
      			// Each border is built on first use and then cached, so it keeps the table colors
      			// seen at that first call.
      			if (selectedBorder == null)
      				selectedBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getSelectionBackground());
      				setBorder(selectedBorder);
    			}
    		else 
    			{
      			if (emptyBorder == null)
        			emptyBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getBackground());
        			setBorder(emptyBorder);
      			}   		
    		}
    	return this;
		}
	}

	/**
	 * A JTable that opens the color chooser on a double-clicked row, starting from that row's
	 * color, and stores the result in the owner's colors list.
	 */
	static class ColorTable extends JTable
		{
		AbstractTableModel model;
		final ColorArrayPropertiesPanel owner;
		
		public ColorTable(ColorArrayPropertiesPanel panel, AbstractTableModel tableModel)
			{
			super(tableModel);
			this.owner=panel;
			
			this.model=tableModel;
			
			addMouseListener(new MouseAdapter()
                 {
                 @Override
                 public void mouseClicked(MouseEvent e)
	                 {
         	           if (e.getClickCount()>=2)
			                 {
                 	       	// rowAtPoint gives -1 for a click below the last row, and that click
                 	       	// is ignored.
                 	       	int index=rowAtPoint(e.getPoint());
				                if (index!=-1)
				                	{					                		
                    				Color c=owner.pickColor((Color)owner.colors.elementAt(index));
                    				
                    			// A null from pickColor leaves the row's color unchanged.
                    			if (c!=null)
                    				{
                    				owner.colors.setElementAt(c,index);
                    				model.fireTableDataChanged();
                    				}
                				}
                   			}
                		}
			
                 });

						}
		}

	/////////////////Table Model////////////////
	static class MyTableModel extends AbstractTableModel
		{
		
		/**
		 * Both headers are looked up in Messages, using keys decoded by decodeColumnName.
		 */
		final String[] columnNames={Messages.getString(decodeColumnName("")),Messages.getString(decodeColumnName(""))}; //$NON-NLS-1$ //$NON-NLS-2$
		
		final ColorArrayPropertiesPanel owner;
		
		MyTableModel(ColorArrayPropertiesPanel panel)
			{
			owner=panel;
			}
		
		
		public int getColumnCount()
			{			
			return columnNames.length;
			}
				
		public int getRowCount()
			{
			// There is one row per entry in the owner's colors list, so adds and removals there
			// show up after the next fire call.
			return owner.colors.size();	
			}
		
		@Override
		public String getColumnName(int col)
			{
			return columnNames[col];
			}
		
		
		
     	public Object getValueAt(int row, int col)
			{
			
    	    // Column 0 shows the zero-based row index with a leading space, so row 2 shows " 2";
    	    // column 1 returns the Color itself.
    	    if (col==0)
	    		return " "+row; //$NON-NLS-1$
	    		
	    	return (Color)owner.colors.elementAt(row);
	    	
			}
	    
		@Override
		public Class getColumnClass(int c)
    		{
    	    // The class is taken from row 0: String for column 0 and Color for column 1, which is
    	    // what lets the Color renderer apply.
    	    return getValueAt(0, c).getClass();
    		}
   
		@Override
		public boolean isCellEditable(int row, int col) 
			{
			// No cell is edited in place; colors are changed only through the chooser.
			return false;
  			}
		
		@Override
  		public void setValueAt(Object value, int row, int col)
    		{
    	    // Writes to the index column are ignored, and a row past the end of the list is
    	    // skipped.
    	    if (col==0)
    	    	return;
	   
		    if (row<owner.colors.size())
			    owner.colors.setElementAt(value,row);
		    }
   
   		public void addItem(String s)
      		{	    	    	    
	    	owner.colors.addElement(s);
	  		}

		/**
		 * Decodes an obfuscated string literal.
		 */
		private static String decodeColumnName(String param) {
			char[] paramArray = param.toCharArray();
			// This is the same position-modulo-5 XOR pass as decodeText, but with its own five
			// values.
			for (int i = 0, len = paramArray.length; i < len; i++)
				paramArray[i] ^= i % 5 == 0 ? 58 : i % 5 == 1 ? 118
						: i % 5 == 2 ? 111 : i % 5 == 3 ? 39 : 99;

			return new String(paramArray);
		}
 		}
}
