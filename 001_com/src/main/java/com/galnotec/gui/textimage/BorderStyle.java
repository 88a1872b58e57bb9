/*
 * Base type for border settings. Each subclass supplies a display name, a deep copy, binary
 * writeTo and readFrom of its own fields, a Swing Border and an editor window. toString returns
 * the name, so a style shows its name in lists.
 */
package com.galnotec.gui.textimage;

import java.awt.Dialog;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.border.Border;

public abstract class BorderStyle {

  public abstract String getName();

  @Override
  public String toString() {
    return getName();
  }

  public abstract BorderStyle copy();

  public abstract void writeTo(ObjectOutput out);

  public abstract void readFrom(ObjectInput in);

  @Override
  public boolean equals(Object obj) {
    // Equality compares only getName results, so two styles of the same kind with different
    // colours or sizes count as equal.
    if (obj instanceof BorderStyle) {
      return ((BorderStyle)obj).getName().equals(getName());
    } else {
      return false;
    }
  }

  public abstract Border createBorder();

  public abstract void showEditor(Dialog parent);

}
