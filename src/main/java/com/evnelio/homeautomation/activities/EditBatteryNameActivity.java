/*
 * Lets the user rename a battery. onCreate reads the current name, site id and battery from the
 * Intent and binds the input; setupViews writes the current name into the input and wires the
 * close and save buttons. Saving enqueues a rename request and immediately finishes, returning the
 * typed name under "new name" regardless of how the request turns out.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.models.Battery;
import com.evnelio.homeautomation.models.BatteryNameRequest;
import com.evnelio.homeautomation.models.Storage;

import app.api.CallUtils;
import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditBatteryNameActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView saveText;
    private ImageView closeButton;

    private EditText nameInput;
    /**
     * Defaults to an empty string, so the input starts blank when the Intent has no name extra.
     */
    private String initialName = "";
    private long siteId;
    private Battery battery;

    /**
     * The request is only enqueued; the activity finishes without waiting. The caller therefore
     * receives RESULT_OK and the typed name even if the server later rejects the change, and the
     * response callbacks do nothing visible.
     */
    private void saveBatteryName() {
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi().updateBatteryName(new BatteryNameRequest(battery.getDeviceID(), getEnteredName(), siteId)), new Callback<Storage>() {
            @Override
            public void onResponse(Call<Storage> call, Response<Storage> response) {
                if (response.isSuccessful()) {
                    AppLogger.debug("Success duration");
                }
            }

            @Override
            public void onFailure(Call<Storage> call, Throwable t) {

            }
        });
        Intent intent = new Intent();
        intent.putExtra("new name", getEnteredName());
        setResult(RESULT_OK, intent);
        this.finish();
    }

    private void setupViews() {
        toolbar = findViewById(ViewIds.toolbar_battery);
        setSupportActionBar(toolbar);
        titleView = findViewById(ViewIds.toolbar_battery_title);
        titleView.setVisibility(View.VISIBLE);
        saveText = findViewById(ViewIds.toolbar_battery_save);
        closeButton = findViewById(ViewIds.toolbar_battery_close);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(null);

        titleView.setText(TranslationManager.getInstance().translate("API_StorEdge_Battery_Name__MAX_40"));
        saveText.setText(TranslationManager.getInstance().translate("API_Save"));

        // nameInput is bound in onCreate before setupViews runs, so it is already available here.
        nameInput.setText(initialName);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input ignores the save press. Text containing only spaces passes this
                // check and is saved.
                if (nameInput.getText().length() != 0) {
                    saveBatteryName();
                }
            }
        });
    }

    /**
     * Returns the input's current text as a String; both the request and the returned result read
     * it through this method.
     */
    public String getEnteredName() {
        if (nameInput.getText() != null) {
            return nameInput.getText().toString();
        } else return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_edit_name);
        nameInput = findViewById(ViewIds.edit_battery_name);

        // All three extras are read only when the name extra is present. Otherwise battery stays
        // null and siteId stays 0.
        if (getIntent().getExtras() != null && getIntent().hasExtra("battery page name")){
            initialName = getIntent().getStringExtra("battery page name");
            siteId = getIntent().getLongExtra("site_id", 0);
            battery = (Battery) getIntent().getSerializableExtra("battery");
        }

        setupViews();
    }
}
