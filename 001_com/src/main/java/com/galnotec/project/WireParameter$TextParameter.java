/*
 * Holds one String as a wire parameter, which can be edited through a dialog or a text property
 * editor, serialised, and written as tagged binary data. setValue records an undoable edit on the
 * project's undo manager, assigns the field, and then fires a change on the wire model, which must
 * already be set. Both Java serialisation and the binary form store the text with writeUTF, after
 * the inherited wire model or the TEXT tag respectively.
 */
package com.galnotec.project;

import com.galnotec.WobHandler;
import com.galnotec.propertyeditor.LabelPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.TextPropertyEditor;
import com.galnotec.utils.WFUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class WireParameter$TextParameter extends WireParameter implements Externalizable, Cloneable
{
  static final long serialVersionUID = 378092118541361234L; 

  String value;

  public WireParameter$TextParameter()
  {
  }

  public WireParameter$TextParameter(String value)
  {
    this.value = value;
  }
  /*
   * opens TextParameterDialog
   * @see WireParameter#openInputDialog(Window)
   */
  public void openInputDialog(Window frame)
  {
    TextParameterDialog textParameterDialog = null;
    // frame must be a Frame or a Dialog, because any other Window fails the cast.
    if(frame instanceof Frame)
    {
      textParameterDialog = new TextParameterDialog(this, (Frame)frame);
    }
    else
    {
      textParameterDialog = new TextParameterDialog(this, (Dialog)frame);
    }
    WFUtils.showCenteredWindow(textParameterDialog);
  }
  
  public void addToPropertyEditorCollection(PropertyEditorCollection pc)
  {
    pc.addPropertyEditor(new LabelPropertyEditor("", Messages.getString(decode8("")), WobHandler.getName(decode8(""))));
    // The label is added before the text editor, which starts from the current value.
    TextPropertyEditor pe = new TextPropertyEditor(decode8(""), Messages.getString(decode8("")), getValue(), 4);
    pe.addPropertyChangeListener(new TextParameterListener(this));
    pc.addPropertyEditor(pe);
  }

  /*
   * Sets value. If value has changed a 
   * TextParameterEdit is added to the undo manager
   */
  public void setValue(String value)
  {
    if(this.value != value)
    {
      // The edit takes the old and new text before the field changes, and it needs wireModel to be
      // set already.
      TextParameterEdit edit = new TextParameterEdit(this, this.value, value);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.value = value;
      // This is fired after the assignment, so listeners see the new text.
      wireModel.firePropertyChange(decode8(""), value);
     }
  }
  
  public String getValue()
  {
    return value;
  }

  /*
   * standard serialisation function 
   */
  public void writeExternal(ObjectOutput out)
  {
    // Failures, including writeUTF rejecting text over 65535 encoded bytes, are printed here and
    // not passed on to the caller.
    try 
    {
      super.writeExternal(out);
      out.writeUTF(value);
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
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
      // The wire model is read first and then the text, matching writeExternal. A failure is
      // printed and value stays as it was.
      value = in.readUTF();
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
      // The TEXT tag, which is 2, is followed by writeUTF's two-byte length and modified UTF-8
      // bytes. For example, "abc" takes 1 + 2 + 3 = 6 bytes.
      out.writeByte(WireParameter.TEXT);
      out.writeUTF(value);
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
    return decode8("");
  }

  public Object clone()
  {
    // Strings are immutable, so sharing the value is enough. The copy has no wire model until
    // setWireModel is called.
    return new WireParameter$TextParameter(value);
  }

  /**
   * This is the same index-keyed XOR, with keys 68, 122, 26, 120 and 98 for index mod 5 of 0
   * through 4.
   */
  private static String decode8(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 68;
        break;
      case 1:
        j = 122;
        break;
      case 2:
        j = 26;
        break;
      case 3:
        j = 120;
        break;
      default :
        j = 98;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
