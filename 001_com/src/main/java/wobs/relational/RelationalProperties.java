/*
 * Holds two editable settings, an output index and a scale, with undo support and serialization.
 * Each setter records an undoable edit, assigns the value and fires a property change, and the
 * undo edits call back into the same setters. createPropertyEditorCollection builds a combo box
 * and a number editor whose listeners route user changes into those setters, and registers the
 * collection as a listener of this object. The combo box lists options in a different order from
 * the stored index, converted by toOutputIndex and toEditorIndex.
 */
package wobs.relational;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableDoubleEdit;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class RelationalProperties
    extends WobProperties
    implements Externalizable, PropertyEditorCollectionFactory
{
  static final long serialVersionUID = -5681937375014798157L;
  private int outputIndex = 0;
  private double scale;

  public void writeExternal(ObjectOutput out) throws IOException
  {
    try
    {
      // The cast requires an ObjectOutputStream; any other ObjectOutput fails and is rethrown as
      // an IOException.
      ObjectOutputStream output = (ObjectOutputStream) out;
      super.writeExternal(output);

      // The field order must match readExternal: the int index, then the double scale.
      output.writeInt(outputIndex);
      output.writeDouble(scale);
    }
    catch (Exception e)
    {
      System.out.println(decryptString("") + e);
      throw new IOException(e);
    }
  }

  /**
   * Errors are printed and swallowed, so a failed read leaves the fields not yet read unchanged.
   */
  public void readExternal(ObjectInput in)
  {
    try
    {
      ObjectInputStream input = (ObjectInputStream) in;
      super.readExternal(input);

      outputIndex = input.readInt();
      scale = input.readDouble();
    }
    catch (Exception e)
    {
      System.out.println(decryptString("") + e);
      if (!decryptString("").equals(e.getMessage()))
      {
        e.printStackTrace();
      }
    }
  }

  public void setOutputIndex(int outputIndex)
  {
    // A call with the current value records no edit and fires no event.
    if (this.outputIndex != outputIndex)
    {
      OutputIndexEdit edit = new OutputIndexEdit(this, this.outputIndex, outputIndex);
      getUndoManager().addEdit(edit);

      this.outputIndex = outputIndex;
      // The event carries the editor index, not the stored one: stored 0 is sent as 3.
      firePropertyChange(decryptString(""), null, new Integer(toEditorIndex(outputIndex)));
    }
  }

  public int getOutputIndex()
  {
    return outputIndex;
  }

  public void setScale(double scale)
  {
    if (this.scale != scale)
    {
      ScaleEdit edit = new ScaleEdit(this, this.scale, scale);
      getUndoManager().addEdit(edit);

      this.scale = scale;
      firePropertyChange(decryptString(""), null, new Double(scale));
    }
  }

  public double getScale()
  {
    return scale;
  }

  public PropertyEditorCollection createPropertyEditorCollection()
  {
    PropertyEditorCollection editor = new PropertyEditorCollection(this);

    // Options are listed in editor order, and the initial selection is converted from the stored
    // index.
    ComboBoxPropertyEditor outputProperty = new ComboBoxPropertyEditor(
            decryptString(""),
            Messages.getString(decryptString("")),
            new String[]
                    {
                      Messages.getString(decryptString("")),
                      Messages.getString(decryptString("")),
                      Messages.getString(decryptString("")),
                      Messages.getString(decryptString("")),
                    },
            toEditorIndex(outputIndex)
    );
    outputProperty.addPropertyChangeListener(new OutputIndexListener(this));
    editor.addPropertyEditor(outputProperty);

    NumberPropertyEditor scaleProperty = new NumberPropertyEditor(decryptString(""), Messages.getString(decryptString("")), new Double(getScale()));
    scaleProperty.addPropertyChangeListener(new ScaleListener(this));
    editor.addPropertyEditor(scaleProperty);

    // Registering the collection lets it receive the events fired by the setters.
    addPropertyChangeListener(editor);

    return editor;
  }

  /** Maps the combo box index of the editor to the stored output index. */
  final int toOutputIndex(int index)
  {
    // Editor 0, 1 and 2 map to stored 1, 2 and 3, and any other value maps to 0, which inverts
    // toEditorIndex for stored values 0 to 3.
    switch (index)
    {
    case 0:
      return 1;
    case 1:
      return 2;
    case 2:
      return 3;
    default:
      return 0;
    }
  }

  /** Maps the stored output index to the combo box index of the editor. */
  private int toEditorIndex(int index)
  {
    // Any stored value other than 0, 1 or 2 is shown as editor index 2, which toOutputIndex turns
    // back into 3.
    switch (index)
    {
    case 0:
      return 3;
    case 1:
      return 0;
    case 2:
      return 1;
    default:
      return 2;
    }
  }

  public void writeData(DataOutputStream output)
  {
    try
    {
      // Writes the same int-then-double layout as writeExternal but without the superclass fields;
      // errors are only printed.
      output.writeInt(outputIndex);
      output.writeDouble(scale);
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
  }

  private static String decryptString(String string)
  {
    char[] b = string.toCharArray();
    for (int a = 0, p = b.length; a < p; a++)
      b[a] ^= new char[]{'t', 'G', '#', '*', '@'}[a % 5];

    string = new String(b);
    return string;
  }

  /**
   * Undo and redo apply the old or new value through setOutputIndex, which also fires the property
   * change.
   */
  private static final class OutputIndexEdit extends UndoableIntegerEdit
  {
    final RelationalProperties owner;

    OutputIndexEdit(RelationalProperties properties, int oldValue, int newValue)
    {
      super(oldValue, newValue);
      owner = properties;
    }

    public void setValue(int value)
    {
      owner.setOutputIndex(value);
    }
  }

  private static final class ScaleEdit extends UndoableDoubleEdit
  {
    final RelationalProperties owner;

    ScaleEdit(RelationalProperties properties, double oldValue, double newValue)
    {
      super(oldValue, newValue);
      owner = properties;
    }

    public void setValue(double value)
    {
      owner.setScale(value);
    }
  }

  private static final class OutputIndexListener implements PropertyChangeListener
  {
    final RelationalProperties owner;

    OutputIndexListener(RelationalProperties properties)
    {
      owner = properties;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      // The combo box reports an Integer editor index, converted to the stored index before it is
      // set.
      int v = ((Integer) evt.getNewValue()).intValue();
      owner.setOutputIndex(owner.toOutputIndex(v));
    }
  }

  private static final class ScaleListener implements PropertyChangeListener
  {
    final RelationalProperties owner;

    ScaleListener(RelationalProperties properties)
    {
      owner = properties;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      // The number editor must report a Double, or the cast fails.
      double v = ((Double) evt.getNewValue()).doubleValue();
      owner.setScale(v);
    }
  }
}
