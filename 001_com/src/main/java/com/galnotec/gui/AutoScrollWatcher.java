/*
 * Background poller that keeps a console text area scrolled to its end: every 200 ms it checks the
 * area's height and, when that height changed, queues a ScrollToEndTask on the Swing event thread.
 */
package com.galnotec.gui;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

final class AutoScrollWatcher implements Runnable
{    
    final AppletView view;
    final JDialog dialog;
    final JTextArea area;
    final JScrollPane pane;

    AutoScrollWatcher(AppletView appletView, JDialog jdialog, JTextArea jtextarea, JScrollPane jscrollpane)
    {
        this.view = appletView;
        this.dialog = jdialog;
        this.area = jtextarea;
        this.pane = jscrollpane;
    }

    public void run()
    {
        int i = 0;
        // The loop ends once the view clears or replaces its console dialog, so a watcher started
        // for an older dialog stops by itself.
        while (view.consoleDialog != null && view.consoleDialog == dialog)
        {
            try
            {
                Thread.sleep(200L);
            }
            catch (Exception exception) { }
            if (i != area.bounds().height)
            {
                i = area.bounds().height;
                try
                {
                    SwingUtilities.invokeLater(new ScrollToEndTask(this));
                }
                catch (Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
        }
    }
}
