/*
 * Lets the user choose how long a backup reserve lasts: unlimited, 24, 48 or 72 hours, or a custom
 * value from a spinner that steps by two hours. onCreate reads the current duration, the previous
 * reserve and the optional reserve limit from the intent extras, then initViews wires the views,
 * builds the spinner list and preselects the row for the incoming duration. Every row handler
 * first calls resetSelection to clear all highlights, check marks and reset hints, then highlights
 * its own row and writes durationHours. Save returns durationHours, the previous reserve and the
 * formatted end time as result extras and finishes; close goes back through onBackPressed.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evnelio.common.ui.period.FirstItemDisabledAdapter;
import com.evnelio.common.views.HintSpinner;

import app.core.AppSession;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupReserveDuration extends AppCompatActivity {


    private TextView hours24Text;
    private TextView hours48Text;
    private TextView hours72Text;
    private TextView unlimitedText;

    private LinearLayout unlimitedContainer;
    private LinearLayout customContainer;
    private ImageView checkUnlimited;
    private ImageView check24Hours;
    private ImageView check48Hours;
    private ImageView check72Hours;
    private ImageView checkCustom;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView closeButton;
    private TextView saveText;
    private TextView hours24Reset,hours48Reset,hours72Reset,hoursCustomReset;

    private LinearLayout hours24Container;
    private LinearLayout hours48Container;
    private LinearLayout hours72Container;

    private HintSpinner customSpinner;

    /**
     * Selected duration in hours, with -1 meaning unlimited; it stays null unless the intent
     * carries "Duration time" or a row is selected.
     */
    private Integer durationHours;
    private Float previousReserve;
    /**
     * Whole-number copy of previousReserve used in the reset hint text, e.g. 37.6 rounds to 38 and
     * shows as "38%".
     */
    private int previousReservePercent;
    private Integer reserveLimit;
    /**
     * When true, the unlimited row is hidden and reserveLimit can cap the spinner's largest value.
     */
    private boolean manageReserveLimit=false;



    /**
     * Handles custom spinner picks, turning the spinner position into an hour count and
     * highlighting the custom row the same way the fixed rows do.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The item view is cast so that its first child's text can be read; the view may be
            // null, which the check below handles.
            LinearLayout linearLayout = (LinearLayout) view;


            // The view can be null, or the position can be the hint. In those cases the selection
            // is ignored and nothing changes.
            if (linearLayout != null && position != 0) {
                resetSelection();
                // Position 0 is the hint item; the following items are 24, 26, 28... hours
                durationHours=(24+(2*(position-1)));
                hoursCustomReset.setVisibility(View.VISIBLE);
                // The hint shows the rounded previous reserve and the time at which the chosen
                // duration ends, counted from this moment.
                hoursCustomReset.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150",new String[]{previousReservePercent+"%", formatEndTime(now(),durationHours)}));
                checkCustom.setVisibility(View.VISIBLE);
                customContainer.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));
                String selectedItem = ((TextView) linearLayout.getChildAt(0)).getText().toString();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Current time in milliseconds since the epoch, the base for every end-time calculation.
     */
    private long now() {
        return (new Date()).getTime();
    }

    /**
     * Must run after onCreate has read the extras, because manageReserveLimit, reserveLimit and
     * durationHours decide which rows show, how long the spinner list is and which row starts
     * selected.
     */
    private void initViews(){
        toolbar = (Toolbar) findViewById(ViewIds.toolbar_battery);
        setSupportActionBar(toolbar);
        toolbarTitle=(TextView) findViewById(ViewIds.toolbar_battery_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        saveText=(TextView)findViewById(ViewIds.toolbar_battery_save);

        closeButton=(ImageView)findViewById(ViewIds.toolbar_battery_close);

        unlimitedContainer=(LinearLayout) findViewById(ViewIds.duration_unlimited);
        hours24Container=(LinearLayout) findViewById(ViewIds.duration_24_hours);
        hours48Container=(LinearLayout) findViewById(ViewIds.duration_48_hours);
        hours72Container=(LinearLayout) findViewById(ViewIds.duration_72_hours);
        customContainer=(LinearLayout) findViewById(ViewIds.duration_custom);
        checkUnlimited=(ImageView) findViewById(ViewIds.duration_unlimited_check);
        check24Hours=(ImageView) findViewById(ViewIds.duration_24_hours_check);
        check48Hours=(ImageView) findViewById(ViewIds.duration_48_hours_check);
        check72Hours=(ImageView) findViewById(ViewIds.duration_72_hours_check);
        checkCustom=(ImageView) findViewById(ViewIds.duration_custom_check);
        customSpinner=(HintSpinner) findViewById(ViewIds.custom_spinner);
        hours24Text=(TextView)findViewById(ViewIds.hours_24_text);
        hours48Text=(TextView)findViewById(ViewIds.hours_48_text);
        hours72Text=(TextView)findViewById(ViewIds.hours_72_text);
        unlimitedText=(TextView)findViewById(ViewIds.unlimited_text);
        hours24Reset=(TextView)findViewById(ViewIds.hours_24_reset);
        hours48Reset=(TextView)findViewById(ViewIds.hours_48_reset);
        hours72Reset=(TextView)findViewById(ViewIds.hours_72_reset);
        hoursCustomReset=(TextView)findViewById(ViewIds.hours_custom_reset);

        unlimitedText.setText(TranslationManager.getInstance().translate("API_StorEdge_Unlimited__MAX_10"));
        hours24Text.setText("24 "+TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title"));
        hours48Text.setText("48 "+TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title"));
        hours72Text.setText("72 "+TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title"));

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(null);
        // Unlimited cannot be chosen when the reserve limit is managed, so its row is removed from
        // the layout.
        if(manageReserveLimit){
            unlimitedContainer.setVisibility(View.GONE);
        }
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Duration__MAX_15"));
        saveText.setText(TranslationManager.getInstance().translate("API_Save"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();

                // The result uses the same extra keys that onCreate reads, so the caller can feed
                // the result back into this screen unchanged.
                intent.putExtra("Duration time",durationHours);
                intent.putExtra("previous backup reserve", previousReserve);
                // The end time is formatted now, at save time, not when the row was picked.
                intent.putExtra("backup reserve time left",formatEndTime(now(),durationHours));



                setResult(RESULT_OK, intent);
                finish();
            }
        });
        List<String> items=new ArrayList<>();

        // Default cap of one week, 168 hours; the list runs 24, 26, ... 168, which is 73 entries
        // before the hint is added.
        int maxHours= 24*7;
        // Short-circuit order matters: reserveLimit is only unboxed when manageReserveLimit is
        // true, and onCreate sets both together. With a limit of 100 the list runs 24 to 100, 39
        // entries.
        if(manageReserveLimit && reserveLimit>0){
            maxHours= reserveLimit ;


        }
        // An odd limit is never reached exactly; a limit of 101 still ends the list at 100.
        for( int i=24;i<=maxHours;i=i+2){
            items.add(i+" "+TranslationManager.getInstance().translate("API_SelreRo_Units_Hours__MAX_15"));

        }

        bindUnlimitedClick();
        bindHours24Click();
        bindHours48Click();
        bindHours72Click();
        setupCustomSpinner(items);

        // Must come after the bind calls, since callOnClick runs the listeners set there, and
        // after setupCustomSpinner, whose custom highlight is cleared by resetSelection when a
        // fixed row matches.
        selectCurrentDuration();



    }

    /**
     * Selects the row that matches the incoming duration. -1 maps to the unlimited
     * row. Values other than 24, 48 and 72 match no case.
     */
    private void selectCurrentDuration() {
        // Unboxes durationHours. A value such as 30 matches no case, so no handler runs and the
        // custom row keeps the highlight setupCustomSpinner gave it, with the spinner still on its
        // hint.
        if(durationHours!=-1) {
            switch (durationHours) {
                case 24:
                    hours24Container.callOnClick();
                    break;
                case 48:
                    hours48Container.callOnClick();
                    break;
                case 72:
                    hours72Container.callOnClick();
                    break;
            }
        }
        else{
            unlimitedContainer.callOnClick();
        }
    }
    /**
     * Each fixed-hour row handler follows the same order: clear everything, show this row's reset
     * hint with its own end time, store the hours, then show the check mark and highlight.
     */
    public void bindHours24Click(){
        hours24Container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                hours24Reset.setVisibility(View.VISIBLE);
                hours24Reset.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150",new String[]{previousReservePercent+"%", formatEndTime(now(),24)}));
                durationHours=24;
                check24Hours.setVisibility(View.VISIBLE);
                hours24Container.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));
            }
        });
    }
    public void bindHours48Click(){
        hours48Container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                hours48Reset.setVisibility(View.VISIBLE);
                hours48Reset.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150",new String[]{previousReservePercent+"%", formatEndTime(now(),48)}));
                durationHours=48;
                check48Hours.setVisibility(View.VISIBLE);
                hours48Container.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));


            }
        });
    }
    public void bindHours72Click(){

        hours72Container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                hours72Reset.setVisibility(View.VISIBLE);
                hours72Reset.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150",new String[]{previousReservePercent+"%", formatEndTime(now(),72)}));
                durationHours=72;
                check72Hours.setVisibility(View.VISIBLE);
                hours72Container.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));

            }
        });
    }
    /**
     * Unlimited sets -1 and shows no reset hint, unlike the fixed-hour rows.
     */
    public void bindUnlimitedClick(){
        unlimitedContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSelection();
                durationHours=-1;
                checkUnlimited.setVisibility(View.VISIBLE);
                unlimitedContainer.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));
            }
        });
    }


    /**
     * Check marks become INVISIBLE so the rows keep their size, while reset hints become GONE so
     * their space collapses.
     */
    public void resetSelection(){
        unlimitedContainer.setBackgroundColor(Color.WHITE);
        hours24Container.setBackgroundColor(Color.WHITE);
        hours48Container.setBackgroundColor(Color.WHITE);
        hours72Container.setBackgroundColor(Color.WHITE);
        customContainer.setBackgroundColor(Color.WHITE);

        checkUnlimited.setVisibility(View.INVISIBLE);
        check24Hours.setVisibility(View.INVISIBLE);
        check48Hours.setVisibility(View.INVISIBLE);
        check72Hours.setVisibility(View.INVISIBLE);
        checkCustom.setVisibility(View.INVISIBLE);

        hours24Reset.setVisibility(View.GONE);
        hours48Reset.setVisibility(View.GONE);
        hours72Reset.setVisibility(View.GONE);
        hoursCustomReset.setVisibility(View.GONE);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_backup_reserve_duration);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(getIntent().hasExtra("Duration time")){
                // Defaults to 0 only if the key exists but holds no int.
                durationHours=getIntent().getIntExtra("Duration time",0);
            }
            if(getIntent().hasExtra("previous backup reserve")){
                previousReserve = getIntent().getFloatExtra("previous backup reserve", 0);
                // Math.round on a float returns an int, rounding half up: 37.5 becomes 38.
                previousReservePercent=Math.round(previousReserve);
            }
            if(getIntent().hasExtra("ManageBatteryBackupReserveUpToX")){
                manageReserveLimit=getIntent().getBooleanExtra("ManageBatteryBackupReserveUpToX", false);
                // The limit is read only alongside the flag; if the flag key is missing,
                // reserveLimit stays null and the short-circuit in initViews keeps it from being
                // unboxed.
                reserveLimit = getIntent().getIntExtra("BatteryBackupReserveLimit", 0);
            }
        }


        initViews();




    }
    private String formatEndTime(long now,int duration) {

        SimpleDateFormat dateFormat;
        // Dates use the locale chosen in the app settings, while the 12- or 24-hour choice follows
        // the device setting.
        Locale current = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
            if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
                dateFormat = new SimpleDateFormat("EEEE, MMM dd, HH:mm, yyyy" ,current);
            } else {
                dateFormat = new SimpleDateFormat("EEEE, MMM dd, hh:mm a, yyyy",current);
            }

            // The hour-to-millisecond product is int arithmetic; it stays in range up to 596
            // hours, and 168 hours gives 604,800,000 ms.
            return dateFormat.format(now + (duration * 60 * 60 * 1000));



    }
    private void setupCustomSpinner(List<String> items){
        // Starts with the custom row shown as selected; selectCurrentDuration clears this when the
        // incoming duration matches a fixed row.
        hoursCustomReset.setVisibility(View.VISIBLE);
        checkCustom.setVisibility(View.VISIBLE);
        customContainer.setBackgroundColor(ContextCompat.getColor( getApplicationContext(), ColorResources.blue_lightest));
        // The hint goes in at index 0, which shifts each hour value to position index + 1; the
        // formula in spinnerListener depends on this and ignores position 0.
        items.add(0, TranslationManager.getInstance().translate("API_StorEdge_Custom__MAX_10"));

        final ArrayAdapter<String> spinnerAdapter = new FirstItemDisabledAdapter(this, LayoutRes.custom_spinner_item, ViewIds.custom_spinner_text_view, items);


        spinnerAdapter.setDropDownViewResource(LayoutRes.custom_spinner_item);
        customSpinner.setAdapter(spinnerAdapter);
        customSpinner.setOnItemSelectedListener(spinnerListener);
    }


}
