/*
 * Edits a string property through one of two widgets, chosen by the constructor: a plain text
 * field, or an editable combo box that also offers preset choices. Only one of textField and
 * comboBox is ever set, and getEditor, getText, setText and setEnabled branch on which one that
 * is. Edited text reaches property-change listeners on an action event and again on focus loss.
 */
package com.galnotec.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class StringPropertyEditor extends WfPropertyEditor {

  private JTextField textField;
  private JComboBox comboBox;

  public StringPropertyEditor(String id,String label, String s) {
    super(id,label);
    textField= new JTextField(s);
    textField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        firePropertyChange(getText());
      }
    });
    textField.addFocusListener(new MyFocusListener());
  }

  public StringPropertyEditor(String id, String label, String s, String[] list) {
    super(id,label);
    // The preset choices come from list, but the user can still type any text because the box is
    // editable.
    comboBox = new JComboBox( list );
    comboBox.setEditable( true );
    // Set before the action listener is added, so showing the initial value fires no property
    // change.
    comboBox.setSelectedItem( s );
    comboBox.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        firePropertyChange(getText());
      }
    });
    
    comboBox.addFocusListener(new MyFocusListener());
  }

  public JComponent getEditor() {
    if(textField!=null) {
      return textField;
    } else {
      return comboBox;
    }
  }

  class MyFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {}
    /**
     * Leaving the field by tabbing or clicking elsewhere pushes the value too, not only pressing
     * Enter.
     */
    public void focusLost(FocusEvent e) {
      firePropertyChange(getText());
    }
  }

 
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if(comboBox!=null) comboBox.setEnabled(enabled);
    if(textField!=null) textField.setEnabled(enabled);
  }
  
  final String getText() {
    if(textField!=null) {
     return textField.getText();
    } else {
      // Returns null when nothing is selected, which setValue checks for.
      return (String)comboBox.getSelectedItem();
    }
  }

  private void setText(String s) {
    if(textField!=null) {
     textField.setText(s);
    } else {
      comboBox.setSelectedItem(s);
    }
  }

  public void setValue(Object value) {
    
    String s = (String)value;
    // Writes only when the text differs, so pushing back the value just fired does not reset the
    // caret or selection, nor fire the combo box's action listener again.
    if((getText()==null) || (!getText().equals(s))) {
      setText(s);
    }

  }

}
