/*
 * Runs a single non-modal dialog where the user picks a source model and a target model, sees
 * their output and input ports in tree tables, and creates or deletes wires between one selected
 * source port and the selected target ports. Static state drives a two-step connection mode.
 * startConnectionMode records a pending model, sets a custom cursor and hides the dialog.
 * handleModelClick then shows the dialog, puts the pending and clicked models on opposite sides,
 * and calls endConnectionMode to restore cursor, status and tool. setSourceModel and
 * setTargetModel build a fresh table per side, listen to the model and restore a saved port
 * selection, while the clear methods save that selection and stop listening; updateButtons
 * recomputes button states after each change.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;
import com.galnotec.gui.treetable.TreeTableState;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listens for property changes from whichever models are shown, and for the action commands of its
 * own buttons; many helper objects (filters, renderers, listeners, actions) are built with a
 * reference to this dialog.
 */
public class ConnectionDialog extends JDialog
	implements PropertyChangeListener, ActionListener
{
	/**
	 * Null until showDialog creates the dialog and again after hideDialog disposes it, so static
	 * callers test getInstance() before use.
	 */
	private static ConnectionDialog instance ;
	/**
	 * Created lazily by getConnectionMenuItem; hideDialog unchecks it when the dialog closes.
	 */
	private static JCheckBoxMenuItem connectionMenuItem ;
	
	// Last user-chosen size of the window.
	public static Dimension savedSize = null ;
	
	/**
	 * Model whose output ports fill the left-hand table; null after clearSourceModel.
	 */
	WobModel sourceModel ;
	private JPanel sourcePanel ;
	private PortTreeTableModel sourceTreeModel ;
	/**
	 * Rebuilt by each setSourceModel and set to null by clearSourceModel, so code reading it must
	 * run only while a source model is shown.
	 */
	TreeTableState sourceTable ;
	private JButton connectButton ;
	private JLabel sourceNameLabel ;
	private JLabel sourceIdLabel ;
	private JLabel sourceIconLabel ;
	
	WobModel targetModel ;
	private JPanel targetPanel ;
	private PortTreeTableModel targetTreeModel ;
	/**
	 * Rebuilt by each setTargetModel and null when no target is shown; updateButtons and
	 * getSelectedWires test it for null before reading its selection.
	 */
	TreeTableState targetTable ;
	private JButton disconnectButton ;
	private JLabel targetNameLabel ;
	private JLabel targetIdLabel ;
	private JLabel targetIconLabel ;
	
	private JPanel buttonPanel ;
	
	private JButton wireButton ;
	private JButton deleteWireButton ;
	private JButton swapButton ;
	
	private JButton okButton ;
	
	// Currently selected source port, or null if none.
	Port selectedSourcePort = null ;
	
	// Connection modes we might be in.
	public static final int MODE_NONE = 0 ;
	public static final int MODE_SOURCE = 1 ;
	public static final int MODE_TARGET = 2 ;
	
	// Current connection mode.
	private static int mode = MODE_NONE ;
	
	// For multi-step connections, stores the first element of the
	// connection (either source or target).
	private static WobModel pendingModel = null ;

	// Set when a model is cleared or by saveSelection -- the id of the
	// last model and its selected port numbers.  Used to restore the
	// selection when that model is shown again.
	private static String savedSourceId = null;
	/**
	 * Holds Integer port numbers, not row indexes; restoring uses contains, so order and
	 * duplicates make no difference.
	 */
	private static Vector savedSourceRows = new Vector();
	
	private static String savedTargetId = null;
	private static Vector savedTargetRows = new Vector();

	/**
	 * Lists wires between the two shown models; its model is refreshed every time either side is
	 * set or cleared.
	 */
	JTable portTable;
	WireTableModel2 portTableModel;

	/**
	 * The old source is held in d because setSourceModel replaces sourceModel before
	 * setTargetModel runs; each setter clears its previous model first, which saves that side's
	 * selection. updateButtons enables the swap button only when both sides hold different models.
	 */
	private void reloadModels() {
		// Swap sourceModel and targetModel.
		WobModel d = sourceModel;
		this.setSourceModel(targetModel);
		this.setTargetModel(d);
		this.validate();
	}

	/**
	 * Replaces both saved lists with a single entry each, so the next time a model with one of
	 * these ids is shown, the row whose port number equals the given value is reselected. For
	 * example saveSelection(a, 3, b, 1) then showing a as source selects a's port numbered 3. Both
	 * models must be non-null because getId is called on each.
	 */
	public static void saveSelection(WobModel srcModel, int srcRow, 
		WobModel tgtModel, int tgtRow) {
		savedSourceId = srcModel.getId();
		savedTargetId = tgtModel.getId();

		savedSourceRows.removeAllElements();
		savedSourceRows.addElement(new Integer(srcRow));

		savedTargetRows.removeAllElements();
		savedTargetRows.addElement(new Integer(tgtRow));
	}

	// Instantiate a button to open the connection helper.
	public static JButton createToolbarButton() {
		// Builds an action carrying the dialog title and an icon, plus one extra value from
		// Messages, and wraps it in a button.
		AbstractAction action = new SimpleCommandAction(title,
			WFUtils.getImageIcon(decodeString("")));
		action.putValue(decodeString(""),
			Messages.getString(decodeString("")));
		JButton button = new JButton(action);
		// Not focusable, so clicking the toolbar button leaves keyboard focus where it was.
		button.setFocusable (false) ;
		// Clears the text the action supplied, leaving an icon-only button.
		button.setText ("") ;
		return button ;
	}
	
	public static ConnectionDialog getInstance() { return instance ; }
	public static int getMode() { return mode ; }
	
	// Return a check box menuitem to control the display of this dialog.
	public static JCheckBoxMenuItem getConnectionMenuItem() {
		// The item is created once; later calls return the same instance, so its listener is never
		// added twice.
		if (connectionMenuItem == null) {
			connectionMenuItem = new JCheckBoxMenuItem(title, false) ;
			KeyStroke keyStroke =
				KeyStroke.getKeyStroke(KeyEvent.VK_M, WFConstants.getCmdKey());
			connectionMenuItem.setAccelerator (keyStroke) ;
			connectionMenuItem.addActionListener (new ToggleCheckBoxListener()) ;
		}
		return connectionMenuItem ;
	}
	
	// Enter the given connection mode (either MODE_SOURCE or MODE_TARGET).
	// The given model, if not null, is kept as the other end of the
	// connection.
	public static void startConnectionMode (WobModel model, boolean asSource) {
		// Starting while already in a mode first runs endConnectionMode, so the new pending model
		// replaces the old one; endConnectionMode may reshow the dialog, but it is hidden again
		// further down.
		if (mode != MODE_NONE)
			endConnectionMode() ;
		Port.cancelConnectionMode() ;
		
		pendingModel = model ;
		// The mode is also reassigned in the status branch below with the same value.
		mode = asSource ? MODE_SOURCE : MODE_TARGET ;
		
		// Set the cursor and status messages.  The large cursor images are
		// only used where 32-pixel cursors are supported and not on Mac.
		Dimension cursorDim = Toolkit.getDefaultToolkit().
			getBestCursorSize (32, 32) ;
		String cursorFileName = null ;
		// getBestCursorSize returns 0 by 0 when the toolkit has no custom cursor support, so such
		// systems and Mac both take the small image; a 32-pixel-capable non-Mac toolkit takes the
		// large one.
		if (cursorDim.width >= 32 && !WFConstants.isMac()) {
			cursorFileName = asSource ? decodeString("")
				: decodeString("") ;
		} else {
			cursorFileName = asSource ? decodeString("")
				: decodeString("") ;
		}
		// The image is loaded as a resource relative to CanvasPanel, and the hotspot is the
		// top-left pixel of the cursor.
		Image image = (new ImageIcon(CanvasPanel.class.getResource
			(decodeString("") + cursorFileName))).getImage() ;
		Cursor cursor = (Toolkit.getDefaultToolkit().
			createCustomCursor (image, new Point(0, 0), decodeString(""))) ;
		WF.mainFrame.setCursor (cursor) ;
		
		if (asSource) {
			WF.showStatus (Messages.getString(decodeString("")));
			mode = MODE_SOURCE ;
		} else {
			WF.showStatus (Messages.getString(decodeString("")));
			mode = MODE_TARGET ;
		}
		// The dialog is hidden so the user can click a model in the main frame; endConnectionMode
		// shows it again.
		if (getInstance() != null) {
			getInstance().setVisible (false) ;
		}
		// Activates the cancel tool so the user can leave connection mode without clicking a
		// model.
		WF.activateTool (WF.CANCEL_CONNECTION_MODE, new RefreshActionListener()) ;
	}

	// Handle a click on a model during connection mode.
	// Pass the info on to complete the connection, if there's any to complete.
	public static void handleModelClick (WobModel model) {
		// Clicks outside connection mode are ignored.
		if (mode != MODE_NONE)
			completeConnection (model) ;
	}
	
	// Given some connection mode, and the final element in the connection,
	// set up the connection between the two items.
	private static void completeConnection (WobModel model) {
		// showDialog runs first so that getInstance() is non-null for the calls below.
		showDialog() ;
		
		// If we're continuing from a previous step, restore the previous
		// selection.
		boolean isSource = mode == MODE_SOURCE ;
		// The pending model goes on the opposite side from the clicked one: after
		// startConnectionMode(m1, true) and a click on m2, m1 becomes the target and m2 the
		// source. With a null pending model, as the dialog's own buttons pass, only the clicked
		// side changes.
		if (pendingModel != null) {
			if (isSource)
				getInstance().setTargetModel (pendingModel) ;
			else
				getInstance().setSourceModel (pendingModel) ;
		}
		if (isSource)
			getInstance().setSourceModel (model) ;
		else
			getInstance().setTargetModel (model) ;
		
		// setSourceModel and setTargetModel already reset the mode when it matches their side;
		// this call also restores the cursor, status line and tool.
		endConnectionMode() ;
	}
	
	// Clean up, after either a successful connection, or after
	// the user pressed "cancel", etc.
	public static void endConnectionMode() {
		// Safe to call repeatedly; each step only resets state.
		pendingModel = null ;
		mode = MODE_NONE ;
		WF.mainFrame.setCursor (new Cursor (Cursor.DEFAULT_CURSOR)) ;
		WF.showStatus ("") ;
		WF.deactivateTool (WF.CANCEL_CONNECTION_MODE) ;
		// Reshows the dialog that startConnectionMode hid, but only if a dialog exists.
		if (getInstance() != null && !getInstance().isVisible())
			getInstance().setVisible (true) ;
	}
	
	// Return a button panel for the bottom.
	private JComponent createButtonPanel() {
		// Must run after the dialog's root pane exists, because the OK button is made the default
		// button for Enter.
		JPanel plugin = new JPanel();

		okButton = new JButton(Messages.getString(decodeString("")));
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		plugin.add(okButton);
		okButton.setActionCommand(decodeString(""));
		okButton.addActionListener(this);
		
		JButton jbutton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
		plugin.add(jbutton);
		jbutton.setActionCommand(decodeString(""));
		jbutton.addActionListener(this);

		JButton helpButton = new JButton(WFStrings.HELP_BUTTON_STRING);
		plugin.add(helpButton);
		helpButton.setActionCommand(decodeString(""));
		helpButton.addActionListener(this);

		return plugin;
	}

	// Set up a connection between the source and target devices, using
	// the ports selected in the JTrees.
	final void connectSelectedPorts() {
		// Nothing happens without a selected source row and at least one selected target row; both
		// returns come before startCompound, so start and end stay paired.
		int sourceSelectedRow = sourceTable.getSelectedRow();
		if (sourceSelectedRow == -1)
			return;
		// Column 0 of the source table is cast to Port, so the selected source row must be a port
		// row.
		Port sourcePort = (Port) sourceTable.getValueAt(sourceSelectedRow, 0);
		
		int[] targetRows = targetTable.getSelectedRows();
		if (targetRows.length == 0)
			return;

		// Groups every wire made by the loop below into one compound undo step titled with the
		// dialog title.
		sourceModel.getProject().getUndoManager().startCompound(title); 

		boolean showedMsg = false;
		for (int i = 0; i < targetRows.length; i++) {
			Port target = (Port) targetTable.getValueAt(targetRows[i], 0);

			// Pairs that already have a wire are skipped and reported by a single message after
			// the loop. Selecting three targets when one is already wired creates two wires and
			// shows the message once.
			if (Port.getWire(sourcePort, target) == null) {
				Port.connectPorts(sourcePort, target, null, this);
			} else {
				showedMsg = true;
			}
		}
		if (showedMsg) {
			JOptionPane.showMessageDialog(this, 
				Messages.getString(decodeString("")),
				"", JOptionPane.INFORMATION_MESSAGE);
		}

		sourceModel.getProject().getUndoManager().endCompound();
		// New wires change which selection has wires, so button states are recomputed.
		updateButtons();
	}

	boolean isWiredToSource(Port port) {
		// Only wires running from the current source model to the current target model count, and
		// a match is by identity of the wire's first port.
		Enumeration wires = Port.getWiresFromSourceToDest(sourceModel, targetModel).elements();
		while (wires.hasMoreElements()) {
			if (((WireModel) wires.nextElement()).getPort1() == port)
				return true;
		}
		return false;
	}

	boolean isWiredToTarget(Port port) {
		// Without a selected source port no target counts as wired; otherwise only that port's
		// local wires are checked, by identity of their second port.
		if (selectedSourcePort == null)
			return false;
		Enumeration wires = selectedSourcePort.getLocalWires().elements();
		while (wires.hasMoreElements()) {
			if (((WireModel) wires.nextElement()).getPort2() == port)
				return true;
		}
		return false;
	}

	public void actionPerformed(ActionEvent event) {
		// The OK command connects and then hides; when nothing valid is selected
		// connectSelectedPorts returns early and the dialog simply closes. Commands that match no
		// branch do nothing.
		if (event.getActionCommand().equals(decodeString(""))) {
			connectSelectedPorts();
			hideDialog();
		} else if (event.getActionCommand().equals(decodeString(""))) {
			hideDialog();
		} else if (event.getActionCommand().equals(decodeString(""))) {
			WF.showModalMainHelp(this, decodeString(""));
		} else if (event.getActionCommand().equals(decodeString(""))) {
			// A null pending model means only the side the user then clicks is replaced.
			startConnectionMode(null, true);
		} else if (event.getActionCommand().equals(decodeString(""))) {
			startConnectionMode(null, false);
		} else if (event.getActionCommand().equals(decodeString(""))) {
			this.deleteSelectedWires();
		} else if (event.getActionCommand().equals(decodeString(""))) {
			reloadModels();
		}
	}

	final void deleteSelectedWires() {
		Vector wires = this.getSelectedWires();
		if (!wires.isEmpty()) {
			// Confirmation is asked only when there are wires to delete; any answer other than
			// YES_OPTION (0), including closing the prompt, aborts before anything is removed.
			if (JOptionPane.showConfirmDialog(WF.mainFrame, 
				Messages.getString(decodeString("")),
				WFStrings.DELETE_MENUITEM_STRING, JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE) != 0)
				return;
		}

		// With an empty vector this loop does nothing and only the buttons are refreshed.
		Enumeration enumeration = wires.elements();
		while (enumeration.hasMoreElements()) {
			WireModel wire = (WireModel) enumeration.nextElement();
			wire.delete();
		}
		updateButtons();
	}


	// Show the single instance of this dialog, creating it if needed.
	public static void showDialog() {
		// The first call builds the dialog and sizes its content pane from the last saved size, or
		// 1024 by 750 the first time, then centers it; later calls just make the existing dialog
		// visible.
		if (instance == null) {
			instance = new ConnectionDialog (WF.mainFrame) ;

			// Restore either the last user-chosen size, or else some
			// default size.
			if (savedSize == null)
				savedSize = new Dimension (1024, 750) ;
			((JComponent)instance.getContentPane()).setPreferredSize (savedSize) ;
			WFUtils.showCenteredWindow (instance);
		} else {
			instance.setVisible(true);
		}
	}

	// Hide the window and save its current size for next time.
	public static void hideDialog() {
		// The mode is cleared even when no dialog exists.
		mode = MODE_NONE ;
		if (connectionMenuItem.isSelected())
			connectionMenuItem.setSelected (false) ;
		if (instance != null) {
			endConnectionMode() ;
			// Clearing both sides saves their selections in the static fields and stops listening
			// to the models, so showing the same models after a reopen restores the selection.
			instance.clearSourceModel();
			instance.clearTargetModel();
			// The size is read before dispose so the next dialog opens at the size the user left.
			savedSize = ((JComponent)instance.getContentPane()).getSize() ;
			instance.dispose();
			// A later showDialog builds a fresh dialog instead of reusing this disposed one.
			instance = null;
		}
	}

	public ConnectionDialog(JFrame frame) {
    	// Non-modal, so the main frame still takes clicks while the dialog is open, which
    	// connection mode needs.
    	super(frame, title, false);

		JPanel panel1 = new JPanel();
		// A zero preferred size makes the panel's size come from the grid weights rather than its
		// contents, so both side panels get equal shares.
		panel1.setPreferredSize(new Dimension(0, 0));
		panel1.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), 
			Messages.getString(decodeString(""))));
		panel1.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		// The same constraints object is reused for every cell, so any field changed for one cell
		// must be reset before the next add.
		gbc.insets = new Insets(2, 5, 2, 5);

		JLabel sourceLabel = new JLabel(sourceLabelText);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		panel1.add(sourceLabel, gbc);

		sourceNameLabel = new JLabel();
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		panel1.add(sourceNameLabel, gbc);

		sourceIconLabel = new JLabel();
		sourceIconLabel.setBorder(null);
		sourceIconLabel.setPreferredSize(new Dimension(32, 32));
		gbc.gridx = 2;
		gbc.gridheight = 2;
		// The huge weightx gives almost all spare width to the icon cell, pushing the icon right
		// and keeping the labels at their natural width; weight and height are restored right
		// after adding.
		gbc.weightx = 1000000.0D;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		panel1.add(sourceIconLabel, gbc);
		gbc.weightx = 1.0D;
		gbc.gridheight = 1;

		JLabel idLabel = new JLabel(targetLabelText);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		panel1.add(idLabel, gbc);

		sourceIdLabel = new JLabel();
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		panel1.add(sourceIdLabel, gbc);

		sourcePanel = new JPanel();
		sourcePanel.setPreferredSize(new Dimension(0, 0));
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		// This weight hands nearly all spare height of the panel to the port table area rather
		// than the label rows.
		gbc.weighty = 10000000.0D;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		panel1.add(sourcePanel, gbc);

		JPanel panel2 = new JPanel();
		panel2.setPreferredSize(new Dimension(0, 0));
		panel2.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), 
			Messages.getString(decodeString(""))));
		panel2.setLayout(new GridBagLayout());
		GridBagConstraints gbc1 = new GridBagConstraints() ;
		gbc1.weightx = 1.0D;
		gbc1.weighty = 1.0D;
		gbc1.insets = new Insets(2, 5, 2, 5);

		JLabel sourceLabel1 = new JLabel(sourceLabelText);
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.fill = GridBagConstraints.NONE;
		panel2.add(sourceLabel1, gbc1);

		targetNameLabel = new JLabel();
		gbc1.gridx = 1;
		gbc1.anchor = GridBagConstraints.WEST;
		gbc1.fill = GridBagConstraints.NONE;
		panel2.add(targetNameLabel, gbc1);

		targetIconLabel = new JLabel();
		targetIconLabel.setBorder(null);
		targetIconLabel.setPreferredSize(new Dimension(32, 32));
		gbc1.gridx = 2;
		gbc1.gridheight = 2;
		// Same layout as the source panel's icon cell.
		gbc1.weightx = 1000000.0D;
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.fill = GridBagConstraints.NONE;
		panel2.add(targetIconLabel, gbc1);
		gbc1.weightx = 1.0D;
		gbc1.gridheight = 1;

		JLabel idLabel1 = new JLabel(targetLabelText);
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.fill = GridBagConstraints.NONE;
		panel2.add(idLabel1, gbc1);

		targetIdLabel = new JLabel();
		gbc1.gridx = 1;
		gbc1.anchor = GridBagConstraints.WEST;
		gbc1.fill = GridBagConstraints.NONE;
		panel2.add(targetIdLabel, gbc1);

		targetPanel = new JPanel() ;
		targetPanel.setPreferredSize (new Dimension (0, 0)) ;
		gbc1.gridx = 0;
		gbc1.gridy = 2;
		gbc1.gridwidth = 3;
		// Gives the target table area nearly all spare height of its panel.
		gbc1.weighty = 10000000.0D;
		gbc1.anchor = GridBagConstraints.CENTER;
		gbc1.fill = GridBagConstraints.BOTH;
		panel2.add(targetPanel, gbc1);

		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.weightx = 1.0D;
		gbc2.weighty = 1.0D;
		gbc2.insets = new Insets(5, 5, 5, 5);
		gbc2.insets = new Insets(5, 10, 5, 5);

		SetAllTrueAction setallxAction = 
			new SetAllTrueAction(this, Messages.getString(decodeString("")));
		connectButton = new JButton(setallxAction);
		connectButton.setFocusable (false) ;
		// S with no modifier triggers the connect action from anywhere in the focused dialog; the
		// button itself never takes focus.
		connectButton.getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).
			put (KeyStroke.getKeyStroke (KeyEvent.VK_S, 0), decodeString("")) ;
		connectButton.getActionMap().put (decodeString(""),
			setallxAction) ;
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.anchor = GridBagConstraints.WEST;
		buttonPanel.add(connectButton, gbc2);

		SetAllFalseAction setallfAction = 
			new SetAllFalseAction(this, Messages.getString(decodeString("")));
		disconnectButton = new JButton(setallfAction);
		disconnectButton.setFocusable (false) ;
		// D with no modifier triggers the disconnect action anywhere in the dialog.
		disconnectButton.getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).
			put (KeyStroke.getKeyStroke (KeyEvent.VK_D, 0), decodeString("")) ;
		disconnectButton.getActionMap().put (decodeString(""),
			setallfAction) ;
		gbc2.gridx = 2;
		gbc2.gridy = 0;
		buttonPanel.add(disconnectButton, gbc2);

		gbc2.insets = new Insets(5, 5, 5, 5);
		// Row 1 gets nearly all spare height of the button panel; the source panel on the left
		// gets a large width share.
		gbc2.weighty = 10000000.0D;
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.weightx = 10000000.0D;
		gbc2.fill = GridBagConstraints.BOTH;
		buttonPanel.add(panel1, gbc2);

		RefreshAction refreshAction =
			new RefreshAction(this,
			Messages.getString(decodeString("")),
			WFUtils.getImageIcon(decodeString("")));
		wireButton = new JButton(refreshAction);
		// C with no modifier triggers the wire action anywhere in the dialog.
		wireButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), decodeString(""));
		wireButton.getActionMap().put(decodeString(""),
			refreshAction);
		wireButton.setHorizontalAlignment(SwingConstants.LEFT);

		// The label ends with the delete key's accelerator text; that key is bound on the wire
		// table below to UpdateAction.
		deleteWireButton = new JButton(Messages.getString(decodeString("")) + 
			WFUtils.getAcceleratorText(WFConstants.getDeleteKeyStroke()),
			WFUtils.getImageIcon(decodeString("")));
		deleteWireButton.setActionCommand(decodeString(""));
		deleteWireButton.addActionListener(this);
		deleteWireButton.setHorizontalAlignment(SwingConstants.LEFT);

		swapButton = new JButton(Messages.getString(decodeString("")),
			WFUtils.getImageIcon(decodeString("")));
		swapButton.setActionCommand(decodeString(""));
		swapButton.addActionListener(this);
		swapButton.setHorizontalAlignment(SwingConstants.LEFT);

		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new BorderLayout());
		tempPanel.add(decodeString(""), wireButton);
		JPanel tempPanel1 = new JPanel();
		tempPanel1.setBorder(new EmptyBorder(10, 0, 10, 0));
		tempPanel1.setLayout(new BorderLayout());
		tempPanel1.add(decodeString(""), deleteWireButton);
		tempPanel.add(decodeString(""), tempPanel1);
		tempPanel.add(decodeString(""), swapButton);
		// The middle column keeps its natural width because its weight is tiny next to the side
		// columns, so the two side panels split the rest.
		gbc2.gridx = 1;
		gbc2.weightx = 1.0D;
		gbc2.fill = GridBagConstraints.NONE;
		buttonPanel.add(tempPanel, gbc2);

		gbc2.gridx = 2;
		gbc2.weightx = 10000000.0D;
		gbc2.fill = GridBagConstraints.BOTH;
		buttonPanel.add(panel2, gbc2);

		portTableModel = new WireTableModel2(this);
		portTable = new JTable(portTableModel);
		// Only one wire row can be selected at a time.
		portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		portTable.setShowVerticalLines(false);
		portTable.getColumnModel().getColumn(1).setMaxWidth(20);

		gbc2.gridx = 0;
		gbc2.gridy = 2;
		gbc2.weightx = 1.0D;
		// A near-zero weight keeps the wire table from growing; its height comes from the
		// 120-pixel preferred height set below.
		gbc2.weighty = 1e-08D;
		gbc2.gridwidth = 3;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		JScrollPane tableScroller = new JScrollPane(portTable);
		tableScroller.getViewport().setBackground(Color.WHITE);

		JPanel tp = new JPanel() ;
		tp.setBorder (BorderFactory.createTitledBorder (
			BorderFactory.createEtchedBorder(),
			Messages.getString(decodeString(""))));
		tp.setLayout(new BorderLayout());
		tp.add(decodeString(""), tableScroller);
		tp.setPreferredSize (new Dimension (0, 120)) ;
		buttonPanel.add(tp, gbc2);

		UpdateAction updateAction = new UpdateAction(this);
		// The delete key anywhere in the focused dialog runs UpdateAction.
		portTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			WFConstants.getDeleteKeyStroke(), decodeString(""));
		portTable.getActionMap().put(decodeString(""),
			updateAction);

		WireRowSelectListener listener = new WireRowSelectListener(this);
		portTable.addMouseListener(listener);

		portTable.getSelectionModel().addListSelectionListener(
			new WireSelectionListener(this));

		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(decodeString(""), buttonPanel);
		pane.add(decodeString(""),
			this.createButtonPanel());

		this.addWindowListener(new HelperWindowListener(this));
		// With no models shown, every button that needs a model or selection starts disabled and
		// the labels are empty.
		this.updateButtons();
	}

	void selectRowForPort(TreeTableState table, Port port) {
		// Matching is by identity; each match replaces the selection, so if the port appears in
		// several rows the last one stays selected, and with no match the selection is unchanged.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getValueAt(i, 0) == port)
				table.setRowSelectionInterval(i, i);
		}
	}

	//
	// Source model methods
	//

	private void setSourceModel(WobModel d) {
		// Showing the same model again is a no-op; otherwise the old model is cleared first, which
		// saves its selection. d must be non-null since it is used directly below.
		if (sourceModel == d)
			return;
		if (sourceModel != null)
			clearSourceModel();

		sourceModel = d;
		d.addNamedChangeListener(this);
		// The source side lists the model's output ports.
		sourceTreeModel = new PortTreeTableModel(this, d.getOutPorts(), true);
		sourceTable = new TreeTableState(sourceTreeModel);
		sourceTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			decodeString(""));
		// Only one source port can be selected; connectSelectedPorts and getSelectedWires rely on
		// a single source port.
		sourceTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION) ;
		sourceTable.getTree().setRootVisible (false);
		sourceTable.getTree().setShowsRootHandles (true);
		sourceTable.getColumnModel().getColumn(2).setMaxWidth(20);

		NonBlankRowFilter nonBlankRowFilter = new NonBlankRowFilter(this);
		sourceTable.setRowFilter(nonBlankRowFilter);

		sourceTable.getSelectionModel().addListSelectionListener(
			new PortSelectionListener(this));

		PortTreeCellRenderer wiresCellRenderer =
			new PortTreeCellRenderer(this, sourceTable, false);
		sourceTable.getTree().setCellRenderer(wiresCellRenderer);
		sourceTable.setDefaultRenderer(String.class, 
			new PortCellRenderer(this));
		sourcePanel.removeAll();
		sourcePanel.setLayout(new BorderLayout());

		JScrollPane tableScroller = new JScrollPane(sourceTable);
		tableScroller.getViewport().setBackground(Color.WHITE);
		sourcePanel.add(decodeString(""), tableScroller);

		sourceTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		sourceTable.getColumnModel().getColumn(1).setPreferredWidth(40);

		// If this model came from a click in source mode, the mode ends here and the dialog is
		// shown.
		if (mode == MODE_SOURCE) {
			mode = MODE_NONE ;
			setVisible (true) ;
		}
		
		Image icon = WobHandler.getIcon(d.getId(), d.getCustomIconFileName(), false, true);
		sourceIconLabel.setIcon(new ImageIcon(icon));

		// Expand the whole tree if it is small enough.
		int sourceRowCount = 0;
		// depthFirstEnumeration visits every node including the hidden root, hence the minus one
		// below. With row height 16 and 20 nodes, 16 * 19 = 304 is under 450 so the tree is
		// expanded; with 30 nodes, 464 leaves it collapsed.
		Enumeration enum1 = ((DefaultMutableTreeNode) sourceTreeModel.
			getRoot()).depthFirstEnumeration();
		while (enum1.hasMoreElements()) {
			enum1.nextElement() ;
			sourceRowCount++;
		}
		if (sourceTable.getRowHeight() * (sourceRowCount - 1) < 450) { 
			JTree tree = sourceTable.getTree();
			// expandRow adds rows and the loop re-reads getRowCount each pass, so nested rows are
			// expanded too.
			for (int j = 0; j < tree.getRowCount(); j++)
				tree.expandRow(j);
		}

		if (d.getId().equals(savedSourceId)) {
			// Reselect every row whose port number was saved.
			for (int i = 0, rowCount = sourceTable.getRowCount(); i < rowCount; i++) {
				Object element = sourceTable.getValueAt(i, 0);
				if (element instanceof Port) {
					Integer curRow = new Integer(((Port) element).getPortNumber());
					if (savedSourceRows.contains(curRow)) {
						sourceTable.addRowSelectionInterval(i, i);
					}
				}
			}
		}
		// The wire list and button states depend on the shown model, so both are refreshed.
		portTableModel.refresh();
		this.updateButtons();
		this.validate();
		this.repaint();
	}

	/**
	 * Computes which wires are between the selected source port and the
	 * selected target ports.
	 */
	private Vector getSelectedWires() {
		// An empty vector is returned when there is no selected source port or no selected target
		// row.
		Vector wires = new Vector();
		if (this.selectedSourcePort == null || targetTable == null ||
			targetTable.getSelectedRow() == -1)
			return wires;

		// Wires from the source model to the target model are kept only where the first port is
		// the selected source port and the second is a selected target port. Rows that are not
		// Port objects are skipped. With source port A selected and targets B and C, where only A
		// to B is wired, the result holds that one wire.
		Vector allWires = Port.getWiresFromSourceToDest (sourceModel, targetModel);
		int[] targetRows = targetTable.getSelectedRows();
		for (int i = 0; i < targetRows.length; i++) {
			Object element = targetTable.getValueAt(targetRows[i], 0);
			if (!(element instanceof Port))
				continue;
			Port targetPort = (Port) element;
			Enumeration wireEnum = allWires.elements();
			while (wireEnum.hasMoreElements()) {
				WireModel wire = (WireModel) wireEnum.nextElement();
				if (wire.getPort1() == selectedSourcePort &&
					wire.getPort2() == targetPort)
					wires.addElement(wire);
			}
		}
		return wires;
	}

	/**
	 * Updates the enabled property of the four buttons in the dialog.
	 */
	final void updateButtons() {
		// Wire and OK are enabled only when a target row is selected and no wire exists for the
		// selection; delete is enabled when at least one exists. If A to B is already wired and
		// both are selected, delete is on and wire and OK are off.
		boolean hasWires = getSelectedWires().size() > 0;
		boolean isOkay = !hasWires && targetTable != null &&
			targetTable.getSelectedRow() != -1;
		wireButton.setEnabled(isOkay);
		okButton.setEnabled(isOkay);
		deleteWireButton.setEnabled(hasWires);
		// Swap needs two different models.
		swapButton.setEnabled(sourceModel != null && targetModel != null &&
			sourceModel != targetModel);
		
		// Update the source and target labels.
		if (sourceModel != null){
			sourceIdLabel.setText(WobHandler.getName(sourceModel.getId()));
			sourceNameLabel.setText(sourceModel.getName());
		}
		else {
			sourceIdLabel.setText("");
			sourceNameLabel.setText("");
		}
		if (targetModel != null){
			targetIdLabel.setText(WobHandler.getName(targetModel.getId()));
			targetNameLabel.setText(targetModel.getName());
		}
		else {
			targetIdLabel.setText("");
			targetNameLabel.setText("");
		}
	}

	public void clearSourceModel() {
		// Nothing is saved when no source is shown.
		if (sourceModel == null)
			return;

		// Save the port numbers of all selected rows so they can be
		// restored when this model is shown again.
		savedSourceId = sourceModel.getId();
		savedSourceRows.removeAllElements();
		int[] selectedIdxs = sourceTable.getSelectedRows();
		for(int i = 0; i < selectedIdxs.length; i++) {
			// Every selected row is cast to Port, so the selection is expected to hold only port
			// rows.
			Port p = (Port) sourceTable.getValueAt(selectedIdxs[i], 0);
			savedSourceRows.addElement(new Integer(p.getPortNumber()));
		}

		// Stops change events from this model before it is dropped.
		sourceModel.removeNamedChangeListener(this);
		sourceModel = null;
		sourcePanel.removeAll();
		sourceTreeModel = null;
		sourceTable = null;
		sourceIconLabel.setIcon(null);
		portTableModel.refresh();
		this.validate();
		this.repaint();
		// Cleared before updateButtons so getSelectedWires sees no source port and the delete
		// button turns off.
		selectedSourcePort = null;
		this.updateButtons();
	}

	//
	// Target model methods
	//

	int getPortCompatibility(Port port) {
		// With no source port selected every target port is INCOMPATIBLE; otherwise the level
		// comes from Port.getCompatibilityLevel.
		if (selectedSourcePort == null)
			return Port.INCOMPATIBLE;
		return Port.getCompatibilityLevel(selectedSourcePort, port);
	}

	private void setTargetModel(WobModel d) {
		// Same rules as setSourceModel: identical model is a no-op, the previous target is cleared
		// and its selection saved, and d must be non-null.
		if (targetModel == d)
			return;
		if (targetModel != null)
			clearTargetModel();

		targetModel = d;
		d.addNamedChangeListener(this);
		// The target side lists the model's input ports; no selection mode is set here, unlike the
		// source table.
		targetTreeModel = new PortTreeTableModel(this, d.getInPorts(), false);
		targetTable = new TreeTableState(targetTreeModel);
		targetTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), decodeString(""));
		targetTable.getTree().setRootVisible(false);
		targetTable.getTree().setShowsRootHandles(true);
		targetTable.getColumnModel().getColumn(2).setMaxWidth(20);

		CompatiblePortRowFilter compatiblePortRowFilter = 
			new CompatiblePortRowFilter(this);
		targetTable.setRowFilter(compatiblePortRowFilter);

		targetTable.getSelectionModel().addListSelectionListener(
			new TableSelectionListener(this));

		PortTreeCellRenderer wiresCellRenderer =
			new PortTreeCellRenderer(this, targetTable, true);
		targetTable.getTree().setCellRenderer(wiresCellRenderer);
		targetTable.setDefaultRenderer(String.class, new PortCellRenderer(this));
		targetPanel.removeAll();
		targetPanel.setLayout(new BorderLayout());

		JScrollPane tableScroller = new JScrollPane(targetTable);
		tableScroller.getViewport().setBackground(Color.WHITE);
		targetPanel.add(decodeString(""), tableScroller);

		targetTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		targetTable.getColumnModel().getColumn(1).setPreferredWidth(40);

		// If this model came from a click in target mode, the mode ends here and the dialog is
		// shown.
		if (mode == MODE_TARGET) {
			mode = MODE_NONE ;
			setVisible (true) ;
		}
		
		Image icon = WobHandler.getIcon(d.getId(), d.getCustomIconFileName(), false, true);
		targetIconLabel.setIcon(new ImageIcon(icon));
		
		// Expand the whole tree if it is small enough.
		int sourceRowCount = 0;

		// Counts every node of the target tree, including the hidden root, for the same 450-pixel
		// expansion test as the source side.
		Enumeration enum2 = ((DefaultMutableTreeNode) targetTreeModel.
			getRoot()).depthFirstEnumeration();

		while (enum2.hasMoreElements()) {
			enum2.nextElement();
			sourceRowCount++;
		}

		if (targetTable.getRowHeight() * (sourceRowCount - 1) < 450) { 
			JTree tree = targetTable.getTree();
			for (int j = 0; j < tree.getRowCount(); j++)
				tree.expandRow(j);
		}

		if (d.getId().equals(savedTargetId)) {

			// Reselect every row whose port number was saved.
			for (int i = 0, rowCount = targetTable.getRowCount(); i < rowCount; i++) {
				Object element = targetTable.getValueAt(i, 0);
				if (element instanceof Port) {
					Integer curRow = new Integer(((Port) element).getPortNumber());
					if (savedTargetRows.contains(curRow)) {
						targetTable.addRowSelectionInterval(i, i);
					}
				}
			}
		}
		// The wire list and button states depend on the shown target, so both are refreshed.
		portTableModel.refresh();
		updateButtons();
		validate();
		repaint();
	}

	public void clearTargetModel() {
		// Nothing is saved when no target is shown.
		if (targetModel == null)
			return;

		// Save the port numbers of all selected rows so they can be
		// restored when this model is shown again.
		savedTargetId = targetModel.getId();
		savedTargetRows.removeAllElements();
		int[] selectedIdxs = targetTable.getSelectedRows();
		for(int i = 0; i < selectedIdxs.length; i++) {
			// Every selected target row is cast to Port before its number is saved.
			Port p2 = (Port) targetTable.getValueAt(selectedIdxs[i], 0);
			savedTargetRows.addElement(new Integer(p2.getPortNumber()));
		}

		// Stops change events from this model; selectedSourcePort is left as it is.
		targetModel.removeNamedChangeListener(this);
		targetModel = null;
		targetPanel.removeAll();
		targetTreeModel = null;
		targetTable = null;
		targetIconLabel.setIcon(null);
		portTableModel.refresh();
		this.validate();
		this.repaint();
		this.updateButtons();
	}

	//
	// Event handling methods
	//

	/**
	 * Implementation of PropertyChangeListener interface.
	 * Monitors each of the source and target models in case they are deleted.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Events are matched by their source object: two property names clear the source side, one
		// refreshes only the buttons, and two others refresh the wire table and the buttons.
		// Events from any other object are ignored.
		if (event.getSource() == sourceModel) {
			if (event.getPropertyName().equals(decodeString(""))) {
				this.clearSourceModel();
			} else if (event.getPropertyName().equals(decodeString(""))) {
				this.clearSourceModel();
			} else if (event.getPropertyName().equals(decodeString(""))) { 
				this.updateButtons();
			} else if (event.getPropertyName().equals(decodeString("")) || 
				event.getPropertyName().equals(decodeString(""))){
				portTableModel.refresh();
				this.updateButtons();
			} 
			
		} else if (event.getSource() == targetModel) {
			// For the target model two property names clear the target side and one refreshes the
			// buttons; other names are ignored.
			if (event.getPropertyName().equals(decodeString(""))) {
				this.clearTargetModel();
			} else if (event.getPropertyName().equals(decodeString(""))) {
				this.clearTargetModel();
			} else if (event.getPropertyName().equals(decodeString(""))){
				this.updateButtons();
			}
		}
	}

// Called only by this class.  Simple decoding.
private static String decodeString (String str) {
	// Each character is XORed with one of five key values chosen by its index modulo 5, so the
	// index 6 character uses the second key. The length is unchanged, and applying the method
	// twice returns the input because XOR undoes itself.
	char[] ca = str.toCharArray() ;
	int len = ca.length ;
	
	for (int i = 0; i < len; i++) {
		switch (i % 5) {
			case 0: ca[i] ^= 110 ; break ;
			case 1: ca[i] ^= 72 ; break ;
			case 2: ca[i] ^= 37 ; break ;
			case 3: ca[i] ^= 80 ; break ;
			case 4: ca[i] ^= 28 ; break ;
		}
	}
	return new String (ca) ;
}

static ImageIcon wireIcon = null ;
static ImageIcon sourceIcon = null;
static ImageIcon targetIcon = null;
static ImageIcon deleteIcon = null;

/**
 * Read once when the class loads; used as the dialog title, the toolbar action name, the menu item
 * text and the undo compound name.
 */
private static final String title =
	Messages.getString(decodeString("")) ;
private static final String sourceLabelText =
	Messages.getString(decodeString(""));
private static final String targetLabelText =
	Messages.getString(decodeString(""));
}
