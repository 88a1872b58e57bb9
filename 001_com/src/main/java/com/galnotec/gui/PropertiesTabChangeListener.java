/*
 * Records in the dialog which tab index is active whenever the tabbed pane's selection changes.
 */
package com.galnotec.gui;

import com.galnotec.project.WobPropertiesPanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PropertiesTabChangeListener implements ChangeListener {
  final PropertiesDialog dialog;

  PropertiesTabChangeListener(PropertiesDialog dialog){
    this.dialog = dialog;
  }

// Stores the currently active tab when the user changes tabs:
	public void stateChanged(ChangeEvent e){
    if (dialog.selectedIndex!=-1){
      WobPropertiesPanel panel = (WobPropertiesPanel) dialog.tabbedPane.getComponentAt(dialog.selectedIndex);
    }
    // selectedIndex holds the previously active tab until this line. A value of -1 means no tab
    // has been recorded yet.
    dialog.selectedIndex=dialog.tabbedPane.getSelectedIndex();
    WobPropertiesPanel panel = (WobPropertiesPanel) dialog.tabbedPane.getComponentAt(dialog.selectedIndex);
	}
}
