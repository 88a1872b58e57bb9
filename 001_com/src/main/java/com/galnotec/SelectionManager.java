/*
 * Keeps one Project's selected items, the shared clipboard of copied wobs, and the edit and view
 * actions with their key bindings and menu items. setSelected is the single point where selection
 * changes: it calls item callbacks, fires property changes, and enables or disables cut, copy and
 * delete. Copy clones wob trees and the wires strictly between them into the static clipboard.
 * pasteAt clones the clipboard again, shifts the clones to a point and adds them inside one undo
 * compound. The clipboard, its resources, and the saved scene size and position are static and
 * shared by every instance.
 */
package com.galnotec;

import com.galnotec.gui.DiagramCanvas;
import com.galnotec.gui.WF;
import com.galnotec.gui.WireSelectionDialog;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.Port;
import com.galnotec.project.Project;
import com.galnotec.project.WireModel;
import com.galnotec.project.WireParameter;
import com.galnotec.project.WobModel;
import com.galnotec.project.WobResourceManager;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

public class SelectionManager {
	Project project;
	/**
	 * Kept in insertion order; it holds no duplicates because setSelected returns early for an
	 * item already in the requested state.
	 */
	private Vector selection = new Vector();
	/**
	 * Reused for every notification; firePropertyChange overwrites its name and value before each
	 * round, so a listener that keeps it later sees other values.
	 */
	ValueChangeEvent changeEvent;
	EventListenerList listeners = new EventListenerList();
	/**
	 * Replaced as a whole by copySelection and never appended to; because it is static, it
	 * survives across projects.
	 */
	private static Vector clipboard = new Vector(); // array of WobModel
	/**
	 * Null until saveSceneSize finds a selected scene operator; while it is null, restoreSceneSize
	 * does nothing.
	 */
	private static Dimension sceneSize;

	/**
	 * Same rule as sceneSize: null until saveSceneLocation succeeds, and a null value makes
	 * restoreSceneLocation a no-op.
	 */
	private static Point scenePosition;

	/**
	 * Set by captureSceneOperator and used by connectSelectedWires as the template whose wires are
	 * copied.
	 */
	private WobModel sceneOperator = null;

	/**
	 * Set together with clipboard and merged into the target project on paste.
	 */
	private static WobResourceManager clipboardResources;

	/**
	 * Menu items keyed by name and filled once by createMenuItems.
	 */
	private Hashtable menuItems = new Hashtable();
	private ActionMap actions = new ActionMap();

	/**
	 * Maps keystrokes to action names that are also keys of actions; callers install both maps.
	 */
	private InputMap inputs = new InputMap();


	public Project getProject() {
		return project;

	}

	public void updatePasteEnabled() {
		// Paste is enabled exactly when the clipboard has entries; copySelection calls this after
		// every copy.
		getAction(decryptString("")).setEnabled(clipboard.size() > 0);
	}

	/**
	 * Get the resource manager associated with the current contents of the clipboard
	 */
	public static WobResourceManager getClipboardResourceManager() {
		return clipboardResources;
	}

	public static Vector getClipboard() {
		return clipboard;
	}

