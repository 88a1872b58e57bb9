/*
 * Replaces a target project's backup file with a fresh save of the source project, using a
 * write-then-rename sequence. run() saves into a scratch file in the given folder, moves any
 * existing backup aside to a second scratch name, renames the new save onto the backup path, and
 * then removes the moved-aside copy. decrypt() supplies both scratch file names.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;

import java.io.File;

final class BackupSwapper implements Runnable {
    final File folder;
    final Project sourceProject;
    final Project targetProject;
    final WF frame;

    BackupSwapper(WF frame, File folder, Project sourceProject, Project targetProject) {
        this.frame = frame;
        this.folder = folder;
        this.sourceProject = sourceProject;
        this.targetProject = targetProject;
    }

    public void run() {
        // The save goes to a separate file first, so the current backup is left in place until
        // saveProject has returned.
        File currentBackup = new File(folder, decrypt(""));
        sourceProject.saveProject(currentBackup, false);
        File oldBackup = new File(folder, decrypt(""));
        if (targetProject.backupFile.exists()) {
            targetProject.backupFile.renameTo(oldBackup);
        }
        // The old backup has already been moved off this path, so the rename does not have to
        // overwrite an existing file.
        currentBackup.renameTo(targetProject.backupFile);
        if (oldBackup.exists()) {
            oldBackup.delete();
        }
    }

    /**
     * Decodes the XOR-obfuscated string literals
     */
    private static String decrypt(String message) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; for example,
        // index 7 uses the case 2 key. Because XOR is its own inverse, applying the method twice
        // returns the input.
        char[] c = message.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ (char) 55);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ (char) 91);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ (char) 101);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ (char) 31);
                    break;
                default:
                    c[i] = (char) (c[i] ^ (char) 4);
            }
        }
        return new String(c);
    }

}
