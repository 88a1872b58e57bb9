/*
 * Holds a pair of doubles as one wire parameter, which can be edited through a dialog or through
 * two number property editors, one per coordinate. setX and setY each record their own undoable
 * edit on the project's undo manager and fire their own change on the wire model, so changing both
 * coordinates creates two undo entries. Serialisation writes the inherited wire model, then x,
 * then y, and readExternal reads them in that order. The binary form uses the NUMBER2D tag.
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

public class WireParameter$Number2DParameter extends WireParameter implements Externalizable, Cloneable
{
  static final long serialVersionUID = 1912364795437894231L; 

  double x;
  double y;
  
  public WireParameter$Number2DParameter()
  {    
  }
  
  public WireParameter$Number2DParameter(double x, double y)
  {
    this.x = x;
    this.y = y;
  }
  
 /*
  * opens Number2DParameterDialog
  *  @see WireParameter#openInputDialog(Window)
  */
  public void openInputDialog(Window frame)
  {
    Number2DParameterDialog numberParameterDialog = null;
    // frame must be a Frame or a Dialog, because any other Window fails the cast.
    if(frame instanceof Frame)
    {
      numberParameterDialog = new Number2DParameterDialog(this, (Frame)frame);
    }
    else
    {
      numberParameterDialog = new Number2DParameterDialog(this, (Dialog)frame);
    }
    WFUtils.showCenteredWindow(numberParameterDialog);
  }
  
  public void addToPropertyEditorCollection(PropertyEditorCollection pc)
  {
    pc.addPropertyEditor(new LabelPropertyEditor("", Messages.getString(decode6("")), WobHandler.getName(decode6(""))));
  
    // After the label, two editors are added, x first and then y, each seeded with the current
    // coordinate boxed as a Double and given its own listener.
    NumberPropertyEditor pe = new NumberPropertyEditor(decode6(""), Messages.getString(decode6("")), new Double(getX()));
    pe.addPropertyChangeListener(new Number2DXListener(this));
    pc.addPropertyEditor(pe);
    pe = new NumberPropertyEditor(decode6(""), Messages.getString(decode6("")), new Double(getY()));
    pe.addPropertyChangeListener(new Number2DYListener(this));
    pc.addPropertyEditor(pe);
  } 
  
  /*
   * Sets x value. If x has changed a 
   * Number2DXEdit is added to the undo manager
   */
  public void setX(double x)
  {
    // This uses double !=, so setting NaN always counts as a change because NaN != NaN, while 0.0
    // and -0.0 compare equal and count as no change.
    if(this.x != x)
    {
      // The edit captures the old and new x before the field is assigned, and the wireModel lookup
      // needs setWireModel to have run.
      Number2DXEdit edit = new Number2DXEdit(this, this.x, x);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.x = x;
      // This is fired after the assignment, so listeners see the new x.
      wireModel.firePropertyChange(decode6(""), new Double(x));
    }
  }
  
  public double getX()
  {
    return x;
  }
  
  /*
   * Sets y value. If y has changed a 
   * Number2DYEdit is added to the undo manager
   */  
  public void setY(double y)
  {
    // The same rules as setX apply here, to y alone. The NaN and signed-zero cases behave
    // identically.
    if(this.y != y)
    {
      Number2DYEdit edit = new Number2DYEdit(this, this.y, y);
      wireModel.getSourceWobModel().getProject().getUndoManager().addEdit(edit);
      this.y = y;
      wireModel.firePropertyChange(decode6(""), new Double(y));
    }
  }
  
  public double getY()
  {
    return y;
  }

  /*
   * standard serialisation function 
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    try 
    {
      super.writeExternal(out);
      out.writeDouble(x);
      out.writeDouble(y);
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
      // x is read before y to match writeExternal. A failure is printed and not passed on, and any
      // field not yet read keeps its old value.
      x = in.readDouble();
      y = in.readDouble();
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
      // Writes 17 bytes: the NUMBER2D tag, which is 4, then x and y as eight-byte doubles in that
      // order.
      out.writeByte(WireParameter.NUMBER2D);
      out.writeDouble(x);
      out.writeDouble(y);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public String getType()
  {
    return decode6("");
  }
  
  public Object clone()
  {
    // The copy has the same coordinates and no wire model until setWireModel is called.
    return new WireParameter$Number2DParameter(x, y);
  }

  /**
   * This is the same index-keyed XOR, with keys 104, 125, 9, 32 and 20 for index mod 5 of 0
   * through 4. For example, index 9 gives 9 % 5 = 4 and key 20.
   */
  private static String decode6(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 104;
        break;
      case 1:
        j = 125;
        break;
      case 2:
        j = 9;
        break;
      case 3:
        j = 32;
        break;
      default :
        j = 20;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
