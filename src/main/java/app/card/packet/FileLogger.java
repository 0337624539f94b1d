/*
 * Appends debug lines to per-day CSV files in a log directory on external storage, but only when
 * EnvConfig.isDev is set. logInfo and logVerbose build the same line: epoch seconds, tag and
 * message, separated by commas. writeCsv prefixes a full timestamp and silently drops any I/O
 * failure.
 */
package app.card.packet;

import android.os.Environment;

import app.card.EnvConfig;
import app.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {


    public static void logInfo(String tag, String msg) {
        if (EnvConfig.isDev) {
            // The seconds value is truncated to int before it is appended.
            String toLog = LogUtil.newMessage("").append((int)(System.currentTimeMillis() / 1000)).append(",").append(tag).append(",").append(msg).toString();
            writeCsv("_log", toLog);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (EnvConfig.isDev) {
            String toLog = LogUtil.newMessage("").append((int)(System.currentTimeMillis() / 1000)).append(",").append(tag).append(",").append(msg).toString();
            writeCsv("_log", toLog);
        }
    }

    public static void writeCsv(String suffix, String val)
    {
        try
        {
            // One file per local day: an eight-digit year-month-day stamp, then the suffix, then
            // ".csv".
            final String lbCurrentDateTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root+"/AirfobLog/");
            // mkdirs creates missing parents and does nothing when the directory exists.
            dir.mkdirs();

            final String lbCsvFullPath = lbCurrentDateTime + suffix + ".csv";
            File file = new File(dir, lbCsvFullPath);

            // Append mode keeps earlier lines in the day's file.
            FileWriter lbFw = new FileWriter(file.getAbsolutePath(), true);
            BufferedWriter lbBw = new BufferedWriter(lbFw);

            val = new Timestamp(System.currentTimeMillis()) + ", " + val;

            lbBw.append(val);
            lbBw.newLine();
            // close flushes the buffered line to disk.
            lbBw.close();

        }
        catch(Exception ex)
        {
            // Errors are swallowed, so logging never interrupts the caller.
            ex.getMessage();
        }
    }

}
