/*
 * Shows the wires of one selected wob model in a dialog with two tables, one listing the wires of
 * its out ports and one those of its in ports, and mirrors wire selection between the tables and
 * the project. A single static instance is created by showDialog and torn down by close, which
 * keeps its bounds for the next opening. setModel binds the dialog to a wob model, fills both
 * table models, swaps the empty label for the table panel and registers for property changes.
 * detachModel reverses all of that. syncSelection copies selection either from a table into the
 * wire models or from the wire models into the tables, and updateButtonStates enables the toolbar
 * actions from the current table selection.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.SortHeaderRenderer;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * WireSelectionDialog lists the wires of the current wob model in two tables,
 * one for its out ports and one for its in ports, and keeps their selection in
 * sync with the project.
 */
public class WireSelectionDialog extends JDialog implements PropertyChangeListener
{
	/**
	 * Holds the one open dialog; showDialog only builds a new one when this is null, and close
	 * resets it to null.
	 */
	private static WireSelectionDialog	instance	= null;
	private static JCheckBoxMenuItem	menuItem;
	private JSplitPane					splitPane;
	JTable								upperTable;
	PortWireTableModel					upperModel;
	JTable								lowerTable;
	PortWireTableModel					lowerModel;
	private JToolBar					toolBar;
	private AbstractAction				deleteAction;
	private AbstractAction				moveUpAction;
	private AbstractAction				moveDownAction;
	private JPanel						panel;
	/**
	 * These icons and the header renderers are static, so they are loaded once and shared by every
	 * dialog created later.
	 */
	static ImageIcon					upIcon;
	static ImageIcon					downIcon;
	static ImageIcon					deleteIcon;
	static ImageIcon					upHoverIcon;
	static ImageIcon					downHoverIcon;
	private static SortHeaderRenderer	columnHeaderRenderer;
	private static SortHeaderRenderer	secondHeaderRenderer;
	private static SortHeaderRenderer	thirdHeaderRenderer;
	private WobModel					model;
	private JLabel						emptyLabel;

	/**
	 * Kept by close and reused by showDialog, so a reopened dialog appears where the last one was.
	 */
	public static Rectangle				savedBounds		= null;

	/**
	 * Set for the duration of syncSelection so that a nested call made while it runs returns at
	 * once.
	 */
	private boolean						updating		= false;
	/**
	 * While true, syncSelection does nothing at all.
	 */
	boolean								locked			= false;

	private static final String			title			= Messages.getString(decode(""));

