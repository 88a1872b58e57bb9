/*
 * Holds the rectangle, startup flags, cursor, fix point and opacity of a wob's operator area. Each
 * setter that changes a value records an undoable edit in the project's undo manager, then
 * broadcasts the change to registered PropertyChangeListeners through fireNamedChange. Property
 * editor collections built by createPropertyEditorCollection register themselves as such
 * listeners, so they follow changes made elsewhere; destroyPropertyEditorCollection unregisters
 * them. The parent WobModel must be set, by constructor or setWobModel, before most methods run,
 * since the undo manager, default size, layer and painting all reach it. Externalizable
 * persistence writes and reads the fields in one fixed order.
 */
package com.galnotec.project;

import com.galnotec.ValueChangeEvent;
import com.galnotec.WobHandler;
import com.galnotec.gui.WF;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableObjectEdit;
import com.galnotec.undo.WfUndoManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * Implements the operator area for an operator
 */
public class OperatorAreaModel implements TargetArea, Externalizable, ActionListener, PropertyEditorCollectionFactory {
	static final long serialVersionUID = -3502586494954035687L;

	/**
	 * Values for displayMode; the shown code only stores, returns and persists displayMode and
	 * never branches on it.
	 */
	public static int ALWAYS_SHOW = 1;
	public static int ACTIVE_SHOW = 2;
	public static int NEVER_SHOW = 3;

	// persisted:
	Rectangle operatorArea;
	private boolean snap = true;
	private int displayMode = OperatorAreaModel.ALWAYS_SHOW;
	public int oldlayer = 1;
	private WobModel wobModel;
	private boolean activeAtStartup = true;
	private boolean stampAtStartup = false;
	private boolean visibleOnStage = true;
	/**
	 * Percentage from 0 to 100 as offered by the editor; getOpacity reports 0 instead whenever the
	 * area is not a pixel changer.
	 */
	private double opacity = 100;

	/**
	 * A single event object shared by every fireNamedChange call; its name and value are
	 * overwritten on each fire, so listeners must read them during the callback rather than keep
	 * the event.
	 */
	ValueChangeEvent namedChangeEvent = null;
	EventListenerList listenerList = new EventListenerList();

	/**
	 * Shared by all instances and built on the first paint call, which requires WF.mainFrame to
	 * exist by then.
	 */
	private static Image transparentSelectedImg = null;
	private boolean isPixelChanger;
	private int fixPoint;
	private int cursorType = 14;
	private boolean horizontallyResizable = true;
	private boolean verticallyResizable = true;

	/**
	 * Keeps the current x and y and goes through setOperatorArea, so the resize is undoable and
	 * announced to listeners.
	 */
	public void setSize(Dimension dim) {
		Rectangle bounds = getOperatorArea();
		setOperatorArea(new Rectangle(bounds.x, bounds.y, dim.width, dim.height));
	}

	public Dimension getSize() {
		return getOperatorArea().getSize();
	}

	public Point getLocation() {
		return getOperatorArea().getLocation();
	}

	/**
	 * Mutates the current rectangle in place, so unlike setSize it adds no undo edit and fires no
	 * change event.
	 */
	public void setLocation(Point dim) {
		getOperatorArea().setLocation(dim);
	}


	public void requestViewFocus() {
		fireNamedChange(decodeString(""), null);
	}

	public void viewHasBeenDetached() {
	}

	private WfUndoManager getUndoManager() {
		return getWobModel().getProject().getUndoManager();
	}

	public void forceOperatorAreaViewUpdate() {
		fireNamedChange(decodeString(""), null);
	}

	/**
	 * When the wob is selected, listeners receive a focus-request event first, then the selection
	 * event.
	 */
	public void singleSelectionChanged() {
		if (getWobModel().isSelected()) {
			requestViewFocus();
		}
		fireNamedChange(decodeString(""), null);
	}

	public void selectionChanged() {
		fireNamedChange(decodeString(""), null);
	}

	public boolean isVerticallyResizable() {
		return verticallyResizable;
	}

	public void setVerticallyResizable(boolean verticallyResizable) {
		this.verticallyResizable = verticallyResizable;
	}

	public boolean isHorizontallyResizable() {
		return horizontallyResizable;
	}

