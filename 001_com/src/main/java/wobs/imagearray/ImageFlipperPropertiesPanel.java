/*
 * Edits an ordered list of image files and a fade time for image-flipper properties. init copies
 * the image names into filePaths, builds a parallel icons vector, and lays out a table, add and
 * remove buttons, a fade-time field and a toolbar with move up and move down actions. Each edit
 * here changes filePaths and icons at the same index, refreshes the table model and then updates
 * the buttons. apply writes the list and the fade time back, and validateInput checks the field.
 */
package wobs.imagearray;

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
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

public class ImageFlipperPropertiesPanel extends WobPropertiesPanel implements ActionListener {

	/**
	 * The model takes its row count and cell values from filePaths and icons through this panel,
	 * so init must fill them before the table is shown.
	 */
	private ImageFlipperPropertiesPanel$MyTableModel tableModel = new ImageFlipperPropertiesPanel$MyTableModel(this);

	private JTable table;

	private NumberTextField valueField;

	@Override
	public void init(WobProperties properties) {
		this.properties = (ImageFlipperProperties) properties;
		// A copy is edited, so the properties keep their old list until apply stores a fresh
		// clone.
		filePaths = (Vector) this.properties.getImages().clone();

		Enumeration enumeration = filePaths.elements();
		while (enumeration.hasMoreElements()) {
			String image = enumeration.nextElement().toString();
			// Icons load from the temporary files folder in the same order as the names, so index
			// i of icons matches index i of filePaths.
			icons.addElement(new ImageFlipperPropertiesPanel$CustomIcon(this, new File(WFConstants.TMPFILES_FOLDER, image).getAbsolutePath()));
		}

		JPanel contentsPanel = new JPanel();
		setLayout(new BorderLayout());
		add(decodeString7(""), contentsPanel);

		contentsPanel.setLayout(new BorderLayout());
		contentsPanel.setMinimumSize(new Dimension(300, 300));
		contentsPanel.setMaximumSize(new Dimension(300, 300));
		contentsPanel.setPreferredSize(new Dimension(300, 300));

		table = new ImageFlipperPropertiesPanel$ImageTable(this, tableModel);
		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(1).setPreferredWidth(160);
		// Rows are 40 pixels high to match the fixed icon height.
		table.setRowHeight(40);

		// Create the renderers.
		table.getColumnModel().getColumn(1).setCellRenderer(new ImageFlipperPropertiesPanel$ImageRenderer(this));

		JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		contentsPanel.add(decodeString7(""), scrollPane);

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1;
		constraints.weighty = 1;

		JButton addButton = new JButton(Messages.getString(decodeString7("")));
		addButton.setActionCommand(decodeString7(""));
		addButton.addActionListener(this);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		buttonPanel.add(addButton, constraints);

		removeButton = new JButton(Messages.getString(decodeString7("")));
		removeButton.setActionCommand(decodeString7(""));
		removeButton.addActionListener(this);
		constraints.gridx = 1;
		buttonPanel.add(removeButton, constraints);

		JPanel fadePanel = new JPanel();
		fadePanel.add(new JLabel(Messages.getString(decodeString7(""))));

		// The field starts at the stored fade time and accepts values from 0 to 999999999.
		valueField = new NumberTextField(new Double(this.properties.getFadeTime()), 10);
		valueField.setMin(0.0);
		valueField.setMax(999999999.0);
		fadePanel.add(valueField);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(10, 0, 10, 0);
		buttonPanel.add(fadePanel, constraints);

		contentsPanel.add(decodeString7(""), buttonPanel);

		JToolBar toolBar = new JToolBar();
		if (!System.getProperty(decodeString7("")).startsWith(decodeString7(""))) {
			WF.setRollover(toolBar);
		}
	    toolBar.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		toolBar.setFloatable(false);
		contentsPanel.add(decodeString7(""), toolBar);

		moveUpAction = new ImageFlipperPropertiesPanel$MoveUpAction(this, Messages.getString(decodeString7("")), WFUtils.getImageIcon(decodeString7("")));
		moveUpAction.setEnabled(true);
		JButton button = new JButton(moveUpAction);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setText(""); //an icon-only button
		toolBar.add(button);

		moveDownAction = new ImageFlipperPropertiesPanel$MoveDownAction(this, Messages.getString(decodeString7("")), WFUtils.getImageIcon(decodeString7("")));
		moveDownAction.setEnabled(true);
		button = new JButton(moveDownAction);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setText(""); // an icon-only button
		toolBar.add(button);

		toolBar.addSeparator(new Dimension(5, 0));

		// This must run after moveUpAction, moveDownAction and removeButton exist, because it sets
		// whether each of them is enabled.
		updateButtons();

		table.getSelectionModel().addListSelectionListener(new ImageFlipperPropertiesPanel$SelectionListener(this));
	}

	/**
	 * Image file names in table order; null until init runs.
	 */
	Vector filePaths = null;

	/**
	 * Icons in the same order as filePaths; this panel's inserts, removals and swaps change both
	 * vectors at the same index.
	 */
	final Vector icons = new Vector();

	private AbstractAction moveUpAction;
	private AbstractAction moveDownAction;

	private JButton removeButton;

	/**
	 * Swaps the selected row with the one above it in both vectors and moves the selection too, so
	 * row 3 becomes row 2; the check row >= 1 skips the first row and the value -1 for no
	 * selection.
	 */
	final void moveUp() {
		int row = table.getSelectedRow();

		if (row >= 1) {
			Object tmp = filePaths.elementAt(row - 1);
			filePaths.setElementAt(filePaths.elementAt(row), row - 1);
			filePaths.setElementAt(tmp, row);

			tmp = icons.elementAt(row - 1);
			icons.setElementAt(icons.elementAt(row), row - 1);
			icons.setElementAt(tmp, row);
			tableModel.fireTableDataChanged();
			table.setRowSelectionInterval(row - 1, row - 1);
			

			updateButtons();
		}

	}

