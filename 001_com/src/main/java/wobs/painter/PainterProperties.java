/*
 * Holds the painter's pen color, pen size and undo flag, and writes them in two forms: Java
 * externalization after the superclass state, and a compact data stream that PainterWob.readData
 * reads back in the same order. Each setter acts only on a real change, first registering an
 * undoable edit with the old and new value, then assigning and firing a property change.
 * createPropertyEditorCollection builds one editor per setting whose listener calls that setter,
 * and subscribes the collection to this object's change events, so editor input and undo both pass
 * through the setters.
 */
package wobs.painter;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableColorEdit;
import com.galnotec.undo.UndoableDoubleEdit;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class PainterProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory
{
	static final long serialVersionUID = -15244327542704432L;
	
	private Color penColor = Color.BLACK;
	private double penSize = 2;
	private boolean undoEnabled = true;
	
	/**
	 * Writes superclass state, then color as a packed RGB int, size as a double and the flag;
	 * readExternal must read in exactly this order. Any failure, including the cast when the
	 * stream is not an ObjectOutputStream, is printed and rethrown as IOException.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		try
		{
			ObjectOutputStream oOut = (ObjectOutputStream) out;
			//write super class
			super.writeExternal(oOut);
			// write object
			oOut.writeInt(penColor.getRGB());
			oOut.writeDouble(penSize);
			oOut.writeBoolean(undoEnabled);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	/**
	 * Reads in the order writeExternal wrote; unlike the writer it prints and swallows any
	 * failure, so fields after the failing read keep their previous values.
	 */
	@Override
	public void readExternal(ObjectInput in)
	{
		try
		{
			ObjectInputStream oIn = (ObjectInputStream) in;
			// Read super class
			super.readExternal(oIn);
			// read object
			penColor = new Color(oIn.readInt());
			penSize = oIn.readDouble();
			undoEnabled = oIn.readBoolean();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void setPenSize(double value)
	{
		// Equal values return without an undo edit or event; the edit below must capture penSize
		// before it is overwritten.
		if (this.penSize != value)
		{
			PenSizeEdit undoable = new PenSizeEdit(this, penSize, value);
			getUndoManager().addEdit(undoable);
			
			this.penSize = value;
			firePropertyChange(decodeText(""), null, new Double(penSize));			
		}
	}
	public double getPenSize()
	{
		return penSize;
	}

	public Color getPenColor()
	{
		return penColor;
	}

	public void setPenColor(Color color)
	{
		// Color.equals compares the packed RGBA value, so another instance with the same
		// components counts as unchanged.
		if (!this.penColor.equals(color))
		{
			PenColorEdit undoable = new PenColorEdit(this, penColor, color);
			getUndoManager().addEdit(undoable);
			
			penColor = color;
			firePropertyChange(decodeText(""), null, color);			
		}
	}

	/**
	 * @param undoEnabled The undoEnabled to set.
	 */
	public void setUndoEnabled(boolean undoEnabled)
	{
		if (this.undoEnabled != undoEnabled)
		{
			UndoEnabledEdit undoable = new UndoEnabledEdit(this, this.undoEnabled, undoEnabled);
			getUndoManager().addEdit(undoable);
			
			this.undoEnabled = undoEnabled;
			firePropertyChange(decodeText(""), null, new Boolean(this.undoEnabled));			
		}
	
	}

	/**
	 * @return Returns the undoEnabled.
	 */
	public boolean isUndoEnabled()
	{
		return undoEnabled;
	}
	
	public PropertyEditorCollection createPropertyEditorCollection()
	{
		PropertyEditorCollection cl = new PropertyEditorCollection(this);

		// The editor's range of 1 to 1000 matches the clamp PainterWob applies to its brush size
		// inport.
		NumberPropertyEditor penSizeEditor = new NumberPropertyEditor(decodeText(""),
				Messages.getString(decodeText("")), new Double(getPenSize()));
		penSizeEditor.setMin(new Double(1));
		penSizeEditor.setMax(new Double(1000));
		penSizeEditor.addPropertyChangeListener(new PenSizeListener(this));
		cl.addPropertyEditor(penSizeEditor);
		
		ColorPropertyEditor penColorEditor = new ColorPropertyEditor(decodeText(""),
				Messages.getString(decodeText("")), penColor);
		penColorEditor.addPropertyChangeListener(new PenColorListener(this));
		cl.addPropertyEditor(penColorEditor);

		BooleanPropertyEditor undoBooleanEditor = new BooleanPropertyEditor(decodeText(""),
				Messages.getString(decodeText("")), isUndoEnabled());
		undoBooleanEditor.addPropertyChangeListener(new UndoEnabledListener(this));
		cl.addPropertyEditor(undoBooleanEditor);

		// Subscribing the collection lets it receive the change events fired by the setters,
		// including those run by undo edits.
		addPropertyChangeListener(cl);
		return cl;
	}




    /**
     * Compact form read by PainterWob.readData: RGB int, size narrowed to float, then the flag. A
     * write failure is printed, not rethrown, so the stream may hold a partial record.
     */
    @Override
    public void writeData(DataOutputStream out) {
        try {
            out.writeInt(penColor.getRGB());
            out.writeFloat((float) penSize);
            out.writeBoolean(undoEnabled);            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * XORs each char with one of five keys chosen by index mod 5, a different key set from the one
	 * in Messages.
	 */
	private static String decodeText(String s) {
		char[] ca=s.toCharArray();
		for(int i=0;i<ca.length;i++) {
			ca[i]^=((((i%5)==0)?(75):(((i%5)==1)?(62):(((i%5)==2)?(120):(((i%5)==3)?(92):(31))))));
		}
		s=new String(ca);
	return s;
		}

	/**
	 * Kept by the undo manager with the old and new size; setValue routes the value back through
	 * setPenSize, so it gets the same change check and event.
	 */
	private static final class PenSizeEdit extends UndoableDoubleEdit {
	    final PainterProperties owner;

	    PenSizeEdit(PainterProperties painterproperties, double d, double d1) {
	        super(d, d1);
	        owner = painterproperties;
	    }

	    @Override
	    public void setValue(double d) {
	        owner.setPenSize(d);
	    }
	}

	/**
	 * Same as PenSizeEdit, for the pen color via setPenColor.
	 */
	private static final class PenColorEdit extends UndoableColorEdit {
	    final PainterProperties owner;

	    PenColorEdit(PainterProperties painterproperties, Color color, Color color1) {
	        super(color, color1);
	        owner = painterproperties;
	    }

	    @Override
	    public void setValue(Color color) {
	        owner.setPenColor(color);
	    }
	}

	private static final class UndoEnabledEdit extends UndoableBooleanEdit {
	    final PainterProperties owner;

	    UndoEnabledEdit(PainterProperties painterproperties, boolean flag, boolean flag1) {
	        super(flag, flag1);
	        owner = painterproperties;
	    }

	    @Override
	    public void setValue(boolean flag) {
	        owner.setUndoEnabled(flag);
	    }
	}

	/**
	 * Applies the size editor's new value; the cast requires it to be a Double, otherwise
	 * ClassCastException.
	 */
	private static final class PenSizeListener implements PropertyChangeListener {
	    final PainterProperties owner;

	    PenSizeListener(PainterProperties painterproperties) {
	        owner = painterproperties;
	    }

	    public void propertyChange(PropertyChangeEvent propertychangeevent) {
	        double d = ((Double) propertychangeevent.getNewValue()).doubleValue();
	        owner.setPenSize(d);
	    }
	}

	private static final class PenColorListener implements PropertyChangeListener {
	    final PainterProperties owner;

	    PenColorListener(PainterProperties painterproperties) {
	        owner = painterproperties;
	    }

	    public void propertyChange(PropertyChangeEvent propertychangeevent) {
	        Color color = (Color) propertychangeevent.getNewValue();
	        owner.setPenColor(color);
	    }
	}

	private static final class UndoEnabledListener implements PropertyChangeListener {
	    final PainterProperties owner;

	    UndoEnabledListener(PainterProperties painterproperties) {
	        owner = painterproperties;
	    }

	    public void propertyChange(PropertyChangeEvent propertychangeevent) {
	        boolean flag = ((Boolean) propertychangeevent.getNewValue()).booleanValue();
	        owner.setUndoEnabled(flag);
	    }
	}
}
