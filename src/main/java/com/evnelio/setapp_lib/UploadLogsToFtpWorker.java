/*
 * Runs as a WorkManager job that zips the app logs, uploads the archive to an FTP server and
 * records the outcome in the app log, Crashlytics and Firebase Analytics. enqueue schedules a
 * single run with the serial number as input, and doWork names the archive from it and the current
 * time. Any exception, including a refused store, ends the run with Result.failure, which
 * WorkManager does not retry.
 */
package com.evnelio.setapp_lib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AppLogger;

import app.core.AppSession;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class UploadLogsToFtpWorker extends Worker {

    public UploadLogsToFtpWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues the upload of the zipped logs; the serial number, if any, leads the archive name.
     */
    public static void enqueue(Context context, String serialNumber) {
        // A one-time request with no constraints; the serial number is its only input.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(UploadLogsToFtpWorker.class)
                .setInputData(new Data.Builder().putString("SERIAL_ARG", serialNumber).build()).build());
    }

    @Override
    public ListenableWorker.Result doWork() {
        String serialNumber = getInputData().getString("SERIAL_ARG");
        // An empty serial is treated like none, so the archive name gets no prefix.
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = null;
        }
        long startUploadTime;
        String toLog;
        try {
            AppLogger.zipLogs();
            // Timing starts after zipping, so the reported duration covers only the FTP work.
            startUploadTime = System.currentTimeMillis();

            FTPClient mFTPClient = new FTPClient();
            // The preference LOG_FTP_SERVER ("host" or "host:port") points the upload at another
            // server.
            String server = getApplicationContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE)
                    .getString("LOG_FTP_SERVER", "mobile-ftp.example");
            // The first colon splits host and port, e.g. "host:2121" connects to host on port
            // 2121; without a colon the FTP default port is used, and a non-numeric port throws
            // and fails the job.
            int colon = server.indexOf(':');
            mFTPClient.connect(InetAddress.getByName(colon < 0 ? server : server.substring(0, colon)),
                    colon < 0 ? FTP.DEFAULT_PORT : Integer.parseInt(server.substring(colon + 1)));
            mFTPClient.login("log-uploader", "");
            mFTPClient.changeWorkingDirectory("SetAppLogs");
            mFTPClient.setFileType(2);
            BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(AppLogger.getZipPath()));
            // Set before storeFile, so the data connection for the upload is opened in passive
            // mode.
            mFTPClient.enterLocalPassiveMode();
            String archiveName = buildArchiveName(serialNumber);
            // The logged URL always names the built-in host, even when LOG_FTP_SERVER points
            // elsewhere.
            toLog = buildLogUrl(archiveName);
            AppLogger.debug("Uploading log files to: " + toLog);

            boolean stored = mFTPClient.storeFile(archiveName, buffIn);
            buffIn.close();
            mFTPClient.logout();
            mFTPClient.disconnect();
            // storeFile reports refusal by returning false rather than throwing, so it is turned
            // into an exception to reach the failure path.
            if (!stored) {
                throw new IOException("The server refused " + archiveName);
            }
        } catch (Exception e) {
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(AppSession.getInstance().getContext()).logEvent("Support_Upload_Logs_Failure", params);
            e.printStackTrace();
            String errorMsg = "Failed Uploading log files to ftp:" + e.getMessage();
            AppLogger.error(errorMsg);
            Crashlytics.logException(new Exception(errorMsg));
            return ListenableWorker.Result.failure();
        }
        AppLogger.debug("Finished Uploading log files to: " + toLog);
        // Whole seconds, truncated: 2,500 ms gives 2.
        long uploadDuration = (System.currentTimeMillis() - startUploadTime) / 1000; //secs
        Bundle params = new Bundle();
        params.putLong("time", uploadDuration);
        FirebaseAnalytics.getInstance(AppSession.getInstance().getContext()).logEvent("Support_Upload_Logs", params);
        AppLogger.debug("Upload Duration: " + uploadDuration);

        return ListenableWorker.Result.success();
    }

    public static String buildLogUrl(String archiveName) {
        return "ftp://mobile-ftp.example/SetAppLogs/" + archiveName;

    }

    /**
     * The timestamp uses Locale.US so its digits stay the same whatever the device locale; a
     * serial of ABC gives ABC_ followed by the timestamp and .zip, and no serial gives the
     * timestamp and .zip alone.
     */
    public static String buildArchiveName(String serialNumber) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss", Locale.US);
        String dateString = formatter.format(Calendar.getInstance().getTime());
        StringBuilder archiveNameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(serialNumber)) {
            archiveNameBuilder.append(serialNumber);
            archiveNameBuilder.append("_");
        }
        archiveNameBuilder.append(dateString).append(".zip");
        return archiveNameBuilder.toString();
    }
}