	public WireSelectionDialog(JFrame parent)
	{
		super(parent, title);
		// upIcon doubles as the flag that the shared icons are loaded; thirdHeaderRenderer reuses
		// it, so it must be loaded first.
		if (upIcon == null)
		{
			upIcon = WFUtils.getImageIcon(decode(""));
			downIcon = WFUtils.getImageIcon(decode(""));
			deleteIcon = WFUtils.getImageIcon(decode(""));
			upHoverIcon = WFUtils.getImageIcon(decode(""));
			downHoverIcon = WFUtils.getImageIcon(decode(""));
			columnHeaderRenderer = new SortHeaderRenderer(WFUtils.getImageIcon(decode("")));
			secondHeaderRenderer = new SortHeaderRenderer(WFUtils.getImageIcon(decode("")));
			thirdHeaderRenderer = new SortHeaderRenderer(upIcon);
		}

		this.addWindowListener(new WireSelectionDialogCloseListener(this));
		JComponent contentPane = ((JComponent) getContentPane());
		InputMap im = contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = contentPane.getActionMap();

		// The lower table is built as the secondary one and shows out-port wires; the upper table
		// shows in-port wires.
		upperTable = createTable(false);
		upperModel = new PortWireTableModel(this, upperTable, true);
		upperTable.setModel(upperModel);
		WireTableMouseListener mouseListener = new WireTableMouseListener(this);
		upperTable.addMouseListener(mouseListener);
		
		// A throwaway WireLabel is built only to get its class, so cells of that column class use
		// LinkCellRenderer.
		upperTable.setDefaultRenderer(new WireLabel(this,null,null,true,null).getClass(), new LinkCellRenderer(this));
		upperTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		upperTable.setShowGrid(false);

		JScrollPane upPane = new JScrollPane(upperTable);
		upPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		upPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		upPane.addMouseListener(new TableFocusListener(this));
		upPane.getViewport().setBackground(Color.white);

		lowerTable = createTable(true);
		lowerModel = new PortWireTableModel(this, lowerTable, false);
		lowerTable.setModel(lowerModel);
		SecondaryWireTableMouseListener mouseListener2 = new SecondaryWireTableMouseListener(this);
		lowerTable.addMouseListener(mouseListener2);
				
		lowerTable.setDefaultRenderer(new WireLabel(this,null,null,true,null).getClass(), new LinkCellRenderer(this));
		lowerTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lowerTable.setShowGrid(false);

		JScrollPane downPane = new JScrollPane(lowerTable);
		downPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		downPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		downPane.addMouseListener(new SecondaryTableFocusListener(this));
		downPane.getViewport().setBackground(Color.white);

		toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		toolBar.setFloatable(false);

		moveUpAction = new ForwardWireAction(this, Messages.getString(decode("")),
				WFUtils.getImageIcon(decode("")));
		moveUpAction.setEnabled(false);
		moveUpAction.putValue(decode(""), Messages.getString(decode("")));
		JButton btnUpPort = new JButton(moveUpAction);
		btnUpPort.setMargin(new Insets(0, 0, 0, 0));
		btnUpPort.setText("");
		toolBar.add(btnUpPort);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, WFConstants.getCmdKey()), decode(""));
		am.put(decode(""), moveUpAction);

		moveDownAction = new ReverseWireAction(this, Messages.getString(decode("")),
				WFUtils.getImageIcon(decode("")));
		moveDownAction.setEnabled(false);
		moveDownAction.putValue(decode(""), Messages.getString(decode("")));
		JButton btnDownPort = new JButton(moveDownAction);
		btnDownPort.setMargin(new Insets(0, 0, 0, 0));
		btnDownPort.setText("");
		toolBar.add(btnDownPort);
		toolBar.addSeparator(new Dimension(5, 0));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, WFConstants.getCmdKey()), decode(""));
		am.put(decode(""), moveDownAction);

		deleteAction = new DeleteSelectedAction(this, WFStrings.DELETE_MENUITEM_STRING,
				WFUtils.getImageIcon(decode("")));
		deleteAction.setEnabled(false);
		deleteAction.putValue(decode(""), Messages.getString(decode("")));
		JButton btnDeleteLink = new JButton(deleteAction);
		btnDeleteLink.setMargin(new Insets(0, 0, 0, 0));
		btnDeleteLink.setText("");
		toolBar.add(btnDeleteLink);
		im.put(WFConstants.getDeleteKeyStroke(), decode(""));
		am.put(decode(""), deleteAction);

		// Each table has its own selection listener class, so a selection change in either one
		// reaches the dialog.
		upperTable.getSelectionModel().addListSelectionListener(new ActiveSelectionListener(this));
		lowerTable.getSelectionModel().addListSelectionListener(new SelectionUpdateListener(this));

		// The lower table's pane goes in the top half of the split and the upper table's pane in
		// the bottom half.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, downPane, upPane);
		splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), decode(""));
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		getContentPane().setLayout(new BorderLayout());
		// A weight of 0.5 splits any extra height evenly between the two tables.
		splitPane.setResizeWeight(0.5);
		getContentPane().setBackground(Color.white);

		// The content pane shows only this label until setModel replaces it with the table panel.
		emptyLabel = new JLabel(Messages.getString(decode("")));
		emptyLabel.setVerticalAlignment(SwingConstants.CENTER);
		emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emptyLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(decode(""), emptyLabel);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(decode(""), splitPane);
		panel.add(decode(""), toolBar);

		// Needs both table models to exist and to report at least seven columns, as
		// updateColumnWidths indexes columns 0 to 6.
		updateColumnWidths();
	}

	/**
	 * Clears the selected flag of every wob the project currently reports as selected; it assumes
	 * a model is attached, because getModel() is dereferenced.
	 */
	final void deselectAll()
	{
		for (Enumeration<?> e = getModel().getProject().getSelectionManager().getSelectedWobs().elements(); e.hasMoreElements();)
		{
			((WobModel) e.nextElement()).setSelected(false);
		}
	}

	public static JButton createToolButton()
	{
		// The action gets the dialog title as its name, but the button text is blanked so that
		// only the icon shows.
		AbstractAction action = new ResetSelectionAction(title, WFUtils.getImageIcon(decode("")));
		action.putValue(decode(""), Messages.getString(decode("")));
		JButton b = new JButton(action);
		b.setFocusable(false);
		b.setText(""); //$NON-NLS-1$
		return b;
	}

	public static JCheckBoxMenuItem getMenuItem()
	{
		if (menuItem == null)
		{
			// Built lazily and once, unchecked, with the command-key plus W accelerator.
			menuItem = new JCheckBoxMenuItem(title, false);
			KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_W, WFConstants.getCmdKey());
			menuItem.setAccelerator(key);
			menuItem.addActionListener(new ActivateToggleListener());
		}
		return menuItem;
	}

	public static void close()
	{
		// Assumes getMenuItem has already created the menu item; the check box is cleared so it
		// matches the closed dialog.
		if (menuItem.isSelected())
		{
			menuItem.setSelected(false);
		}
		if (instance != null)
		{
			instance.detachModel();
			// Bounds are read before dispose so that the next showDialog can restore them.
			savedBounds = instance.getBounds();
			instance.setVisible(false);
			instance.dispose();
			instance = null;
		}
	}

	public static void showDialog()
	{
		if (instance == null)
		{
			// Calling this again while the dialog exists does nothing, not even bringing it
			// forward.
			instance = new WireSelectionDialog(WF.mainFrame);
			if (WireSelectionDialog.savedBounds != null)
			{
				instance.setBounds(WireSelectionDialog.savedBounds);
			}
			else
			{
				int width = 700;
				int height = 300;
				Rectangle rect = WF.mainFrame.getBounds();
				// Places the dialog in the main frame's lower right corner: for a frame at x 100,
				// width 1200, y 50, height 800 this gives x 600 and y 550, or 590 and 540 on a
				// Mac.
				int x = (rect.x + rect.width - width);
				int y = (rect.y + rect.height - height);
				if (WFConstants.isMac())
				{
					x -= 10;
					y -= 10;
				}
				instance.setBounds(x, y, width, height);
			}
			instance.validate();
			instance.setVisible(true);
			// The dialog binds to a wob only when exactly one is selected in the active project;
			// otherwise it keeps showing the empty label.
			if (WF.getActiveProject() != null)
			{
				WobModel selected = WF.getActiveProject().getSelectionManager().getSingleSelectedWob();
				if (selected != null)
				{
					instance.setModel(selected);
				}
			}
		}
	}

	/**
	 * @return the singleton instance of this dialog
	 */
	public static WireSelectionDialog getInstance()
	{
		return instance;
	}

	public WobModel getModel()
	{
		return model;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Either of the two property names detaches the dialog, returning it to the empty label.
		if (evt.getPropertyName().equals(decode("")))
		{
			detachModel();
		}
		else if (evt.getPropertyName().equals(decode("")))
		{
			detachModel();
		}
	}

	/**
	 * Reloads only the table whose wires can involve the changed wire: the out-port table when it
	 * leaves this model, the in-port table when it enters it; wire must be non-null.
	 */
	public void onModelChanged(WireModel wire)
	{
		if ((lowerModel != null) && wire.isFromWobModel(model))
		{
			lowerModel.reloadWires();
		}
		if ((upperModel != null) && wire.isToWobModel(model))
		{
			upperModel.reloadWires();
		}
	}

	public void updateColumnWidths()
	{
		if (upperModel != null)
		{
			// Both tables get the same layout; columns 1 and 4 to 6 are capped at 20 pixels, and 4
			// to 6 get the sort header renderers.
			upperTable.getColumnModel().getColumn(0).setPreferredWidth(150);
			upperTable.getColumnModel().getColumn(1).setMaxWidth(20);
			upperTable.getColumnModel().getColumn(2).setPreferredWidth(200);
			upperTable.getColumnModel().getColumn(3).setPreferredWidth(70);
			upperTable.getColumnModel().getColumn(4).setMaxWidth(20);
			upperTable.getColumnModel().getColumn(5).setMaxWidth(20);
			upperTable.getColumnModel().getColumn(6).setMaxWidth(20);
			upperTable.getColumnModel().getColumn(4).setHeaderRenderer(columnHeaderRenderer);
			upperTable.getColumnModel().getColumn(5).setHeaderRenderer(secondHeaderRenderer);
			upperTable.getColumnModel().getColumn(6).setHeaderRenderer(thirdHeaderRenderer);
		}
		if (lowerModel != null)
		{
			lowerTable.getColumnModel().getColumn(0).setPreferredWidth(150);
			lowerTable.getColumnModel().getColumn(1).setMaxWidth(20);
			lowerTable.getColumnModel().getColumn(2).setPreferredWidth(200);
			lowerTable.getColumnModel().getColumn(3).setPreferredWidth(70);
			lowerTable.getColumnModel().getColumn(4).setMaxWidth(20);
			lowerTable.getColumnModel().getColumn(5).setMaxWidth(20);
			lowerTable.getColumnModel().getColumn(6).setMaxWidth(20);
			lowerTable.getColumnModel().getColumn(4).setHeaderRenderer(columnHeaderRenderer);
			lowerTable.getColumnModel().getColumn(5).setHeaderRenderer(secondHeaderRenderer);
			lowerTable.getColumnModel().getColumn(6).setHeaderRenderer(thirdHeaderRenderer);
		}
	}

	private JTable createTable(boolean isSecondary)
	{
		return new InfoTable(this, isSecondary);
	}

	/**
	 * Maps each selected row index straight to a wire via the table model's getWire, returning
	 * them in row order; an empty selection gives an empty vector.
	 */
	public Vector getSelectedModels(boolean secondary)
	{
		JTable table = null;
		PortWireTableModel model = null;
		// Passing true reads the upper, in-port table, and false reads the lower, out-port table.
		if (secondary)
		{
			table = upperTable;
			model = upperModel;
		}
		else
		{
			table = lowerTable;
			model = lowerModel;
		}
		Vector<WireModel> selWires = new Vector<WireModel>();
		int[] selRows = table.getSelectedRows();
		for (int i = 0; i < selRows.length; i++)
		{
			WireModel wire = model.getWire(selRows[i]);
			selWires.add(wire);
		}
		return selWires;
	}

	/**
	 * Updates this dialog so that the visible selected props and wires reflect
	 * those selected in the defined project.
	 * 
	 * @param updateModel
	 *            Must be set to true if this method should update the selected
	 *            models in the project, otherwise, this dialog is only updating
	 *            itself.
	 */
	final void syncSelection(boolean updateModel)
	{
		// A nested call made while another is running, or any call while locked, leaves both
		// tables and the wire models untouched.
		if (updating)
		{
			return;
		}
		if (locked)
		{
			return;
		}
		updating = true;
		int i;
		if (updateModel)
		{
			// When the lower table has focus, the wires selected in the upper table that join two
			// different wob models are deselected first; otherwise the same is done for the lower
			// table's selection.
			if (lowerTable.hasFocus())
			{
				for (Enumeration<WireModel> e =
						this.getSelectedModels(true).elements(); e.hasMoreElements();)
				{
					WireModel modLink = e.nextElement();
					if (modLink.getPort1().getWobModel() != modLink.getPort2()
							.getWobModel())
					{
						modLink.select(false);
					}
				}
				lowerTable.getRowCount();
				// Deselect-then-select runs as two passes, so every unselected row is cleared
				// before any selected row is set.
				for (i = 0; i < lowerTable.getRowCount(); i++)
				{
					WireModel modLink = lowerModel.getWire(i);
					if (!lowerTable.isRowSelected(i))
					{
						modLink.select(false);
					}
				}
				// After this pass, the wire models of the focused table match its rows exactly.
				for (i = 0; i < lowerTable.getRowCount(); i++)
				{
					WireModel modLink = lowerModel.getWire(i);
					if (lowerTable.isRowSelected(i))
					{
						modLink.select(true);
					}
				}
			}
			else
			{
				for (Enumeration<WireModel> e =
						this.getSelectedModels(false).elements(); e.hasMoreElements();)
				{
					WireModel modLink = e.nextElement();
					if (modLink.getPort1().getWobModel() != modLink.getPort2()
							.getWobModel())
					{
						modLink.select(false);
					}
				}
				upperTable.getRowCount();
				// Same two passes as above, applied to the upper table and its wire models.
				for (i = 0; i < upperTable.getRowCount(); i++)
				{
					WireModel modLink = upperModel.getWire(i);
					if (!upperTable.isRowSelected(i))
					{
						modLink.select(false);
					}
				}
				for (i = 0; i < upperTable.getRowCount(); i++)
				{
					WireModel modLink = upperModel.getWire(i);
					if (upperTable.isRowSelected(i))
					{
						modLink.select(true);
					}
				}
			}
		}
		// The second phase always runs and pushes each wire's selected flag back into the table
		// rows, changing only rows whose state differs.
		if (lowerModel != null)
		{
			int rowCount = lowerModel.getRowCount();
			for (i = 0; i < rowCount; i++)
			{
				WireModel modLink = lowerModel.getWire(i);
				if (modLink.isSelected())
				{
					if (!lowerTable.isRowSelected(i))
					{
						lowerTable.addRowSelectionInterval(i, i);
					}
				}
				else
				{
					if (lowerTable.isRowSelected(i))
					{
						lowerTable.removeRowSelectionInterval(i, i);
					}
				}
			}
		}
		if (upperModel != null)
		{
			int rowCount = upperModel.getRowCount();
			for (i = 0; i < rowCount; i++)
			{
				WireModel modLink = upperModel.getWire(i);
				if (modLink.isSelected())
				{
					if (!upperTable.isRowSelected(i))
					{
						upperTable.addRowSelectionInterval(i, i);
					}
				}
				else
				{
					if (upperTable.isRowSelected(i))
					{
						upperTable.removeRowSelectionInterval(i, i);
					}
				}
			}
		}
		// Reset only on normal return; the guard blocks further calls until this line runs.
		updating = false;
	}

	final void updateButtonStates()
	{
		JTable table;
		// The lower table takes precedence, so if both tables have selections, the buttons reflect
		// the lower one.
		if (lowerTable.getSelectedRow() != -1)
		{
			table = lowerTable;
		}
		else if (upperTable.getSelectedRow() != -1)
		{
			table = upperTable;
		}
		else
		{
			deleteAction.setEnabled(false);
			moveUpAction.setEnabled(false);
			moveDownAction.setEnabled(false);
			return;
		}
		deleteAction.setEnabled(true);
		PortWireTableModel model = (PortWireTableModel) table.getModel();
		int selRow = table.getSelectedRow();
		// Move up depends only on the first selected row, via isRowEnabled.
		moveUpAction.setEnabled((selRow != -1) && model.isRowEnabled(selRow));
		int[] selRows = table.getSelectedRows();
		// Move down depends only on the last selected row, via isRowLocked; with rows 2 and 5
		// selected, row 5 decides.
		moveDownAction.setEnabled((selRow != -1) && model.isRowLocked(selRows[selRows.length - 1]));
	}

	/**
	 * Rebinding to the model already shown returns early, and a null model is not accepted because
	 * its name is read.
	 */
	public void setModel(WobModel model)
	{
		if (this.model == model)
		{
			return;
		}
		// Detaching first removes the listener from the old model before the new one is
		// registered.
		if (this.model != null)
		{
			this.detachModel();
		}
		this.model = model;
		setTitle(title + decode("") + model.getName());
		// Out ports feed the lower table and in ports feed the upper table, matching their
		// construction.
		lowerModel.setBundle(model.getOutPorts());
		upperModel.setBundle(model.getInPorts());
		// The empty label is swapped for the split-pane panel; validate and repaint then lay out
		// the new contents.
		getContentPane().removeAll();
		getContentPane().add(decode(""), panel);
		// Passing false only copies the model's selection into the tables and never writes back to
		// the project.
		syncSelection(false);
		validate();
		repaint();
		// Added last, so property changes from this model reach propertyChange only once the
		// tables are filled.
		model.addNamedChangeListener(this);
	}

	public void detachModel()
	{
		if (model != null)
		{
			// Restores the bare title without the model name that setModel appended.
			this.setTitle(title);
			getContentPane().removeAll();
			repaint();
			model.removeNamedChangeListener(this);
			model = null;
			upperModel.clear();
			lowerModel.clear();
			// Clearing both table models and restoring the label leaves the dialog as it was right
			// after construction.
			getContentPane().add(decode(""), emptyLabel);
		}
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(final String encoded) {
	char[] array = encoded.toCharArray();
	// Each character is XORed with one of five key values picked by its index modulo 5; index 7,
	// for example, uses 0x74, and XORing twice with the same key restores the input.
	for(int i = 0, dlen = array.length; i < dlen; i++)
	array[i] = (char)(array[i] ^ ((i%5 == 0) ? 0x75 : (i%5 == 1) ? 0x60 : (i%5 == 2) ? 0x74 : (i%5 == 3) ? 0x36 : 0x23));
	return new String(array);
	}
}
