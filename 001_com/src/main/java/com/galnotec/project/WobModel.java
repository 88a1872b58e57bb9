/*
 * Holds one node in a tree of wobs: its ports, attached wires, scene display settings, file
 * dependencies, license and password data, and an optional properties object. Every edit goes
 * through the owning project's undo manager. Only the root stores the project. Children reach the
 * project and the selection manager by walking parent links, so a wob must be attached before most
 * setters can record edits. Changes are announced through firePropertyChange to listeners
 * registered with addNamedChangeListener, such as property editor collections. The tree is saved
 * by writeExternal and readExternal, whose field order must stay identical, and is written out for
 * playback by the recursive writeWobData and writeWobID.
 */
package com.galnotec.project;

import com.galnotec.Selectable;
import com.galnotec.SelectionManager;
import com.galnotec.ValueChangeEvent;
import com.galnotec.WobHandler;
import com.galnotec.gui.PropertiesDialog;
import com.galnotec.gui.WF;
import com.galnotec.gui.WireSelectionDialog;
import com.galnotec.gui.WobPortsDialog;
import com.galnotec.propertyeditor.ComponentPropertyEditor;
import com.galnotec.propertyeditor.EditorListTabs;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.PropertyEditorList;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableObjectEdit;
import com.galnotec.undo.UndoableWobRemovalOrAdd;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import wobs.scene.SceneWobProperties;

/**
 * Serves as a selectable item for the project's selection manager and as its own property editor
 * factory, which supplies the name editor.
 */
