/*
 * Shows details of one battery received through the intent: name, serial number, manufacturer,
 * model and nameplate capacity, plus a status line for power-saving mode or lost communication.
 * onCreate reads the battery, the inverter time, the site id and two communication status strings,
 * sets the layout, then calls setupViews. setupViews fills the labels and values and applies the
 * status rules in a fixed order, so later status calls overwrite earlier texts. The name row is
 * set to open EditBatteryNameActivity with request code 11, and onActivityResult copies the
 * returned name into the battery and the view.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.homeautomation.models.Battery;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;

public class BatteryActivity extends AppCompatActivity

{

    private Toolbar toolbar;
    private Battery battery;
    private TextView toolbarTitle;
    /**
     * Last communication time used when the inverter is reported as not communicating; it is 0
     * when the intent has no "inverter" extra.
     */
    private Long inverterTime = 0L;
    private Long siteId;
    /**
     * Status strings where "ACTIVE" means communicating; null means no status was passed, and
     * neither warning is shown for it.
     */
    private String inverterStatus;
    private String batteryStatus;
    private ImageView arrowImage;
    private LinearLayout nameContainer;
    private TextView nameValue, serialNumberValue, manufacturerValue, modelValue, nameplateCapacityValue;
    private ImageView batteryImage;
    private TextView chargingStateText, chargingStateKwText, hideBatteryText;
    private TextView nameLabel, serialNumberLabel, manufacturerLabel, modelLabel, nameplateCapacityLabel;


    private void setupViews() {
         toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle=(TextView) findViewById(ViewIds.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(null);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_StorEdge_Battery_Info__MAX_40"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        nameContainer=(LinearLayout)findViewById(ViewIds.battery_name_container);
        nameValue=(TextView)findViewById(ViewIds.battery_name_value_edit);
        serialNumberValue=(TextView)findViewById(ViewIds.battery_serial_number_value);
        manufacturerValue=(TextView)findViewById(ViewIds.battery_manufacturer_value);
        modelValue=(TextView)findViewById(ViewIds.battery_model_value);
        batteryImage=(ImageView)findViewById(ViewIds.battery_info_image);
        arrowImage=(ImageView)findViewById(ViewIds.arrow_image);
        chargingStateText=(TextView)findViewById(ViewIds.charging_info_state);
        chargingStateKwText=(TextView)findViewById(ViewIds.charging_info_state_kw);
        hideBatteryText=(TextView)findViewById(ViewIds.hide_this_battery);
        nameLabel=(TextView)findViewById(ViewIds.battery_name_);
        serialNumberLabel=(TextView)findViewById(ViewIds.battery_serial_number);
        manufacturerLabel=(TextView)findViewById(ViewIds.battery_manufacturer);
        modelLabel=(TextView)findViewById(ViewIds.battery_model);
        nameplateCapacityLabel=(TextView)findViewById(ViewIds.battery_nameplate_capacity);
        nameplateCapacityValue=(TextView)findViewById(ViewIds.battery_nameplate_capacity_value);

        nameLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Name__MAX_10"));
        serialNumberLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Serial_Number__MAX_30"));
        manufacturerLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Manufacturer__MAX_20"));
        modelLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Model__MAX_10"));
        nameplateCapacityLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Nameplate_Capacity__MAX_50"));

        nameValue.setText(battery.getName());
        serialNumberValue.setText(battery.getSerialNumber());
        manufacturerValue.setText(battery.getManufacturer());
        modelValue.setText(battery.getModel());
       // Divides the nameplate energy by 1000 as a float, e.g. 9700 shows as "9.7".
       nameplateCapacityValue.setText(String.valueOf(battery.getNamePlateEnergy().floatValue()/1000.0F));

        // Power saving is applied first, so a later not-communicating call replaces its texts.
        if(battery.getPowerSavingMode()){
            showPowerSaving();
        }


        // If both statuses are non-null and not "ACTIVE", this runs twice and the battery call
        // wins, leaving the battery's last communication time on screen.
        if(inverterStatus != null && !inverterStatus.equals("ACTIVE")){
            showNotCommunicating("inverter");
        }
        if(batteryStatus != null && !batteryStatus.equals("ACTIVE")){
            showNotCommunicating("battery");
        }
        // Extra top padding is applied only when both statuses are exactly "ACTIVE".
        if("ACTIVE".equals(batteryStatus) && "ACTIVE".equals(inverterStatus)){
            batteryImage.setPadding(0,80,0,10);
        }

        arrowImage.setVisibility(View.GONE);
        nameContainer.setEnabled(false);
        nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatteryActivity.this, EditBatteryNameActivity.class);
                intent.putExtra("battery page name",nameValue.getText());
                intent.putExtra("site_id", siteId);
                intent.putExtra("battery", battery);
                // Request code 11 must match the check in onActivityResult.
                startActivityForResult(intent, 11);

            }
        });

    }

    private void showPowerSaving() {
        chargingStateText.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Power_Saving_Mode__MAX_50"));
        chargingStateText.setVisibility(View.VISIBLE);
        chargingStateKwText.setVisibility(View.VISIBLE);
        String formattedDate = formatLastCommunication(battery.getLastCommunicationTime());

        chargingStateKwText.setText(TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10") + " "+formattedDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data, such as a cancelled edit, leaves the name unchanged.
        if (data != null) {


            if (requestCode == 11 ) {
                String newName = data.getStringExtra("new name");
                battery.setName(newName);
                nameValue.setText(battery.getName());
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder used when the intent carries no battery; the extras below replace it.
        battery=new Battery("");

        if (getIntent().getExtras() != null ) {
            if(getIntent().hasExtra("battery")){
                battery = (Battery) getIntent().getSerializableExtra("battery");
                inverterTime = getIntent().getLongExtra("inverter",  0);
                siteId= getIntent().getLongExtra("site_id",0);
                inverterStatus= getIntent().getStringExtra("communication with inverter");
                batteryStatus= getIntent().getStringExtra("communication with battery");


            }
        }

        // The layout is set after the extras are read but before setupViews, whose view lookups
        // need it.
        setContentView(LayoutRes.battery_activity);

        setupViews();

    }
    public String formatLastCommunication(Long time) {

        // The pattern follows the device 12/24-hour setting; no locale is passed, so month names
        // use the default locale.
        String timeFormat = DateFormat.is24HourFormat(AppSession.getInstance().getContext()) ? "HH:mm, MMM dd, yyyy" : "hh:mm a, MMM dd, yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        // time must be non-null, because longValue unboxes it.
        return dateFormat.format(time.longValue());



    }

    public void showNotCommunicating(String deviceType){

        // The image change and hidden "hide" text apply whichever device has lost communication;
        // only the timestamp depends on deviceType.
        batteryImage.setImageResource(DrawableIds.bat_1);


        chargingStateText.setVisibility(View.VISIBLE);
        chargingStateText.setText(TranslationManager.getInstance().translate("API_StorEdge_Battery_Not_Communicating__MAX_50"));
        chargingStateKwText.setVisibility(View.VISIBLE);
        // "inverter" selects the time from the intent; any other value uses the battery's own last
        // communication time.
        Long time= deviceType.equals("inverter")?inverterTime:battery.getLastCommunicationTime();
        String formattedDate = formatLastCommunication(time);
        chargingStateKwText.setText(TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10") + " "+formattedDate);
        arrowImage.setVisibility(View.INVISIBLE);
        nameContainer.setEnabled(false);

        hideBatteryText.setVisibility(View.GONE);

    }


}
