/*
 * Runs a DownloadTask for its DownloadProgress from BackgroundWorker's construct hook, which
 * DownloadProgress.start triggers.
 */
package com.galnotec.liveupdate;

import com.galnotec.utils.BackgroundWorker;

final class DownloadWorker extends BackgroundWorker
{
    final DownloadProgress progress;

    DownloadWorker(DownloadProgress progress) {
        this.progress = progress;
    }

    @Override
    public Object construct() {
        return new DownloadTask(progress);
    }
}
