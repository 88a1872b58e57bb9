/*
 * Holds one AWT Color as a wire parameter, which can be edited through a dialog or a colour
 * property editor, serialised, and written as tagged binary data. setValue records an undoable
 * edit holding the old and new colours on the project's undo manager, assigns the field, then
 * fires a change on the wire model, so the wire model must be set first. Serialisation writes the
 * inherited wire model and then the Color object, while the binary output keeps only the packed
 * RGB int.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.LabelPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class WireParameter$ColorParameter extends WireParameter implements Externalizable, Cloneable
{
  static final long serialVersionUID = 541620381364413982L; 

  Color value;

  public WireParameter$ColorParameter()
  {
  }
  
  public WireParameter$ColorParameter(Color value)
  {
    this.value = value;
  }
 /*
  * opens ColorParameterDialog
  * @see WireParameter#openInputDialog(Window)
  */
  public void openInputDialog(Window frame)
  {
    ColorParameterDialog numberParameterDialog = null;
    // frame must be a Frame or a Dialog, because any other Window fails the cast in the else
    // branch.
    if(frame instanceof Frame)
    {
      numberParameterDialog = new ColorParameterDialog(this, (Frame)frame);
    }
    else
    {
      numberParameterDialog = new ColorParameterDialog(this, (Dialog)frame);
    }
    WFUtils.showCenteredWindow(numberParameterDialog);
  }
  
  public void addToPropertyEditorCollection(PropertyEditorCollection pc)
  {
    pc.addPropertyEditor(new LabelPropertyEditor("", Messages.getString(decode5("")), WobHandler.getName(decode5(""))));
    ColorPropertyEditor pe = new ColorPropertyEditor(decode5(""), Messages.getString(decode5("")), getValue());
    pe.addPropertyChangeListener(new ColorParameterListener(this));
    pc.addPropertyEditor(pe);
  }
  
  /*
   * Sets value. If value has changed a 
   * ParameterColorEdit is added to the undo manager
   */
  public void setValue(Color value)
  {
    if(this.value != value)
    {
      // The edit takes the previous and new colour before the field changes, and it needs
      // wireModel to be set already.
      ParameterColorEdit edit = new ParameterColorEdit(this, this.value, value);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.value = value;
      // This is fired after the assignment, so listeners that query getValue see the new colour.
      wireModel.firePropertyChange(decode5(""), value);
    }
  }
  
  public Color getValue()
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
      out.writeObject(value);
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
      // This must mirror writeExternal, with the wire model first and then the Color. A failure is
      // printed and the call returns normally, leaving value unchanged.
      value = (Color)in.readObject();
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
      // Five bytes in all: the COLOR tag, which is 3, then getRGB as a four-byte int with alpha in
      // the top byte. For example, opaque red is written as 0xFFFF0000. An exception here is
      // printed and not passed on.
      out.writeByte(WireParameter.COLOR);
      out.writeInt(value.getRGB());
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
    return decode5("");
  }
  
  public Object clone()
  {
    // The copy shares the Color object, which AWT treats as immutable, and has no wire model until
    // setWireModel is called.
    return new WireParameter$ColorParameter(value);
  }

  /**
   * This is the same index-keyed XOR, with keys 76, 119, 2, 79 and 36 for index mod 5 of 0 through
   * 4. For example, index 6 gives key 119.
   */
  private static String decode5(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 76;
        break;
      case 1:
        j = 119;
        break;
      case 2:
        j = 2;
        break;
      case 3:
        j = 79;
        break;
      default :
        j = 36;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
