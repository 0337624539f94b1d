/*
 * Runnable base holding the uploader and log repository that subclasses use in run.
 */
package app.logupload;

import repository.LogRepository;

public abstract class LogUploadTask implements Runnable {
    public BaseLogUploader uploader;
    public LogRepository source;

    public LogUploadTask(BaseLogUploader uploader, LogRepository source) {
        this.uploader = uploader;
        this.source = source;
    }
}
