package com.galnotec.propertyeditor;

import com.galnotec.WobHandler;
import com.galnotec.gui.WF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a list of property editors, each with its label.
 *
 */
public class PropertyEditorList extends JPanel {

  private Vector editors = new Vector();
  private String helpTopic;
  private boolean wobMode;

  /**Show help topic associated with this property list*/
  public void showHelp() {
    if(wobMode) {
      try {
        WobHandler.showWobHelp(helpTopic+decode(""));
      } catch (Exception e) {
        e.printStackTrace();  
      }
    } else {
      WF.showMainHelp(helpTopic);
    }
  }
  
  
  /**@param wobMode if TRUE, help is shown through the wob handler */
  public PropertyEditorList(String helpTopic, boolean wobMode) {
    this.wobMode=wobMode;
    this.helpTopic = helpTopic;
    setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
  }

  public boolean containsProperties() {
    return editors.size() > 0;
  }

  /**Add all components*/
  public void finishedAddingCollections() {

    // add each property editor
    int y = -1;
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1;
    c.weighty = 1;

    int commonHeight=0;
    // find highest property editor requiring common height
    for (Enumeration e = editors.elements(); e.hasMoreElements(); ) {
      WfPropertyEditor pe = (WfPropertyEditor)e.nextElement();
      if (pe._isCommonHeightUsed()) {
        commonHeight=Math.max(pe.getEditor().getPreferredSize().height,commonHeight);
      }
    }
    
    for (Enumeration e = editors.elements(); e.hasMoreElements(); ) {
      final WfPropertyEditor pe = (WfPropertyEditor)e.nextElement();
      // label
      y++;
      c.gridx = 0;
      c.gridy = y;
      c.weightx = 1;
      c.gridwidth = 1;
      c.insets = new Insets(1,1,1,1);
      c.anchor=GridBagConstraints.NORTHEAST;

      // add label
      String label = pe._getLabel()+"";
      JLabel labelField=new JLabel(label,JLabel.RIGHT);
      labelField.setPreferredSize(new Dimension(labelField.getPreferredSize().width,commonHeight)); 
      
      c.fill=GridBagConstraints.BOTH;
      labelField.setAlignmentY(JLabel.TOP_ALIGNMENT); //top align it
      add(labelField, c);

      // add editor

      c.insets = new Insets(1,5,1,1);
      if(pe._getLabelPosition()==WfPropertyEditor.TOP_POSITION) labelField.setVerticalAlignment(JLabel.TOP);
      
      // propery editor
      c.weightx = 10000;
      c.fill = GridBagConstraints.BOTH;
      c.gridwidth = 1;
      c.gridx = 1;

      if(pe._isCommonHeightUsed()) {
        add(addToFixedHeightPanel(pe.getEditor(),commonHeight),c);
      } else {
        add(pe.getEditor(), c);
      }

      // add tool tip for property editor.

      final String s = pe.getInfoString();
      // add focus listener
      if (s != null) {
        pe.getEditor().setToolTipText(s);
        pe.getEditor().addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
            WF.showStatus(pe.getInfoString());
          }

          public void focusLost(FocusEvent e) {
            WF.showStatus("");
          }
        });
      }

    }

    // add an empty panel for spacing
    y++;
    c.gridx = 0;
    c.gridy = y;
    c.weighty = 1000000000;
    c.insets=new Insets(0,0,0,0); // zero length
    c.gridwidth = 2;
    add(new JPanel(), c);

  }
  

  
  //Wraps the editor in a panel with the given preferred height
  private JComponent addToFixedHeightPanel(JComponent editor, int targetHeight) {
    
    JPanel fixedHeightPanel=new JPanel();
    fixedHeightPanel.setPreferredSize(new Dimension(0,targetHeight));
    fixedHeightPanel.setLayout(new BorderLayout());
    fixedHeightPanel.add(decode(""),editor);

    return fixedHeightPanel;

  }
    
  /**Add a property editor collection to this property list*/
  public void addCollection(PropertyEditorCollection collection) {
    editors.addAll(collection.getPropertyEditors());
  }
  
  

  
  
  
  private static String decode(String value) {
    
    char[] chars = value.toCharArray();
    int len = chars.length;
    int key;
    for(int i=0; i<len; i++) {
      
      switch (i%5) {
      case 0:
        key = 30;
        break;
      case 1:
        key = 41;
        break;
      case 2:
        key = 111;
        break;
      case 3:
        key = 105;
        break;
      default:
        key = 115;
      }
      
      chars[i] = (char)(chars[i] ^ key);
      
    }
    
    return new String(chars);
    
    
  }  
  
}
