/*
 * Output stream that appends each written int to a text area as one char, with no buffering.
 */
package com.galnotec.gui;

import java.io.OutputStream;

import javax.swing.JTextArea;

final class TextAreaStream extends OutputStream
{
    final JTextArea area;

    TextAreaStream(JTextArea jtextarea)
    {
        this.area = jtextarea;
    }

    public void write(int i)
    {
        area.append((char) i + "");
    }
}
