/*
 * Runs the startup checks before the splash window is shown. run() initializes a button and a tree
 * through the frame, deletes a fixed file if it exists, publishes the frame as WF.mainFrame and
 * creates its UpdateChecker. It then compares one system property against several values. A match
 * shows a warning, worded differently on macOS, and ends the process; otherwise the splash is
 * shown centered.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.SplashWindow;
import com.galnotec.liveupdate.UpdateChecker;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;

final class StartupChecker implements Runnable {
    final SplashWindow splash;
    final WF frame;

    StartupChecker(WF frame, SplashWindow splash) {
        this.frame = frame;
        this.splash = splash;
    }

    /**
     * Performs the start operation and checks for specific issues
     */
    public void run() {
        // Called with throwaway components before any real window content is built.
        frame.initComponent(new JButton());
        frame.initComponent(new JTree());

        File file = new File(decrypt(""));
        if (file.exists()) {
            // An exception from the delete is printed, and startup goes on.
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Later code, including MainFrameInitializer, reads the frame through WF.mainFrame.
        WF.mainFrame = frame;
        frame.updateManager = new UpdateChecker(WF.mainFrame);
        String property = System.getProperty(decrypt(""));
        // The property is rejected on three exact matches or one prefix match.
        if (property.equals(decrypt("")) || property.equals(decrypt("")) ||
                property.equals(decrypt("")) || property.startsWith(decrypt(""))) {
            String message;
            if (WFConstants.isMac()) {
                message = WFUtils.format(Messages.getString(decrypt("")),
                        new Object[]{property});
                JOptionPane.showMessageDialog(frame, message, WFStrings.WARNING_STRING,
                        JOptionPane.WARNING_MESSAGE);
            } else {
                message = WFUtils.format(Messages.getString(decrypt("")),
                        new Object[]{property});
                JOptionPane.showMessageDialog(frame, message, WFStrings.WARNING_STRING,
                        JOptionPane.WARNING_MESSAGE);
            }
            // System.exit ends the JVM here, so the splash window is never shown on this path.
            System.exit(0);
        }
        // if the conditions above are not met, we will continue to start up
        WFUtils.showCenteredWindow(splash);
    }

    /**
     * Decodes the XOR-obfuscated string literals
     */
    private static String decrypt(String message) {
        // Each character is XORed with one of five keys picked by its index modulo 5; for example,
        // index 5 wraps back to the case 0 key. XOR undoes itself, so two calls restore the input.
        char[] c = message.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ (char) 64);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ (char) 37);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ (char) 33);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ (char) 118);
                    break;
                default:
                    c[i] = (char) (c[i] ^ (char) 62);
            }
        }
        return new String(c);
    }

}
