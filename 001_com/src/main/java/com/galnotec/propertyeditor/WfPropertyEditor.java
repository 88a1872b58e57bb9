package com.galnotec.propertyeditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

public abstract class WfPropertyEditor {
  private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private String propertyId;
  private String label;
  private boolean enabled=true;
  private int labelPosition=0;
  private boolean commonHeightUsed=true;
  
  public static final int LEFT_POSITION = 0;
  public static final int TOP_POSITION = 1;

  
  public WfPropertyEditor(String propertyId, String label) {
    this.propertyId = propertyId;
    this.label = label;
 }

  public abstract void setValue(Object obj);
  public abstract JComponent getEditor();

  public String getInfoString() { return null;}

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changeSupport.addPropertyChangeListener(l);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener l) {
    changeSupport.removePropertyChangeListener(l);
  }  
  
  public void firePropertyChange(Object value) {
    changeSupport.firePropertyChange(propertyId,null,value);
  }
  
  /**@return property identifier name*/
  public String getPropertyId() { return propertyId; }

  protected String _getLabel() { return label;}

  /**Sets whether the editor is enabled*/
  public void setEnabled(boolean b) { enabled=b; }
  /**Returns whether the editor is enabled*/
  public boolean isEnabled() { return enabled; }

  
  /**Sets where to display the text label*/
  public void setLabelPosition(int position) {labelPosition=position;}
  protected int _getLabelPosition() {return labelPosition;}

  /**Sets whether this has to share a common height field with other controls*/
  public void _useCommonHeight(boolean is) { commonHeightUsed=is; }
  protected boolean _isCommonHeightUsed() { return commonHeightUsed; }
  
}
