/*
 * Properties editor for a texture array. init copies the image-name list from
 * TextureArrayProperties, builds one CustomIcon per name, and lays out a table, add and remove
 * buttons, a fade-time field, a startup checkbox and move-up and move-down toolbar buttons. Every
 * edit works on fileNames and icons, two parallel vectors kept at matching index and length, which
 * the table model reads directly. Nothing reaches the properties until apply writes the fade time,
 * a copy of the names and the checkbox state, then reloads the image resources. Selection changes
 * call updateButtons so that only valid moves and removals are enabled.
 */
package wobs.texturearray;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TextureArrayPropertiesPanel extends WobPropertiesPanel implements ActionListener {

	/**
	 * The model is created before init runs, so the table must not ask for rows until init has set
	 * fileNames.
	 */
	private TextureArrayPropertiesPanel$MyTableModel tableModel = new TextureArrayPropertiesPanel$MyTableModel(this);
	private JTable table;
	/**
	 * Null until init; entry i always belongs with icons entry i.
	 */
	Vector fileNames = null;
	final Vector icons = new Vector();
	TextureArrayProperties textureProperties;
	private NumberTextField valueField;
	private JCheckBox checkBox;
	private AbstractAction moveUpAction;
	private AbstractAction moveDownAction;
	private JButton removeButton;

	/**
	 * Builds the panel from the given properties
	 */
	public void init(WobProperties properties) {
		textureProperties = (TextureArrayProperties)properties;
		// Vector.clone is a shallow copy, so reordering, adding and removing here leave the
		// properties' own list alone until apply.
		fileNames = (Vector) textureProperties.getImages().clone();
		for(Enumeration e = fileNames.elements(); e.hasMoreElements();) {
			String fileName = e.nextElement().toString();
			// Existing images are loaded by name from the temporary files folder, while images
			// added later use the path returned by addPlayerResource.
			icons.addElement(new TextureArrayPropertiesPanel$CustomIcon(this, new File(WFConstants.TMPFILES_FOLDER,fileName).getAbsolutePath()));
		}
		JPanel mainPanelAux = new JPanel();
		setLayout(new BorderLayout());
		add(decrypt(""), mainPanelAux);

		mainPanelAux.setLayout(new BorderLayout());

		mainPanelAux.setMinimumSize(new Dimension(300,400));
		mainPanelAux.setMaximumSize(new Dimension(300,400));
		mainPanelAux.setPreferredSize(new Dimension(300,400));

		table = new TextureArrayPropertiesPanel$ImageTable(this, tableModel);
		// Row height 40 matches CustomIcon's fixed icon height, so each image fills its row.
		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(1).setPreferredWidth(160);
		table.setRowHeight(40);
		table.getColumnModel().getColumn(1).setCellRenderer(new TextureArrayPropertiesPanel$ImageRenderer(this));

		// 20 and 30 are the ScrollPaneConstants values for vertical and horizontal scroll bars
		// shown only as needed.
		mainPanelAux.add(decrypt(""),new JScrollPane(table,20,30));

		JPanel controlPanel = new JPanel(new GridBagLayout());
		// One constraints object is reused for every component; GridBagLayout copies it on each
		// add, so changing it afterwards affects only later components.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.weighty = 1;

		JButton addButton = new JButton(Messages.getString(decrypt("")));
		addButton.setActionCommand(decrypt(""));
		addButton.addActionListener(this);
		constraints.fill = GridBagConstraints.HORIZONTAL; 
		controlPanel.add(addButton,constraints);

		removeButton = new JButton(Messages.getString(decrypt("")));
		removeButton.setActionCommand(decrypt(""));
		removeButton.addActionListener(this);
		constraints.gridx = 1;
		controlPanel.add(removeButton,constraints);

		JPanel time = new JPanel();
		time.add(new JLabel(Messages.getString(decrypt(""))));
		// The field is limited to 0..999999999 and is checked by validateInput before apply reads
		// it.
		valueField = new NumberTextField(new Double(textureProperties.getFadeTime()),10);
		valueField.setMin(0);
		valueField.setMax(999999999);
		time.add(valueField);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(10,0,0,0);
		controlPanel.add(time,constraints);		

		checkBox = new JCheckBox(Messages.getString(decrypt("")),textureProperties.isPushAtStartup());
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.insets = new Insets(10,0,10,0);
		controlPanel.add(checkBox,constraints);		

		mainPanelAux.add(decrypt(""),controlPanel);

		JToolBar toolBar = new JToolBar();
		if(!System.getProperty(decrypt("")).startsWith(decrypt(""))) WF.setRollover(toolBar);

		toolBar.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		toolBar.setFloatable(false);

		mainPanelAux.add(decrypt(""),toolBar);

		moveUpAction = new MoveUpAction(this,
				Messages.getString(decrypt("")), 
				WFUtils.getImageIcon(decrypt(""))
		);
		// This is overridden straight away by updateButtons, which starts with nothing selected.
		moveUpAction.setEnabled (true);
		JButton moveUpButton = new JButton(moveUpAction);
		moveUpButton.setMargin(new Insets(0, 0, 0, 0));
		// Clears the text taken from the action name, so the button shows only its icon.
		moveUpButton.setText("");
		toolBar.add(moveUpButton);
		moveDownAction = new MoveDownAction(this,
				Messages.getString(decrypt("")), 
				WFUtils.getImageIcon(decrypt(""))
		);
		moveDownAction.setEnabled (true);
		JButton moveDownButton = new JButton(moveDownAction);
		moveDownButton.setMargin(new Insets(0, 0, 0, 0));
		moveDownButton.setText("");
		toolBar.add(moveDownButton);

		// Extra toolbar space
		toolBar.addSeparator(new Dimension(5,0));

		// Must come after moveUpAction, moveDownAction and removeButton exist, because
		// updateButtons uses all three.
		updateButtons();

		table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));

	}

	/**
	 * Moves an image up in the Vector
	 */
	final void moveUp() {
		int index = table.getSelectedRow(); 
		// Rejects both the top row and -1, meaning no selection.
		if(index >= 1) {
			// Switch file names
			Object aux = fileNames.elementAt(index-1);
			// Example: with row 2 selected, entries 1 and 2 swap in both vectors, keeping names
			// and icons paired.
			fileNames.setElementAt(fileNames.elementAt(index),index-1);
			fileNames.setElementAt(aux,index);
			// Switch icons
			Object auxIcon = icons.elementAt(index-1);
			icons.setElementAt(icons.elementAt(index),index-1);
			icons.setElementAt(auxIcon,index);
			// Refresh table
			tableModel.fireTableDataChanged();
			// fireTableDataChanged clears the table selection, so the moved row is selected again
			// at its new index.
			table.setRowSelectionInterval(index-1,index-1);
			updateButtons();
		}
	}
	/**
	 * Moves an image down in the Vector
	 */
	final void moveDown() {
		int index = table.getSelectedRow();
		// The last row cannot move down; updateButtons keeps this action disabled when nothing is
		// selected.
		if(index < fileNames.size()-1) {
			// Switch file names
			Object aux = fileNames.elementAt(index+1);
			fileNames.setElementAt(fileNames.elementAt(index),index+1);
			fileNames.setElementAt(aux,index);
			// Switch icons
			Object auxIcon = icons.elementAt(index+1);
			icons.setElementAt(icons.elementAt(index),index+1);
			icons.setElementAt(auxIcon,index);
			// Refresh table
			tableModel.fireTableDataChanged();
			table.setRowSelectionInterval(index+1,index+1);
			updateButtons();
		}
	}
	/**
	 * Updates buttons state
	 */
	final void updateButtons() {
		int index = table.getSelectedRow();
		moveUpAction.setEnabled(index > 0);
		// Example with 3 rows: selecting row 2 enables up and remove but not down, and selecting
		// row 0 disables up.
		moveDownAction.setEnabled(index >= 0 && index < fileNames.size()-1);
		removeButton.setEnabled(index != -1);
	}
	/**
	 * Handle button events 
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(decrypt(""))) {
			// null means the chooser was cancelled, and nothing changes.
			File [] imageFiles = chooseFiles();
			if(imageFiles == null) return;
			// Each new file is inserted at row+1, so a batch ends up in reverse order after the
			// selection. For example, A and B added below row 0 give B at row 1 and A at row 2.
			// With no selection, files are appended in order.
			int row = table.getSelectedRow();
			for(int i = 0; i < imageFiles.length; i++) {
				File imageFile = imageFiles[i];
				File auxFile = textureProperties.addPlayerResource(imageFile,"",true,1);		
				if(row != -1) {
					fileNames.insertElementAt(auxFile.getName(),row+1);
					icons.insertElementAt(new TextureArrayPropertiesPanel$CustomIcon(this, auxFile.getPath()),row+1);
				} else {
					fileNames.addElement(auxFile.getName());
					icons.addElement(new TextureArrayPropertiesPanel$CustomIcon(this, auxFile.getPath()));
				}

			}
			tableModel.fireTableDataChanged();
		} else if (e.getActionCommand().equals(decrypt(""))) {
			// After each removal, later indices above the removed one are lowered by one so they
			// still name the same row. For example, {1, 3} removes row 1, then the original row 3,
			// now at 2.
			int [] rows = table.getSelectedRows();
			int nrows = rows == null ? 0 : rows.length;
			for (int i=0; i<nrows; i++) {
				int rowToRemove = rows[i];
				// Skips indices outside the shrinking row count.
				if (rowToRemove != -1 && rowToRemove < tableModel.getRowCount()) {
					fileNames.removeElementAt(rowToRemove);
					icons.removeElementAt(rowToRemove);
					for (int j=i+1; j<nrows; j++) {
						if (rows[j] > rowToRemove) rows[j]--;
					}
				}
			}
			tableModel.fireTableDataChanged();
		}
		// Runs after both branches because the row count and selection may have changed.
		updateButtons();
	}
	/**
	 * Opens an image file chooser allowing several image files to be selected
	 */
	private File[] chooseFiles() {
		// Starts in the remembered folder, or a subfolder of user resources, and saves the
		// chooser's location even when the dialog is cancelled.
		File defaultFolder = WFUtils.getDefaultFolder(decrypt(""),new File(WFConstants.USER_RESOURCES_FOLDER,decrypt("")));
		ImageFileChooser fc = new ImageFileChooser(defaultFolder);
		fc.setMultiSelectionEnabled(true);
		fc.setImageFileFilters(new String[] {decrypt(""),decrypt(""),decrypt("")});
		int returnVal = fc.showOpenDialog(getDialog());
		WFUtils.saveDefaultFolder(decrypt(""),fc.getSelectedFile());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFiles();
		} else {
			return null;
		}
	}	
	/**
	 * Single-file version, used by the table's double-click to replace one image.
	 */
	final File chooseFile() {
		File defaultFolder = WFUtils.getDefaultFolder(decrypt(""),new File(WFConstants.USER_RESOURCES_FOLDER,decrypt("")));
		ImageFileChooser fc = new ImageFileChooser(defaultFolder);
		fc.setImageFileFilters(new String[] {decrypt(""),decrypt(""),decrypt("")});
		int returnVal = fc.showOpenDialog(getDialog());
		WFUtils.saveDefaultFolder(decrypt(""),fc.getSelectedFile());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		} else {
			return null;
		}
	}
	/**
	 * Writes values
	 */
	public void apply() {
		textureProperties.setFadeTime(valueField.getDouble());
		// Hands over a copy so that later panel edits do not change the properties, and sets
		// images before the reload so the reload uses the new list.
		textureProperties.setImages((Vector)fileNames.clone());
		textureProperties.reloadImageResources();
		textureProperties.setPushAtStartup(checkBox.isSelected());
	}

	public boolean validateInput() {
		// Fails when the fade-time field is empty or outside its 0..999999999 range.
		return valueField.check();
	}

	// Decodes a string with a repeating five-key XOR
	private static String decrypt(String s) {
		char[] charArray = s.toCharArray();
		for(int i = 0, j = charArray.length; i < j; i++)
		{
			char c = charArray[i];
			int decode=115;
			switch(i % 5){
			case 0:
				decode = 55;
				break;
			case 1:
				decode = 84;
				break;
			case 2:
				decode = 41;
				break;
			case 3:
				decode = 82;
				break;
			case 4:
				decode = 115;
				break;
			}
			charArray[i]=(char) (c ^ decode);
		}
		return new String(charArray);
	}

	private static final class MoveUpAction extends AbstractAction {
	    final TextureArrayPropertiesPanel panel;

	    MoveUpAction(TextureArrayPropertiesPanel panel, String name, Icon icon) {
	        super(name,icon);
	        this.panel = panel;
	    }

	    public void actionPerformed (ActionEvent e) {
	        panel.moveUp ();
	    }
	}

	private static final class MoveDownAction extends AbstractAction {
	    final TextureArrayPropertiesPanel panel;

	    MoveDownAction(TextureArrayPropertiesPanel panel, String name, Icon icon) {
	        super(name,icon);
	        this.panel = panel;
	    }

	    public void actionPerformed (ActionEvent e) {
	        panel.moveDown ();
	    }
	}

	private static final class TableSelectionListener implements ListSelectionListener {
	    final TextureArrayPropertiesPanel panel;

	    TableSelectionListener(TextureArrayPropertiesPanel panel) {
	        this.panel = panel;
	    }

	    public void valueChanged(ListSelectionEvent e) {
	        // Skips the intermediate events fired while the selection is still changing, so
	        // buttons update once it settles.
	        if (e.getValueIsAdjusting()) {
	            return;
	        }
	        panel.updateButtons();
	    }
	}
}
