package com.galnotec.project;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an URL in the system's browser (started on a thread by Preferences.openUrl).
 */
public class MainWindow implements Runnable {
    private final String url;

    public MainWindow(String url) {
        this.url = url;
    }

    public void run() {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
