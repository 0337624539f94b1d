/*
 * Checks the repository for pending logs and, if any exist, asks the stored uploader, the
 * cardLogger argument, to start an upload.
 */
package app.logupload;

import repository.LogRepository;

import java.util.HashMap;

public class PendingLogsRunnable extends LogUploadTask {
    public PendingLogsRunnable(BaseLogUploader cardStatusLogger, BaseLogUploader cardLogger, LogRepository logRepository) {
        super(cardLogger, logRepository);
    }

    @Override
    public void run() {
        if (this.source == null) return;
        HashMap[] allPending = this.source.getAllLogs();

        StringBuilder sb = new StringBuilder();
        sb.append("Called Runnable : ");
        sb.append(allPending.length);

        // Nothing happens when no logs are pending or no uploader was given.
        if (allPending.length > 0 && this.uploader != null) {
            this.uploader.triggerUpload();
        }
    }
}
