/*
 * Keeps a TargetAreaView in step with its model by matching each property change's name against a
 * chain of decoded names. The matching branch detaches the view, recomputes its bounds, refreshes
 * its layer label, updates the status line, selection or visibility, or moves focus to it. The
 * branches are tested in order, and at most one of them runs for each event.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class TargetAreaPropertyListener implements PropertyChangeListener{
    
	/**
	 * The view that every branch updates; TargetAreaFocusTask also reads it when it runs later.
	 */
	final TargetAreaView view;
	
	TargetAreaPropertyListener(TargetAreaView v){
	    this.view = v;
	}
    
    public void propertyChange(PropertyChangeEvent propertyChangeEvent){
    	if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
    		view.detach();
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
		    view._updateBounds();
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
		    view._getLayerLabel().refresh();
        }else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
            // The area status is shown only while this view is the single selected one; otherwise
            // WF.showStatus is given an empty string.
            if(view.isSingleSelected())
                view.showAreaStatus();
            else
                WF.showStatus("");
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
			view._updateSelection(view._isSelected());
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
			// Visibility follows the model's isVisibleOnStage, and the label is refreshed
			// afterwards so it reflects the new state.
			view.setVisible(view._getModel().isVisibleOnStage());
			view._getLayerLabel().refresh();
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
		    view.layerLabel.refresh();
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
			view.layerLabel.refresh();			
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
		    // Refreshes the label and updates the view, recomputes its bounds, and repaints last
		    // so that drawing uses the new bounds.
		    view.layerLabel.refresh(); 
		    view.update();
        	view._updateBounds();
    		view.repaint();	   		
		}else if(propertyChangeEvent.getPropertyName().equals(decodeString(""))){
			// The focus request is queued on the event dispatch thread, so it runs only after the
			// current event handling has finished.
			SwingUtilities.invokeLater(new TargetAreaFocusTask(this));
		}
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encodedString) {
        // Returns a string of the same length in which each char is XORed with one of five keys
        // chosen by index mod 5; for example, index 6 uses the case 1 key.
        char[] chars = encodedString.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '(';
                    break;
                case 1:
                    key = 'A';
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = ')';
                    break;
                default:
                    key = '=';
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
