/*
 * Models one connection between two ports of the project's wob models, and keeps its color,
 * enabled flag, breakpoint flag, view mode, drawing end points and optional wire parameter. The
 * main constructor wires the instance into both ports and both wob models inside one undo
 * compound, and delete() takes it back out in the same way. Every setter that changes state
 * records an undo edit first and then notifies listeners through firePropertyChange, which also
 * feeds the property editor collections built when the wire becomes the single selection.
 * Persistence goes through writeExternal/readExternal, whose field order must match, with later
 * fields read only for newer file format versions.
 */
package com.galnotec.project;

import com.galnotec.Selectable;
import com.galnotec.ValueChangeEvent;
import com.galnotec.gui.WF;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.EditorListTabs;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.PropertyEditorList;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * Nearly every method reaches the project, selection manager or undo manager through port1, so an
 * instance is usable only once port1 and port2 are set, by the four-argument constructor or
 * readExternal.
 */
public class WireModel implements Externalizable, Selectable, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -1421002921840604445L;

	Port port1;

	private Port port2;

	/**
	 * A single event object is created on first use and reused for every notification; its name
	 * and value are overwritten on each fire, so listeners must not keep it.
	 */
	ValueChangeEvent namedChangeEvent;

	private Point point1;

	private Point point2;

	EventListenerList listenerList = new EventListenerList();

	/**
	 * Used only by setPoint on loops, where both ends belong to the same wob and the wob alone
	 * cannot tell which end is being placed.
	 */
	private boolean lastSetInport = true;

	private boolean breakPoint = false;

	private boolean enabled = true;

	/**
	 * Holds the collections built in singleSelectionChanged so they can be destroyed when this
	 * wire stops being the single selection.
	 */
	private Vector propertyEditorCollections = new Vector();

	/**
	 * Parallel to colorIDs and iconFileNamesAtIndex: menu entry i shows colorNames[i] with icon i
	 * and selects colorIDs[i].
	 */
	public static final String[] colorNames = new String[] {
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")), //$NON-NLS-1$
													Messages.getString(unscramble("")) }; //$NON-NLS-1$

	/**
	 * Here each ID equals its position (0 to 6), but callers still convert through getColorIDAt
	 * and getColorIndex so the two orders can differ.
	 */
	public static final int colorIDs[] = { 
												WireModel.COLORID_DISCREET, WireModel.COLORID_DEFAULT, WireModel.COLORID_RED, WireModel.COLORID_GREEN, WireModel.COLORID_BLUE, WireModel.COLORID_YELLOW, WireModel.COLORID_INVISIBLE
												};

	public static final String[] iconFileNamesAtIndex = new String[] { 
											unscramble(""), //$NON-NLS-1$
											unscramble(""), //$NON-NLS-1$
											unscramble(""), //$NON-NLS-1$
											unscramble(""), //$NON-NLS-1$
											unscramble(""), //$NON-NLS-1$
											unscramble(""), //$NON-NLS-1$
											unscramble("") }; //$NON-NLS-1$

	private WireParameter wireParameter = null;

	public static final int COLORID_DISCREET = 0;

	public static final int COLORID_DEFAULT = 1;

	public static final int COLORID_RED = 2;

	public static final int COLORID_GREEN = 3;

	public static final int COLORID_BLUE = 4;

	public static final int COLORID_YELLOW = 5;

	public static final int COLORID_INVISIBLE = 6;

	public static final int initialColorID = COLORID_DEFAULT;

	/**
	 * Mutable static read only when colorID is initialised, so changing it affects wires created
	 * afterwards, not existing ones.
	 */
	public static int defaultColorID = COLORID_DEFAULT;

	private int colorID = defaultColorID;

	public static final int NORMAL_VIEW = 0;

	public static final int THICK_VIEW = 1;

	public static final int HIDE_VIEW = 2;

	private int viewMode = NORMAL_VIEW;

	/**
	 * True only when this wire is the one single selection, not merely part of a multiple
	 * selection.
	 */
	public boolean isCurrentSelection() {
		return getSourceWobModel().getProject().getSelectionManager().getSingleSelected() == this;
	}

	/**
	 * An index outside 0..colorIDs.length-1 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getColorIDAt(
		int index) {
		return colorIDs[index];
	}

	/**
	 * The back-link to the wire parameter is set first. When a project exists, the removal edit is
	 * recorded inside a compound before the wire registers with both ports and both wob models, so
	 * one undo step removes the connection.
	 */
	public WireModel(
			Port inpPort1,
			Port inpPort2,
			boolean pIsForce,
			WireParameter inpWireParameter) {

		port1 = inpPort1;
		port2 = inpPort2;

		wireParameter = inpWireParameter;
		if (wireParameter != null) {
			wireParameter.setWireModel(this);
		}

		point1 = new Point();
		point2 = new Point();
		if (getSourceWobModel().getProject() != null) {
			getSourceWobModel().getProject().getUndoManager().startCompound(
				Messages.getString(unscramble(""))); //$NON-NLS-1$
			WireRemovalEdit temp = new WireRemovalEdit(this, inpPort1);
			getSourceWobModel().getProject().getUndoManager().addEdit(temp);
		}

		inpPort1.addWireModel(this);
		inpPort2.addWireModel(this);

		inpPort1.getWobModel().addWireModel(this);
		inpPort2.getWobModel().addWireModel(this);
		if (getSourceWobModel().getProject() != null) {
			getSourceWobModel().getProject().getUndoManager().endCompound();
		}
	}

	/**
	 * Used for Externalizable reading; only the points exist here, and every other field comes
	 * from readExternal.
	 */
	public WireModel() {
		point1 = new Point();
		point2 = new Point();
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(
		int newMode) {
		viewMode = newMode;
	}

	public WireParameter getWireParameter() {
		return wireParameter;
	}

	/**
	 * Collects the wires listed by the source wob's getWires(true) that end at the same target wob
	 * as this wire.
	 */
	public Vector getConnectedWires() {
		Vector wiresFromPort1Wob = getPort1().getWobModel().getWires(true);
		Vector temp = new Vector();
		Enumeration en = wiresFromPort1Wob.elements();
		while (en.hasMoreElements()) {
			WireModel w = (WireModel) en.nextElement();
			if (w.getPort2().getWobModel() == this.getPort2().getWobModel()) {
				temp.addElement(w);
			}
		}
		return temp;
	}

	public boolean isDeletable() {
		return getSourceWobModel().canDeleteWire(this);
	}

	/**
	 * Assumes this wire is in port1's local list; an empty list makes firstElement throw
	 * NoSuchElementException.
	 */
	public boolean hasPreviousWire() {
		return port1.getLocalWires().firstElement() != this;
	}

	public boolean hasNextWire() {
		return port1.getLocalWires().lastElement() != this;
	}

	/**
	 * Reorders within port1's full wire list. For [A,B,C] with B at 1, removing gives [A,C] and
	 * inserting at 0 gives [B,A,C].
	 */
	public void moveUp() {
		if (hasPreviousWire()) {
			Vector allWires = port1.getAllWires();
			int i = allWires.indexOf(this);
			allWires.remove(this);
			allWires.insertElementAt(this, i - 1);

			WireToggleEdit temp = new WireToggleEdit(this);
			port1.getWobModel().getProject().getUndoManager().addEdit(temp);

			firePropertyChange(unscramble(""), this); //$NON-NLS-1$
		}
	}

	/**
	 * For [A,B,C] with B at 1, removing gives [A,C] and inserting at i+1 = 2 gives [A,C,B], one
	 * place after its old neighbour.
	 */
	public void moveDown() {
		if (hasNextWire()) {
			Vector allWires = port1.getAllWires();
			int i = allWires.indexOf(this);
			allWires.remove(this);
			allWires.insertElementAt(this, i + 1);

			WireInverseToggleEdit temp = new WireInverseToggleEdit(this);
			port1.getWobModel().getProject().getUndoManager().addEdit(temp);

			firePropertyChange(unscramble(""), this); //$NON-NLS-1$
		}
	}

	public void select(
		boolean pIsToggle) {
		getSourceWobModel().getProject().getSelectionManager().setSelected(this, pIsToggle);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Clears any other selection before selecting, so the wire ends up as the only selected item.
	 */
	public void ensureSelected() {
		if (!isCurrentSelection()) {
			//Select this
			getSourceWobModel().getProject().getSelectionManager().clearSelection();
			select(true);
		}
	}

	/**
	 * Equal values return early, so no empty undo entry or notification is produced; the edit
	 * stores both old and new values before the field changes.
	 */
	public void setEnabled(
		boolean pIsEnabled) {
		if (enabled != pIsEnabled) {
			WireFlagOneEdit temp = new WireFlagOneEdit(this, enabled, pIsEnabled);
			getSourceWobModel().getProject().getUndoManager().addEdit(temp);

			enabled = pIsEnabled;
			firePropertyChange(unscramble(""), new Boolean(enabled)); //$NON-NLS-1$
		}
	}

	public boolean isBreakPoint() {
		return breakPoint;
	}

	/**
	 * Same pattern as setEnabled: no-op when unchanged, undo edit recorded before the field
	 * changes, then a notification carrying the new value.
	 */
	public void setBreakPoint(
		boolean pIsBreakPoint) {
		if (breakPoint != pIsBreakPoint) {
			WireFlagTwoEdit temp = new WireFlagTwoEdit(this, breakPoint, pIsBreakPoint);
			getSourceWobModel().getProject().getUndoManager().addEdit(temp);

			breakPoint = pIsBreakPoint;
			firePropertyChange(unscramble(""), new Boolean(breakPoint)); //$NON-NLS-1$
		}
	}

	public boolean deleteRequest() {
		delete();
		return true;
	}

	private Timer blinkTimer = null;

	int backupColorID;

	boolean blinkStateDescreet;

	/**
	 * Turning blinking on saves the current color, switches to blue and starts a 250 ms Swing
	 * timer whose listener toggles the wire. Turning it off restores the saved color, so a false
	 * call needs an earlier true call that created blinkTimer.
	 */
	public void setBlinking(
		boolean pShouldBlink) {
		if (pShouldBlink) {
			//Select this wire
			getSourceWobModel().getSelectionManager().clearSelection();
			getSourceWobModel().setSelected(true);

			backupColorID = getColorID();
			setColor(COLORID_BLUE);
			blinkStateDescreet = false;
			WireBlinkToggleListener toggleListener = new WireBlinkToggleListener(this);
			blinkTimer = new Timer(250, toggleListener);
			blinkTimer.start();
		} else {
			blinkTimer.stop();
			blinkTimer = null;
			setColor(backupColorID);
		}
	}

	/**
	 * Always notifies listeners first. It builds status text only when the wire is selected and in
	 * NORMAL_VIEW, and otherwise clears the status line.
	 */
	public void selectionChanged() {
		firePropertyChange(unscramble(""), null); //$NON-NLS-1$
		if ((isSelected()) && (getViewMode() == WireModel.NORMAL_VIEW)) {
			String connectionString = unscramble(""); //$NON-NLS-1$
			connectionString += unscramble("")+getSourceWobModel().getName()+unscramble(""); //$NON-NLS-1$ //$NON-NLS-2$
			connectionString += ""; //$NON-NLS-1$
			// Port full names use '|' as a separator and are shown with '/', so "a|b" appears as
			// "a/b".
			connectionString += getPort1().getFullName().replace('|', '/');
			// A failed resource lookup is printed, and the target half of the text is still
			// appended.
			try {
				connectionString += unscramble("") + getClass().getResource(unscramble("")) + unscramble(""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			connectionString += unscramble("")+getTargetWobModel().getName()+unscramble(""); //$NON-NLS-1$ //$NON-NLS-2$
			connectionString += ""; //$NON-NLS-1$
			connectionString += getPort2().getFullName().replace('|', '/');
			WF.showStatus(connectionString+unscramble("")); //$NON-NLS-1$
		} else {
			WF.showStatus(""); //$NON-NLS-1$
		}
	}

	/**
	 * On becoming the single selection, one collection is built, kept in propertyEditorCollections
	 * and shown as a tab. On any other selection change the panel is cleared and every kept
	 * collection is destroyed and forgotten.
	 */
	public void singleSelectionChanged() {
		firePropertyChange(unscramble(""), null); //$NON-NLS-1$
		if (getSourceWobModel().getProject().getSelectionManager().getSingleSelected() == this) {
			EditorListTabs propEdListTabs = new EditorListTabs();
			PropertyEditorList propEdList = new PropertyEditorList(unscramble(""), false); //$NON-NLS-1$
			PropertyEditorCollection vPEC = createPropertyEditorCollection();

			propEdList.addCollection(vPEC);
			propertyEditorCollections.addElement(vPEC);

			propEdList.finishedAddingCollections();

			propEdListTabs.createPanelTab(Messages.getString(unscramble("")), propEdList); //$NON-NLS-1$
			getSourceWobModel().getProject().getWobExplorer().getPropertiesViewPanel().showEditorTabs(propEdListTabs);
		} else {
			getSourceWobModel().getProject().getWobExplorer().getPropertiesViewPanel().clearEditorTabs();
			Enumeration en = propertyEditorCollections.elements();
			while (en.hasMoreElements()) {
				((PropertyEditorCollection) en.nextElement()).destroy();
			}
			propertyEditorCollections.removeAllElements();
		}
	}

	/**
	 * Adds combo and checkbox editors for color, enabled and breakpoint, seeded from the current
	 * state, plus any editors the wire parameter contributes. It registers the collection as a
	 * listener so later changes to this wire reach it, and destroyPropertyEditorCollection undoes
	 * that registration.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection vPEC = new PropertyEditorCollection(this);

		ComboBoxPropertyEditor vColorPE = new ComboBoxPropertyEditor(unscramble(""), Messages.getString(unscramble("")), colorNames, getColorIndex()); //$NON-NLS-1$ //$NON-NLS-2$
		vColorPE.addPropertyChangeListener(new WireIntPropertyListener(this));
		vPEC.addPropertyEditor(vColorPE);

		BooleanPropertyEditor vEnabledPE = new BooleanPropertyEditor(unscramble(""), Messages.getString(unscramble("")), isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
		vEnabledPE.addPropertyChangeListener(new WireEnabledListener(this));
		vPEC.addPropertyEditor(vEnabledPE);

		BooleanPropertyEditor vBreakPE = new BooleanPropertyEditor(unscramble(""), Messages.getString(unscramble("")), isBreakPoint()); //$NON-NLS-1$ //$NON-NLS-2$
		vBreakPE.addPropertyChangeListener(new WireFlagListener(this));
		vPEC.addPropertyEditor(vBreakPE);

		if (wireParameter != null) {
			wireParameter.addToPropertyEditorCollection(vPEC);
		}

		addPropertyChangeListener(vPEC);
		return vPEC;
	}

	public void destroyPropertyEditorCollection(
		PropertyEditorCollection inpPEC) {
		removePropertyChangeListener(inpPEC);
	}

	public boolean isSelected() {
		return getSourceWobModel().getProject().getSelectionManager().isSelected(this);
	}

	public void translate(
		int x,
		int y) {

	}

	public int getColorID() {
		return colorID;
	}

	/**
	 * Any wob other than port1's yields port1's wob; for a loop both ends give the same wob.
	 */
	public WobModel getOtherWobModel(
			WobModel subWob) {
		if (subWob == port1.getWobModel()) {
			return port2.getWobModel();
		} else {
			return port1.getWobModel();
		}
	}

	public Port getPort1() {
		return port1;
	}

	public Port getPort2() {
		return port2;
	}

	public boolean isFromWobModel(
		WobModel subWob) {
		return subWob == port1.getWobModel();
	}

	public boolean isToWobModel(
		WobModel subWob) {
		return subWob == port2.getWobModel();
	}

	public WobModel getSourceWobModel() {
		return port1.getPortBundle().getWobModel();
	}

	public WobModel getTargetWobModel() {
		return port2.getPortBundle().getWobModel();
	}

	/**
	 * Builds the popup on each request, with a color submenu unless in THICK_VIEW, flag checkboxes
	 * only when exactly one wire is selected, and the selection manager's delete action always.
	 */
	public void showPopupMenu(
		java.awt.event.MouseEvent e,
		javax.swing.JComponent inpComponent) {
		Vector selectedModels = port1.getWobModel().getSelectionManager().getSelectedWires();
		WireValueActionListener valueActionListener = new WireValueActionListener(this, selectedModels);
		ButtonGroup grp = new ButtonGroup();

		JPopupMenu popup = new JPopupMenu();

		if (getViewMode() != THICK_VIEW) {
			//Show colors
			JMenu vColorMenu =
				new JMenu(Messages.getString(unscramble(""))); //$NON-NLS-1$
			vColorMenu.setIcon(WFConstants.emptyIcon);
			JRadioButtonMenuItem vNormal;
			for (int i = 0; i < WireModel.colorNames.length; i++) {
				vNormal =
					new JRadioButtonMenuItem(WireModel.colorNames[i], WFUtils.getImageIcon(WireModel.iconFileNamesAtIndex[i]));
				if (getColorIndex() == i) {
					vNormal.setSelected(true);
				}
				grp.add(vNormal);
				// The action command is the color ID as text, so entry 4 sends "4" to the
				// listener, which applies it to all selected wires it was given.
				vNormal.setActionCommand("" + WireModel.getColorIDAt(i)); //$NON-NLS-1$
				vNormal.addActionListener(valueActionListener);
				vColorMenu.add(vNormal);
			}
			popup.add(vColorMenu);
		}

		// Moves the click point by the menu's preferred size at this point and converts it to
		// screen coordinates. If that corner passes the screen edge, the menu opens to the left or
		// above. Example: screen x 1900, width 150, screen 1920 gives 2050 > 1920, so xoffset is
		// 151.
		Point menuPos = new Point(e.getX(), e.getY());
		menuPos.translate(popup.getPreferredSize().width, popup.getPreferredSize().height);
		SwingUtilities.convertPointToScreen(menuPos, inpComponent);
		boolean x = (menuPos.x - inpComponent.getToolkit().getScreenSize().width) > 0;
		boolean y = (menuPos.y - inpComponent.getToolkit().getScreenSize().height) > 0;
		int xoffset = 0;
		int yoffset = 0;
		xoffset = x ? popup.getPreferredSize().width + 1 : 0;
		yoffset = y ? popup.getPreferredSize().height + 1 : 0;

		if (selectedModels.size() == 1) {

			JCheckBoxMenuItem menuItem =
				new JCheckBoxMenuItem(Messages.getString(unscramble("")), WFConstants.emptyIcon, isEnabled()); //$NON-NLS-1$
			menuItem.addActionListener(new WireFirstToggleListener(this, menuItem));
			popup.add(menuItem);

			menuItem =
				new JCheckBoxMenuItem(Messages.getString(unscramble("")), WFConstants.emptyIcon, isBreakPoint()); //$NON-NLS-1$
			menuItem.addActionListener(new WireSecondToggleListener(this, menuItem));
			popup.add(menuItem);
		}

			JMenuItem menuItem = new JMenuItem(getSourceWobModel().getSelectionManager().getAction(unscramble(""))); //$NON-NLS-1$
			menuItem.setAccelerator(WFConstants.getDeleteKeyStroke());
			popup.add(menuItem);
			
		popup.show(inpComponent, e.getX() - xoffset, e.getY() - yoffset);
	}

	public boolean isLoop() {
		return port1.getPortBundle().getWobModel() == port2.getPortBundle().getWobModel();

	}

	/**
	 * A loop returns 20. Otherwise the direction from this end picks a base: 20 when x dominates
	 * positively, 40 for negative y, 60 for negative x and 80 for positive y. Each base adds a
	 * ratio between -1 and 1, and tiny offsets separate the two ends and differing directions.
	 * Example: source at (0,0), target at (100,50), viewed from the source: 20 + 0.5 - 0.0001234 +
	 * 0.0002005 = 20.5000771.
	 */
	public double getLabelPosition(
			WobModel source) {
		if (port1.getWobModel() == port2.getWobModel()) {
			return 20;
		}
		double xdir = port2.getWobModel().getPosition().x - port1.getWobModel().getPosition().x;
		double ydir = port2.getWobModel().getPosition().y - port1.getWobModel().getPosition().y;
		// Viewed from the target, the vector is reversed so each end measures the direction toward
		// the other.
		if (source == port2.getWobModel()) {
			xdir = -xdir;
			ydir = -ydir;
		}

		double d = 0;
		if ((xdir >= -ydir) && (xdir >= ydir)) {
			d = 20 + ydir / xdir;
			if (source == port1.getWobModel()) {
				d -= 0.0001234;
			}
		} else if ((xdir > ydir) && (xdir < -ydir)) {
			d = 40 + -xdir / ydir;
			if (source == port1.getWobModel()) {
				d -= 0.0001234;
			}
		} else if ((xdir <= -ydir) && (xdir <= ydir)) {
			d = 60 + -ydir / xdir;
			if (source == port1.getWobModel()) {
				d += 0.0001234;
			}
		} else {
			d = 80 + xdir / ydir;
			if (source == port1.getWobModel()) {
				d += 0.0001234;
			}
		}
		return d + (0.00000143 * xdir + 0.00000115 * ydir);
	}

	public Point getPoint1() {
		return point1;
	}

	public Point getPoint2() {
		return point2;
	}

	/**
	 * For a non-loop, the source wob sets point1 and any other wob sets point2. For a loop, calls
	 * alternate: with the flag true the first call sets point1 and flips the flag, and the next
	 * sets point2 and flips it back.
	 */
	public void setPoint(
		int x,
		int y,
		WobModel subWob) {
		if ((subWob == port1.getWobModel()) && lastSetInport) {
			point1.setLocation(x, y);
		} else {
			point2.setLocation(x, y);
		}
		if (port1.getWobModel() == port2.getWobModel()) {
			lastSetInport = !lastSetInport;
		}
		firePropertyChange(unscramble(""), null); //$NON-NLS-1$
	}

	/**
	 * Deselects, then removes the wire from both wob models and both ports inside one undo
	 * compound. The target wob is notified only when it differs, so a loop notifies once. The
	 * delete edit is added after the removal and before the compound closes.
	 */
	public void delete() {
		getSourceWobModel().getProject().getSelectionManager().setSelected(this, false);
		getSourceWobModel().getProject().getUndoManager().startCompound(
			Messages.getString(unscramble(""))); //$NON-NLS-1$
		port1.getPortBundle().getWobModel().removeWireModel(this);
		port2.getPortBundle().getWobModel().removeWireModel(this);
		port1.removeWireModel(this);
		port2.removeWireModel(this);
		port1.getPortBundle().getWobModel().firePropertyChange(unscramble(""), this); //$NON-NLS-1$
		if (port1.getWobModel() != port2.getWobModel()) {
			port2.getPortBundle().getWobModel().firePropertyChange(unscramble(""), this); //$NON-NLS-1$
		}
		firePropertyChange(unscramble(""), null); //$NON-NLS-1$
		//Remove wire from parent elements array
		port1.getWobModel().getParent().childWireWasRemoved(this);

		//Finish up
		WireDeleteEdit temp = new WireDeleteEdit(this);
		getSourceWobModel().getProject().getUndoManager().addEdit(temp);
		getSourceWobModel().getProject().getUndoManager().endCompound();
	}

	/**
	 * An ID not in colorIDs falls back to index 0; with the current table, ID 6 gives index 6.
	 */
	public int getColorIndex() {
		for (int i = 0; i < WireModel.colorNames.length; i++) {
			if (getColorIDAt(i) == colorID) {
				return i;
			}
		}
		return 0;
	}

	public void setColorIndex(
		int newIndex) {
		setColor(getColorIDAt(newIndex));
	}

	/**
	 * The undo edit and select(false) share one compound. Listeners receive the color index, not
	 * the ID.
	 */
	public void setColor(
		int newColor) {
		if (newColor != getColorID()) {
			WireIntEdit temp = new WireIntEdit(this, getColorID(), newColor);
			getSourceWobModel().getProject().getUndoManager().startCompound(
				Messages.getString(unscramble(""))); //$NON-NLS-1$
			getSourceWobModel().getProject().getUndoManager().addEdit(temp);

			colorID = newColor;
			select(false);

			getSourceWobModel().getProject().getUndoManager().endCompound();
			firePropertyChange(unscramble(""), new Integer(getColorIndex())); //$NON-NLS-1$
		}
	}

	public void addPropertyChangeListener(
		PropertyChangeListener listener) {
		listenerList.add(PropertyChangeListener.class, listener);

	}

	public void removePropertyChangeListener(
		PropertyChangeListener listener) {
		listenerList.remove(PropertyChangeListener.class, listener);
	}

	/**
	 * EventListenerList stores class and listener pairs, so the loop walks the array backwards in
	 * steps of two and the last-added listener is told first. With two listeners the length is 4,
	 * so i visits 2 and 0.
	 */
	protected void firePropertyChange(
		String pName,
		Object pNewValue) {
		Object[] listeners = listenerList.getListenerList();
		if (namedChangeEvent == null) {
			namedChangeEvent = new ValueChangeEvent(this);
		}
		namedChangeEvent.setPropertyName(pName);
		namedChangeEvent.setNewValue(pNewValue);
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PropertyChangeListener.class) {
				if (namedChangeEvent == null) {
					namedChangeEvent = new ValueChangeEvent(this);
				}
				((PropertyChangeListener) listeners[i + 1]).propertyChange(namedChangeEvent);
			}
		}
	}

	/**
	 * Writes a compact form: source port number, target wob order number and target port number as
	 * 16-bit shorts, then a flag telling whether wire parameter data follows. Values above 32767
	 * do not survive; 40000 reads back as -25536. Errors are printed, not thrown.
	 */
	protected void writeData(
		DataOutputStream stream) {
		try {
			stream.writeShort(getPort1().getOriginal().getPortNumber());
			stream.writeShort(getPort2().getOriginal().getPortBundle().getWobModel().getOrderNr());
			stream.writeShort(getPort2().getOriginal().getPortNumber());

			if (wireParameter != null) {
				stream.writeBoolean(true);
				wireParameter.writeData(stream);
			} else {
				stream.writeBoolean(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The field order must match readExternal exactly. Casting to ObjectOutputStream means any
	 * other ObjectOutput fails, and that failure is rethrown as an IOException.
	 */
	public void writeExternal(
		ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream stream = (ObjectOutputStream) out;

			stream.writeObject(port1);
			stream.writeObject(port2);

			stream.writeObject(point1);
			stream.writeObject(point2);

			stream.writeInt(colorID);

			stream.writeBoolean(breakPoint); //Break point (format version 36+)
			stream.writeBoolean(enabled); //Enabled (format version 50+)
			stream.writeObject(wireParameter); //Wire parameter (format version 54+)
		} catch (Exception e) {
			System.out.println(unscramble("")+e); //$NON-NLS-1$
			throw new IOException(e);
		}
	}

	/**
	 * Reads in writeExternal's order. Fields added later depend on the static
	 * Project.fileFormatVersion, which must be set before reading; older files leave breakPoint
	 * false, enabled true and wireParameter null. Errors are printed rather than thrown.
	 */
	public void readExternal(
		ObjectInput in) {
		try {
			ObjectInputStream stream = (ObjectInputStream) in;

			port1 = (Port) stream.readObject();
			port2 = (Port) stream.readObject();

			point1 = (Point) stream.readObject();
			point2 = (Point) stream.readObject();

			colorID = stream.readInt();
			// A stored -1 is read as COLORID_INVISIBLE.
			if (colorID == -1) {
				colorID = WireModel.COLORID_INVISIBLE;
			}

			if (Project.fileFormatVersion >= 36) {
				breakPoint = stream.readBoolean();
			}

			if (Project.fileFormatVersion >= 50) {
				enabled = stream.readBoolean();
			}

			if (Project.fileFormatVersion >= 54) {
				wireParameter = (WireParameter) stream.readObject();
			}

		} catch (Exception e) {
			System.out.println(unscramble("")+e); //$NON-NLS-1$
			if (!unscramble("").equals(e.getMessage())) { //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses each port's position in its own bundle to pick the port at the same position among
	 * wobSource's out-ports and wobTarget's in-ports. Example: port1 third in its bundle gives
	 * index 2. The constructor registers the copy with its ports and wobs, and the flags are then
	 * copied directly, without undo edits.
	 */
	public void copyBetween(
		WobModel wobSource,
		WobModel wobTarget) {
		int inPortNo = port1.getPortBundle().getPorts().indexOf(port1);
		Port newPort1 = (Port)wobSource.getOutPorts().getPorts().elementAt(inPortNo);

		int outPortNo = port2.getPortBundle().getPorts().indexOf(port2);
		Port newPort2 = (Port)wobTarget.getInPorts().getPorts().elementAt(outPortNo);
		WireParameter inpWireParameter = null;
		if (wireParameter != null) {
			inpWireParameter = (WireParameter)wireParameter.clone();
		}
		WireModel newWire = new WireModel(newPort1, newPort2, false, inpWireParameter);
		newWire.colorID = colorID;
		newWire.breakPoint = breakPoint;
		newWire.enabled = enabled;
	}

	//Reverses the XOR scrambling of string literals
	private static String unscramble(
		String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int key;
			// Characters 0, 5, 10 and so on share one key, so the five keys repeat along the
			// string. Applying the same XOR twice restores a character, and the result has the
			// same length as the input.
			switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 10;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars);
	}

}