public class WobModel
        implements Externalizable, Selectable, PropertyEditorCollectionFactory {
    static final long serialVersionUID = -4244942093950084060L;

    /**
     * Unique among siblings once setName has run, because setName appends a number when a sibling
     * already uses the name.
     */
    private String name;

    /**
     * Identifier passed to WobHandler to look up fast-access data, help and licenses. It stays
     * null until setId or readExternal assigns it.
     */
    private String nameId = null;

    /**
     * Possible values of type. readExternal converts a stored type of 1 to COMPLEX, so older data
     * lands on these constants.
     */
    public static final int FOLDER = 4, SCENE = 3, COMPLEX = 2;

    private int type;

    /**
     * -1 means this is not a data wob. Any other value marks an embedded data child, which delete
     * refuses to remove and writeWobData lists by this number.
     */
    private int dataNr = -1;

    /**
     * Preorder index assigned by numerate. writeWobData and locateWireModel identify wobs by it,
     * so it is only meaningful after numerate has run over the current tree.
     */
    private int orderNr;

    /**
     * Count of entries in wwires. The loops in this class run up to this count rather than
     * wwires.size(), so every add or remove must change both together.
     */
    private int noOfWires = 0;

    /**
     * Wires attached to this wob. updateWirePositions keeps them sorted by their label position
     * relative to this wob.
     */
    private Vector wwires;

    private PortBundle outPorts;

    private PortBundle inPorts;

    private OperatorAreaModel operatorAreaModel;

    private int displayGridSize = 10;

    private boolean showDisplayGrid = true;

    /**
     * Used only by scenes. setDisplayDimension ignores other types, and writeExternal stores it
     * only for SCENE.
     */
    private Dimension displayDimension;

    private Color displayColor = Color.white;

    private Vector children;

    /**
     * Null for the root. isRoot and getProject rely on this.
     */
    private WobModel parent;

    /**
     * setPosition mutates this point in place, so a caller holding the result of getPosition sees
     * later moves.
     */
    private Point position;

    /**
     * Returns true when the drop is accepted. This happens whenever ctrlDown or shiftDown is set
     * or there are no properties; otherwise it happens only if the properties' _dropped returns
     * true. On acceptance a WobModelDeferredTask is queued on the Swing event thread instead of
     * running inside the drop handler.
     */
    public boolean dropped(boolean ctrlDown, boolean shiftDown) {
        boolean confirmCancel = getWobProperties() != null && !ctrlDown
                && !shiftDown && !getWobProperties()._dropped();
        if (!confirmCancel)
            SwingUtilities.invokeLater(new WobModelDeferredTask(this));
        return !confirmCancel;
    }

    /**
     * Dependencies keyed by dependency id. The table is null until the first dependency is
     * created, so every reader here checks for null first.
     */
    private Hashtable dynamicFileDependencies;

    private WobProperties wobProperties;

    /**
     * A single event object is reused for every notification, so a listener sees it only during
     * its propertyChange call and must not keep it.
     */
    private ValueChangeEvent namedChangeEvent;

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Created lazily by updateTreeNodeChildren. It stays null for a COMPLEX wob that has no
     * children.
     */
    private DefaultMutableTreeNode treeNode;

    /**
     * Scratch list shared by every instance. updateWirePositions fills it with the unbundled wires
     * and empties it before returning, so its contents are valid only inside one call.
     */
    private static Vector tempWireModels = new Vector();

    /**
     * Externalizable deserialization calls this no-arg constructor before readExternal. As a
     * result wwires is empty there, and readExternal appends the stored wires to it.
     */
    public WobModel() {
        children = new Vector();
        wwires = new Vector();
        position = new Point();
    }

    /**
     * Both port bundles must already be set. The properties object is optional.
     */
    public void init() {
        inPorts.init();
        outPorts.init();
        if (wobProperties != null)
            wobProperties.init();
    }

    /**
     * Writes this wob, then its children recursively, as one block. The block holds the name, file
     * dependencies, scene-operator geometry, data-child pairs, true out-wires, properties, and
     * then each child preceded by its order number. A reader must consume the fields in exactly
     * this order.
     */
    public void writeWobData(DataOutputStream out, WobModel rootWob) {
        Enumeration e;
        WireModel wm;
        Rectangle rect;

        // If this child is a scene operator:
        if (isSceneOperator()) {

            // Walk up past the scenes in the ancestry whose scene mode is 1.
            WobModel p2 = getParent();
            while (p2 != null && ((SceneWobProperties)p2.getWobProperties()).getSceneMode() == 1) {
                p2 = p2.getParent();
            }

        }

        try {
            // Write name:
            out.writeUTF(getName());

            // Write file dependencies:
            if (dynamicFileDependencies != null) {
                // The dependency count is written as a float rather than an int, so the reader
                // must read a float here.
                out.writeFloat(dynamicFileDependencies.size());
                // Each dependency is written as its key followed by its file name. Hashtable
                // enumeration order is unspecified, so the pair order may vary between runs.
                for (Enumeration en = dynamicFileDependencies.keys(); en.hasMoreElements();) {
                    String key = (String)en.nextElement();
                    FileDependency dep = (FileDependency)dynamicFileDependencies.get(key);
                    out.writeUTF(key); // Write dependency key.
                    out.writeUTF(dep.getFileName()); // Write file name.
                }
            } else {
                out.writeFloat(0.0f);
            }

            // Write whether this WobModel is a scene operator.
            out.writeBoolean(isSceneOperator());
            // The rectangle and the enum-like values go through writeShort, which keeps only the
            // low 16 bits of each int.
            if (isSceneOperator()) {
                rect = getOperatorAreaModel().getOperatorArea();
                // X position of scene operator:
                out.writeShort(rect.x);
                // Y position:
                out.writeShort(rect.y);
                // Width:
                out.writeShort(rect.width);
                // Height:
                out.writeShort(rect.height);
                // Opacity:
                out.writeFloat((float) getOperatorAreaModel().getOpacity());
                // Write whether operator is active at start up:
                out.writeBoolean(getOperatorAreaModel().isActiveAtStartup());
                // Write whether operator is a stamp:
                out.writeBoolean(getOperatorAreaModel().isStampAtStartup());
                // Write fix point type:
                out.writeShort((short) getOperatorAreaModel().getFixPoint());
                // Write cursor type:
                out.writeShort((short) getOperatorAreaModel().getCursorType());
            }

            // Write number of embedded Wob datas:
            Vector descendents2 = getChildren();
            // Only children with a data number are listed here, each as a pair of data number and
            // order number. The full child list follows later.
            Vector descendents = new Vector();
            e = descendents2.elements();
            while (e.hasMoreElements()) {
                WobModel child = (WobModel) e.nextElement();
                if (child.getDataNo() != -1)
                    descendents.addElement(child);
            }
            out.writeShort(descendents.size());
            // Write embedded data entries:
            e = descendents.elements();
            while (e.hasMoreElements()) {
                WobModel child = (WobModel) e.nextElement();
                out.writeShort(child.getDataNo());
                out.writeShort(child.getOrderNr());
            }

            // Write number of outwires:
            Vector out_wires = getTrueOutWires(rootWob);
            // getTrueOutWires keeps only enabled wires whose source wob lies below rootWob, so
            // wires leading outside the exported subtree are dropped.
            out.writeShort(out_wires.size());

            // Write wires:
            e = out_wires.elements();
            while (e.hasMoreElements()) {
                wm = (WireModel) e.nextElement();
                wm.writeData(out);
            }

            // Write wob properties:
            if (getWobProperties() != null) {
                // No presence flag is written before the properties, so the stream itself does not
                // mark whether a properties block follows.
                getWobProperties().writeData(out);
            }

            // Make sure that scene operators are put last:
            Vector sceneOperators = new Vector();
            e = getChildren().elements();
            while (e.hasMoreElements()) {
                WobModel child = (WobModel) e.nextElement();
                if (child.isSceneOperator()) {
                    sceneOperators.addElement(child);
                }
            }
            // Scene operators are sorted with WobLayerComparator and moved to the end.
            // Non-operator children keep their stored order and are written first. Operators then
            // follow in layer order.
            Collections.sort(sceneOperators, new WobLayerComparator(this));
            descendents = new Vector(descendents2);
            descendents.removeAll(sceneOperators);
            descendents.addAll(sceneOperators);

            // Write number of children:
            out.writeShort(descendents.size());

            e = descendents.elements();
            while (e.hasMoreElements()) {
                // Write orderNr of child:
                WobModel child = (WobModel) e.nextElement();
                // Each child is introduced by its order number and then writes its own full block.
                // The recursion covers the whole subtree.
                out.writeShort(child.getOrderNr());
                child.writeWobData(out, rootWob);
            }

        } catch (IOException ioe) {
            // An IOException is printed, and the rest of this wob's block is skipped. The caller,
            // or the parent's loop, carries on without seeing the failure.
            ioe.printStackTrace();
        }

    }

    /**
     * Chooses between opening the contents and showing the properties panel. Contents open for
     * folders, scenes or wobs with children. The panel opens when the properties offer one. When
     * both apply, a ConfirmDialog decides, and a still-pending result does nothing. When neither
     * applies, the properties' own openDialog is used if properties exist.
     */
    public void doubleClick() {
        boolean openFolder = getType() == WobModel.FOLDER || getType() == WobModel.SCENE || getChildren().size() > 0;
        boolean propertiesDialog = getWobProperties() != null && getWobProperties()._hasWobPropertiesPanel();
        if (openFolder && propertiesDialog) {
            ConfirmDialog dialog = new ConfirmDialog(this, WF.mainFrame);
            WFUtils.showCenteredWindow(dialog);
            if (!dialog.getPending()) {
                if (dialog.getConfirmed()) {
                    explore();
                } else {
                    showProperties();
                }
            }
        } else if (openFolder) {
            explore();
        } else if (propertiesDialog) {
            showProperties();
        } else {
            if (getWobProperties() != null) {
                getWobProperties().openDialog();
            }
        }
    }

    /**
     * Set once the password dialog reports a correct entry. openPasswordDialog clears it, so
     * checkPassword asks again after the password changes.
     */
    private boolean passwordHasBeenSpecified = false;

    /**
     * This method ensures that this wob and
     * all its ancestor wobs are accessible.
     *
     */
    public boolean checkPassword() {

        // Prompts only for a nonempty password that has not yet been entered correctly, then
        // continues up the parent chain. The result is true only if every level up to the root
        // passes. A wrong entry here returns false without asking ancestors, because &&
        // short-circuits.
        if (!password.equals("") && !passwordHasBeenSpecified) {
            PasswordDialog dlg = new PasswordDialog(this, password);
            WFUtils.showCenteredWindow(dlg);
            passwordHasBeenSpecified = dlg.isPasswordCorrect();
            if (getParent() == null) {
                return passwordHasBeenSpecified;
            } else {
                return passwordHasBeenSpecified
                        && getParent().checkPassword();
            }
        } else {
            if (getParent() != null) {
                return getParent().checkPassword();
            } else {
                return true;
            }
        }
    }

    /**
     * A canceled dialog leaves the password unchanged. Otherwise the new text replaces it, and any
     * earlier correct entry is forgotten.
     */
    public void openPasswordDialog() {
        ConfirmTextDialog d = new ConfirmTextDialog(this, password);
        WFUtils.showCenteredWindow(d);
        if (!d.isCanceled()) {
            password = d.getInputText();
            passwordHasBeenSpecified = false;
        }
    }

    /**
     * Returns true if WobHandler.getLicense for any collected id or license key equals a decoded
     * constant. With withChildren the set covers this wob and every descendant; without it, only
     * this wob's id and its nonempty license key. The HashSet removes duplicates, so each key is
     * looked up once.
     */
    public boolean isTryout(boolean withChildren) {

        // Collect the ids and license keys of this wob
        // and, if requested, of all its descendants.
        HashSet keys = new HashSet();
        if (withChildren) {
            addDescendentIDs(keys);
            collectLicenseKeys(keys);
        } else {
            if (!getLicenseKey().equals("")) {
                keys.add(getLicenseKey());
            }
            keys.add(getId());
        }

        boolean tryout = false;
        for (Iterator it = keys.iterator(); it.hasNext();) {
            if (WobHandler.getLicense(it.next().toString()).equals(decodeString(""))) {
                tryout = true;
            }
        }
        return tryout;

    }

    /**
     * An empty string means no license key is assigned. setSecretKey treats empty as free to
     * overwrite.
     */
    private String licenseKey = "";

    private String password = "";

    public Properties viewProperties = new Properties();

    /**
     * Returns the key assigned by setSecretKey or read by readExternal, empty when none is
     * assigned.
     */
    private String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Adds the nonempty license keys of this wob and of all descendants, depth first.
     */
    protected void collectLicenseKeys(HashSet keys) {
        if (!getLicenseKey().equals("")) {
            keys.add(getLicenseKey());
        }
        Enumeration children = getChildren().elements();
        while (children.hasMoreElements()) {
            ((WobModel) children.nextElement()).collectLicenseKeys(keys);
        }
    }

    /**
     * A key is stored only where none exists or where the same key is already present. A different
     * existing key is kept, and the result becomes false. The recursion still visits every
     * descendant, so compatible children are updated even when this wob or a sibling fails.
     */
    public boolean setSecretKey(String secretKey) {
        boolean success = true;
        if (!licenseKey.equals("") && !licenseKey.equals(secretKey)) {
            success = false;
        } else {
            licenseKey = secretKey;
        }
        Enumeration children = getChildren().elements();
        while (children.hasMoreElements()) {
            WobModel child = (WobModel) children.nextElement();
            if (!child.setSecretKey(secretKey)) {
                success = false;
            }
        }
        return success;
    }

    private String customIconFileName = null;

    public String getCustomIconFileName() {
        return customIconFileName;
    }

    /**
     * A file is registered as a copying dependency of file type 4 under a decoded key, and only
     * the name of the returned file is kept. Passing null removes that dependency and clears the
     * name.
     */
    public void setCustomIconFile(File file) {
        if (file != null) {
            File f = createFileDep(file, decodeString(""), true, 4);
            customIconFileName = f.getName();
        } else {
            removeFileDep(decodeString(""));
            customIconFileName = null;
        }
    }

    /**
     * Resolved through getProject, so the wob must belong to a tree whose root has a project.
     */
    public SelectionManager getSelectionManager() {
        return getProject().getSelectionManager();
    }

    /**
     * Concatenates ancestor names from the root down to the parent, excluding this wob's own name.
     * A root wob gets an empty path.
     */
    public String getPath() {
        String result = "";
        WobModel p = getParent();
        while (p != null) {
            result = "" + p.getName() + result;
            p = p.getParent();
        }
        return result;
    }

    /**
     * The old index is taken before removal and the new one after it. Example with order [a, b,
     * c], moving a relative to c: removal gives [b, c], where c sits at index 1. Without shift a
     * is inserted at 1, giving [b, a, c]; with shift at 2, giving [b, c, a]. Either way the edit
     * records old index 0.
     */
    public void moveLayer(OperatorAreaModel aboveThis, OperatorAreaModel relativeTo,
                          boolean shiftDown) {
        if (aboveThis != relativeTo) {
            int oldIndex = childrenLayerOrder.indexOf(aboveThis);
            childrenLayerOrder.removeElement(aboveThis);
            int newIndex = shiftDown ? childrenLayerOrder.indexOf(relativeTo) + 1
                    : childrenLayerOrder.indexOf(relativeTo);
            childrenLayerOrder.insertElementAt(aboveThis, newIndex);
            LayerOrderEdit edit = new LayerOrderEdit(this, aboveThis, oldIndex, newIndex);
            getProject().getUndoManager().addEdit(edit);
            firePropertyChange(decodeString(""), null);
        }
    }
    /**
     * Layer order of the operator areas of scene-operator children. setType and readExternal
     * create it for scenes; it may be null for other types.
     */
    Vector childrenLayerOrder;

    public Vector getChildrenLayerOrder() {
        return childrenLayerOrder;
    }

    /**
     * Empty when there are no properties; otherwise the properties' toString.
     */
    public String getStringRepresentation() {
        WobProperties wprops = getWobProperties();
        String textRepresentation = "";
        if (wprops != null) {
            textRepresentation = wprops.toString();
        }
        return textRepresentation;
    }

    /**
     * Non-scene wobs return at once, as does a canceled dialog. On confirmation the grid size,
     * dimension, color, grid flag and frame rate are applied inside one compound undo entry, so a
     * single undo reverts all of them.
     */
    public void openScenePropertiesDialog() {
        if (getType() != SCENE) {
            return;
        }
        WobPropertiesDialog dlg =
                new WobPropertiesDialog(this, getDisplayDimension(), getDisplayGridSize(),
                isShowDisplayGrid(), getProject().getFrameRate(), WF.mainFrame);
        WF.showCenteredWindow(dlg);
        if (dlg.isCanceled()) {
            return;
        }
        getProject().getUndoManager().startCompound(Messages.getString(decodeString("")));
        setDisplayGridSize(dlg.getCount());
        setDisplayDimension(dlg.getDimension(), false);
        setDisplayColor(dlg.getColor());
        setShowDisplayGrid(dlg.isChecked());
        getProject().setFrameRate(dlg.getValue());
        firePropertyChange(decodeString(""), null);
        getProject().getUndoManager().endCompound();
    }

    /**
     * Searches direct children only and returns the first with a matching data number, or null
     * when none matches.
     */
    public WobModel getDataWob(int dataNr) {
        WobModel child;
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            child = (WobModel) e.nextElement();
            if (child.getDataNo() == dataNr) {
                return child;
            }
        }
        return null;
    }

    /**
     * Switching to SCENE creates the layer-order vector if it is missing. Other types keep
     * whatever vector already exists.
     */
    protected void setType(int type) {
        this.type = type;
        if (type == SCENE && childrenLayerOrder == null) {
            childrenLayerOrder = new Vector();
        }
    }

    /**
     * Also links the properties back to this wob, so wprops must not be null.
     */
    protected void setWobProperties(WobProperties wprops) {
        this.wobProperties = wprops;
        wprops._setWobModel(this);
    }

    /**
     * Only the link is changed. Callers such as addChild and removeChild handle the children list
     * and undo.
     */
    public void setParent(WobModel parent) {
        this.parent = parent;
    }
    private Project project;

    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * The list starts with this wob followed by all descendants, and each contributes the
     * out-wires of its own children. Only wires flagged as breakpoints are kept.
     */
    public Vector getDescendantWiresWithBreakpoints() {
        Vector descendants = new Vector();
        descendants.addElement(this);
        addDescendants(descendants);
        Vector wires = new Vector();
        Enumeration e = descendants.elements();
        while (e.hasMoreElements()) {
            WobModel wob = (WobModel) e.nextElement();
            Enumeration f = wob.getWireChildren().elements();
            while (f.hasMoreElements()) {
                WireModel wire = (WireModel) f.nextElement();
                if (wire.isBreakPoint()) {
                    wires.addElement(wire);
                }
            }
        }
        return wires;
    }

    /**
     * Finds the first wob in this subtree with order number srcID, then its out-port numbered
     * srcPortNo. From that port it returns the first wire whose second port's original belongs to
     * a wob numbered targetID and whose port number is targetPortNo, or null if no wire matches.
     * Order numbers must be current, as set by numerate.
     */
    public WireModel locateWireModel(int srcID, int srcPortNo, int targetID, int targetPortNo) {
        Vector v = new Vector();
        v.addElement(this);
        addDescendants(v);
        WobModel srcWob = null;
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            WobModel wm = (WobModel) e.nextElement();
            if (wm.getOrderNr() == srcID) {
                srcWob = wm;
                break;
            }
        }
        Port srcPort = null;
        e = srcWob.getOutPorts().getPorts().elements();
        while (e.hasMoreElements()) {
            Port port = (Port) e.nextElement();
            if (port.getPortNumber() == srcPortNo) {
                srcPort = port;
                break;
            }
        }
        Vector wires2 = srcPort.getAllWires();
        WireModel targetWire = null;
        e = wires2.elements();
        while (e.hasMoreElements()) {
            WireModel wire = (WireModel) e.nextElement();
            if (wire.getPort2().getOriginal().getWobModel().getOrderNr() == targetID) {
                if (wire.getPort2().getPortNumber() == targetPortNo) {
                    targetWire = wire;
                    break;
                }
            }
        }
        return targetWire;
    }

    /**
     * Does nothing unless this wob is a SCENE. A SizeEdit is recorded, holding copies of the old
     * and new dimensions, before the new value is assigned; then every scene-operator child
     * refreshes its display bounds. Unless preserveOperatorAreaModelSize is set, this wob's own
     * operator area takes the new size and keeps its origin.
     */
    protected void setDisplayDimension(Dimension dim, boolean preserveOperatorAreaModelSize) {
        if (getType() != SCENE) {
            return;
        }
        if (getProject() != null) {
            SizeEdit edit = new SizeEdit(this, new Dimension(displayDimension), new Dimension(dim),
                    Messages.getString(decodeString("")), preserveOperatorAreaModelSize);
            getProject().getUndoManager().addEdit(edit);
        }
        displayDimension = dim;
        firePropertyChange(decodeString(""), null);
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            WobModel model = (WobModel) e.nextElement();
            if (model.isSceneOperator()) {
                OperatorAreaModel oreturn = model.getOperatorAreaModel();
                oreturn.updateDisplayBounds();
            }
        }
        // The operator area is read, resized and set back, so the change passes through
        // setOperatorArea rather than mutating the area's rectangle unseen.
        if (getOperatorAreaModel() != null && !preserveOperatorAreaModelSize) {
            Rectangle optRect = getOperatorAreaModel().getOperatorArea();
            optRect.setSize(dim);
            getOperatorAreaModel().setOperatorArea(optRect);
        }
        WF.mainFrame.repaint();
    }

    public Dimension getDisplayDimension() {
        return displayDimension;
    }

    public Color getDisplayColor() {
        return displayColor;
    }

    /**
     * Equal colors add no edit and make no change. A real change records the old and new color, so
     * a project must be reachable.
     */
    public void setDisplayColor(Color color) {
        if (!this.displayColor.equals(color)) {
            DisplayColorEdit edit = new DisplayColorEdit(this, this.displayColor, color);
            getProject().getUndoManager().addEdit(edit);
            this.displayColor = color;
        }
    }

    /**
     * Temporarily makes this wob the root of a fresh Project for export. Afterwards it restores
     * both the project and parent fields, so the wob stays attached where it was.
     */
    public void addToFavorites() {
        Project pret = project;
        WobModel parentBackup = parent;
        project = new Project(this);
        WF.mainFrame.getWobLibrary().exportProject(project);
        project = pret;
        parent = parentBackup;
    }

    /**
     * Uses the same temporary-root swap as addToFavorites, but runs the project's save prompt.
     */
    public void savePrompt() {
        Project pret = project;
        WobModel parentBackup = parent;
        project = new Project(this);
        project.saveProjectPrompt();
        project = pret;
        parent = parentBackup;
    }

    public int getDisplayGridSize() {
        return displayGridSize;
    }

    /**
     * Only a real change adds an undo edit and repaints the main frame.
     */
    public void setDisplayGridSize(int displayGridSize) {
        if (displayGridSize != this.displayGridSize) {
            DisplayGridSizeEdit edit = new DisplayGridSizeEdit(this, this.displayGridSize,
                    displayGridSize);
            getProject().getUndoManager().addEdit(edit);
            this.displayGridSize = displayGridSize;
            WF.mainFrame.repaint();
        }
    }

    public boolean isShowDisplayGrid() {
        return showDisplayGrid;
    }

    /**
     * Adds an undo edit only on a real change, but repaints in every case.
     */
    public void setShowDisplayGrid(boolean showDisplayGrid) {
        if (this.showDisplayGrid != showDisplayGrid) {
            DisplayGridEdit edit = new DisplayGridEdit(this, this.showDisplayGrid, showDisplayGrid);
            getProject().getUndoManager().addEdit(edit);
            this.showDisplayGrid = showDisplayGrid;
        }
        WF.mainFrame.repaint();
    }

    /**
     * Notifies listeners first, then forwards the change to the operator area when this wob is a
     * scene operator.
     */
    public void selectionChanged() {
        firePropertyChange(decodeString(""), this);
        if (getOperatorAreaModel() != null)
            getOperatorAreaModel().selectionChanged();
    }

    /**
     * Rebuilds the editors by tearing them down and creating them again, and only while this wob
     * is the single selection.
     */
    public void updatePropertyEditors() {
        if (isSingleSelected()) {
            showPropertyEditors(false);
            showPropertyEditors(true);
        }
    }

    /**
     * Collections created by showPropertyEditors(true). They are kept here so that
     * showPropertyEditors(false) can destroy them and empty this list.
     */
    private Vector propertyEditorCollections = new Vector();

    /**
     * With true, builds three kinds of tabs. The first holds this wob's name editor, a properties
     * button, and the properties' own collection when they implement the factory interface. A
     * scene operator also gets an operator-area tab. A last tab comes from
     * WobPropertyEditorFactory. With false, clears the panel and destroys every tracked
     * collection.
     */
    private void showPropertyEditors(boolean showThem) {
        if (showThem) {
            EditorListTabs tabs = new EditorListTabs();
            PropertyEditorCollection f;
            // first tab:
            PropertyEditorList list = new PropertyEditorList(getId(), true);
            f = createPropertyEditorCollection();
            list.addCollection(f);
            propertyEditorCollections.addElement(f);
            f = new PropertyEditorCollection(null);
            JButton propertiesButton = new JButton(Messages.getString(decodeString("")));
            propertiesButton.setAlignmentY(Component.TOP_ALIGNMENT);
            propertiesButton.setMargin(new Insets(1, 5, 1, 1));
            ComponentPropertyEditor cpe =
                    new ComponentPropertyEditor(Messages.getString(decodeString("")), propertiesButton);
            // The button opens the panel only when the properties offer one; otherwise it is shown
            // disabled.
            if (getWobProperties() != null && getWobProperties()._hasWobPropertiesPanel()) {
                propertiesButton.addActionListener(new WobPropertiesListener(this));
            } else {
                propertiesButton.setEnabled(false);
            }
            f.addPropertyEditor(cpe);
            list.addCollection(f);
            if (getWobProperties() instanceof PropertyEditorCollectionFactory) {
                f =
                        ((PropertyEditorCollectionFactory) getWobProperties()).createPropertyEditorCollection();
                list.addCollection(f);
                propertyEditorCollections.addElement(f);
            }
            list.finishedAddingCollections();
            tabs.createPanelTab(Messages.getString(decodeString("")), list);
            // Show operator area properties for scene operators:
            if (isSceneOperator()) {
                list = new PropertyEditorList(decodeString(""), false);
                f = getOperatorAreaModel().createPropertyEditorCollection();
                list.addCollection(f);
                propertyEditorCollections.addElement(f);
                list.finishedAddingCollections();
                tabs.createPanelTab(Messages.getString(decodeString("")), list);
            }

            PropertyEditorCollectionFactory portPropertyEditorFactory =
                    new WobPropertyEditorFactory(this);
            list = new PropertyEditorList(decodeString(""), false);
            f =
                    portPropertyEditorFactory.createPropertyEditorCollection();
            list.addCollection(f);
            propertyEditorCollections.addElement(f);
            list.finishedAddingCollections();
            tabs.createPanelTab(Messages.getString(decodeString("")), list);

            tabs.enableTabSelectionSystem();
            // The finished tabs replace whatever the explorer's properties panel was showing.
            getProject().getWobExplorer().getPropertiesViewPanel().showEditorTabs(tabs);
        } else {
            getProject().getWobExplorer().getPropertiesViewPanel().clearEditorTabs();
            // Destroy all property editors:
            PropertyEditorCollection f;
            Enumeration e = propertyEditorCollections.elements();
            while (e.hasMoreElements()) {
                f = (PropertyEditorCollection) e.nextElement();
                f.destroy();
            }
            propertyEditorCollections.removeAllElements();
        }
    }

    /**
     * Shows editors when this wob became the single selection and removes them otherwise. It also
     * points an open WireSelectionDialog at this wob.
     */
    public void singleSelectionChanged() {
        firePropertyChange(decodeString(""), this);
        if (getOperatorAreaModel() != null)
            getOperatorAreaModel().singleSelectionChanged();
        if (isSingleSelected()) {
            if (WireSelectionDialog.getInstance() != null) {
                WireSelectionDialog.getInstance().setModel(this);
            }
            showPropertyEditors(true);
        } else {
            showPropertyEditors(false);
        }
    }

    public void setSelected(boolean selected) {
        getSelectionManager().setSelected(this, selected);
    }

    /**
     * If this wob is already the single selection, the selection is left untouched. Otherwise it
     * is cleared and only this wob is selected.
     */
    public void setSingleSelection() {
        if (!isSingleSelected()) {
            getSelectionManager().clearSelection();
            setSelected(true);
        }
    }

    /**
     * Deletes without any dialog. Data wobs still refuse, and the result is then false.
     */
    public boolean deleteRequest() {
        return delete(false);
    }

    /**
     * Sends the notification to this wob and then to every descendant, depth first.
     */
    public void removedFromProject() {
        firePropertyChange(decodeString(""), this);
        Enumeration e = getChildren().elements();
        WobModel child;
        while (e.hasMoreElements()) {
            child = (WobModel) e.nextElement();
            child.removedFromProject();
        }
    }

    /**
     * Moves by an offset relative to the current position. skipUndo is passed as true, which turns
     * off grid snapping and is handed on to the PositionEdit.
     */
    public void translate(int x, int y) {
        setPosition(new Point(getPosition().x + x, getPosition().y + y), true);
    }

    /**
     * Only the root's value is used, because getProject on any other wob asks its parent.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Every type other than COMPLEX counts as a folder. A COMPLEX wob counts only when it has
     * children.
     */
    public boolean isFolder() {
        if (getType() != COMPLEX) {
            return true;
        }
        return getChildren().size() > 0;
    }

    public void explore() {
        if (isFolder()) {
            getProject().getWobExplorer().openWobContents(this, false);
        }
    }

    /**
     * Edits added while the ports dialog is shown are grouped into one compound undo entry.
     */
    public void showPortManager() {
        getProject().getUndoManager().startCompound(Messages.getString(decodeString("")));
        WF.showCenteredWindow(new WobPortsDialog(WF.mainFrame, this));
        getProject().getUndoManager().endCompound();
    }

    public boolean isSelected() {
        return getSelectionManager().isSelected(this);
    }

    public boolean isSingleSelected() {
        return getSelectionManager().getSingleSelected() == this;
    }

    /**
     * A wob is a scene operator exactly when it has an operator area model.
     */
    public boolean isSceneOperator() {
        return operatorAreaModel != null;
    }

    public PortBundle getOutPorts() {
        return outPorts;
    }

    public void setOutPorts(PortBundle outports) {
        this.outPorts = outports;
    }

    public PortBundle getInPorts() {
        return inPorts;
    }

    public void setInPorts(PortBundle inports) {
        this.inPorts = inports;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public int getType() {
        return type;
    }

    public Vector getChildren() {
        return children;
    }

    /**
     * Appends all descendants in preorder to the given vector and returns that same vector. This
     * wob itself is not added.
     */
    public Vector addDescendants(Vector addtothis) {
        if (getChildren() != null) {
            Enumeration e = getChildren().elements();
            WobModel wob;
            while (e.hasMoreElements()) {
                wob = (WobModel) e.nextElement();
                addtothis.addElement(wob);
                wob.addDescendants(addtothis);
            }
        }
        return addtothis;
    }

    public WobModel getParent() {
        return parent;
    }

    /**
     * Walks parent links to the root and returns the root's project. A detached subtree therefore
     * returns its own root's field, which may be null.
     */
    public Project getProject() {
        if (isRoot()) {
            return project;
        }
        return getParent().getProject();
    }

    protected boolean isRoot() {
        return parent == null;
    }

    /**
     * True for this wob itself or any wob in its subtree. The search goes down through children.
     */
    public boolean isDescendant(WobModel model) {
        if (model == this)
            return true;
        Vector children = getChildren();
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            if (((WobModel) e.nextElement()).isDescendant(model))
                return true;
        }
        return false;
    }

    /**
     * Strict ancestry test that walks up through parents. A model of null matches at the root,
     * whose parent is null, so any attached wob returns true for null.
     */
    public boolean isDescendantOf(WobModel model) {
        if (getParent() == model)
            return true;
        if (isRoot())
            return false;
        return getParent().isDescendantOf(model);
    }

    /**
     * Walks the original ports of the out bundle, including every wire each one carries. A wire is
     * kept only if it is enabled and its source wob lies strictly below rootWob.
     */
    public Vector getTrueOutWires(WobModel rootWob) {
        Vector out_wires = new Vector();
        Port p;
        WireModel wm;
        Enumeration e2, e = outPorts.getOriginalPorts().elements();
        while (e.hasMoreElements()) {
            p = (Port) e.nextElement();
            e2 = p.getAllWires().elements();
            while (e2.hasMoreElements()) {
                wm = (WireModel) e2.nextElement();
                if (wm.getSourceWobModel().isDescendantOf(rootWob)
                        && wm.isEnabled()) {
                    out_wires.addElement(wm);
                }
            }
        }
        return out_wires;
    }

    /**
     * Collects the local wires of every port in the chosen bundle: out-ports when outWires is
     * true, in-ports otherwise.
     */
    public Vector getWires(boolean outWires) {
        Vector out_wires = new Vector();
        Port p;
        PortBundle pb = (outWires) ? outPorts : inPorts;
        Enumeration e2, e = pb.getPorts().elements();
        while (e.hasMoreElements()) {
            p = (Port) e.nextElement();
            e2 = p.getLocalWires().elements();
            while (e2.hasMoreElements()) {
                out_wires.addElement((WireModel) e2.nextElement());
            }
        }
        return out_wires;
    }

    /**
     * Gathers the out-wires of each direct child. This is the set of wires drawn inside this wob's
     * contents.
     */
    public Vector getWireChildren() {
        if (children == null) {
            return null;
        }
        Vector wireChildren = new Vector();
        WobModel p;
        Enumeration f = children.elements();
        while (f.hasMoreElements()) {
            p = (WobModel) f.nextElement();
            wireChildren.addAll(p.getWires(true));
        }

        return wireChildren;
    }

    public Vector getWireChildren(boolean committedOnly) {
        if (children == null) {
            return null;
        }
        Vector wireChildren = new Vector();
        WobModel p;
        Enumeration f = children.elements();
        while (f.hasMoreElements()) {
            p = (WobModel) f.nextElement();
            wireChildren.addAll(p.getWires(true));
        }

        return wireChildren;
    }

    public void addChild(WobModel child) {
        addChild(child, -1);
    }

    /**
     * Runs inside one compound undo entry, so the addition and any rename caused by a name clash
     * undo together. The edit object is built before the child is linked, and it is added to the
     * undo manager after the change event.
     */
    public void addChild(WobModel child, int index) {
        Project project = getProject();
        project.getUndoManager().startCompound(Messages.getString(decodeString("")));
        UndoableWobRemovalOrAdd edit = new UndoableWobRemovalOrAdd(child, this, false, index);
        children.addElement(child);
        if (child.isSceneOperator()) {
            if (index == -1) {
                childrenLayerOrder.addElement(child.getOperatorAreaModel());
            } else {
                // A too-large index is clamped to the end. With 3 layer entries, index 5 inserts
                // at position 3.
                int i = Math.min(childrenLayerOrder.size(), index);
                childrenLayerOrder.insertElementAt(child.getOperatorAreaModel(), i);
            }
        }
        child.setParent(this);
        // The child's own project reference is cleared, because from now on getProject reaches the
        // project through this parent.
        child.setProject(null);
        if (child.getTreeNode() != null) {
            // The child's tree node joins this wob's node only when the child already has one. The
            // folders view then places the child in sorted position.
            treeNode.add(child.getTreeNode());
            project.getWobExplorer().getFoldersViewPanel().addModelSorted(child);
        }
        firePropertyChange(decodeString(""), child);
        project.getUndoManager().addEdit(edit);
        child.setName(child.getName()); // verify that there are no duplicate names
        project.getUndoManager().endCompound();
    }

    /**
     * Order matters here. The child is deselected and its exports and wires are removed while it
     * is still attached, because those steps reach the selection manager and project through its
     * parent. The parent link is cut only at the end, just before the undo edit is recorded here.
     */
    public void removeChild(WobModel child) {
        child.firePropertyChange(decodeString(""), child);
        getSelectionManager().setSelected(child, false);
        child.getSelectionManager().setSelected(child, false);
        child.getInPorts().removeAllExportsFromPorts();
        child.getOutPorts().removeAllExportsFromPorts();
        // The loop ends only when the child's wire count reaches zero, so it relies on each
        // WireModel.delete lowering that count.
        while (child.noOfWires > 0) {
            ((WireModel) child.wwires.elementAt(0)).delete();
        }
        children.removeElement(child);
        int layerOrder = -1;
        if (child.isSceneOperator()) {
            // The layer index is captured before removal so that the undo edit can restore the
            // operator at the same layer. It stays -1 for other children.
            layerOrder = childrenLayerOrder.indexOf(child.getOperatorAreaModel());
            childrenLayerOrder.removeElement(child.getOperatorAreaModel());
        }
        if (child.getTreeNode() != null) {
            getProject().getWobExplorer().getFoldersViewPanel().removeModel(child);
        }
        if (child.isSceneOperator()) {
            child.getOperatorAreaModel().delete();
        }
        firePropertyChange(decodeString(""), child);

        child.removedFromProject();
        child.firePropertyChange(decodeString(""), child);

        // From here on the child resolves no project. The undo edit is therefore recorded on this
        // wob's project.
        child.setParent(null);
        UndoableWobRemovalOrAdd edit = new UndoableWobRemovalOrAdd(child, this, true, layerOrder);
        getProject().getUndoManager().addEdit(edit);
    }

    /**
     * Assigns order numbers in preorder and returns the next free number. Example: a root with
     * children A, which has child A1, and B. numerate(0) gives root 0, A 1, A1 2, B 3, and returns
     * 4.
     */
    public int numerate(int n) {
        orderNr = n;
        n++;
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            n = ((WobModel) e.nextElement()).numerate(n);
        }
        return n;
    }

    /**
     * Only a wire actually present is removed, and only then does the count drop, the positions
     * refresh and an edit get recorded. A wire not in the list changes nothing.
     */
    public void removeWireModel(WireModel wm) {
        try {
            if (wwires.remove(wm)) {
                noOfWires--;
                updateWirePositions();
                WobWireAddEdit wireRemovalEdit = new WobWireAddEdit(this, wm);
                getProject().getUndoManager().addEdit(wireRemovalEdit);
            }
        } catch (Exception e) {
            System.out.println("" + noOfWires);
            e.printStackTrace();
        }
    }

    /**
     * True only for wires attached to this wob.
     */
    public boolean canDeleteWire(WireModel wm) {
        return wwires.contains(wm);
    }

    /**
     * Tells the parent, relayouts the wires, notifies listeners and refreshes a
     * WireSelectionDialog showing this wob. The undo edit is skipped when no project is reachable.
     */
    public void addWireModel(WireModel wm) {
        wwires.add(wm);
        noOfWires++;
        if (getParent() != null) {
            getParent().childWireWasAdded(wm);
        }
        updateWirePositions();
        firePropertyChange(decodeString(""), wm);
        if (WireSelectionDialog.getInstance() != null
                && WireSelectionDialog.getInstance().getModel() == this) {
            WireSelectionDialog.getInstance().onModelChanged(wm);
        }
        if (getProject() != null) {
            WobWireRemoveEdit wireAdditionEdit = new WobWireRemoveEdit(this, wm);
            getProject().getUndoManager().addEdit(wireAdditionEdit);
        }
    }

    /**
     * True when this wob has a data number, that is, when dataNr is not -1.
     */
    public boolean isDataObject() {
        return dataNr != -1;
    }

    /**
     * Makes this wob the single selection, then builds the menu: its out-port and in-port
     * submenus, an entry for folders, one item per data child, fixed selection-manager actions,
     * and the properties entries. The menu is shifted so that it stays on screen.
     */
    public void showPopup(int x, int y, Component component) {
        setSingleSelection();
        JPopupMenu popup = new JPopupMenu();
        JMenu portMenu = getOutPorts().getMenu(Messages.getString(decodeString("")));
        popup.add(portMenu);
        portMenu = getInPorts().getMenu(Messages.getString(decodeString("")));
        popup.add(portMenu);
        // Uses the same condition as isFolder, written inline.
        if (getType() != COMPLEX || getChildren().size() > 0) {
            popup.add(getSelectionManager().getMenuItem(decodeString("")));
        }
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            WobModel wob = (WobModel) e.nextElement();
            // Each data child gets its own item, labelled with a formatted message that contains
            // the child's name.
            if (wob.isDataObject()) {
                String formatString = Messages.getString(decodeString(""));
                String itemString = WFUtils.format(formatString, new Object[]{wob.getName()});
                JMenuItem dataWobItem = new JMenuItem(itemString);
                dataWobItem.setIcon(WFConstants.emptyIcon);
                dataWobItem.addActionListener(new OpenWobContentsListener(this, wob));
                popup.add(dataWobItem);
            }
        }
        popup.add(new JSeparator());
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(new JSeparator());
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        popup.add(new JSeparator());

        if (isFolder() || getWobProperties() != null
                && getWobProperties()._hasWobPropertiesPanel()) {
            popup.add(getSelectionManager().getMenuItem(decodeString("")));
        }
        if (getWobProperties() != null && getWobProperties()._hasWobPropertiesPanel()) {
            // The properties item shows Enter as its accelerator and is added only when a
            // properties panel exists.
            JMenuItem openProperties = new JMenuItem(getSelectionManager().getAction(decodeString("")));
            openProperties.setIcon(WFConstants.emptyIcon);
            openProperties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            popup.add(openProperties);
        }
        popup.add(getSelectionManager().getMenuItem(decodeString("")));
        // The point where the menu's far corner would land is converted to screen coordinates. If
        // it passes the screen's right or bottom edge, the menu opens to the left or above the
        // click instead. Example: a 200-wide menu at screen x 1800 on a 1920-wide screen ends at
        // 2000, so it opens 201 pixels to the left.
        Point check = new Point(x, y);
        check.translate(popup.getPreferredSize().width, popup.getPreferredSize().height);
        SwingUtilities.convertPointToScreen(check, component);
        boolean flipX = check.x - Toolkit.getDefaultToolkit().getScreenSize().width > 0;
        boolean flipY = check.y - Toolkit.getDefaultToolkit().getScreenSize().height > 0;
        popup.show(component, x - (flipX ? popup.getPreferredSize().width + 1 : 0),
                y - (flipY ? popup.getPreferredSize().height + 1 : 0));
    }

    /**
     * Data wobs cannot be deleted and return false, with an error dialog when promptUser is set. A
     * declined confirmation also returns false. Otherwise the result is true once removal has been
     * attempted, even if removeChild threw.
     */
    public boolean delete(boolean promptUser) {
        if (dataNr != -1) {
            if (promptUser) {
                JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decodeString("")), WFStrings.ERROR_STRING,
                        JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        if (promptUser) {
            int choice = JOptionPane.showConfirmDialog(WF.mainFrame, Messages.getString(decodeString("")),
                    WFStrings.DELETE_MENUITEM_STRING,
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        try {
            // Removal goes through the parent so that wires, layers, tree nodes and undo are
            // handled in one place.
            getParent().removeChild(this);
        } catch (Exception e) {
            try {
                System.out.println("" + getName() + "" + getParent() + "" + System.currentTimeMillis() + "" + isSelected() + "" + getSelectionManager().getSelectedWobs().size() + "" + Thread.currentThread().getName());
            } catch (Exception e2) {
                System.out.println("" + e2);
            }
            e.printStackTrace();
        }
        return true;
    }

    public OperatorAreaModel getOperatorAreaModel() {
        return operatorAreaModel;
    }

    /**
     * Takes the operator area out of the parent's layer order, deletes it, and records an edit
     * holding the old area. Both this wob and the parent are notified. It does nothing when there
     * is no area.
     */
    public void removeOperatorAreaModel() {
        if (operatorAreaModel != null) {
            OperatorAreaModel oldOper = operatorAreaModel;
            if (getParent() != null && getParent().childrenLayerOrder.contains(operatorAreaModel)) {
                getParent().childrenLayerOrder.remove(operatorAreaModel);
            }
            operatorAreaModel.delete();
            operatorAreaModel = null;
            OperatorAreaSetEdit edit = new OperatorAreaSetEdit(this, oldOper);
            getProject().getUndoManager().addEdit(edit);
            firePropertyChange(decodeString(""), this);
            if (getParent() != null) {
                getParent().firePropertyChange(decodeString(""), this);
            }
        }
    }

    /**
     * With doUndo, null delegates to removeOperatorAreaModel. Otherwise it links the area, appends
     * it to the parent's layer order if absent, records an edit when a project is reachable, and
     * notifies both this wob and the parent. Without doUndo only the field is set.
     */
    public void setOperatorAreaModel(OperatorAreaModel operaModel, boolean doUndo) {
        if (doUndo) {
            if (operaModel == null) {
                removeOperatorAreaModel();
                return;
            }
            this.operatorAreaModel = operaModel;
            operaModel.setWobModel(this);
            if (getParent() != null && !getParent().childrenLayerOrder.contains(operaModel)) {
                getParent().childrenLayerOrder.add(operaModel);
            }
            if (getProject() != null) {
                OperatorAreaRemoveEdit edit = new OperatorAreaRemoveEdit(this, operaModel);
                getProject().getUndoManager().addEdit(edit);
            }
            firePropertyChange(decodeString(""), this);
            if (getParent() != null) {
                getParent().firePropertyChange(decodeString(""), this);
            }
        } else {
            this.operatorAreaModel = operaModel;
        }
    }

    public WobProperties getWobProperties() {
        return wobProperties;
    }

    /**
     * Lets this wob's contents view hear about wires added to a child. addWireModel calls it on
     * the parent.
     */
    public void childWireWasAdded(WireModel wm) {
        firePropertyChange(decodeString(""), wm);
    }

    public void childWireWasRemoved(WireModel wm) {
        firePropertyChange(decodeString(""), wm);
    }

    /**
     * Returns the other wires that share this wire's source and target wobs, or null rather than
     * an empty vector when there are none.
     */
    protected Vector getOverlappingWires(WireModel dArg) {
        Vector childWires = null;
        WireModel d;
        for (int i = 0; i < noOfWires; i++) {
            d = (WireModel) wwires.elementAt(i);
            if (dArg != d
                    && dArg.getSourceWobModel() == d.getSourceWobModel()
                    && dArg.getTargetWobModel() == d.getTargetWobModel()) {
                if (childWires == null) {
                    childWires = new Vector();
                }
                childWires.addElement(d);
            }
        }
        return childWires;
    }

    /**
     * Tests the same condition as getOverlappingWires, but stops at the first match.
     */
    protected boolean hasOverlappingWire(WireModel dArg) {
        WireModel d;
        for (int i = 0; i < noOfWires; i++) {
            d = (WireModel) wwires.elementAt(i);
            if (dArg != d
                    && dArg.getSourceWobModel() == d.getSourceWobModel()
                    && dArg.getTargetWobModel() == d.getTargetWobModel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the wires by label position with a bubble sort and marks bundles. It then splits the
     * sorted wires into four sides by label thresholds, resizes the wob to fit the busiest side,
     * and places each wire's end point evenly along its side.
     */
    public void updateWirePositions() {
        for (int n = noOfWires - 1; n > 0; n--) {
            for (int i = 0; i < n; i++) {
                if (((WireModel) wwires.elementAt(i)).getLabelPosition(this) > ((WireModel) wwires.elementAt(i + 1)).getLabelPosition(this)) {
                    WireModel c = (WireModel) wwires.elementAt(i);
                    wwires.setElementAt(wwires.elementAt(i + 1), i);
                    wwires.setElementAt(c, i + 1);
                }
            }
        }
        // All view modes are reset first, so bundling marks from an earlier layout never survive.
        for (int i = 0; i < noOfWires; i++) {
            ((WireModel) wwires.elementAt(i)).setViewMode(0);
        }

        int newNoOfWires = 0;
        Vector newWires = null;

        // For each wire still unmarked, later wires with the same two port wobs get mode 2 and are
        // hidden. The first wire gets mode 1 when it absorbed any. Only wires not in mode 2 are
        // laid out.
        if (WF.bundleWires) {
            for (int i = 0; i < noOfWires; i++) {
                WireModel c = (WireModel) wwires.elementAt(i);
                if (c.getViewMode() == 0) {
                    boolean hasBeenBundled = false;
                    for (int j = i + 1; j < noOfWires; j++) {
                        WireModel e = (WireModel) wwires.elementAt(j);
                        if (c.getPort1().getWobModel() == e.getPort1().getWobModel() && c.getPort2().getWobModel() == e.getPort2().getWobModel()) {
                            e.setViewMode(2);
                            hasBeenBundled = true;
                        }
                    }
                    if (hasBeenBundled) {
                        c.setViewMode(1);
                    }
                }

            }
            // The shared static list is reused for the visible wires, so it is emptied before
            // filling.
            newWires = tempWireModels;
            newWires.removeAllElements();
            newNoOfWires = 0;
            for (int i = 0; i < noOfWires; i++) {
                if (((WireModel) wwires.elementAt(i)).getViewMode() != 2) {
                    newWires.addElement(wwires.elementAt(i));
                    newNoOfWires++;
                }
            }
        } else {
            newWires = wwires;
            newNoOfWires = noOfWires;
        }

        // Because the list is sorted, consecutive runs fall below thresholds 25, 45, 65 and 85 and
        // go to sides 0 to 3. Example: labels 10, 30, 30, 70 give counts 1, 2, 0, 1. Wires with
        // labels of 85 or more are left unplaced.
        int gapSize = 25;
        int[] planes = new int[4];
        int i = 0;
        for (int side = 0; side < 4; side++) {
            planes[side] = 0;
            while (i < newNoOfWires && ((WireModel) newWires.elementAt(i)).getLabelPosition(this) < gapSize) {
                planes[side]++;
                i++;
            }
            gapSize += 20;
        }

        // Recalculate width and height of module:
        int oldWidth = totalWidth;
        // The base size is 32 by 41. A side needs 9 pixels per wire, so 5 wires on side 0 raise
        // the height to 45.
        int oldHeight = totalHeight;
        int wireGap = 9;
        totalWidth = 2 + 3 + 15 + 10 + 2;
        totalWidth = Math.max(totalWidth, planes[1] * wireGap);
        totalWidth = Math.max(totalWidth, planes[3] * wireGap);
        totalHeight = 2 + 3 + 20 + 15 + 1;
        totalHeight = Math.max(totalHeight, planes[0] * wireGap);
        totalHeight = Math.max(totalHeight, planes[2] * wireGap);

        // Listeners are told only when the size actually changed.
        if (totalWidth != oldWidth || totalHeight != oldHeight) {
            firePropertyChange(decodeString(""), null);
        }

        i = 0;
        int widthGap = 12;
        int heightGap = 12;
        // Side 0 lies on the right edge, with wires spaced over the height. Example: height 41
        // with one wire gives y offset 1 * 53 / 2 - 6 = 20.
        for (int n = 0; n < planes[0]; n++) {
            ((WireModel) newWires.elementAt(i)).setPoint(getPosition().x + totalWidth, getPosition().y + (n + 1) * (totalHeight + widthGap) / (planes[0] + 1) - widthGap / 2, this);
            i++;
        }
        // Side 1 lies along the top edge, spaced over the width.
        for (int n = 0; n < planes[1]; n++) {
            ((WireModel) newWires.elementAt(i)).setPoint(getPosition().x + (n + 1) * (totalWidth + heightGap) / (planes[1] + 1) - heightGap / 2, getPosition().y, this);
            i++;
        }
        // Side 2 lies along the left edge, using the same spacing as side 0.
        for (int n = 0; n < planes[2]; n++) {
            ((WireModel) newWires.elementAt(i)).setPoint(getPosition().x, getPosition().y + (n + 1) * (totalHeight + widthGap) / (planes[2] + 1) - widthGap / 2, this);
            i++;
        }
        // Side 3 lies 15 pixels below the bottom edge, spaced over the width.
        for (int n = 0; n < planes[3]; n++) {
            ((WireModel) newWires.elementAt(i)).setPoint(getPosition().x + (n + 1) * (totalWidth + heightGap) / (planes[3] + 1) - heightGap / 2, getPosition().y + totalHeight + 15, this);
            i++;
        }

        // Clear the shared temporary vector:
        if (newWires == tempWireModels) {
            // The shared list is emptied only when it was used, leaving the wire list itself
            // untouched in the unbundled case.
            newWires.removeAllElements();
        }
    }

    /**
     * Builds a name editor whose changes go to WobNameListener. The collection is registered as a
     * change listener, so it hears this wob's notifications until destroyPropertyEditorCollection
     * removes it.
     */
    public PropertyEditorCollection createPropertyEditorCollection() {
        PropertyEditorCollection collection = new PropertyEditorCollection(this);
        StringPropertyEditor nameEditor =
                new StringPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getName());
        nameEditor.addPropertyChangeListener(new WobNameListener(this));
        collection.addPropertyEditor(nameEditor);
        addNamedChangeListener(collection);
        return collection;
    }

    public void destroyPropertyEditorCollection(PropertyEditorCollection props) {
        removeNamedChangeListener(props);
    }

    /**
     * Runs only after checkPassword passes for this wob and every ancestor. The panel class is
     * named by the fast-access data for this wob's id and created by reflection, with a wait
     * cursor shown during creation. Afterwards the editors are rebuilt and the frame repaints.
     */
    public void showProperties() {
        if (!checkPassword()) {
            return;
        }
        String panelName = WobHandler.getFastAccessData(getId()).getWobPropertiesPanelClassName();
        if (panelName != null) {
            WF.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            WobPropertiesPanel panel = null;
            try {
                // A failed instantiation is only printed, so the panel remains null for the calls
                // that follow.
                panel = (WobPropertiesPanel) Class.forName(panelName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            panel._setWobModel(this);
            PropertiesDialog dlg = new PropertiesDialog(this);
            dlg.addPropertiesPanel(panel);
            panel.init(getWobProperties());
            dlg.lastPropertiesPanelAdded();
            WF.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            WF.showCenteredWindow(dlg);
            dlg.dispose();
            updatePropertyEditors();
            WF.mainFrame.repaint();
        }
    }

    /**
     * Trims the name and replaces an empty result with a default message. If a sibling already
     * uses the name, a numbered variant is chosen. A NameEdit is recorded when a project is
     * reachable, the folders view re-sorts and refreshes, and listeners get the final name.
     */
    public void setName(String name) {
        name = name.trim();
        if (name.equals("")) {
            name = Messages.getString(decodeString(""));
        }
        if (getParent() != null) {
            Object dArg;
            Object[] wobs = getParent().getChildren().toArray();
            boolean nameIsUnique = true;
            for (int i = 0; i < wobs.length; i++) {
                dArg = wobs[i];
                if (dArg != this && ((WobModel) dArg).getName().equals(name)) {
                    nameIsUnique = false;
                    break;
                }
            }
            if (!nameIsUnique) {
                // The base is the name plus a space. If the part after the last space parses as an
                // integer, that number is stripped instead, so "Box 3" gives base "Box ". If
                // parsing fails, as in "My Box", the base stays "My Box ".
                String baseName = "" + name + " ";
                try {
                    int breakIndex = name.lastIndexOf(' ');
                    if (breakIndex != -1) {
                        int postNo = Integer.parseInt(name.substring(breakIndex + 1));
                        baseName = name.substring(0, breakIndex) + " ";
                    }
                } catch (Exception e) {
                }
                // The first free suffix from 1 upward wins. Example: with siblings "Box" and "Box
                // 1", setting "Box" tries "Box 1", which is taken, then "Box 2", which is used.
                int i = 1;
                while (true) {
                    boolean available = true;
                    String renameString = baseName + i;
                    for (int n = 0; n < wobs.length; n++) {
                        dArg = wobs[n];
                        if (dArg != this && ((WobModel) dArg).getName().equals(renameString)) {
                            available = false;
                        }
                    }
                    if (available) {
                        name = renameString;
                        break;
                    }
                    i++;
                }
            }
        }
        if (getProject() != null) {
            NameEdit edit = new NameEdit(this, this.name, name);
            getProject().getUndoManager().addEdit(edit);
        }
        this.name = name;
        // View updates need a tree node and an explorer. Only a wob with a parent is re-sorted
        // among its siblings.
        if (treeNode != null && getProject() != null
                && getProject().hasWobExplorer()) {
            if (getParent() != null) {
                getProject().getWobExplorer().getFoldersViewPanel().resortModel(this);
            }
            getProject().getWobExplorer().getFoldersViewPanel().refreshNode(treeNode);
        }
        firePropertyChange(decodeString(""), this.name);
    }

    /**
     * Equal text changes nothing. A real change records an edit, so a project must be reachable.
     */
    public void setComment(String comment) {
        if (!this.comment.equals(comment)) {
            CommentEdit edit = new CommentEdit(this, this.comment, comment);
            getProject().getUndoManager().addEdit(edit);
            this.comment = comment;
            firePropertyChange(decodeString(""), comment);
        }
    }

    public void repaintView() {
        firePropertyChange(decodeString(""), null);
    }
    /**
     * Current drawn size of the wob. It starts at the minimum that updateWirePositions computes
     * and is recomputed there.
     */
    public int totalWidth = 32;
    public int totalHeight = 41;
    private String comment = "";

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public int getDataNo() {
        return dataNr;
    }

    public String getId() {
        return nameId;
    }

    protected void setId(String nId) {
        this.nameId = nId;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Rounds each coordinate to the nearest multiple of 10, with halves rounded away from zero.
     * Example: (14, -16) gives x (14 + 5) / 10 * 10 = 10 and y (-16 - 5) / 10 * 10 = -20, because
     * integer division truncates toward zero.
     */
    public Point getGridPos(Point pos) {
        int width = 10;
        int widthPos = (pos.x < 0) ? -width / 2 : ((width) / 2);
        int heightPos = (pos.y < 0) ? -width / 2 : ((width) / 2);
        return new Point(((pos.x + widthPos) / width) * (width), ((pos.y + heightPos) / width) * (width));
    }

    public void setPosition(Point newPosition) {
        setPosition(newPosition, false);
    }

    /**
     * Grid snapping applies only when the preference is on and skipUndo is false. Nothing happens
     * unless the point really changes. The wires of this wob are then relaid, and so are the wires
     * of each distinct wob at their other ends, visited once each.
     */
    public void setPosition(Point newPosition, boolean skipUndo) {
        if (Preferences.isSnapIcons() && !skipUndo) {
            newPosition = getGridPos(newPosition);
        }
        if (newPosition.x != position.x
                || newPosition.y != position.y) {
            if (getProject() != null) {
                UndoableObjectEdit edit = new PositionEdit(this, new Point(position), newPosition, Messages.getString(decodeString("")), skipUndo);
                edit.setAllowAdd(this, decodeString(""));
                getProject().getUndoManager().addEdit(edit);
            }
            position.setLocation(newPosition);
            updateWirePositions();
            Vector updatedWobModels = new Vector();
            WobModel wobModel;
            for (int i = 0; i < noOfWires; i++) {
                wobModel = ((WireModel) wwires.elementAt(i)).getOtherWobModel(this);
                if (!updatedWobModels.contains(wobModel)) {
                    updatedWobModels.addElement(wobModel);
                }
            }
            Enumeration d = updatedWobModels.elements();
            while (d.hasMoreElements()) {
                WobModel m = (WobModel) d.nextElement();
                m.updateWirePositions();
            }
            firePropertyChange(decodeString(""), this);
        }
    }

    public Point getPosition() {
        return position;
    }

    public void showHelp() {
        WobHandler.showWobHelp(getId() + decodeString(""));
    }

    public Hashtable getDependencyTable() {
        return dynamicFileDependencies;
    }

    /**
     * Uses FileDependency.DYNAMIC_DEPENDENCY as the file type.
     */
    public File createFileDep(File file, String dep, boolean iscopy) {
        return createFileDep(file, dep, iscopy, FileDependency.DYNAMIC_DEPENDENCY);
    }

    /**
     * Creates the table on first use. A dependency with the same key replaces the earlier one.
     * Returns the file the new FileDependency reports.
     */
    public File createFileDep(File file, String dep, boolean iscopy, int filetype) {
        if (dynamicFileDependencies == null) {
            dynamicFileDependencies = new Hashtable();
        }
        FileDependency dependency = new FileDependency(file, null, dep, iscopy, filetype);
        dynamicFileDependencies.put(dep, dependency);
        return dependency.getFile();
    }

    /**
     * Stored under depID, replacing any earlier entry with that key, and built from this wob's id,
     * the location wob id and the file name.
     */
    public void createSemiDynamicFileDep(String fileName, String depID, String locationWobID) {
        if (dynamicFileDependencies == null) {
            dynamicFileDependencies = new Hashtable();
        }
        FileDependency dependency = new FileDependency(getId(), locationWobID, fileName, depID);
        dynamicFileDependencies.put(depID, dependency);
    }

    /**
     * Adds this wob's id and the ids of all descendants, depth first.
     */
    public void addDescendentIDs(HashSet keys) {
        keys.add(getId());
        Enumeration children = getChildren().elements();
        while (children.hasMoreElements()) {
            ((WobModel) children.nextElement()).addDescendentIDs(keys);
        }
    }

    public void removeFileDep(String id) {
        if (dynamicFileDependencies != null) {
            dynamicFileDependencies.remove(id);
        }
    }

    public FileDependency getFileDep(String id) {
        if (dynamicFileDependencies == null) {
            return null;
        }
        return (FileDependency) dynamicFileDependencies.get(id);
    }

    /**
     * With includeCopyDependencies, every dependency except PROJECT_ONLY ones is taken. Without
     * it, only PROJECT_ONLY, DYNAMIC and NON_RESOURCE_MANAGED ones are taken. The same filter is
     * applied recursively to the whole subtree, and the set removes duplicates.
     */
    public void addFileDeps(HashSet set, boolean includeCopyDependencies) {
        FileDependency dep;
        if (dynamicFileDependencies != null) {
            Enumeration e = dynamicFileDependencies.elements();
            while (e.hasMoreElements()) {
                dep = (FileDependency) e.nextElement();
                if (includeCopyDependencies) {
                    if (dep.getType() != FileDependency.PROJECT_ONLY_DEPENDENCY) {
                        set.add(dep);
                    }
                } else {
                    if (dep.getType() == FileDependency.PROJECT_ONLY_DEPENDENCY || dep.getType() == FileDependency.DYNAMIC_DEPENDENCY || dep.getType() == FileDependency.NON_RESOURCE_MANAGED_DEPENDENCY) {
                        set.add(dep);
                    }
                }
            }
        }
        Vector children = getChildren();
        WobModel p;
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            p = (WobModel) e.nextElement();
            p.addFileDeps(set, includeCopyDependencies);
        }
    }
    private int customClassID;

    /**
     * Stores the value that writeWobID writes for wobs whose id equals a decoded constant.
     */
    public void setCustomClassID(int conditionID) {
        this.customClassID = conditionID;
    }

    private int getCustomClassID() {
        return customClassID;
    }

    /**
     * Writes one class reference per wob in preorder, following the stored child order. A wob
     * whose id equals a decoded constant writes a decoded prefix joined with its custom class id.
     * Every other wob writes the player class name from its fast-access data. A failure is
     * printed, and the children are still written.
     */
    public void writeWobID(DataOutputStream out) {
        try {
            if (getId().equals(decodeString(""))) {
                out.writeUTF(decodeString("") + getCustomClassID());
            } else {
                out.writeUTF(WobHandler.getFastAccessData(getId()).getPlayerWobClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            WobModel child = (WobModel) e.nextElement();
            child.writeWobID(out);
        }
    }

    public void addNamedChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class, l);
    }

    public void removeNamedChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }

    /**
     * Fills the shared event with the change type and value, then calls every
     * PropertyChangeListener. EventListenerList stores class and listener pairs, so the loop steps
     * by two from the end, and later-registered listeners are called first.
     */
    protected void firePropertyChange(String changeType, Object newValue) {
        final Object[] listeners = listenerList.getListenerList();
        if (namedChangeEvent == null) {
            namedChangeEvent = new ValueChangeEvent(this);
        }
        namedChangeEvent.setPropertyName(changeType);
        namedChangeEvent.setNewValue(newValue);
        int i;
        for (i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                if (namedChangeEvent == null) {
                    namedChangeEvent = new ValueChangeEvent(this);
                }
                ((PropertyChangeListener) listeners[i + 1]).propertyChange(namedChangeEvent);
            }
        }
    }

    /**
     * Builds the tree nodes of this wob and its descendants.
     */
    public void updateTreeNodeChildren() {
        // Only folders get a node. Each child builds its own nodes first, then is attached when it
        // has one, so nodes for the whole subtree are linked bottom up.
        if (getType() != COMPLEX || getChildren().size() > 0) {
            if (treeNode == null) {
                treeNode = new DefaultMutableTreeNode(this);
            }
            Enumeration e = getChildren().elements();
            WobModel child;
            while (e.hasMoreElements()) {
                child = (WobModel) e.nextElement();
                child.updateTreeNodeChildren();
                if (child.getTreeNode() != null) {
                    getTreeNode().add(child.getTreeNode());
                }
            }
        }
    }

    /**
     * For the root wob, the wire count and data number are hidden during writing, so the root is
     * stored with no wires and as a non-data wob. The finally block restores both even if writing
     * fails. The field order must match readExternal exactly.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // Back up wires and dataNr so that they are not saved for the root wob:
        int noOfWires2 = 0;
        int dataNr2 = 0;
        if (isRoot()) {
            noOfWires2 = noOfWires;
            noOfWires = 0;
            dataNr2 = dataNr;
            dataNr = -1;
        }
        try {
            ObjectOutputStream objOut = (ObjectOutputStream) out;
            // Only the root writes its project. Every other wob writes null here, and the project
            // is reached through the parent after loading.
            objOut.writeObject(isRoot() ? project : null);
            objOut.writeUTF(name);
            objOut.writeUTF(nameId);
            objOut.writeInt(type);
            objOut.writeInt(customClassID);
            objOut.writeInt(dataNr);
            objOut.writeInt(position.x);
            objOut.writeInt(position.y);

            objOut.writeObject(operatorAreaModel);
            // A constant true is written where readExternal reads a boolean into showRuler.
            objOut.writeBoolean(true);

            if (getType() == SCENE) {
                objOut.writeInt(displayGridSize);
                objOut.writeBoolean(showDisplayGrid);
                objOut.writeObject(displayDimension);
                objOut.writeObject(displayColor);
                // Two constant false values fill the scene flags that readExternal reads for
                // format versions 33 and 34 and later.
                objOut.writeBoolean(false);
                objOut.writeBoolean(false);
            }
            objOut.writeObject(parent);
            objOut.writeObject(children);
            if (getType() != WobModel.SCENE) {
                // A non-scene wob drops its layer-order vector here, so null is written for it.
                childrenLayerOrder = null;
            }
            objOut.writeObject(childrenLayerOrder);
            objOut.writeInt(noOfWires);
            for (int i = 0; i < noOfWires; i++) {
                objOut.writeObject(wwires.elementAt(i));
            }
            objOut.writeObject(outPorts);
            objOut.writeObject(inPorts);

            objOut.writeObject(dynamicFileDependencies);

            objOut.writeObject(wobProperties);

            objOut.writeUTF(comment);
            objOut.writeUTF(customIconFileName == null ? "" : customIconFileName);
            objOut.writeUTF(licenseKey);
            objOut.writeUTF(password);

        } catch (Exception e) {
            System.out.println(decodeString("") + e);
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // Restoring wires:
            if (isRoot()) {
                // Only the root had its values hidden, so only the root restores them.
                dataNr = dataNr2;
                noOfWires = noOfWires2;
            }
        }
    }

    /**
     * Reads the fields in the order writeExternal writes them, with branches on the static
     * Project.fileFormatVersion for older formats. A failure is printed and rethrown inside a
     * RuntimeException, unless its message equals a decoded constant.
     */
    public void readExternal(ObjectInput in) {
        try {
            Thread.sleep(4);
            ObjectInputStream objIn = (ObjectInputStream) in;
            project = (Project) objIn.readObject();
            name = objIn.readUTF();
            if (Project.fileFormatVersion < 35 && name.equals(decodeString(""))) {
                name = Messages.getString(decodeString(""));
            }
            // Formats before 51 stored an int that ResponseMessages maps to the id. Later formats
            // store the id as text.
            if (Project.fileFormatVersion < 51) {
                nameId = ResponseMessages.getMessage(objIn.readInt());
            } else {
                nameId = objIn.readUTF();
            }
            type = objIn.readInt();
            // A stored type of 1 is read as COMPLEX.
            if (type == 1) {
                type = COMPLEX;
            }
            if (Project.fileFormatVersion >= 37) {
                customClassID = objIn.readInt();
            }
            dataNr = objIn.readInt();
            position = new Point(objIn.readInt(), objIn.readInt());
            operatorAreaModel = (OperatorAreaModel) objIn.readObject();
            boolean showRuler = objIn.readBoolean();

            if (getType() == SCENE) {
                displayGridSize = objIn.readInt();
                showDisplayGrid = objIn.readBoolean();
                displayDimension = (Dimension) objIn.readObject();
                displayColor = (Color) objIn.readObject();
                if (Project.fileFormatVersion >= 33) {
                    boolean autoCenterDisplay = objIn.readBoolean();
                }
                if (Project.fileFormatVersion >= 34) {
                    boolean viewGlobalMap = objIn.readBoolean();
                }
            }

            parent = (WobModel) objIn.readObject();
            children = (Vector) objIn.readObject();
            // Formats before 21 stored no layer order, so one is rebuilt from the scene-operator
            // children and ordered by their oldlayer values.
            if (Project.fileFormatVersion < 21) {
                childrenLayerOrder = new Vector();
                Enumeration e = children.elements();
                while (e.hasMoreElements()) {
                    WobModel model = (WobModel) e.nextElement();
                    if (model.isSceneOperator()) {
                        childrenLayerOrder.addElement(model.getOperatorAreaModel());
                    }
                }
                // Each slot takes the smallest remaining oldlayer. Example: oldlayer values 3, 1,
                // 2 become 1, 3, 2 after the first pass and 1, 2, 3 after the second.
                for (int i = 0; i < childrenLayerOrder.size(); i++) {
                    for (int j = i + 1; j < childrenLayerOrder.size(); j++) {
                        OperatorAreaModel m1 = (OperatorAreaModel) childrenLayerOrder.elementAt(i);
                        OperatorAreaModel m2 = (OperatorAreaModel) childrenLayerOrder.elementAt(j);
                        if (m1.oldlayer > m2.oldlayer) {
                            childrenLayerOrder.setElementAt(m2, i);
                            childrenLayerOrder.setElementAt(m1, j);
                        }
                    }
                }
            } else {
                childrenLayerOrder = (Vector) objIn.readObject();
                if (getType() == SCENE && childrenLayerOrder == null) {
                    childrenLayerOrder = new Vector();
                }
            }

            // Wires are appended to the vector created by the constructor, in stored order.
            noOfWires = objIn.readInt();
            for (int i = 0; i < noOfWires; i++) {
                WireModel wire = (WireModel) objIn.readObject();
                wwires.addElement(wire);
            }
            outPorts = (PortBundle) objIn.readObject();
            inPorts = (PortBundle) objIn.readObject();
            // Formats before 53 stored a set of dependencies, which is converted to a table keyed
            // by each dependency's id.
            if (Project.fileFormatVersion < 53) {
                // Import old file dependencies;
                HashSet oldFileDependencies = (HashSet) objIn.readObject();
                if (oldFileDependencies != null) {
                    dynamicFileDependencies = new Hashtable();
                    for (Iterator iterator = oldFileDependencies.iterator(); iterator.hasNext();) {
                        FileDependency depency = (FileDependency) iterator.next();
                        dynamicFileDependencies.put(depency.getDepID(), depency);
                    }
                }
            } else {
                dynamicFileDependencies = (Hashtable) objIn.readObject();
            }
            wobProperties = (WobProperties) objIn.readObject();
            // A scene loaded without properties gets a new SceneWobProperties object, linked back
            // to this wob through setWobProperties.
            if (type == SCENE) {
                if (wobProperties == null) {
                    setWobProperties(new SceneWobProperties());
                }
            }
            if (Project.fileFormatVersion >= 32) {
                comment = objIn.readUTF();
            }
            // A wob whose name matches a certain message gets a matching message as its comment.
            if (name.equals(Messages.getString(decodeString("")))) {
                comment = Messages.getString(decodeString(""));
            }
            if (Project.fileFormatVersion >= 42) {
                customIconFileName = objIn.readUTF();
                // An empty stored icon name means no custom icon, the same form writeExternal uses
                // for null.
                if (customIconFileName.equals("")) {
                    customIconFileName = null;
                }
            }
            if (Project.fileFormatVersion >= 47) {
                licenseKey = objIn.readUTF();
                password = objIn.readUTF();
            }

        } catch (Exception e) {
            e.printStackTrace();
            String ee = e.getMessage();
            if (!ee.equals(decodeString(""))) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Moves the given wobs into this wob as new children.
     * @return true if the wobs are children of this wob afterwards.
     */
    public boolean moveToThisFolder(Vector wobs) {
        // The message lives in a one-element array so that the task, created before any message is
        // known, shows whatever text is set just before it is queued. Each failure queues the task
        // on the event thread and returns false.
        final String[] message = {""};
        MessageDialogTask run = new MessageDialogTask(this, message);
        if (wobs.isEmpty()) {
            return false;
        }
        // Only the first wob is checked. If it is already a child of this wob, the move counts as
        // done.
        if (((WobModel) wobs.elementAt(0)).getParent() == this) {
            return true;
        }
        // The checks run in order: this wob must be a folder, must not be among the wobs moved,
        // may take scene operators only when it is a SCENE, and cannot take data wobs.
        if (!isFolder()) {
            String messageString = Messages.getString(decodeString(""));
            message[0] = WFUtils.format(messageString, new Object[]{getName()});
            SwingUtilities.invokeLater(run);
            return false;
        }
        if (wobs.contains(this)) {
            message[0] = Messages.getString(decodeString(""));
            SwingUtilities.invokeLater(run);
            return false;
        }
        Enumeration e = wobs.elements();
        while (e.hasMoreElements()) {
            WobModel wm = (WobModel) e.nextElement();
            if (wm.isSceneOperator() && getType() != SCENE) {
                String messageString = Messages.getString(decodeString(""));
                message[0] = WFUtils.format(messageString, new Object[]{wm.getName()});
                SwingUtilities.invokeLater(run);
                return false;
            }
        }
        e = wobs.elements();
        while (e.hasMoreElements()) {
            WobModel wm = (WobModel) e.nextElement();
            if (wm.isDataObject()) {
                message[0] = Messages.getString(decodeString(""));
                SwingUtilities.invokeLater(run);
                return false;
            }
        }
        // Outside Mac a confirmation is required. The OK result compares equal to YES_OPTION,
        // because JOptionPane gives both the same value.
        if (!WFConstants.isMac()) {
            String messageString = Messages.getString(decodeString(""));
            String q = WFUtils.format(messageString, new Object[]{getName()});
            if (JOptionPane.showConfirmDialog(WF.mainFrame, q, "",
                    JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        // Everything below forms one compound undo entry: removing the wobs, adding them here,
        // recreating exports and reconnecting wires.
        getProject().getUndoManager().startCompound(decodeString(""));
        Vector portv = new Vector();
        e = wobs.elements();
        while (e.hasMoreElements()) {
            WobModel wm = (WobModel) e.nextElement();
            portv.addAll(wm.getOutPorts().getPorts());
            portv.addAll(wm.getInPorts().getPorts());
        }
        // Climbs from this wob's parent until the first moved wob lies below it. The result is the
        // nearest ancestor of this wob that also contains that wob.
        WobModel smallCommonAncestor = getParent();
        WobModel wm = (WobModel) wobs.elementAt(0);
        while (!wm.isDescendantOf(smallCommonAncestor)) {
            smallCommonAncestor = smallCommonAncestor.getParent();
        }
        // smallCommonAncestor is now the nearest ancestor of this wob that also contains the first wob to move in

        // Create hashtable of paths to termini of exports:
        Port p, lastp2;
        // Maps each exported port of the moved wobs to a list of port full names. Only ports whose
        // export chain reaches a port outside the common ancestor are mapped. These names are used
        // later to rebuild the exports from the new position.
        Hashtable portHash = new Hashtable();
        e = portv.elements();
        while (e.hasMoreElements()) {
            p = (Port) e.nextElement();
            if (p.getNextExport() != null) {
                lastp2 = p.getNextExport();
                while (lastp2 != null && lastp2.getWobModel().isDescendantOf(smallCommonAncestor)) {
                    lastp2 = lastp2.getNextExport();
                }
                if (lastp2 != null) {
                    Vector undoRedo = new Vector();
                    WobModel wob = this;
                    // The port's own name is added once for each level between this wob and the
                    // common ancestor. The names of the chain from the first outside port onward
                    // follow.
                    while (wob != smallCommonAncestor) {
                        undoRedo.addElement(p.getFullName());
                        wob = wob.getParent();
                    }
                    Port p2 = lastp2;
                    while (p2 != null) {
                        undoRedo.addElement(p2.getFullName());
                        p2 = p2.getNextExport();
                    }
                    portHash.put(p, undoRedo);
                }
            }
        }

        // Every local wire on the moved ports and along their export chains is captured in a
        // WireReconnector before deletion, so that restore can reconnect it after the move.
        Vector splicedWires = new Vector();
        Vector wires = new Vector();
        Enumeration f;
        e = portv.elements();
        while (e.hasMoreElements()) {
            p = (Port) e.nextElement();
            while (p != null) {
                f = p.getLocalWires().elements();
                while (f.hasMoreElements()) {
                    WireModel wire = (WireModel) f.nextElement();
                    wires.addElement(wire);
                }
                p = p.getNextExport();
            }
        }
        f = wires.elements();
        while (f.hasMoreElements()) {
            WireModel wire = (WireModel) f.nextElement();
            splicedWires.addElement(new WireReconnector(this, wire));
        }

        // Each wob is deleted from its old parent, without prompts, and then added here in the
        // original order. The deletion has already removed its exports and wires.
        Vector newWobModelOrganizedList = new Vector();
        e = wobs.elements();
        while (e.hasMoreElements()) {
            WobModel child = (WobModel) e.nextElement();
            newWobModelOrganizedList.addElement(child);
            child.delete(false);
        }

        e = newWobModelOrganizedList.elements();
        while (e.hasMoreElements()) {
            addChild((WobModel) e.nextElement());
        }

        Enumeration e2;
        // For each mapped port, one export per stored name is created, and the walk advances to
        // the newly created export each time, rebuilding the chain step by step.
        e = portHash.keys();
        while (e.hasMoreElements()) {
            p = (Port) e.nextElement();
            e2 = ((Vector) portHash.get(p)).elements();
            while (e2.hasMoreElements()) {
                p.createExport((String) e2.nextElement());
                p = p.getNextExport();
            }
        }

        // Wires are reconnected only after the exports exist again, since the reconnectors may
        // need those ports.
        e = splicedWires.elements();
        while (e.hasMoreElements()) {
            ((WireReconnector) e.nextElement()).restore();
        }
        getProject().getUndoManager().endCompound();
        return true;
    }

    /**
     * Each character is XORed with one of five fixed values chosen by its index modulo 5. Applying
     * the method twice returns the input, and an empty input yields an empty result.
     */
    private static String decodeString(String s) {
        char[] obs = s.toCharArray();
        for (int i = 0, len = obs.length; i < len; i++) {
            int p = i;
            char d = obs[p];
            int c;
            switch (i % 5) {
                case 0:
                    c = 61;
                    break;
                case 1:
                    c = 111;
                    break;
                case 2:
                    c = 18;
                    break;
                case 3:
                    c = 3;
                    break;
                default:
                    c = 56;
                    break;
            }
            obs[p] = (char) (d ^ c);
        }
        return new String(obs);
    }
}
