/*
 * Lets the user choose a battery backup reserve percentage on a seek bar and a duration for it,
 * then sends both to the site's storage API. onCreate copies the launching intent's extras into
 * fields before initViews runs, because initViews and setupSeekBar read those fields to fill in
 * texts, visibility and the starting seek bar position. The duration row opens a second screen for
 * a result under request code 11, and onActivityResult uses that result to update the duration and
 * reset-time texts. Save posts a BackupReserveRequest built from the current fields, and a
 * "PASSED" reply returns RESULT_OK after a five-second delay.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AppSession;
import app.api.CallUtils;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import app.resources.ColorResources;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.homeautomation.StorageFragment;
import com.evnelio.homeautomation.models.BackupReserveRequest;
import com.evnelio.homeautomation.models.Storage;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackupReserveActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LinearLayout durationLayout;
    private ImageView closeButton;
    private TextView minimumReserveText;
    private TextView resetTimeLeftText;
    private TextView toolbarTitle;
    private TextView durationLabel;
    private TextView descriptionText;
    private TextView readMoreButton;
    private TextView currentValueText;
    private TextView durationValueText;
    private TextView saveButton;
    private Long siteId;
    /**
     * Duration chosen for the reserve: 0 makes save refuse with a toast, -1 is shown as unlimited,
     * and other values are shown as hours.
     */
    private Integer durationTime;
    /**
     * Read as seconds since the epoch by formatResetTime; 0 hides the reset-to-previous text.
     */
    private long backupReserveTimeLeft = 0;
    /**
     * Value sent on save; setupSeekBar and the seek bar listener keep it at or above minBackupSoe.
     */
    private Float backupReserve;
    private Float previousBackupReserve;
    private Integer minBackupSoe;
    /**
     * Filled only from the duration screen's result, where it arrives as ready-made text rather
     * than as seconds.
     */
    private String backupReserveTimeLeftText = "";
    /**
     * Tracks which description the read-more toggle is showing, starting with the short one.
     */
    private boolean descriptionCollapsed = true;
    private SeekBar reserveSeekBar;
    private int roundedBackupReserve;
    private FrameLayout progressBarContainer;
    /**
     * Passed through unchanged to the duration screen along with batteryBackupReserveLimit.
     */
    private boolean manageUpToX = false;
    private Integer batteryBackupReserveLimit;

    private void initViews() {
        toolbar = findViewById(ViewIds.toolbar_battery);
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(ViewIds.toolbar_battery_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        saveButton = findViewById(ViewIds.toolbar_battery_save);
        closeButton = findViewById(ViewIds.toolbar_battery_close);
        reserveSeekBar = findViewById(ViewIds.simpleSeekBar);
        readMoreButton = findViewById(ViewIds.read_more);
        durationLabel = findViewById(ViewIds.duration);
        descriptionText = findViewById(ViewIds.backup_reserve_description);
        currentValueText = findViewById(ViewIds.current_seekbar);
        durationLayout = findViewById(ViewIds.duration_backup_reserve);
        durationValueText = findViewById(ViewIds.duration_value);
        minimumReserveText = findViewById(ViewIds.minimum_backup_reserve);
        resetTimeLeftText = findViewById(ViewIds.reset_time_left);
        LinearLayout timeLeftLL = findViewById(ViewIds.time_left_Linear);
        LinearLayout line_hide = findViewById(ViewIds.line);

        // Must follow setSupportActionBar, which is what installs the toolbar as the action bar
        // being configured here.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(null);
        descriptionText.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Essence_Description__MAX_200"));
        durationLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Duration__MAX_15"));

        toolbarTitle.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve__MAX_20"));
        saveButton.setText(TranslationManager.getInstance().translate("API_Save"));
        String minimumReserve = TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Minimum_Value__MAX_50");
        minimumReserveText.setText(TranslationManager.getInstance().format("API_StorEdge_Backup_Reserve_Minimum_Value__MAX_50", String.valueOf(minBackupSoe)));
        // Rounds the previous reserve to a whole percent, e.g. 35.6 becomes "36%", and fills in
        // the reset instant produced by formatResetTime.
        resetTimeLeftText.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150", (previousBackupReserve != null ? String.valueOf(Math.round(previousBackupReserve)) : String.valueOf(previousBackupReserve)) + "%", formatResetTime(backupReserveTimeLeft)));
        progressBarContainer = findViewById(ViewIds.backup_reserve_progressbar);
        updateTimeLeftVisibility();
        // Hides the duration value when it matches StorageFragment.DURATION_TIME. Otherwise -1
        // shows the unlimited text and any other number is followed by the hours unit, e.g. 4
        // shows as "4 " plus the translated unit.
        if (durationTime == StorageFragment.DURATION_TIME) {
            durationValueText.setVisibility(View.INVISIBLE);
        } else {
            durationValueText.setVisibility(View.VISIBLE);
            durationValueText.setText(Integer.valueOf(-1).equals(durationTime) ? TranslationManager.getInstance().translate("API_Priority_Unlimited") : durationTime + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Hours__MAX_15"));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means no duration has been chosen yet, so nothing is sent.
                if (durationTime == 0) {
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_StorEdge_Please_Select_Duration__MAX_50"), 0);
                } else {
                    // The progress overlay stays up until the request fails, the reply is
                    // rejected, or the delayed finish runs.
                    progressBarContainer.setVisibility(View.VISIBLE);
                    BackupReserveRequest backupReserveRequest = new BackupReserveRequest(backupReserve, durationTime);
                    CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateBackupReserve(siteId, backupReserveRequest), new Callback<Storage>() {
                    @Override
                    public void onFailure(Call<Storage> call, Throwable throwable) {
                        progressBarContainer.setVisibility(View.GONE);
                        String error = TranslationManager.getInstance().translate("API_List_No_Internet_Connection");
                        ToastHelper.getInstance().showToast(error, 1);
                    }

                    @Override
                    public void onResponse(Call<Storage> call, Response<Storage> response) {
                        final Intent intent = new Intent();
                        // A reply counts as success only when the HTTP call succeeded, a body
                        // arrived, and its status is exactly "PASSED"; any other reply just hides
                        // the overlay without a message.
                        if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                            AppLogger.debug("Success duration");
                            // Waits 5000 ms with the overlay still showing before returning
                            // RESULT_OK and closing, so the caller sees the result only after that
                            // delay.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    progressBarContainer.setVisibility(View.GONE);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, 5000);
                        } else {
                            progressBarContainer.setVisibility(View.GONE);
                        }
                    }
                    });
                }
            }
        });
        setupSeekBar();
        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current duration, previous reserve and limit settings to the duration
                // screen; request code 11 must match the check in onActivityResult.
                Intent intent = new Intent(BackupReserveActivity.this, BackupReserveDuration.class);
                intent.putExtra("Duration time", durationTime);
                intent.putExtra("previous backup reserve", previousBackupReserve);
                intent.putExtra("ManageBatteryBackupReserveUpToX", manageUpToX);
                intent.putExtra("BatteryBackupReserveLimit", batteryBackupReserveLimit);
                startActivityForResult(intent, 11);
            }
        });

        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the short and full translated descriptions and swaps the button
                // label to match.
                if (descriptionCollapsed) {
                    String fullDescription = TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Full_Description__MAX_1000");
                    descriptionText.setText(fullDescription);
                    readMoreButton.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Read_Less__MAX_20"));
                    descriptionCollapsed = false;
                } else {
                    String shortDescription = TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Essence_Description__MAX_200");
                    descriptionText.setText(shortDescription);
                    readMoreButton.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Read_More__MAX_20"));
                    descriptionCollapsed = true;
                }
            }
        });
    }

    private void setupSeekBar() {
        // Example: a reserve of 12.6 with a minimum of 20 rounds to 13, and the seek bar starts at
        // max(13, 20) = 20, while backupReserve itself is raised to 20.0 so save never sends a
        // value below the minimum.
        roundedBackupReserve = Math.round(backupReserve);
        int currentValue = Math.max(roundedBackupReserve, minBackupSoe);
        if (backupReserve < minBackupSoe) {
            backupReserve = new Float(minBackupSoe);
        }
        updateSeekBarBackground(currentValue);
        // Posted so that it runs after layout, when the seek bar width is known; with a width of
        // 1000 px and a minimum of 20, the marker is padded 200 px from the left.
        reserveSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Moves the minimum marker line to the position of the minimum value
                View line = findViewById(ViewIds.line);
                line.setPadding((int) (reserveSeekBar.getWidth() * (minBackupSoe / 100f)), 0, 0, 0);
            }
        });
        reserveSeekBar.setProgress(currentValue);
        currentValueText.setText(currentValue + "%");

        reserveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pushes drags below the minimum back to it; setProgress calls this listener again
                // with the minimum, and that second call is the one that stores backupReserve.
                if (progress < minBackupSoe) {
                    seekBar.setProgress(minBackupSoe);
                    currentValueText.setText(new Integer(minBackupSoe) + "%");
                } else {
                    currentValueText.setText(new Integer(progress) + "%");
                    backupReserve = new Float(progress);
                }
                // Redraws the track on every change; the red band always covers the minimum, so a
                // progress value briefly below it still shows correctly.
                updateSeekBarBackground(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateTimeLeftVisibility() {
        // Only ever hides the reset text and adds 30 px of bottom padding to the duration row; a
        // nonzero value leaves the layout's own visibility as it is.
        if (backupReserveTimeLeft == 0) {
            resetTimeLeftText.setVisibility(View.GONE);
            durationLayout.setPadding(0, 0, 0, 30);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the duration screen's reply; a cancelled return with no data changes
        // nothing.
        if (data != null && requestCode == 11) {
            durationValueText.setVisibility(View.VISIBLE);
            // Missing extras fall back to 0, so an absent duration makes save refuse until a
            // duration is picked again.
            durationTime = data.getIntExtra("Duration time", 0);
            previousBackupReserve = data.getFloatExtra("previous backup reserve", 0);
            backupReserveTimeLeftText = data.getStringExtra("backup reserve time left");
            durationValueText.setText(durationTime + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Hours__MAX_15"));
            int previousIntBackupReserve = Math.round(previousBackupReserve);
            resetTimeLeftText.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150", previousIntBackupReserve + "%", backupReserveTimeLeftText));
            resetTimeLeftText.setVisibility(View.VISIBLE);
            // -1 stands for an unlimited duration
            if (durationTime == -1) {
                durationValueText.setText(TranslationManager.getInstance().translate("API_Priority_Unlimited"));
                resetTimeLeftText.setVisibility(View.GONE);
                durationLayout.setPadding(0, 0, 0, 30);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_backup_reserve);
        // Each field is set only when its extra is present; otherwise it keeps its declared
        // default, which is null for the boxed fields.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("Duration time")) {
                durationTime = getIntent().getIntExtra("Duration time", 0);
            }
            if (getIntent().hasExtra("backupMinSOE")) {
                minBackupSoe = getIntent().getIntExtra("backupMinSOE", 0);
            }
            if (getIntent().hasExtra("backupReserve")) {
                backupReserve = getIntent().getFloatExtra("backupReserve", 0);
                roundedBackupReserve = Math.round(backupReserve);
            }
            if (getIntent().hasExtra("previous backup reserve")) {
                previousBackupReserve = getIntent().getFloatExtra("previous backup reserve", 0);
                Integer previousRoundedBackupReserve = Math.round(previousBackupReserve);
            }
            if (getIntent().hasExtra("backup reserve time left")) {
                backupReserveTimeLeft = getIntent().getLongExtra("backup reserve time left", 0);
            }
            if (getIntent().hasExtra("site_id")) {
                siteId = getIntent().getLongExtra("site_id", 0);
            }
            if (getIntent().hasExtra("ManageBatteryBackupReserveUpToX")) {
                manageUpToX = getIntent().getBooleanExtra("ManageBatteryBackupReserveUpToX", false);
                // Read only when the flag extra is present, defaulting to 0.
                batteryBackupReserveLimit = getIntent().getIntExtra("BatteryBackupReserveLimit", 0);
            }
        }
        // Runs last because it reads the fields set above.
        initViews();
    }

    // Draws the track: gray background, green up to the current value, red up to the minimum
    private void updateSeekBarBackground(int currentProgress) {
        // Posted so that it runs after layout, when the seek bar has a real width and height to
        // size the bitmap.
        reserveSeekBar.post(new Runnable() {
            @Override
            public void run() {
                float seekBarHeight = reserveSeekBar.getHeight();
                int barHeight = (int) AndroidUiUtils.dpToPx(7, BackupReserveActivity.this);
                // Centres a 7 dp bar vertically; e.g. a 48 px tall seek bar with a 21 px bar gives
                // top = 13.5 and bottom = 34.5.
                float top = (seekBarHeight - barHeight) / 2;

                Bitmap bitmap = Bitmap.createBitmap(reserveSeekBar.getWidth(),
                        reserveSeekBar.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                Paint redPaint = new Paint();
                redPaint.setColor(getResources().getColor(ColorResources.red));
                redPaint.setStrokeWidth(0);

                Paint greenPaint = new Paint();
                greenPaint.setColor(getResources().getColor(ColorResources.green));
                greenPaint.setStrokeWidth(0);

                Paint grayPaint = new Paint();
                grayPaint.setColor(getResources().getColor(ColorResources.divider_xlight_gray));
                grayPaint.setStrokeWidth(0);

                // Drawn in order gray, green, red, so each band paints over the one before; with a
                // width of 1000, progress 60 and minimum 20, green covers 0 to 600 and red covers
                // 0 to 200.
                canvas.drawRoundRect(0, top, reserveSeekBar.getWidth(), seekBarHeight - top, 20, 20, grayPaint);

                canvas.drawRoundRect(0, top, reserveSeekBar.getWidth() * (currentProgress / 100f), seekBarHeight - top, 20, 20, greenPaint);

                canvas.drawRoundRect(0, top, reserveSeekBar.getWidth() * (minBackupSoe / 100f), seekBarHeight - top, 20, 20, redPaint);

                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                        new BitmapDrawable(getResources(), bitmap)
                });
                // Tagging the layer as android.R.id.progress lets the seek bar treat the whole
                // bitmap as its progress drawable.
                layerDrawable.setId(0, android.R.id.progress);

                reserveSeekBar.setProgressDrawable(layerDrawable);
            }
        });
    }

    private String formatResetTime(long backupReserveTimeLeft) {
        Locale locale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
        SimpleDateFormat sdf;
        // Chooses the 24-hour or 12-hour pattern from the device setting, while the month and
        // weekday names follow the app's locale from SettingsPrefs.
        boolean is24Format = DateFormat.is24HourFormat(AppSession.getInstance().getContext());
        if (is24Format) {
            sdf = new SimpleDateFormat("EEEE, MMM dd, HH:mm, yyyy", locale);
        } else {
            sdf = new SimpleDateFormat("EEEE, MMM dd, hh:mm a, yyyy", locale);
        }
        // Converts seconds to the milliseconds SimpleDateFormat expects, so the value is shown as
        // a calendar instant rather than as a remaining duration.
        return sdf.format(backupReserveTimeLeft * 1000);
    }
}
