/*
 * Edits a string property in a word-wrapped, multi-line text area placed inside a scroll pane.
 * Changes reach listeners only when focus leaves the area, since Enter adds a newline instead of
 * firing an action.
 */
package com.galnotec.propertyeditor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor implemented as a multi-line text area
 *
 */
public class TextPropertyEditor extends WfPropertyEditor {
  
  private JScrollPane scrollPane;
  JTextArea textArea;
  
  public TextPropertyEditor(String id,String label,String value,int rows) {
    
    super(id,label);

    // create text editing area
    textArea = new JTextArea(value,rows,0);
    textArea.setBorder(BorderFactory.createEmptyBorder());
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent fe) {}
      public void focusLost(FocusEvent fe) {
        firePropertyChange(textArea.getText());
      }
    });

    // add scroller
    scrollPane = new JScrollPane(textArea);
    // Opting out keeps the list from stretching other editors' rows to this area's height.
    _useCommonHeight(false); // each text editor can be different height than common height
    setLabelPosition(WfPropertyEditor.TOP_POSITION);
    
  }

  public JComponent getEditor() {
    return scrollPane;
  }

  public void setValue(Object obj) {
    String s = (String)obj;
    // Compares trimmed text, so a value differing only in outer whitespace leaves the user's text
    // as typed; a null value throws NullPointerException.
    if(!textArea.getText().trim().equals(s.trim())) textArea.setText(s);
  }

}