	/**
	 * With both directions resizable, the area becomes the parent's full display size at the
	 * origin; otherwise only the position moves to (0,0) and the size is kept. Either way the
	 * change passes through setOperatorArea and is undoable.
	 */
	public void setToStageDimension() {
		if (isVerticallyResizable() && isHorizontallyResizable()) {
			setOperatorArea(new Rectangle(0, 0, getWobModel().getParent().getDisplayDimension().width, getWobModel().getParent().getDisplayDimension().height));
		} else
			setOperatorArea(new Rectangle(0, 0, getOperatorArea().width, getOperatorArea().height));

	}

	public void setHorizontallyResizable(boolean horizontallyResizable) {
		this.horizontallyResizable = horizontallyResizable;
	}

	public int getCursorType() {
		return cursorType;
	}

	/**
	 * Same pattern as the other undoable setters: an unchanged value does nothing, while a new one
	 * is recorded as an edit holding old and new values, stored, then announced with its boxed
	 * value.
	 */
	public void setCursorType(int cursorType) {
		if (this.cursorType != cursorType) {
			CursorTypeEdit cursorTypeEdit = new CursorTypeEdit(this, this.cursorType, cursorType);
			getUndoManager().addEdit(cursorTypeEdit);
			this.cursorType = cursorType;
			fireNamedChange(decodeString(""), new Integer(cursorType));
		}
	}

	public boolean isPixelChanger() {
		return isPixelChanger;
	}

	public void setToPixelChanger(boolean b) {
		this.isPixelChanger = b;
	}

	/**
	 * A non-pixel-changer with a stored opacity of 75 still reports 0 here, but writeExternal
	 * saves the raw 75.
	 */
	public double getOpacity() {
		if (!isPixelChanger) {
			return 0;
		}
		return opacity;
	}

	public void setOpacity(double newOpacity) {
		if (opacity != newOpacity) {
			OpacityEdit opacityEdit = new OpacityEdit(this, opacity, newOpacity);
			getUndoManager().addEdit(opacityEdit);
			opacity = newOpacity;
			fireNamedChange(decodeString(""), new Double(newOpacity));
		}
	}

	public boolean isActiveAtStartup() {
		return activeAtStartup;
	}

	public boolean isStampAtStartup() {
		return stampAtStartup;
	}

	public boolean isVisibleOnStage() {
		return visibleOnStage;

	}

	public void setActiveAtStartup(boolean b) {
		if (activeAtStartup != b) {

			ActiveAtStartupEdit activeAtStartupEdit = new ActiveAtStartupEdit(this, activeAtStartup, b);
			getUndoManager().addEdit(activeAtStartupEdit);
			activeAtStartup = b;
			fireNamedChange(decodeString(""), new Boolean(b));

		}
	}

	public void setStampAtStartup(boolean b) {
		if (stampAtStartup != b) {

			StampAtStartupEdit stampAtStartupEdit = new StampAtStartupEdit(this, stampAtStartup, b);
			getUndoManager().addEdit(stampAtStartupEdit);
			stampAtStartup = b;
			fireNamedChange(decodeString(""), new Boolean(b));
		}
	}

	public void setVisibleOnStage(boolean b) {
		if (visibleOnStage != b) {
			VisibleOnStageEdit visibleOnStageEdit = new VisibleOnStageEdit(this, visibleOnStage, b);
			getUndoManager().addEdit(visibleOnStageEdit);

			visibleOnStage = b;
			fireNamedChange(decodeString(""), new Boolean(b));
		}
	}