	/**
	 * Swaps the selected row with the one below it in both vectors and moves the selection down;
	 * updateButtons enables this action only for a selected row that is not the last.
	 */
	final void moveDown() {
		int row = table.getSelectedRow();

		if (row < filePaths.size() - 1) {
			Object tmp = filePaths.elementAt(row + 1);
			filePaths.setElementAt(filePaths.elementAt(row), row + 1);
			filePaths.setElementAt(tmp, row);
			
			tmp = icons.elementAt(row + 1);
			
			icons.setElementAt(icons.elementAt(row), row + 1);
			icons.setElementAt(tmp, row);
			tableModel.fireTableDataChanged();
			table.setRowSelectionInterval(row + 1, row + 1);

			updateButtons();
		}
	}

	/**
	 * With three rows, row 0 enables only down, row 2 only up and row 1 both, while -1 disables
	 * both moves and removal.
	 */
	final void updateButtons() {
		int row = table.getSelectedRow();

		moveUpAction.setEnabled((row > 0));
		moveDownAction.setEnabled((row >= 0) && (row < filePaths.size() - 1));
		removeButton.setEnabled(row != -1);
	}

	/**
	 * Set in init by casting the given properties, so a properties object of any other type fails
	 * there with a ClassCastException.
	 */
	ImageFlipperProperties properties;

	/**
	 * The first branch asks for files and inserts them, the second removes the selected rows, and
	 * both end by updating the button states.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decodeString7(""))) {
			File[] files = chooseFiles();
			if (files == null) {
				return;
			}
			else {
				// Each file goes right after the selected row and pushes the files added before it
				// down, so with row 1 selected, files A then B leave B at row 2 and A at row 3;
				// with no selection they are appended in order.
				int selection = table.getSelectedRow();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// The file returned by addPlayerResource, not the chosen one, gives the stored
					// name and the icon path.
					file = properties.addPlayerResource(file, "", true, 1);
					if (selection != -1) {
						filePaths.insertElementAt(file.getName(), selection + 1);
						icons.insertElementAt(new ImageFlipperPropertiesPanel$CustomIcon(this, file.getPath()), selection + 1); // insert
																								// the
																								// icon
																								// into
																								// table
					}
					else {
						filePaths.addElement(file.getName());
						icons.addElement(new ImageFlipperPropertiesPanel$CustomIcon(this, file.getPath())); // add
																			// the
																			// icon
																			// to
																			// table
					}
				}
				tableModel.fireTableDataChanged();
			}
		}
		else if (e.getActionCommand().equals(decodeString7(""))) {
			int[] rows = table.getSelectedRows();
			int numrows = rows == null ? 0 : rows.length;
			// adjust the selection to allow for missing rows
			for (int i = 0; i < numrows; i++) {
				int rownum = rows[i];
				if (rownum != -1 && rownum < tableModel.getRowCount()) {
					filePaths.removeElementAt(rownum);
					icons.removeElementAt(rownum);

					// Each removal moves later rows up, so pending indices above the removed one
					// drop by one; with rows 1 and 3 selected, row 1 goes first and 3 becomes 2,
					// which is still the original third row.
					for (int j = i + 1; j < numrows; j++) {
						if (rows[j] > rownum)
							rows[j]--;
					}
				}
			}
			tableModel.fireTableDataChanged();
		}
		// Runs after both branches because the selection may now point at a different row or at
		// none.
		updateButtons();
	}

	/**
	 * Opens a multi-selection image chooser in the saved folder or a default under the user
	 * resources folder, passes its selection to saveDefaultFolder whether or not the dialog was
	 * approved, and returns the chosen files or null.
	 */
	private File[] chooseFiles() {
		File currentFolder = WFUtils.getDefaultFolder(
				decodeString7(""),
				new File(WFConstants.USER_RESOURCES_FOLDER, decodeString7(""))); //$NON-NLS-1$ //$NON-NLS-2$
		ImageFileChooser fileChooser = new ImageFileChooser(currentFolder);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setImageFileFilters(new String[] { decodeString7(""), decodeString7(""), decodeString7("") });
		int action = fileChooser.showOpenDialog(getDialog());
		WFUtils.saveDefaultFolder(decodeString7(""), fileChooser.getSelectedFile());
		if (action == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFiles();
		}
		return null;
	}

	/**
	 * Single-file form of chooseFiles, called by the double-click listener; returns null unless
	 * the dialog is approved.
	 */
	final File chooseFile() {
		File currentFolder = WFUtils.getDefaultFolder(
				decodeString7(""),
				new File(WFConstants.USER_RESOURCES_FOLDER, decodeString7(""))); //$NON-NLS-1$ //$NON-NLS-2$
		ImageFileChooser fileChooser = new ImageFileChooser(currentFolder);
		fileChooser.setImageFileFilters(new String[] { decodeString7(""), decodeString7(""), decodeString7("") });
		int action = fileChooser.showOpenDialog(getDialog());
		WFUtils.saveDefaultFolder(decodeString7(""), fileChooser.getSelectedFile());
		if (action == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		return null;
	}
	@Override
	public void apply() {
		properties.setFadeTime(valueField.getDouble());
		properties.setImages((Vector) filePaths.clone());
		properties.registerImages();
	}

	@Override
	public boolean validateInput() {
		return valueField.check();
	}

private static String decodeString7(String x){char ch[]=x.toCharArray();int chl=ch.length;for(int i=0;i<chl;i++){ch[i]^=(new int[]{0x75, 0x1a, 0x1c, 0x20, 0x01})[i%5];}return new String(ch);}
}
