/*
 * Button action that removes all text from the given text area each time it fires.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

final class ClearTextListener2 implements ActionListener {

    final JTextArea area;

    ClearTextListener2(JTextArea area) {
        this.area = area;
    }

    public void actionPerformed(ActionEvent event) {
        area.setText("");
    }

}
