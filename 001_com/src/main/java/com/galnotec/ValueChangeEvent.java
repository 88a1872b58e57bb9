/*
 * A property-change event whose name and values are set after construction rather than passed in.
 * The superclass receives nulls, and the getters are overridden to return this class's own fields.
 * They therefore yield whatever the setters last stored, and null before any setter runs.
 */
package com.galnotec;

import java.beans.PropertyChangeEvent;

public class ValueChangeEvent extends PropertyChangeEvent{
    
    private String propertyName;
    private Object newValue, oldValue;
    
    public void setPropertyName(String propName){
        
        this.propertyName = propName;
    }
    
    public void setNewValue(Object val){
        
        this.newValue = val;
    }
    
    public void setOldValue(Object val){
        
        this.oldValue = val; 
    }
    
    public Object getNewValue() {
        return this.newValue;
    }
    
    public Object getOldValue() {
        return this.oldValue;
    }
    
    public String getPropertyName() {
        return this.propertyName;
    }
    
    public ValueChangeEvent(Object src) {
        super(src, null, null, null);
    }
}
