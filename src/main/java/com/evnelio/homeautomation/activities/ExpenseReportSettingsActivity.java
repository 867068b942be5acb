/*
 * Collects a report language and a GMT date range, asks the home automation API for an expense
 * report for one site, then downloads the resulting PDF and offers it through a file-downloaded
 * dialog. onCreate reads ids and times from the intent, clamps the range between the first session
 * start and the end of the current GMT day, and restores the last chosen language from shared
 * preferences. Date pickers keep the start at midnight and the end at 23:59:59.999 GMT. Generating
 * first enforces a range of at most three months, then storage permissions, then two chained
 * calls: one asks for the report and returns a file name, and the other downloads that file.
 */
package com.evnelio.homeautomation.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.evnelio.common.ui.activities.LocaleListActivity;
import com.evnelio.homeautomation.models.response.ExpenseReportResponse;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.downloads.ui.FileDownloadedDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpenseReportSettingsActivity extends AppCompatActivity {

    private Button generateButton;
    private RelativeLayout languageWrapper;
    private TextView languageText;
    private RelativeLayout startTimeWrapper;
    private TextView startTimeText;
    private RelativeLayout endTimeWrapper;
    private TextView endTimeText;
    private String language;
    /**
     * Range bounds in epoch milliseconds, interpreted in GMT; the start is kept at or after
     * firstSessionStartTime, and the end at or before the end of the current GMT day.
     */
    private long startTime;
    private long endTime;
    /**
     * Earliest allowed start, read from the intent; -1 when the extra is absent.
     */
    private long firstSessionStartTime;
    private long siteId;
    /**
     * Read from the "ev_charger_id" extra and sent to getExpenseReport right after the site id; -1
     * when absent.
     */
    private long selreRoId;
    private FrameLayout loadingWrapper;

    /**
     * Separate request codes let onRequestPermissionsResult and onActivityResult tell the
     * permission flow apart from the language picker.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 900;
    private static final int REQUEST_CODE_LANGUAGE_SELECTION = 121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_expense_report_settings);
        setupToolbar();
        bindViews();

        if (getIntent() != null) {
            siteId = getIntent().getLongExtra("site_id", -1);
            selreRoId = getIntent().getLongExtra("ev_charger_id", -1);
            startTime = getIntent().getLongExtra("start_time", -1);
            endTime = getIntent().getLongExtra("end_time", -1);
            firstSessionStartTime = getIntent().getLongExtra("first_session_start_time", -1);

            // Missing extras come back as -1, so both bounds fall back to the current time.
            if (startTime == -1) {
                startTime = new Date().getTime();
            }

            if (endTime == -1) {
                endTime = new Date().getTime();
            }

            // If firstSessionStartTime is absent (-1), any real start is already larger, so no
            // clamp happens.
            if (startTime < firstSessionStartTime) {
                startTime = firstSessionStartTime;
            }

            // Builds the last millisecond of today in GMT; for example, at 14:00 GMT it gives
            // 23:59:59.999 of the same day, and an end time later than that is pulled back to it.
            Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            endTimeCal.set(Calendar.HOUR_OF_DAY, 23);
            endTimeCal.set(Calendar.MINUTE, 59);
            endTimeCal.set(Calendar.SECOND, 59);
            endTimeCal.set(Calendar.MILLISECOND, 999);
            long currentTimeEnd = endTimeCal.getTimeInMillis();
            if (endTime > currentTimeEnd) {
                endTime = currentTimeEnd;
            }

            updateDateLabels();
        }

        // The language is stored in the "sp_ev_charger_history" preferences under
        // "selected_language"; "en_US" is used until onActivityResult saves a choice.
        SharedPreferences selreRoHistory = getSharedPreferences("sp_ev_charger_history", Context.MODE_PRIVATE);
        language = selreRoHistory.getString("selected_language", "en_US");
        updateLanguageLabel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_Expense_Report_Title__MAX_30"));

    }

    private void bindViews() {
        languageWrapper = findViewById(ViewIds.language_selection_wrapper);
        languageText = findViewById(ViewIds.language_selection_text_view);
        startTimeWrapper = findViewById(ViewIds.start_time_selection_wrapper);
        startTimeText = findViewById(ViewIds.start_time_text_view);
        endTimeWrapper = findViewById(ViewIds.end_time_selection_wrapper);
        endTimeText = findViewById(ViewIds.end_time_text_view);
        generateButton = findViewById(ViewIds.generate_button);
        loadingWrapper = findViewById(ViewIds.expense_report_loading_progress_wrapper);
        TextView languageLabel = findViewById(ViewIds.language_label_text_view);
        TextView startTimeLabel = findViewById(ViewIds.start_time_label_text_view);
        TextView endTimeLabel = findViewById(ViewIds.end_time_label_text_view);
        TextView description = findViewById(ViewIds.expense_report_description);

        languageLabel.setText(TranslationManager.getInstance().translate("API_Expense_Report_Language__MAX_20"));
        startTimeLabel.setText(TranslationManager.getInstance().translate("API_Expense_Report_Start_Time__MAX_20"));
        endTimeLabel.setText(TranslationManager.getInstance().translate("API_Expense_Report_End_Time__MAX_20"));
        description.setText(TranslationManager.getInstance().translate("API_Expense_Report_Discription__MAX_40"));
        generateButton.setText(TranslationManager.getInstance().translate("API_Expense_Report_Generate_button__MAX_15"));


        // The current language is passed to LocaleListActivity; the chosen one arrives in
        // onActivityResult under the same "key_chosen_locale" key.
        languageWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpenseReportSettingsActivity.this, LocaleListActivity.class);
                intent.putExtra("key_chosen_locale", language);
                startActivityForResult(intent, REQUEST_CODE_LANGUAGE_SELECTION);
            }
        });

        startTimeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored start day computed in GMT, matching the GMT
                // labels.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTimeInMillis(startTime);
                DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog vew, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar =   Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The start snaps to 00:00:00.000 GMT of the picked day, so the whole day
                        // is included.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        startTime = calendar.getTimeInMillis();
                        // If the new start passes the end, the end moves to the last millisecond
                        // of the start day; for example, picking a start of the 10th while the end
                        // is the 5th gives an end of the 10th at 23:59:59.999.
                        if (startTime > endTime) {
                            Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            endTimeCal.setTimeInMillis(startTime);
                            endTimeCal.set(Calendar.HOUR_OF_DAY, 23);
                            endTimeCal.set(Calendar.MINUTE, 59);
                            endTimeCal.set(Calendar.SECOND, 59);
                            endTimeCal.set(Calendar.MILLISECOND, 999);

                            endTime = endTimeCal.getTimeInMillis();
                        }

                        updateDateLabels();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                Calendar minCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                minCalendar.setTimeInMillis(firstSessionStartTime);

                // Days before the first session and after today cannot be picked as a start.
                datePicker.setMinDate(minCalendar);
                datePicker.setMaxDate(currentTime);
                datePicker.show(getSupportFragmentManager(), null);
            }
        });

        endTimeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTimeInMillis(endTime);
                DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog vew, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar =   Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The end snaps to 23:59:59.999 GMT, so the chosen day is fully covered.
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);

                        endTime = calendar.getTimeInMillis();
                        updateDateLabels();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                Calendar minCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                // The end picker's minimum is the current start, so the end cannot be picked
                // before the start.
                minCalendar.setTimeInMillis(startTime);

                datePicker.setMinDate(minCalendar);
                datePicker.setMaxDate(currentTime);
                datePicker.show(getSupportFragmentManager(), null);
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndGenerate();
            }
        });
    }

    /**
     * Enforces the three-month limit, then storage permissions, and only then starts the download
     * flow.
     */
    private void checkPermissionsAndGenerate() {
        // A report may cover at most three months from the start date
        Calendar maxActualTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Limit is start plus three months, minus one day, at 23:59:59.999; for example, a start
        // on 15 January gives 14 April. Calendar clamps short months, so a start on 30 November
        // reaches the end of February before the day is subtracted.
        maxActualTimeCal.setTimeInMillis(startTime);
        maxActualTimeCal.add(Calendar.MONTH, 3);
        maxActualTimeCal.add(Calendar.DAY_OF_YEAR, -1);

        maxActualTimeCal.set(Calendar.HOUR_OF_DAY, 23);
        maxActualTimeCal.set(Calendar.MINUTE, 59);
        maxActualTimeCal.set(Calendar.SECOND, 59);
        maxActualTimeCal.set(Calendar.MILLISECOND, 999);

        long maxActualTime = maxActualTimeCal.getTimeInMillis();

        // An over-long range is trimmed to the limit and the labels are updated, but nothing is
        // generated; the user must tap generate again.
        if (maxActualTime < endTime) {
            Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Expense_Report_Discription__MAX_40"), Toast.LENGTH_SHORT).show();
            endTime = maxActualTime;
            updateDateLabels();
        } else {
            int readPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both read and write storage must be granted; otherwise they are requested together
            // and the flow resumes in onRequestPermissionsResult.
            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
                return;
            }

            fetchExpenseReport();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flow continues once the permission dialog returns; grantResults are not inspected
        // here.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            fetchExpenseReport();
        }
    }

    private void fetchExpenseReport() {
        // The loading overlay stays visible until one of the callbacks below hides it, whichever
        // way the two calls end.
        loadingWrapper.setVisibility(View.VISIBLE);
        HomeAutomationClient haCLient = new HomeAutomationClient();

        // Sends the site id, the charger id, both range bounds in milliseconds and the language
        // code, for example "en_US".
        Call<ExpenseReportResponse> expenseReportCall = haCLient.getApi2().getExpenseReport(siteId,
                selreRoId, startTime, endTime, language);

        expenseReportCall.enqueue(new Callback<ExpenseReportResponse>() {
            @Override
            public void onFailure(Call<ExpenseReportResponse> call, Throwable t) {
                loadingWrapper.setVisibility(View.GONE);
                Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ExpenseReportResponse> call, Response<ExpenseReportResponse> response) {

                if (response.isSuccessful()) {
                    // An HTTP success can still report a "FAILED" status in the body; that case is
                    // treated like any other error.
                    if (response.body().getStatus().equals("FAILED")) {
                        String errorToastMessage = TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong");
                        Toast.makeText(ExpenseReportSettingsActivity.this, errorToastMessage, Toast.LENGTH_SHORT).show();
                        loadingWrapper.setVisibility(View.GONE);
                        return;
                    }

                    HomeAutomationClient haCLient = new HomeAutomationClient();

                    // The second call downloads the report by the file name that the first
                    // response returned.
                    Call<ResponseBody> expenseReportDownloadCall = haCLient.getApi2().downloadReport(response.body().getFileName());
                    expenseReportDownloadCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            loadingWrapper.setVisibility(View.GONE);
                            Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The overlay is hidden before the body is written, for both
                            // successful and failed downloads.
                            loadingWrapper.setVisibility(View.GONE);

                            if (response.isSuccessful()) {
                                // Writes to a fixed name in the external cache, so each new report
                                // overwrites the previous cached copy.
                                File file = writeResponseToFile(response.body(), "Expense report.pdf");

                                if (file == null) {
                                    Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (file != null) {
                                    saveReportToDownloads(file);
                                }
                            } else {
                                Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    loadingWrapper.setVisibility(View.GONE);
                    Toast.makeText(ExpenseReportSettingsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the Downloads file name from the range and hands both the cached file and that target
     * to FileDownloadedDialog; this method does not copy any bytes itself.
     */
    private void saveReportToDownloads(File file) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy");
        // "en_us" in any letter case gives month-first dates (MMddyyyy); every other language
        // gives day-first dates (ddMMyyyy). For example, a start on 15 January appears as 0115 or
        // 1501 followed by the year.
        if (language.equalsIgnoreCase("en_us")) {
            simpleDateFormat = new SimpleDateFormat("MMddyyyy");
        }
        // GMT formatting makes the file name show the same days as the on-screen labels.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar startTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startTimeCal.setTimeInMillis(startTime);
        Date startDate = startTimeCal.getTime();

        Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        endTimeCal.setTimeInMillis(endTime);
        Date endDate = endTimeCal.getTime();

        String fileName = "expense_report_" + simpleDateFormat.format(startDate) + "_" + simpleDateFormat.format(endDate) + ".pdf";
        File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        String dialogTitle = TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Expense_Report_Title__MAX_40");
        FileDownloadedDialog dialog = new FileDownloadedDialog(this, findViewById(ViewIds.main_layout), file, downloadedFile, dialogTitle, 1);
        dialog.show();
    }

    /**
     * Copies the response body into the external cache in 4096-byte chunks and returns the file,
     * or null if any IOException occurs while opening, reading, writing or closing.
     */
    private File writeResponseToFile(ResponseBody body, String fileName) {
        try {
            File outputFile = new File(getExternalCacheDir() + File.separator + fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 only at end of stream; otherwise it returns the number of
                    // bytes filled, which may be fewer than 4096.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return outputFile;
            } finally {
                // Runs on both success and failure; an exception thrown while closing is also
                // turned into null by the outer catch.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void updateDateLabels() {
        // Month names follow the device's default locale; GMT keeps the label on the picked day,
        // since the stored midnight or 23:59 values could fall on a neighbouring day in local
        // time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar startTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startTimeCal.setTimeInMillis(startTime);
        startTimeText.setText(simpleDateFormat.format(startTimeCal.getTime()));

        Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        endTimeCal.setTimeInMillis(endTime);
        endTimeText.setText(simpleDateFormat.format(endTimeCal.getTime()));
    }


    private void updateLanguageLabel() {
        // The label is the translation of "API_" plus the language code, for example "API_en_US".
        languageText.setText(TranslationManager.getInstance().translate("API_" + language));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the language picker is handled; the chosen code is saved with
        // commit, so the next onCreate restores it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LANGUAGE_SELECTION) {
            language = data.getStringExtra("key_chosen_locale");
            SharedPreferences selreRoHistory = getSharedPreferences("sp_ev_charger_history", Context.MODE_PRIVATE);
            selreRoHistory.edit().putString("selected_language", language).commit();

            updateLanguageLabel();
        }
    }
}
