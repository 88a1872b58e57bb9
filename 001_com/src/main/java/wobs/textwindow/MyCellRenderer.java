/*
 * Draws each list entry in the font the entry names, so a drop-down of font names previews every
 * face.
 */
package wobs.textwindow;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class MyCellRenderer extends DefaultListCellRenderer {
  final TypePropertiesPanel owner;

  public MyCellRenderer(TypePropertiesPanel p) {
	owner = p;
    setOpaque(true);
  }

  @Override
  public Component getListCellRendererComponent(JList list,
      Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    
    String s = (String)value;

    // The entry's own text is used as the font family at plain style and size 12; this cast
    // expects String entries.
    setFont(new Font(s, Font.PLAIN, 12));
    setText(s);
    
    return this;
  }
}
