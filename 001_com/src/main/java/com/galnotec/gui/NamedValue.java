/*
 * Pairs a key with a display label. toString shows the label, so list and combo renderers display
 * the label.
 */
package com.galnotec.gui;

class NamedValue implements Comparable {
  public final String key;
  public final String label;
  final PropertiesDialog2 owner;

  public NamedValue(PropertiesDialog2 owner, String key, String label) {
    this.owner = owner;
    this.key = key;
    this.label = label;
  }

  public String toString() {
    return label;
  }

  public boolean isNull(){
    return (key==null);
  }

  /**
   * An entry with a null key sorts before everything. Otherwise labels are compared with the other
   * object's toString, so "Beta" versus "Alpha" gives a positive result.
   */
  public int compareTo(Object o) {
    if (this.key == null) return -1;
    String s = o.toString();
    return label.compareTo(s);
  }

}
