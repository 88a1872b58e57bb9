/*
 * Holds one double as a wire parameter, which can be edited through a dialog or a number property
 * editor, serialised, and written as tagged binary data. setValue records an undoable edit with
 * the old and new numbers on the project's undo manager, assigns the field, then fires a change on
 * the wire model, so setWireModel must be called before any edit. Serialisation writes the
 * inherited wire model and then the double, and readExternal reads them back in that same order.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.LabelPropertyEditor;
import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.utils.WFUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class WireParameter$NumberParameter extends WireParameter implements Externalizable, Cloneable
{
  static final long serialVersionUID = 7580901435422951623L; 

  double value;
  
  public WireParameter$NumberParameter()
  {
  }
  
  public WireParameter$NumberParameter(double value)
  {
    this.value = value;
  }
 /*
  * opens NumberParameterDialog
  *  @see WireParameter#openInputDialog(Window)
  */
  public void openInputDialog(Window frame)
  {
    NumberParameterDialog numberParameterDialog = null;
    // frame must be a Frame or a Dialog, because any other Window fails the cast in the else
    // branch.
    if(frame instanceof Frame)
    {
      numberParameterDialog = new NumberParameterDialog(this, (Frame)frame);
    }
    else
    {
      numberParameterDialog = new NumberParameterDialog(this, (Dialog)frame);
    }
    WFUtils.showCenteredWindow(numberParameterDialog);
  }

  public void addToPropertyEditorCollection(PropertyEditorCollection pc)
  {
    pc.addPropertyEditor(new LabelPropertyEditor("", Messages.getString(decode7("")), WobHandler.getName(decode7(""))));
    // The editor starts from the current value boxed as a Double and is given a listener bound to
    // this parameter.
    NumberPropertyEditor pe = new NumberPropertyEditor(decode7(""), Messages.getString(decode7("")), new Double(getValue()));
    pe.addPropertyChangeListener(new NumberParameterListener(this));
    pc.addPropertyEditor(pe);
  }
  
  /*
   * Sets value. If value has changed a 
   * NumberParameterEdit is added to the undo manager
   */  
  public void setValue(double value)
  {
    // Uses double !=, so NaN always counts as a change, and 0.0 and -0.0 count as equal.
    if(this.value != value)
    {
      // The edit takes the old and new value before the assignment, and the wireModel lookup fails
      // unless the wire model was set.
      NumberParameterEdit edit = new NumberParameterEdit(this, this.value, value);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.value = value;
      // This is fired after the assignment, so listeners see the new value.
      wireModel.firePropertyChange(decode7(""), new Double(value));
    }
  }
  
  public double getValue()
  {
    return value;
  }

  /*
   * standard serialisation function 
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    try 
    {
      super.writeExternal(out);
      out.writeDouble(value);
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new IOException(ex);
    }
  }
  
  /*
   * standard serialisation function 
   */
  public void readExternal(ObjectInput in)
  {
    try 
    {
      super.readExternal(in);
      // This must follow writeExternal's order. A failure is printed and not rethrown, so value
      // keeps what it held.
      value = in.readDouble();
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /*
   * @see WireParameter#writeData(DataOutputStream)
   */
  protected void writeData(DataOutputStream out)
  {
    try
    {
      // Writes nine bytes: the NUMBER tag, which is 0, then the value as an eight-byte double.
      out.writeByte(WireParameter.NUMBER);
      out.writeDouble(value);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /*
   * @see WireParameter#getType()
   */
  public String getType()
  {
    return decode7("");
  }
  
  public Object clone()
  {
     // The copy has the same value and no wire model until setWireModel is called.
     return new WireParameter$NumberParameter(value);
  }
  
  /**
   * This is the same index-keyed XOR, with keys 3, 96, 105, 85 and 94 for index mod 5 of 0 through
   * 4. For example, index 5 wraps back to key 3.
   */
  private static String decode7(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 3;
        break;
      case 1:
        j = 96;
        break;
      case 2:
        j = 105;
        break;
      case 3:
        j = 85;
        break;
      default :
        j = 94;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
