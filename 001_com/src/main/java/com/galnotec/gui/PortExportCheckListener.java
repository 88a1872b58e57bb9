package com.galnotec.gui;

import com.galnotec.project.Port;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class PortExportCheckListener implements ActionListener {
  final Port port;
  final JCheckBox checkBox;
  final WobPortsDialog owner;

  PortExportCheckListener(WobPortsDialog owner, Port port, JCheckBox checkBox){
    this.owner = owner;
    this.port = port;
    this.checkBox = checkBox;
  }

// When an export create box is selected:
  public void actionPerformed(ActionEvent ev) {
    // Create an export if the box is checked, remove it if it is unchecked:
    if (((JCheckBox)ev.getSource()).isSelected()==true){
      port.createExport(owner);
    } else {
      port.removeExports();
    }
    // In all cases, the check box must reflect the current state of the port:
    checkBox.setSelected(port.isExporting());
  }
}
