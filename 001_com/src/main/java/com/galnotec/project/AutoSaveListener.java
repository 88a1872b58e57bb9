/*
 * Timer callback that writes recovery files through the main frame once the auto-save interval has
 * passed since the last save. It saves only when both the feature mode check and the auto-save
 * preference allow it.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AutoSaveListener implements ActionListener {
    final Preferences preferences;

    /**
     * Wall-clock millis of the last recovery save. It starts at construction, so the first save
     * waits a full interval.
     */
    private long lastSaveTime;

    public AutoSaveListener(Preferences preferences) {
        this.preferences = preferences;
        this.lastSaveTime = System.currentTimeMillis();
    }

    public void actionPerformed(ActionEvent e) {
        if (Preferences.isFeatureModeEnabled(decode(""))) {
            // the interval is given in minutes
            if (Preferences.isAutoSaveEnabled() && (lastSaveTime + Preferences.getAutoSaveInterval()*60*1000 < System.currentTimeMillis())) {
                WF.mainFrame.saveRecoveryFiles();
                lastSaveTime = System.currentTimeMillis();
            }
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 83;
                case 1 -> 58;
                case 2 -> 91;
                case 3 -> 30;
                default -> 108;
            };
        }
        return new String(chars);
    }
}
