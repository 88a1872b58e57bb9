/*
 * Output stream that feeds a text area: each written int is cast to one char and appended, with no
 * buffering or charset decoding.
 */
package com.galnotec.gui;

import java.io.OutputStream;

import javax.swing.JTextArea;

final class AppletConsoleStream extends OutputStream
{
    final JTextArea area;
    final AppletView view;

    AppletConsoleStream(AppletView appletView, JTextArea jtextarea)
    {
        this.view = appletView;
        this.area = jtextarea;
    }

    public void write(int i)
    {
        area.append((char) i + "");
    }
}
