/*
 * Menu item that carries a Port and asks for 100 pixels more width than its text needs.
 */
package com.galnotec.project;

import java.awt.Dimension;

import javax.swing.JMenuItem;

public class PortMenuItem extends JMenuItem {
    final Port port;

    public PortMenuItem(Port port, final String text, int wlVersion) {
        super(text);
        this.port = port;
    }

    public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width + 100, super.getPreferredSize().height);
    }
}
