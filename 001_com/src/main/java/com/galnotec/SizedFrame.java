/*
 * JFrame that always reports 800 by 600 as its preferred size, whatever it contains.
 */
package com.galnotec;

import java.awt.Dimension;

import javax.swing.JFrame;

final class SizedFrame extends JFrame
{
    SizedFrame(String title)
    {
	super(title);
    }
    
    public Dimension getPreferredSize()
    {
	return new Dimension(800, 600);
    }

}
