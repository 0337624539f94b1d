/*
 * Handles broadcasts whose "REQUEST" extra is "ALARM_START" by building scan-status text from
 * BleScanManager. When EnvConfig.isDev is set, it also appends that text as a line to a daily CSV
 * file under the app's external files directory. Any other request value is logged as unknown, and
 * intents without the extra are ignored.
 */
package com.belrevo.android.libsupremaac.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.card.EnvConfig;
import app.ble.scan.BleScanManager;
import app.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScanAlarmReceiver extends BroadcastReceiver {
    public final String tag = ScanAlarmReceiver.class.getSimpleName();

    public final void writeScanLog(Context context) {
        LogUtil.newBuilder("Start scan (alarm) Scan status: ").append(BleScanManager.getInstance().scanWorked).toString();
        // uuid holds the scan-status text from the scanWorked flag; it becomes the last field of
        // the CSV line.
        String uuid = LogUtil.newBuilder("scanStartRequest Scan status: ").append(BleScanManager.SingletonHolder.instance.scanWorked).toString();
        if (EnvConfig.isDev) {
            try {
                // The "kk" pattern counts hours 1 to 24, so five past midnight prints as "24 :
                // 05".
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd kk : mm").format(new Date());
                String logLine = timeStamp + "," + (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "") + "," + this.tag + "," + uuid;
                // The file is named yyyyMMdd_log.csv, so each day gets its own file.
                String fileName = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                File path = context.getExternalFilesDir(null);
                String pathLog = "writeFileOnInternalStorage path: " + path.getPath();
                File fullDir = new File(path + "/AirfobLog/");
                fullDir.mkdirs();
                File outputFile = new File(fullDir, (fileName + "_log.csv"));
                // Append mode keeps the lines already in the day's file.
                BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile.getAbsolutePath(), true));
                // Row layout: Timestamp, formatted time, versionCode, tag, then status text.
                writer.append(new Timestamp(System.currentTimeMillis()) + ", " + logLine);
                writer.newLine();
                writer.close();
            } catch (Exception e) {
                LogUtil.newBuilder("writeFileOnInternalStorage storage: ").append(e.getMessage()).toString();
            }
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String request = intent.getStringExtra("REQUEST");
        if (request != null) {
            // 65535 is the largest char value and marks "no match"; only the branch below sets it
            // to 0.
            char requestIndex = 65535;
            // The equals check after the hash comparison ensures that only the exact string
            // selects this case.
            if (request.hashCode() == -814446412 && request.equals("ALARM_START")) {
                requestIndex = 0;
            }
            if (requestIndex != 0) {
                LogUtil.concat("unknown request: ", request);
            } else {
                writeScanLog(context);
            }
        }
    }
}