	/**
	 * A scene uses its own display dimension. Any other wob uses the initial target-area size that
	 * WobHandler holds for its id.
	 */
	public Dimension getDefaultDimension() {
		if (getWobModel().getType() == WobModel.SCENE) {
			return new Dimension(getWobModel().getDisplayDimension().width, getWobModel().getDisplayDimension().height);
		} else
			return WobHandler.getFastAccessData(getWobModel().getId()).getInitialTargetAreaDimension();
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * The old and new bounds are copied into the edit, so later changes to either rectangle leave
	 * the undo record intact. The passed rectangle itself becomes the stored area. Recording
	 * happens before assignment because getOperatorArea may first create the default area that
	 * serves as the old value.
	 */
	public void setOperatorArea(Rectangle operatorArea) {
		UndoableObjectEdit opAreaBoundsEdit = new OperatorAreaBoundsEdit(this, new Rectangle(getOperatorArea()), new Rectangle(operatorArea), Messages.getString(decodeString("")));
		opAreaBoundsEdit.setAllowAdd(this, decodeString(""));
		getUndoManager().addEdit(opAreaBoundsEdit);

		this.operatorArea = operatorArea;
		// A general change is fired first, then one event per coordinate, so editors bound to x,
		// y, width and height each get their new value.
		fireNamedChange(decodeString(""), null);

		fireNamedChange(decodeString(""), new Integer(this.operatorArea.x));
		fireNamedChange(decodeString(""), new Integer(this.operatorArea.y));
		fireNamedChange(decodeString(""), new Integer(this.operatorArea.width));
		fireNamedChange(decodeString(""), new Integer(this.operatorArea.height));
		// A scene's operator area also defines the scene's display size, so the new size is pushed
		// back to the wob model.
		if (getWobModel() != null && getWobModel().getType() == WobModel.SCENE) {
			getWobModel().setDisplayDimension(this.operatorArea.getSize(), true);
		}

	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection collection = new PropertyEditorCollection(this);

		// Position editors accept -10000 to 10000, while width and height below accept 1 to 10000.
		// The size editors appear only in the directions the area is resizable.
		NumberPropertyEditor pe = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(operatorArea.x));
		pe.setMin(new Integer(-10000));
		pe.setMax(new Integer(10000));
		pe.addPropertyChangeListener(new OperatorAreaXListener(this));
		collection.addPropertyEditor(pe);

		pe = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(operatorArea.y));
		pe.setMin(new Integer(-10000));
		pe.setMax(new Integer(10000));
		pe.addPropertyChangeListener(new OperatorAreaYListener(this));
		collection.addPropertyEditor(pe);
		if (isHorizontallyResizable()) {
			pe = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(operatorArea.width));
			pe.setMin(new Integer(1));
			pe.setMax(new Integer(10000));
			pe.addPropertyChangeListener(new OperatorAreaWidthListener(this));
			collection.addPropertyEditor(pe);
		}
		if (isVerticallyResizable()) {
			pe = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Integer(operatorArea.height));
			pe.setMin(new Integer(1));
			pe.setMax(new Integer(10000));
			pe.addPropertyChangeListener(new OperatorAreaHeightListener(this));
			collection.addPropertyEditor(pe);
		}

		ComboBoxPropertyEditor cbpe = new ComboBoxPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new String[]{Messages.getString(decodeString("")), Messages.getString(decodeString("")),}, getFixPoint());
		cbpe.addPropertyChangeListener(new FixPointListener(this));
		collection.addPropertyEditor(cbpe);

		String[] cursorStrings = {Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString("")),
				Messages.getString(decodeString(""))};

		ComboBoxPropertyEditor cursorComboBox = new ComboBoxPropertyEditor(decodeString(""), Messages.getString(decodeString("")), cursorStrings, getCursorType());
		cursorComboBox.addPropertyChangeListener(new CursorTypeListener(this));
		collection.addPropertyEditor(cursorComboBox);

		// Opacity and stamp-at-startup editors are offered only for pixel changers, matching
		// getOpacity hiding the value otherwise.
		if (isPixelChanger()) {
			NumberPropertyEditor nFontSize = new NumberPropertyEditor(decodeString(""), Messages.getString(decodeString("")), new Double(getOpacity()));
			nFontSize.setMin(new Double(0));
			nFontSize.setMax(new Double(100));
			nFontSize.addPropertyChangeListener(new OpacityListener(this));
			collection.addPropertyEditor(nFontSize);

		}

		BooleanPropertyEditor bpe = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isActiveAtStartup());
		bpe.addPropertyChangeListener(new ActiveAtStartupListener(this));
		collection.addPropertyEditor(bpe);

		if (isPixelChanger()) {
			bpe = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isStampAtStartup());
			bpe.addPropertyChangeListener(new StampAtStartupListener(this));
			collection.addPropertyEditor(bpe);
		}

		bpe = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isVisibleOnStage());
		bpe.addPropertyChangeListener(new VisibleOnStageListener(this));
		collection.addPropertyEditor(bpe);

		bpe = new BooleanPropertyEditor(decodeString(""), Messages.getString(decodeString("")), isSnapToGrid());
		bpe.addPropertyChangeListener(new SnapToGridListener(this));
		collection.addPropertyEditor(bpe);

		// Registering the collection keeps its editors in sync with model changes from undo or
		// dragging; without destroyPropertyEditorCollection it would stay registered and keep
		// receiving events.
		addNamedChangeListener(collection);

		return collection;
	}

	public void destroyPropertyEditorCollection(PropertyEditorCollection collection) {
		removeNamedChangeListener(collection);
	}

	/**
	 * A constructor only for externalization
	 */
	public OperatorAreaModel() {
		super();
	}

	public OperatorAreaModel(WobModel parentWobModel) {
		super();
		wobModel = parentWobModel;
	}

	public void setWobModel(WobModel m) {
		wobModel = m;
	}

	public WobModel getWobModel() {
		return wobModel;
	}


	public void delete() {
		fireNamedChange(decodeString(""), null);
	}

	/**
	 * @return The ZOrder of this OperationArea in relation to its siblings
	 */
	public int getLayer() {
		// The area's position in the parent's layer list plus one, so the first entry is layer 1;
		// an area missing from the list yields 0.
		return getWobModel().getParent().getChildrenLayerOrder().indexOf(this) + 1;
	}

	public int getFixPoint() {
		return fixPoint;
	}

	public void setFixPoint(int fixPoint) {
		if (this.fixPoint != fixPoint) {
			FixPointEdit fixPointEdit = new FixPointEdit(this, this.fixPoint, fixPoint);
			getUndoManager().addEdit(fixPointEdit);
			this.fixPoint = fixPoint;
			fireNamedChange(decodeString(""), new Integer(fixPoint));
		}
	}

	/**
	 * Created lazily at (0,0) with the default dimension, so an area that was never sized or read
	 * from a file still has bounds.
	 */
	public Rectangle getOperatorArea() {
		if (operatorArea == null) {

			operatorArea = new Rectangle(0, 0, getDefaultDimension().width, getDefaultDimension().height);
		}
		return operatorArea;
	}

	public boolean isSnapToGrid() {
		return snap;
	}

	public void setSnapToGrid(boolean b) {
		if (snap != b) {
			SnapToGridEdit snapToGridEdit = new SnapToGridEdit(this, snap, b);
			getUndoManager().addEdit(snapToGridEdit);
			snap = b;
			fireNamedChange(decodeString(""), new Boolean(b));
		}
	}

	/**
	 * For an area (10,20,50,40), translate(5,-3) stores (15,17,50,40) through setOperatorArea, so
	 * moves are undoable.
	 */
	public void translate(int dx, int dy) {
		setOperatorArea(new Rectangle(operatorArea.x + dx, operatorArea.y + dy, operatorArea.width, operatorArea.height));
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void updateDisplayBounds() {
		fireNamedChange(decodeString(""), null);
	}

	public void addNamedChangeListener(PropertyChangeListener l) {
		listenerList.add(PropertyChangeListener.class, l);
	}

	public void removeNamedChangeListener(PropertyChangeListener l) {
		listenerList.remove(PropertyChangeListener.class, l);
	}

	/**
	 * Walks the EventListenerList's class/listener pairs from the end, stepping by two, and calls
	 * only entries registered under PropertyChangeListener. The same event instance goes to each
	 * of them in turn.
	 */
	protected void fireNamedChange(String property, Object val) {
		Object[] listeners = listenerList.getListenerList();
		if (namedChangeEvent == null) {
			namedChangeEvent = new ValueChangeEvent(this);
		}
		namedChangeEvent.setPropertyName(property);
		namedChangeEvent.setNewValue(val);
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PropertyChangeListener.class) {
				if (namedChangeEvent == null) {
					namedChangeEvent = new ValueChangeEvent(this);
				}
				((PropertyChangeListener) listeners[i + 1]).propertyChange(namedChangeEvent);
			}
		}
	}

	//*** Methods from the Externalizable interface
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order here must match readExternal exactly, since fields are read back by
		// position. The stream must be an ObjectOutputStream; any failure is printed and rethrown
		// as an IOException.
		try {
			ObjectOutputStream s = (ObjectOutputStream) out;
			s.writeObject(operatorArea);
			s.writeInt(displayMode);
			s.writeBoolean(snap);
			s.writeObject(wobModel);
			s.writeBoolean(activeAtStartup);
			s.writeBoolean(stampAtStartup);
			s.writeBoolean(visibleOnStage);
			s.writeDouble(opacity);
			s.writeBoolean(isPixelChanger);
			s.writeInt(fixPoint);
			s.writeInt(cursorType);
		}
		catch (Exception e) {
			System.out.println(decodeString("") + e);
			throw new IOException(e);
		}

	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream s = (ObjectInputStream) in;
			operatorArea = (Rectangle) s.readObject();
			displayMode = s.readInt();
			snap = s.readBoolean();
			wobModel = (WobModel) s.readObject();
			activeAtStartup = s.readBoolean();
			stampAtStartup = s.readBoolean();
			// Files with a format version below 41 have no stored visibleOnStage, so the field
			// keeps its default of true and the next read starts at opacity.
			if (Project.fileFormatVersion >= 41) {
				visibleOnStage = s.readBoolean();
			}

			opacity = s.readDouble();
			isPixelChanger = s.readBoolean();
			fixPoint = s.readInt();
			cursorType = s.readInt();
		}
		catch (Exception e) {
			// A read failure is only printed: fields read before the error keep their new values
			// and the rest keep their defaults.
			System.out.println(decodeString("") + e);
			e.printStackTrace();
		}
	}

	public void paint(Graphics g, JComponent comp, boolean showEdges) {
		if (transparentSelectedImg == null) {
			int[] pixels = new int[100 * 100];
			for (int i = 0; i < pixels.length; i++) {
				// In the default ARGB model every pixel is a mostly transparent blue, so the tile
				// tints rather than hides what lies beneath it.
				pixels[i] = 0x200000FF;
			}
			transparentSelectedImg = WF.mainFrame.createImage(new MemoryImageSource(100, 100, pixels, 0, 100));
		}
		if (getWobModel().isSelected()) {
			// Tiles the 100 by 100 image across the component; a width of 250 places tiles at x =
			// 0, 100 and 200, the last one clipped at the edge.
			for (int i = 0; i < comp.getBounds().width; i += 100) {
				for (int j = 0; j < comp.getBounds().height; j += 100) {
					g.drawImage(transparentSelectedImg, i, j, comp);
				}
			}
		}
		if (getWobModel().isSelected()) {
			g.setColor(Color.black);
			// The wob name is drawn near the top-left corner only while the wob is selected, over
			// the tint.
			g.drawString(getWobModel().getName(), 4, 14);
		}
	}

	/**
	 * Bounds, startup flags, opacity, fix point and cursor go through their setters, so each
	 * changed value adds its own undo edit. Snap and display mode are assigned directly, without
	 * an edit or event. visibleOnStage is left untouched. A final general event lets listeners
	 * refresh after the whole set.
	 */
	public void setConfiguration(Rectangle bounds, boolean snapToGrid, int displayMode, boolean activeAtStartup, boolean stampAtStartup, double opacity, int fixPoint, int cursorType) {

		setOperatorArea(bounds);
		this.snap = snapToGrid;
		this.displayMode = displayMode;
		setActiveAtStartup(activeAtStartup);
		setStampAtStartup(stampAtStartup);
		setOpacity(opacity);
		updateDisplayBounds();
		setFixPoint(fixPoint);
		setCursorType(cursorType);
		fireNamedChange(decodeString(""), null);
	}

	/**
	 * Each character is XORed with one of five values chosen by its index modulo 5, so the fifth
	 * character uses the same value as the first. Applying the method twice returns the input, and
	 * an empty input gives an empty result.
	 */
	private static String decodeString(String str) {	char[] chars = str.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= ((int) i % 5 == 0) ? 10 : ((int) i % 5 == 1) ? 115 : ((int) i % 5 == 2) ? 10 : ((int) i % 5 == 3) ? 29 : 50;
		}
		return new String(chars);
	}
}
