/*
 * Timer callback that copies the downloader's done, total and status onto the owning dialog's
 * progress bar and label. Once the download reports complete, it stops the timer and disposes the
 * dialog.
 */
package com.galnotec.liveupdate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProgressTimerListener implements ActionListener
{
    final DownloadProgressDialog owner;

    ProgressTimerListener(DownloadProgressDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        owner.progressBar.setValue(owner.downloader.getDone());
        owner.progressBar.setMaximum(owner.downloader.getTotal());
        owner.statusLabel.setText(owner.downloader.getStatus());
        if (owner.downloader.isComplete())
        {
            owner.timer.stop();
            owner.dispose();
        }
    }
}
