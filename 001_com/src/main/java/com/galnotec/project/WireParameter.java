/*
 * Defines the shared base for wire parameters: the type tags written first by writeData, the back
 * reference to the owning wire model, and the serialisation of that model, which each subtype runs
 * before its own fields. createParameter builds a subtype from a type name and opens its input
 * dialog straight away. Subtypes reach the undo manager through the wire model, so setWireModel
 * must run before any value changes.
 */
package com.galnotec.project;

import com.galnotec.propertyeditor.PropertyEditorCollection;

import java.awt.Window;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Logic that is common for all parameter types (Number, Boolean, Text, Color, ...)
 * 
 */

public abstract class WireParameter implements Cloneable, Externalizable
{
  static final long serialVersionUID = 2853603763131236L; 

  // parameter types:
  public static final int NUMBER = 0;
  public static final int BOOLEAN = 1;
  public static final int TEXT = 2;
  public static final int COLOR = 3;
  public static final int NUMBER2D = 4;

  /**
   * This is null until setWireModel or readExternal assigns it.
   */
  protected WireModel wireModel;

  protected static WireParameter createParameter(String parameterType, Window frame)
  {
    WireParameter parameter;
    // parameterType must not be null, since equals is called on it. Each name is tested against a
    // decoded string in turn.
    if(parameterType.equals(decode("")))
    {
      parameter = new WireParameter$NumberParameter();
    }
    else if(parameterType.equals(decode("")))
    {
      parameter = new WireParameter$BoolParameter();
    }
    else if(parameterType.equals(decode("")))
    {
      parameter = new WireParameter$TextParameter();
    }
    else if(parameterType.equals(decode("")))
    {
      parameter = new WireParameter$ColorParameter();
    }
    else
    {
      // Any name that matches none of the four earlier tests yields a two-dimensional number
      // parameter.
      parameter = new WireParameter$Number2DParameter();
    }
    // The dialog opens before the parameter is returned, and the returned parameter has no wire
    // model yet.
    parameter.openInputDialog(frame);
    return parameter;
  }

  /*
   * opens parameter input dialog
   */
  public abstract void openInputDialog(Window frame);

  public void setWireModel(WireModel model)
  {
    wireModel = model;
  }

  public abstract String getType();

  /*
   * Writes the type byte, followed by type specific data.
   */
  protected abstract void writeData(DataOutputStream out);
  public abstract Object clone();

  /*
   * standard serialisation function 
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    try
    {
      // Each subtype calls this first and then appends its own fields, so the wire model always
      // comes first in the stream.
      out.writeObject(wireModel);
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
      // A failure is printed and not rethrown, which leaves wireModel as it was.
      wireModel = (WireModel) in.readObject();
    } 
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
  }
  
  public abstract void addToPropertyEditorCollection(PropertyEditorCollection pc);

  /**
   * XORs each char with a key chosen by index mod 5. For example, index 3 gives key 38.
   */
  private static String decode(String s) 
  {
    char c[] = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
      case 0:
        j = 1;
        break;
      case 1:
        j = 122;
        break;
      case 2:
        j = 1;
        break;
      case 3:
        j = 38;
        break;
      default :
        j = 49;
      }
      c[i] = (char)(c[i] ^ j);
    }
    return new String(c);
  }
}
