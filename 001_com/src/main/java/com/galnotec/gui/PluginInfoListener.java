/*
 * Menu action that asks the shared WobHandler instance to show the info dialog for the named
 * plugin; exceptions are printed to standard error instead of propagating.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PluginInfoListener implements ActionListener {
    final String pluginName;
    final WF frame;

    PluginInfoListener(WF frame, String pluginName) {
        this.frame = frame;
        this.pluginName = pluginName;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            WobHandler.instance.showPluginInfoDialog(pluginName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
