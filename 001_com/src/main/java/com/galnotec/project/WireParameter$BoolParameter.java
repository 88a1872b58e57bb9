/*
 * Holds one boolean wire parameter, which can be edited through a modal dialog or a property
 * editor, serialised, and written as tagged binary data. Changes go through setValue: it records
 * an undoable edit on the project's undo manager, assigns the field and then notifies the owning
 * wire model. Java serialisation writes the inherited wire model first and the boolean after it,
 * and readExternal reads them back in that order.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.LabelPropertyEditor;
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

public class WireParameter$BoolParameter extends WireParameter implements Externalizable, Cloneable
{
  static final long serialVersionUID = 174922442785403205L; 

  boolean value;

  public WireParameter$BoolParameter()
  {
  }
  
  public WireParameter$BoolParameter(boolean value)
  {
    this.value = value;
  }
  /*
   * opens parameter input dialog
   */
  public void openInputDialog(Window frame)
  {
    BoolParameterDialog numberParameterDialog = null;
    // frame must be a Frame or a Dialog, because any other kind of Window fails the cast in the
    // else branch.
    if(frame instanceof Frame)
    {
      numberParameterDialog = new BoolParameterDialog(this, (Frame)frame);
    }
    else
    {
      numberParameterDialog = new BoolParameterDialog(this, (Dialog)frame);
    }
    WFUtils.showCenteredWindow(numberParameterDialog);
  }
  
  public void addToPropertyEditorCollection(PropertyEditorCollection pc)
  {
    pc.addPropertyEditor(new LabelPropertyEditor("", Messages.getString(decode4("")), WobHandler.getName(decode4(""))));
    BooleanPropertyEditor pe = new BooleanPropertyEditor(decode4(""), Messages.getString(decode4("")), getValue());
    pe.addPropertyChangeListener(new BoolParameterListener(this));
    pc.addPropertyEditor(pe);
  }
  
  public void setValue(boolean value)
  {
    // An equal value does nothing, so repeated sets add no undo entries. The wire model must
    // already be set through setWireModel, or the undo-manager lookup below fails.
    if(this.value != value)
    {
      // The edit is built with the old and new value while the field still holds the old one.
      BoolParameterEdit edit = new BoolParameterEdit(this, this.value, value);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.value = value;
      // This is fired after the assignment, so listeners that read getValue see the new value.
      wireModel.firePropertyChange(decode4(""), new Boolean(value));
    }
  }
  
  public boolean getValue()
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
      out.writeBoolean(value);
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
      // This must mirror writeExternal, with the wire model first and then the boolean. A failure
      // is printed and the call returns normally, so value keeps what it held.
      value = in.readBoolean();
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  protected void writeData(DataOutputStream out)
  {
    try
    {
      // Writes two bytes: the BOOLEAN tag, which is 1, and then the value as one byte. A failure
      // is printed and not passed on.
      out.writeByte(WireParameter.BOOLEAN);
      out.writeBoolean(value);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public String getType()
  {
    return decode4("");
  }
  
  public Object clone()
  {
    // The copy has the same value and no wire model until setWireModel is called.
    return new WireParameter$BoolParameter(value);
  }

  /**
   * Returns a copy of s in which each char is XORed with a key chosen by its index mod 5. For
   * example, index 7 gives 7 % 5 = 2 and key 33. Applying it twice gives back the input.
   */
  private static String decode4(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 55;
        break;
      case 1:
        j = 32;
        break;
      case 2:
        j = 33;
        break;
      case 3:
        j = 92;
        break;
      default :
        j = 3;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