	/**
	 * Returns true if the clipboard contains a scene operator,
	 * false otherwise.
	 */
	public static boolean clipboardHasSceneOperator() {
		// Only WobModel entries are checked, so other objects in the clipboard never count.
		for (Enumeration e = clipboard.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				if (((WobModel) o).isSceneOperator()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the selected wobs to the clipboard and ignores selected wires. Non-scene wobs keep
	 * selection order and scene operators follow in their parent's layer order. Example: selection
	 * [S2, A, S1] with layer order S1, S2 gives [A, S1, S2].
	 */
	public void copySelection() {
		Vector nonSceneOperators = new Vector();
		WobModel wob = null;
		Vector sceneOperators = new Vector();
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				wob = (WobModel) o;
				if (wob.isSceneOperator()) {
					sceneOperators.addElement(wob);
				} else {
					nonSceneOperators.addElement(wob);
				}
			}
		}
		if (sceneOperators.size() > 0) {
			// add the scene operators in the layer order of their OperatorAreaModels
			for (Enumeration e = ((WobModel) sceneOperators.firstElement()).getParent().getChildrenLayerOrder().elements(); e.hasMoreElements();) {
				// The layer order comes only from the first scene operator's parent.
				WobModel layerWob = ((OperatorAreaModel) e.nextElement()).getWobModel();
				if (sceneOperators.contains(layerWob)) {
					nonSceneOperators.addElement(layerWob);
				}
			}
		}


		// With no wobs selected the clipboard stays as it was; otherwise wob is the last wob seen,
		// and its project supplies the clipboard resources.
		if (nonSceneOperators.size() > 0) {
			clipboard = cloneWobModels(nonSceneOperators);
			clipboardResources = wob.getProject().getResourceManager();
		}

		updatePasteEnabled();
	}


	final void saveSceneSize() {
		// Records only the first selected scene operator's size.
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				WobModel wob = (WobModel) o;
				if (wob.isSceneOperator()) {
					sceneSize = wob.getOperatorAreaModel().getOperatorArea().getSize();
					return;
				}
			}
		}
	}


	/**
	 * Applies the one saved size to every selected scene operator, then hands the changed area
	 * back through setOperatorArea instead of relying on the in-place setSize alone.
	 */
	final void restoreSceneSize() {
		if (sceneSize == null) return;
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				WobModel wob = (WobModel) o;
				if (wob.isSceneOperator()) {
					wob.getOperatorAreaModel().getOperatorArea().setSize(sceneSize);
					wob.getOperatorAreaModel().setOperatorArea(wob.getOperatorAreaModel().getOperatorArea());
				}
			}
		}
	}


	final void saveSceneLocation() {

		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				WobModel wob = (WobModel) o;
				if (wob.isSceneOperator()) {
					scenePosition = wob.getOperatorAreaModel().getOperatorArea().getLocation();
					return;
				}
			}
		}
	}


	/**
	 * Same pattern as restoreSceneSize, for the saved location.
	 */
	final void restoreSceneLocation() {
		if (scenePosition == null) return;
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				WobModel wob = (WobModel) o;
				if (wob.isSceneOperator()) {
					wob.getOperatorAreaModel().getOperatorArea().setLocation(scenePosition);
					wob.getOperatorAreaModel().setOperatorArea(wob.getOperatorAreaModel().getOperatorArea());
				}
			}
		}
	}


	/**
	 * Takes the first WobModel in selection order, scene operator or not; with no wob selected the
	 * previous value is kept.
	 */
	final void captureSceneOperator() {
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				sceneOperator = (WobModel) o;
				return;
			}
		}
	}


	/**
	 * For every selected wob under the same parent as sceneOperator, this copies sceneOperator's
	 * wires. A wire from getWires(false) is matched by its second port against the wob's in-ports
	 * and reconnected from the same first port. A wire from getWires(true) is matched by its first
	 * port against the wob's out-ports and led to the same second port. All connections form one
	 * undo step.
	 */
	final void connectSelectedWires() {
		if (sceneOperator == null) return;
		getProject().getUndoManager().startCompound(Messages.getString(decryptString("")));
		WobModel w;
		WireModel wire;
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				w = (WobModel) o;
				// check that it's in the same scene
				if (w.getParent() == sceneOperator.getParent()) {
					// Parents are compared by identity, so wobs in other scenes are skipped.
					for (Enumeration f = sceneOperator.getWires(false).elements(); f.hasMoreElements();) {
						wire = (WireModel) f.nextElement();
						for (Enumeration g = w.getInPorts().getPorts().elements(); g.hasMoreElements();) {
							Port p = (Port) g.nextElement();
							// Both the full port name and the argument id must match; a name match
							// alone connects nothing.
							if (p.getFullName().equals(wire.getPort2().getFullName()) && p.argsAreEqual(p.getArgID(), wire.getPort2().getArgID())) {
								WireParameter wp = null;
								// Each new wire gets its own clone of the parameter, so editing
								// one wire does not change the others.
								if (wire.getWireParameter() != null) wp = (WireParameter) wire.getWireParameter().clone();
								Port.connectPorts(wire.getPort1(), p, wp, null);
							}
						}
					}
					for (Enumeration f = sceneOperator.getWires(true).elements(); f.hasMoreElements();) {
						wire = (WireModel) f.nextElement();
						for (Enumeration g = w.getOutPorts().getPorts().elements(); g.hasMoreElements();) {
							Port p = (Port) g.nextElement();
							if (p.getFullName().equals(wire.getPort1().getFullName()) && p.argsAreEqual(p.getArgID(), wire.getPort1().getArgID())) {
								WireParameter wp = null;
								if (wire.getWireParameter() != null) wp = (WireParameter) wire.getWireParameter().clone();
								Port.connectPorts(p, wire.getPort2(), wp, null);
							}
						}
					}
				}
			}
		}
		getProject().getUndoManager().endCompound();
	}

	/**
	 * Clones the list of given WobModels (CopyPaste)
	 *
	 * @return a vector containing new cloned WobModels
	 */
	private static Vector cloneWobModels(Vector v) {
		// Returns deep copies of the wobs in v, in the same order, plus copies of the wires that
		// run between them.
		if (v.size() == 0) return new Vector();
		try {
			// we handle wires as a special case, and keep only those
			// which strictly connect wobs being exported
			Vector wires = new Vector();
			// Only outgoing wires whose target is also in v are kept, so each inner wire is
			// collected once, from its source. Example: with A to B and B to C and v = [A, B],
			// only A to B is kept.
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				for (Enumeration e2 = ((WobModel) e.nextElement()).getWires(true).elements(); e2.hasMoreElements();) {
					WireModel wire = (WireModel) e2.nextElement();
					if (v.contains(wire.getTargetWobModel())) {
						wires.addElement(wire);
					}
				}
			}
			// now we clone all wobs
			Vector newV = new Vector();
			for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
				WobModel wob = (WobModel) e.nextElement();
				Project prev = wob.getProject();
				WobModel parent = wob.getParent();

				// Each wob is copied by wrapping it in a temporary Project and cloning that
				// project; its own project and parent are saved first and set back afterwards, so
				// the original stays attached.
				Project myProject = new Project(wob);
				myProject = myProject.cloneProject();
				wob.setProject(prev);
				wob.setParent(parent);

				WobModel rootWob = myProject.getRootWobModel();
				// Clones start detached, with no project or parent, until a paste adds them.
				rootWob.setProject(null);
				rootWob.setParent(null);

				newV.add(rootWob);
			}

			// now, connect the new wobs with the new wires
			for (Enumeration e = wires.elements(); e.hasMoreElements();) {
				WireModel wireModel = (WireModel) e.nextElement();
				wireModel.copyBetween( // connect wirecopy to corresponding wobs
						(WobModel) newV.elementAt(
								v.indexOf(wireModel.getSourceWobModel())),
						(WobModel) newV.elementAt(
								v.indexOf(wireModel.getTargetWobModel())));
			}
			return newV;
		} catch (Exception ie) {
			// Any failure yields an empty vector; in copySelection this empties the clipboard and
			// disables paste.
			ie.printStackTrace();
			return new Vector();
		}
	}


	public Action getAction(String key) {
		return actions.get(key);
	}

	public ActionMap getActionMap() {
		return actions;
	}

	public InputMap getInputMap() {
		return inputs;
	}

	/**
	 * Each action is stored in actions under a name, bound to the same name in inputs, and gets
	 * its keystroke and label through putValue. Cut, copy, paste, select all and delete start
	 * disabled, and the view toggles near the end are explicitly enabled.
	 */
	public SelectionManager(Project myProject) {
		this.project = myProject;
		Action a = null;
		String actionName = null;

		// SCROLL CANVAS
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), decryptString(""));
		// Space is bound both plain and with the first mouse button held.
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.BUTTON1_DOWN_MASK), decryptString(""));
		a = new MouseScrollAction(this, "");
		actions.put(decryptString(""), a);

		// SCROLL CANVAS OFF
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), decryptString(""));
		// The key-release variants go to the scroll-off action, so scrolling stops when Space is
		// released.
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.BUTTON1_DOWN_MASK, true), decryptString(""));
		a = new DisableMouseScrollAction(this, decryptString(""));
		actions.put(decryptString(""), a);

		// Cut the selected elements to the clipboard
		a = new ShowPrintAction(this, WFStrings.CUT_MENUITEM_STRING, WFUtils.getImageIcon(decryptString("")));
		a.putValue(decryptString(""), WFStrings.CUT_MENUITEM_STRING);

		KeyStroke ks = WFConstants.getCutKeyStroke();
		a.putValue(decryptString(""), ks);
		a.setEnabled(false);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		// Copy the selected elements to the clipboard
		a = new ShowFindAction(this, WFStrings.COPY_MENUITEM_STRING, WFUtils.getImageIcon(decryptString("")));
		a.putValue(decryptString(""), WFStrings.COPY_MENUITEM_STRING);

		ks = WFConstants.getCopyKeyStroke();
		a.putValue(decryptString(""), ks);
		a.setEnabled(false);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		// Paste the contents of the clipboard
		a = new ShowRunAction(this, WFStrings.PASTE_MENUITEM_STRING, WFUtils.getImageIcon(decryptString("")));
		a.putValue(decryptString(""), WFStrings.PASTE_MENUITEM_STRING);

		ks = WFConstants.getPasteKeyStroke();
		a.putValue(decryptString(""), ks);
		a.setEnabled(false);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);


		// Select All
		a = new SelectAllWobsAction(this, WFStrings.SELECTALL_MENUITEM_STRING, WFConstants.emptyIcon);
		a.putValue(decryptString(""), WFStrings.SELECTALL_MENUITEM_STRING);

		ks = WFConstants.getSelectAllKeyStroke();
		a.putValue(decryptString(""), ks);
		a.setEnabled(false);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		// Delete selected objects
		a = new ShowExportAction(this, WFStrings.DELETE_MENUITEM_STRING, WFUtils.getImageIcon(decryptString("")));
		a.putValue(decryptString(""), WFStrings.DELETE_MENUITEM_STRING);

		ks = WFConstants.getDeleteKeyStroke();
		a.putValue(decryptString(""), ks);
		a.setEnabled(false);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ExploreAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_E, WFConstants.getCmdKey());
		a.putValue(decryptString(""), ks);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);


		// properties action
		actionName = Messages.getString(decryptString(""));
		a = new ShowPropertiesAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		a.putValue(decryptString(""), ks);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);


		// ports manager action
		actionName = Messages.getString(decryptString(""));
		a = new PortManagerAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_P, WFConstants.getCmdKey());
		a.putValue(decryptString(""), ks);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		// Help Action
		a = new WobHelpAction(this, WFStrings.HELP_BUTTON_STRING);
		a.putValue(decryptString(""), WFStrings.HELP_BUTTON_STRING);

		// OS is not Mac OS-X, we can use Ctrl-H to show help
		if (!WFConstants.isMac()) {
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_H, WFConstants.getCmdKey());
			a.putValue(decryptString(""), ks);
			inputs.put(ks, decryptString(""));
		}

		actions.put(decryptString(""), a);

		// save prompt action
		actionName = Messages.getString(decryptString(""));
		// This action and the next two get no keystroke and can be reached only through getAction
		// or getActionMap.
		a = new SavePromptAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		actions.put(decryptString(""), a);

		// add favorites action
		actionName = Messages.getString(decryptString(""));
		a = new AddFavoritesAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		actions.put(decryptString(""), a);

		// open password action
		actionName = Messages.getString(decryptString(""));
		a = new OpenPasswordAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		actions.put(decryptString(""), a);

		// scale to stage action
		actionName = Messages.getString(decryptString(""));

		a = new ScaleToStageAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK);
		a.putValue(decryptString(""), ks);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowPanelAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		// These toggles use CTRL_MASK directly rather than getCmdKey, so they need Control on
		// every platform. C and V combine with Shift, Alt or both, for example Ctrl+Alt+Shift+C
		// for panel and layers.
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowToolsAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowLayersAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowHistoryAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowPanelAndLayersAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK | InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));


		actions.put(decryptString(""), a);

		actionName = Messages.getString(decryptString(""));
		a = new ShowToolsAndHistoryAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_MASK | InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = decryptString("");
		a = new ShowSettingsAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		actionName = decryptString("");
		a = new ShowHelpAction(this, actionName);
		a.putValue(decryptString(""), actionName);
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
		a.putValue(decryptString(""), ks);
		a.setEnabled(true);
		inputs.put(ks, decryptString(""));

		actions.put(decryptString(""), a);

		// Must run last, because every menu item is built from an action already in the map.
		createMenuItems();
	}

	private void createMenuItems() {
		// Built from the shared Action, so enabling or disabling an action updates its menu item
		// too; the accelerators are set again here on the items.
		JMenuItem menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, WFConstants.getCmdKey()));
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, WFConstants.getCmdKey()));
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setAccelerator(WFConstants.getCutKeyStroke());
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setAccelerator(WFConstants.getCopyKeyStroke());
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setAccelerator(WFConstants.getDeleteKeyStroke());
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		// don't use CTRL-H on OS-X
		if (!WFConstants.isMac()) {
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, WFConstants.getCmdKey()));
		}
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		menuItems.put(decryptString(""), menuItem);

		menuItem = new JMenuItem(getAction(decryptString("")));
		menuItem.setIcon(WFConstants.emptyIcon);
		menuItems.put(decryptString(""), menuItem);
	}

	public JMenuItem getMenuItem(String name) {
		// Returns null for a name that was never registered.
		return (JMenuItem) menuItems.get(name);
	}

	final void cutSelection() {
		// Copies first, then deletes from a snapshot so changes to selection during delete do not
		// disturb the loop; selected wires are not deleted here.
		copySelection();
		Vector selectionCopy = new Vector(selection);
		// delete all selected Wobs
		for (Enumeration e = selectionCopy.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) {
				((WobModel) o).delete(false);
			}
		}
	}

	public static void pasteAt(int x, int y, DiagramCanvas diagramCanvas) {
		// The undo compound opens before the checks, and the finally block closes it on every
		// exit, including the early returns.
		diagramCanvas.getWobModel().getProject().getUndoManager().startCompound(WFStrings.PASTE_MENUITEM_STRING);
		try {
			if(getClipboard().size() == 0) {
				JOptionPane.showMessageDialog(WF.mainFrame,
						Messages.getString(decryptString(""))
								,WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				return;
			}

			// a clipboard holding a scene operator can only be pasted into a stage
			if (clipboardHasSceneOperator() && (diagramCanvas.getWobModel().getType() != WobModel.SCENE)) {
				JOptionPane.showMessageDialog(WF.mainFrame,
						Messages.getString(decryptString("")),
						WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				return;
			}

			// clone before pasting, so you can paste multiple times
			Vector v = cloneWobModels(getClipboard());

			// Converts the point to model coordinates: subtract the origin, divide by the scale,
			// and keep an int. Subtracting the clones' minimum position then puts their top-left
			// at that point. Example: x 250, origin 50, scale 2 gives 100; with min x 30 the shift
			// is 70.
			int tx = x - diagramCanvas.getOrigin().x;
			int ty = y - diagramCanvas.getOrigin().y;
			tx /= diagramCanvas.getScale();
			ty /= diagramCanvas.getScale();
			// If v is empty, these stay at MAX_VALUE, but no clone is then moved.
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;

			WobModel wobModel;
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				wobModel = (WobModel) e.nextElement();
				minX = Math.min(minX, wobModel.getPosition().x);
				minY = Math.min(minY, wobModel.getPosition().y);
			}
			tx -= minX;
			ty -= minY;

			// make sure the clipboard resources get merged with the current resources
			diagramCanvas.getWobModel().getProject().getResourceManager().mergeFrom(SelectionManager.getClipboardResourceManager());

			// Clears the old selection first, so that only the pasted wobs end up selected.
			diagramCanvas.getWobModel().getSelectionManager().clearSelection();
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				wobModel = (WobModel) e.nextElement();
				wobModel.translate(tx, ty);
				wobModel.updateTreeNodeChildren();
				diagramCanvas.getWobModel().addChild(wobModel, -1);
				wobModel.setName(wobModel.getName());
				wobModel.setSelected(true);
			}
		} catch (Exception ie) {
			ie.printStackTrace();
			WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} finally {
			diagramCanvas.getWobModel().getProject().getUndoManager().endCompound();
		}
	}

	/**
	 * Pastes 50 and 15 pixels in from the visible area's top-left; the canvas's parent must be a
	 * JViewport, or the cast throws.
	 */
	public void pasteAtViewport() {
		DiagramCanvas diagramCanvas = project.getWobExplorer().getWobContentsPane().getIconPane();
		Rectangle viewportRect = ((JViewport) diagramCanvas.getParent()).getViewRect();
		pasteAt(viewportRect.x + 50, viewportRect.y + 15, diagramCanvas);
	}

	/**
	 * Moves the operator areas of the selected scene operators.
	 */
	public void translateSceneOperators(int dx, int dy) {
		Object o;
		WobModel wobModel;
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			o = e.nextElement();
			if (o instanceof WobModel) {
				wobModel = (WobModel) o;
				if (wobModel.isSceneOperator()) {
					wobModel.getOperatorAreaModel().translate(dx, dy);
				}
			}
		}
		// The zoom image refreshed belongs to WF's active project.
		WF.getActiveProject().getWobExplorer().getWobContentsPane().getLayoutPane().getCanvasPanel().updateZoomWindowImage();
	}

	public WobModel getSingleSelectedWob() {
		// Null when the selection is empty, has several items, or its one item is not a wob.
		if (selection.size() == 1 && selection.firstElement() instanceof WobModel)
			return (WobModel) selection.firstElement();
		return null;
	}

	public Vector getSelectedWires() {
		Vector result = new Vector();
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WireModel)
				result.addElement(o);
		}
		return result;
	}

	public Vector getSelectedWobs() {
		Vector result = new Vector();
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel) result.addElement(o);
		}
		return result;
	}

	public Selectable getSingleSelected() {
		// With exactly one item, the loop returns it on its first pass.
		if (selection.size() != 1)
			return null;
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			return (Selectable) e.nextElement();
		}
		// notreached
		return null;
	}

	public boolean hasSelectedWobs() {
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof WobModel)
				return true;
		}
		return false;
	}

	private void setClipboardActionsEnabled(boolean value) {
		getAction(decryptString("")).setEnabled(value);
		getAction(decryptString("")).setEnabled(value);
	}

	private void setDeleteEnabled(boolean value) {
		getAction(decryptString("")).setEnabled(value);
	}

	/**
	 * Returns early when nothing changes. Otherwise it records the state, adds or removes the
	 * item, and compares. Example: selecting the first wob in an empty selection enables cut and
	 * copy, enables delete, and reports a new single selection; selecting a second wob then
	 * notifies the first one that it is no longer the single selection.
	 */
	public void setSelected(Selectable selectable, boolean value) {
		if (isSelected(selectable) == value) return;

		boolean hasSelectedWobs = hasSelectedWobs();
		boolean hasSelection = selection.size() > 0;

		Selectable oldSingle = getSingleSelected();

		if (value && !selection.contains(selectable)) {
			selection.addElement(selectable);

			selectable.selectionChanged();
			firePropertyChange(decryptString(""), selectable);
		}

		if (!value && selection.contains(selectable)) {
			selection.removeElement(selectable);

			selectable.selectionChanged();
			firePropertyChange(decryptString(""), selectable);
		}

		if (hasSelectedWobs != hasSelectedWobs()) {
			// The clipboard actions flip only when the selection gains its first wob or loses its
			// last.
			setClipboardActionsEnabled(!hasSelectedWobs);
		}

		if (hasSelection != (selection.size() > 0)) {
			// Only enable on selection, disable on no selection
			setDeleteEnabled(!hasSelection);
		}

		Selectable newSingle = getSingleSelected();
		if (newSingle != null && oldSingle == null) {
			newSingle.singleSelectionChanged();
			firePropertyChange(decryptString(""), newSingle);
		}

		if (newSingle == null && oldSingle != null) {
			oldSingle.singleSelectionChanged();
			firePropertyChange(decryptString(""), oldSingle);
		}
	}

	public void clearSelection() {
		// Iterates a copy because setSelected removes items from selection.
		Vector selectionCopy = new Vector(selection);
		for (Enumeration e = selectionCopy.elements(); e.hasMoreElements();) {
			Selectable selectable = (Selectable) e.nextElement();
			setSelected(selectable, false);
		}
	}

	/**
	 * Every other item is deselected one at a time, each firing events; a target that was already
	 * selected keeps its place.
	 */
	public void selectOnly(Selectable selectable) {
		Selectable s = null;
		Vector selectionCopy = new Vector(selection);
		for (Enumeration e = selectionCopy.elements(); e.hasMoreElements();) {
			s = (Selectable) e.nextElement();
			if (s != selectable) setSelected(s, false);
		}
		if (!isSelected(selectable)) setSelected(selectable, true);
	}

	public boolean isSelected(Selectable selectable) {
		return selection.contains(selectable);
	}

	public void deleteSelection() {
		// Uses the live selection unless the wire-selection dialog has focus, in which case only
		// selected wires are deleted.
		Vector selectionCopy = selection;

		if (WireSelectionDialog.getInstance() != null && WireSelectionDialog.getInstance().isFocused()) {
			selectionCopy = new Vector();
			for (Enumeration e = selection.elements(); e.hasMoreElements();) {
				Selectable s = (Selectable) e.nextElement();
				if (s instanceof WireModel) {
					selectionCopy.addElement(s);
				}
			}
		}

		if (selectionCopy.size() == 0) return;

		// While BreakpointPanel is visible, only a message is shown and nothing is deleted.
		if (BreakpointPanel.visible) {
			JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")),Messages.getString(decryptString("")), JOptionPane.PLAIN_MESSAGE);
			return;
		}

		boolean onlyWires = true;
		for (Enumeration e = selectionCopy.elements(); e.hasMoreElements();) {
			Selectable s = (Selectable) e.nextElement();
			if (!(s instanceof WireModel)) {
				onlyWires = false;
				break;
			}
		}

		// Wire-only and mixed deletions use different confirmation messages, and anything but Yes
		// cancels.
		if (onlyWires) {
			if (JOptionPane.showConfirmDialog(WF.mainFrame,
					Messages.getString(decryptString("")),
					WFStrings.DELETE_MENUITEM_STRING,
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
		} else if (JOptionPane.showConfirmDialog(WF.mainFrame,
				Messages.getString(decryptString("")),
				WFStrings.DELETE_MENUITEM_STRING,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		project.getUndoManager().startCompound(WFStrings.DELETE_MENUITEM_STRING);
		boolean result = true;

		// A fixed copy, so the two loops walk a stable list even when selectionCopy is the live
		// selection.
		Vector toDelete = new Vector(selectionCopy);
		// delete all wires first
		for (Enumeration e = toDelete.elements(); e.hasMoreElements();) {
			// Every selected wire gets its deleteRequest before any other item is asked.
			Selectable s = (Selectable) e.nextElement();
			if (s instanceof WireModel && !s.deleteRequest()) result = false;
		}
		// then delete all others
		for (Enumeration e = toDelete.elements(); e.hasMoreElements();) {
			Selectable s = (Selectable) e.nextElement();
			if (!(s instanceof WireModel) && !s.deleteRequest()) result = false;
		}

		// One message covers every refusal, and the items that accepted remain deleted within the
		// same undo step.
		if (!result) { // didn't delete all
			JOptionPane.showMessageDialog(WF.mainFrame,
					Messages.getString(decryptString("")),
					WFStrings.DELETE_MENUITEM_STRING, JOptionPane.ERROR_MESSAGE);
		}

		project.getUndoManager().endCompound();
	}

	public void translateSelection(int dx, int dy) {
		Object o = null;
		Vector selectionCopy = new Vector(selection);
		for (Enumeration e = selectionCopy.elements(); e.hasMoreElements();) {
			// Wires move too, through their own translate.
			o = e.nextElement();
			((Selectable) o).translate(dx, dy);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.add(PropertyChangeListener.class, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.remove(PropertyChangeListener.class, l);
	}

	protected void firePropertyChange(String name, Object value) {
		Object[] listeners = this.listeners.getListenerList();

		if (changeEvent == null) {
			changeEvent = new ValueChangeEvent(this);
		}

		changeEvent.setPropertyName(name);
		changeEvent.setNewValue(value);

		// EventListenerList stores class and listener pairs, so stepping back by two from the end
		// notifies listeners in reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PropertyChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ValueChangeEvent(this);
				}
				((PropertyChangeListener) listeners[i + 1]).propertyChange(changeEvent);
			}
		}
	}

	/**
	 * Same scheme as LicenseFrame's decode, with keys 31, 8, 105, 95 and 61 by index mod 5; index
	 * 9 uses 61, and applying it twice returns the input.
	 */
	private static String decryptString(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for (int i = 0; i < l; i++) {
			c[i] ^= (i % 5 == 0 ? 31 : (i % 5 == 1 ? 8 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 95 : 61))));
		}
		return new String(c);
	}
}
