/*
 * Writes app log lines to text files under the app's files directory, alongside logcat and
 * Crashlytics breadcrumbs, then zips those files for email or upload. The public entry points
 * debug, error and webAppLog lead into writeLog, writeInverterLog or writeErrorLog, and all three
 * end in appendLine. appendLine trims a directory through trimOldFiles whenever it is about to
 * create a new file. All callers share static state: loggingEnabled and maxLogFiles come from
 * configure, which must run before any file is written, and the first write fixes
 * sessionTimestamp. zipLogs and sendLogs pack the entries of the logs root into one zip, and
 * showSendLogsDialog collects a description and then calls sendLogs.
 */
package com.evnelio.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSession;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppLogger {

    /**
     * False until configure is called, so by default messages reach only logcat, and nothing goes
     * to files, Crashlytics or uploads.
     */
    private static boolean loggingEnabled;
    /**
     * Cap on files kept per count-trimmed directory; trimOldFiles deletes down to one below this
     * before a new file is created, so the count settles at this value.
     */
    private static int maxLogFiles = 20;
    /**
     * Set by the first writeLog call and then reused, so every regular and web app line of one
     * process lands in a file named after that first timestamp.
     */
    private static String sessionTimestamp;
    /**
     * Evaluated when the class loads, so AppSession must already hold a context the first time any
     * member of this class is used.
     */
    private static String baseDirectory = AppSession.getInstance().getContext().getFilesDir().toString() + File.separator;
    /**
     * Sits in the base directory, outside the logs root, so zipping the logs root never packs an
     * older zip into the new one.
     */
    private static final String zipFilePath = baseDirectory + "logs.zip";
    private static String logsDirectory = baseDirectory + "Logs" + File.separator;
    private static String regularLogsDirectory = logsDirectory + "RegularLogs";
    private static String webAppLogsDirectory = logsDirectory + "WebApp_Logs";
    private static String portiaLogsDirectory = logsDirectory + "Portia_Logs";
    private static String inverterLogsDirectory = logsDirectory + "Logs_Per_Inverter";
    private static String errorLogsDirectory = logsDirectory + "Error_Logs";
    /**
     * File names built from this format sort lexically in time order, which trimOldFiles relies on
     * for regular and web app logs.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.US);
    /**
     * Used for the daily error and per-user file names; this text sorts by day of month first, not
     * chronologically, hence the parsed comparison in trimOldFiles.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private static String userName = null;

    /**
     * Appends to one file per day and user, named "<dd-MM-yyyy>__<userName>.txt"; without a user
     * name nothing is written.
     */
    private static void writeInverterLog(String message) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        String text = String.format(
                "%s  :  %s", timestampFormat.format(calendar.getTime()), message);

        appendLine(text, inverterLogsDirectory, createInverterLogName());
    }

    /**
     * Appends to one file per day named by dateFormat, with the user name between timestamp and
     * message when one is set; the line timestamp and the file date come from two separate clock
     * reads.
     */
    private static void writeErrorLog(String message) {

        Calendar calendar = Calendar.getInstance();
        String formattedDate = timestampFormat.format(calendar.getTime());
        StringBuilder messageBuilder = new StringBuilder(formattedDate);
        messageBuilder.append("  :  ");
        if (!TextUtils.isEmpty(userName)) {
            messageBuilder.append(userName).append("  :  ");
        }
        messageBuilder.append(message);

        formattedDate = dateFormat.format(Calendar.getInstance().getTime());

        appendLine(messageBuilder.toString(), errorLogsDirectory, formattedDate);
    }

    /**
     * Every message goes to logcat; only when logging is enabled does it also reach Crashlytics,
     * the session file, the per-user file and the daily error file.
     */
    public static void error(String message) {
        Log.e("LOG: ", message);
        if (!loggingEnabled) {
            return;
        }
        FirebaseCrashlytics.getInstance().log(message);
        writeLog(message, regularLogsDirectory);
        if (!TextUtils.isEmpty(userName)) {
            writeInverterLog(message);
        }
        writeErrorLog(message);
    }

    /**
     * Follows the same path as error, except that nothing goes to the daily error file.
     */
    public static void debug(String message) {
        Log.d("LOG: ", message);
        if (!loggingEnabled) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(message);
        writeLog(message, regularLogsDirectory);
        if (!TextUtils.isEmpty(userName)) {
            writeInverterLog(message);
        }
    }

    /**
     * Per-user logs are pruned by age instead of count. For other directories, loose files
     * directly under the logs root are cleared first, then the oldest files are deleted once the
     * directory holds maxLogFiles or more.
     */
    private static void trimOldFiles(final String directory) {
        if (inverterLogsDirectory.equals(directory)) {
            removeOldInverterLogs();
            return;
        }

        clearRegularLogs();

        // keep fewer than maxLogFiles files, deleting the oldest ones first
        try {
            File logDirectory = new File(directory);
            if (logDirectory.exists()) {
                File[] files = logDirectory.listFiles();
                if (files.length >= maxLogFiles) {
                    List<String> fileNames = new ArrayList<>();
                    for (File file : files) {
                        fileNames.add(file.getName());
                    }
                    if (!fileNames.isEmpty()) {
                        // Error log names start with dd-MM-yyyy, so they are ordered by parsed
                        // date; names that fail to parse count as 0, sort first and are deleted
                        // first.
                        if (errorLogsDirectory.equals(directory)) {
                            Collections.sort(fileNames, new Comparator<String>() {
                                @Override
                                public int compare(String first, String second) {
                                    return Long.compare(errorLogDay(first), errorLogDay(second));
                                }
                            });
                        } else {
                            Collections.sort(fileNames);
                        }
                        // Worked example: with maxLogFiles 20 and 25 files, 6 are deleted, leaving
                        // 19, and the file about to be created brings the count back to 20.
                        int filesToDelete = files.length - maxLogFiles + 1;
                        for (int index = 0; index < filesToDelete; index++) {
                            File oldFile = new File(directory, fileNames.get(index));
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Goes through debug, so with logging enabled the failure itself is written to the
            // regular log.
            debug("removeOldFilesIfNecessary Exception: " + ex.getMessage());
        }
    }

    /**
     * DateFormat.parse reads from the start of the text and ignores trailing characters, so a name
     * like "dd-MM-yyyy.txt" parses without stripping the extension.
     */
    private static long errorLogDay(String fileName) {
        try {
            return dateFormat.parse(fileName).getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /**
     * Writes to the separate web app directory only, with no logcat or Crashlytics copy.
     */
    public static void webAppLog(String message) {
        if (!loggingEnabled) {
            return;
        }

        writeLog(message, webAppLogsDirectory);
    }

    /**
     * Returns false when the logs root is missing or empty, or when FileZipper reports a failure.
     */
    public static boolean zipLogs() {
        return zipLogDirectory(logsDirectory, zipFilePath);
    }

    /**
     * Deletes only plain files at the top of the logs root; the category subdirectories and their
     * files are left alone.
     */
    private static void clearRegularLogs() {
        File directory = new File(logsDirectory);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Keeps each per-user file for one month after the day in its name: the prefix before "__" is
     * parsed with dateFormat, one month is added, and the file is removed once the current time is
     * past that point. For example, a file from the 10th of a month goes from the start of the
     * 10th of the next month.
     */
    private static void removeOldInverterLogs() {
        File[] files;
        List<File> filesToRemove = new ArrayList<>();

        String fileName;
        Date lastDay, currDate = Calendar.getInstance().getTime();
        int index;
        try {
            File directory = new File(inverterLogsDirectory);
            if (directory.exists()) {
                files = directory.listFiles();
                // Files are only collected here and deleted after the loop, so a name without "__"
                // or with an unparsable date throws into the catch, and no file from that pass is
                // deleted.
                for (File file : files) {
                    fileName = file.getName();
                    index = fileName.indexOf("__");
                    fileName = fileName.substring(0, index);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(fileName));
                    calendar.add(Calendar.MONTH, 1);
                    lastDay = calendar.getTime();

                    if (currDate.after(lastDay)) {
                        filesToRemove.add(file);
                    }
                }
                if (!filesToRemove.isEmpty()) {
                    for (File removeFile : filesToRemove) {
                        removeFile.delete();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            debug("removePerInverterOldFilesIfNecessary Exception: " + ex.getMessage());
        }
    }

    public static void logAppVersion() {
        Context context = AppSession.getInstance().getContext();

        try {
            String mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionCode is the integer build number; the package info is fetched once for each
            // of the two fields.
            int mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AppLogger.debug("Version Name: " + mVersion);
            AppLogger.debug("Version Code: " + Integer.toString(mVersionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String createInverterLogName() {

        StringBuilder builder = new StringBuilder();
        builder.append(dateFormat.format(Calendar.getInstance().getTime()));
        builder.append("__").append(userName);
        return builder.toString();
    }

    /**
     * Goes through debug, so this block reaches the log files only when logging is enabled.
     */
    public static void logDeviceInfo() {
        AppLogger.debug("OS VERSION: " + System.getProperty("os.version") +
                "\nAndroid Version Code: " + Build.VERSION.RELEASE +
                "\nManufacture: " + Build.MANUFACTURER +
                "\nBrand: " + Build.BRAND +
                "\nMODEL: " + Build.MODEL +
                "\nSDK:  " + Build.VERSION.SDK_INT +
                "\nDEVICE: " + Build.DEVICE +
                "\nPRODUCT: " + Build.PRODUCT +
                "\nBOARD: " + Build.BOARD);
    }

    /**
     * Each line carries its own timestamp, while the file name stays the session's first
     * timestamp.
     */
    private static void writeLog(String message, String directory) {
        Calendar calendar = Calendar.getInstance();
        String formattedDate = timestampFormat.format(calendar.getTime());
        if (sessionTimestamp == null) {
            sessionTimestamp = formattedDate;
        }
        String text = String.format("%s  :  %s", formattedDate, message);
        appendLine(text, directory, sessionTimestamp);
    }

    public static boolean isEnabled() {
        return loggingEnabled;
    }

    /**
     * The context only serves as a null guard; ToastHelper shows the short toast without it.
     */
    public static void showMessage(Context context, String message) {
        if (null == context) {
            return;
        }

        ToastHelper.getInstance().showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Returns false without touching anything when the directory is missing. When the directory
     * exists but is empty, the old zip is still deleted and false is returned.
     */
    private static boolean zipLogDirectory(String directory, String destFilePath) {
        boolean isZipped = false;

        File file = null;
        File zipFile = null;

        file = new File(directory);
        if (file.isDirectory() && file.exists()) {
            File[] files = file.listFiles();
            zipFile = new File(destFilePath);

            File parentDir = zipFile.getParentFile();
            parentDir.mkdirs();

            if (zipFile.exists()) {
                zipFile.delete();
            }

            if (null != files && files.length > 0) {
                FileZipper fileZipper = new FileZipper();
                isZipped = fileZipper.zip(files, destFilePath);
                if (isZipped) {
                    AppLogger.debug("Logs Zipped Successfully: " + zipFile.getName());
                } else {
                    AppLogger.debug("Failed Zipping: " + zipFile.getName());
                }
            }
        }

        return isZipped;
    }

    public static void showErrorMessage(Context context, String message) {
        if (null == context) {
            return;
        }
        ToastHelper.getInstance().showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * maxFiles applies to every count-trimmed directory from the next newly created file on.
     */
    public static void configure(boolean enabled, int maxFiles) {
        loggingEnabled = enabled;
        maxLogFiles = maxFiles;
    }

    /**
     * Trimming runs only when the target file does not exist yet, once per new file and before it
     * is created, so the new file is never a deletion candidate. Write failures go to logcat only,
     * never back through debug.
     */
    private static void appendLine(String message, String directory, String fileName) {
        File file = new File(directory, fileName + ".txt");
        File parentDirectory = file.getParentFile();
        parentDirectory.mkdirs();
        if (!file.exists()) {
            trimOldFiles(directory);
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            String text = String.format("%s\n", message);

            writer.write(text);
            writer.close();
        } catch (IOException ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Both values come from SettingsPrefs and reach files only when logging is enabled.
     */
    public static void logUserInfo() {
        String username = SettingsPrefs.getInstance().getUsername(AppSession.getInstance().getContext());
        AppLogger.debug("Username: " + username);
        String email = SettingsPrefs.getInstance().getEmail(AppSession.getInstance().getContext());
        AppLogger.debug("Email: " + email);
    }

    public static String getZipPath() {
        return zipFilePath;
    }

    /**
     * When logging is disabled this does nothing, not even a toast. The upload is named
     * "<subdir><username>_<versionCode>_<dd-MM-yyyy__HH:mm>.zip". HH is a 24-hour clock.
     */
    public static void sendLogs(final String strFileProviderAuthority,
                                final String logSubdirectory,
                                final boolean isUploadOnly,
                                final String strEmailTitle,
                                String email) {
        if (!loggingEnabled) {
            return;
        }

        boolean fileZipped = false;

        Context context = AppSession.getInstance().getContext();
        Date lastSyncTime = Calendar.getInstance().getTime();
        CharSequence zipFileDate = DateFormat.format("dd-MM-yyyy__HH:mm", lastSyncTime);
        FileZipper fileZipper = new FileZipper();

        AppLogger.debug("SendAvailableLogs..");

        // Packs the same top-level entries of the logs root as zipLogs, into the same shared zip
        // path.
        File directory = new File(logsDirectory);
        File[] files = directory.listFiles();
        if (null != files && files.length > 0) {
            ArrayList<File> toZip = new ArrayList<File>(Arrays.asList(files));
            String destFilePath = zipFilePath;

            File zipFile = new File(destFilePath);
            File parentDir = zipFile.getParentFile();
            parentDir.mkdirs();
            if (zipFile.exists()) {
                zipFile.delete();
            }
            fileZipped = fileZipper.zip(toZip, destFilePath);

            // The debug line is always written, but the toast appears only when isUploadOnly is
            // false.
            if (!fileZipped) {
                AppLogger.debug(TranslationManager.getInstance().translate("API_Activator_Send_Logs_Error"));
                if (!isUploadOnly) {
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Activator_Send_Logs_Error"), Toast.LENGTH_LONG);
                }
            } else {
                // The email and the analytics event happen only for interactive sends, while the
                // upload below runs in both modes.
                if (!isUploadOnly) {
                    AndroidUiUtils.sendEmailWithAttachment(AppSession.getInstance().getLanguage(), destFilePath, email, strEmailTitle, strFileProviderAuthority);
                    HitBuilders.EventBuilder analyticsEvent =
                            new HitBuilders.EventBuilder("Action", "Send Logs");
                    Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    tracker.send(analyticsEvent.build());
                }
                // get the app version
                int mVersionCode = 1;
                // The upload sits in the same try as the version lookup, so if the lookup fails
                // the upload is skipped and the exception is recorded in Crashlytics.
                try {
                    mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // upload the file to the storage
                    AndroidUiUtils.uploadFileToStorage(destFilePath, strFileProviderAuthority, logSubdirectory + SettingsPrefs.getInstance().getUsername(context) + "_" + Integer.toString(mVersionCode) + "_" + zipFileDate + ".zip", strEmailTitle);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    AppLogger.debug("Upload File To Storage Exception: " + ex.getMessage());
                }
            }
        } else {
            // Reached when the logs root is missing or has no entries.
            AppLogger.debug(TranslationManager.getInstance().translate("API_Activator_Send_Logs_Empty"));
            if (!isUploadOnly) {
                ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Activator_Send_Logs_Empty"), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The text typed into the dialog becomes the email title and upload description for an
     * interactive sendLogs call. Returns early for a null or finishing activity, where no dialog
     * can be shown.
     */
    public static void showSendLogsDialog(final Activity activity,
                                          final String logsFolder,
                                          final String authority,
                                          final String email) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(LayoutRes.send_logs_dialog, null);
        alertDialog.setView(view);

        TextView textView = view.findViewById(ViewIds.dialog_title);
        textView.setText(TranslationManager.getInstance().translate("API_Send_Logs_Dialog_Title"));

        final TextView editText = view.findViewById(ViewIds.dialog_edit_text);

        editText.setText("");
        editText.setHint(TranslationManager.getInstance().translate("API_Send_Logs_Dialog_Input_Hint"));
        editText.requestFocus();

        Button button = view.findViewById(ViewIds.first_button);
        button.setVisibility(View.VISIBLE);
        button.setText(TranslationManager.getInstance().translate("API_Send_Logs_Dialog_Send_Button_Text"));

        // The button variable is reused for each view, so the send button is looked up again below
        // before its listener is set.
        button = view.findViewById(ViewIds.second_button);
        button.setVisibility(View.VISIBLE);
        button.setText(TranslationManager.getInstance().translate("API_Cancel"));

        final Dialog dialog = alertDialog.create();
        // Only the two buttons close the dialog; touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // Shows the keyboard together with the dialog, since the text field already has focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        button = view.findViewById(ViewIds.first_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, and then sendLogs runs synchronously in the click
                // handler.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                sendLogsFromDialog(editText.getText().toString(), logsFolder);
            }

            private void sendLogsFromDialog(String description, String folderPath) {
                try {
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    if (calendar != null) {
                        // Appends a month_year folder with a 1-based month, because Calendar.MONTH
                        // counts from 0: "logs/" in March becomes "logs/3_<year>/".
                        folderPath += (String.valueOf(calendar.get(Calendar.MONTH) + 1) + "_" + String.valueOf(calendar.get(Calendar.YEAR))) + File.separator;
                    }
                    // The file provider authority is the given authority followed by ".provider".
                    AppLogger.sendLogs(authority + ".provider", folderPath, false, description, email);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    AppLogger.debug("Send Logs Exception: " + ex.getMessage());
                }
            }
        });
        button = view.findViewById(ViewIds.second_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }
}
