/*
 * Shows a site's cars in a RecyclerView and lets the user add, edit or delete them, or pick one to
 * connect to a charger when opened from a charger connection flow. onCreate reads the mode flags,
 * site data and optional charger id from the intent or saved state, then setupViews builds the
 * list and fetches cars through loadAppliances when none were restored. The appliances field is
 * handed to the adapter and is also read by deletion by index, by selection and by setEmptyState.
 * After each server reply that changes the list, setEmptyState runs again. Add and edit screens
 * are started for requests 12 and 13, and their OK results trigger a reload, while result codes
 * 100 and 101 are passed up to the caller and close this screen.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.Appliance;
import com.evnelio.common.models.AppliancesResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.models.siteApplianceRequest;

import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.ui.adapters.ApplianceListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarsActivity extends HomeAutomationBaseActivity {

    /**
     * Cars currently listed. It is null after a load that returned nothing or only a Default
     * entry, which is why later code checks for null before size. Row indices from the adapter are
     * used directly against this list.
     */
    private List<Appliance> appliances = new ArrayList<>();
    private Dialog dialog ;
    private LinearLayout headerList ;
    /**
     * Set during construction to the activity itself, and used as the dialog's context in
     * onDelete.
     */
    private Context context = this  ;
    private ImageButton addCarButton;
    private ImageButton noCarAddButton;
    private ProgressBar progressBar;
    /**
     * True when launched from a charger connection. It switches the adapter into selection mode
     * and picks the connected-car toolbar title.
     */
    private boolean fromSelreRoConnection = false;
    /**
     * Car passed in by the connection flow and marked as selected in the adapter; it stays null
     * otherwise.
     */
    private Appliance applianceToConnect;
    private TextView addCarText;
    private TextView noCarAddText;
    private View addCarMakeUnderline;
    /**
     * Site whose cars are loaded; it becomes 0 when the intent or saved state lacks it, since both
     * reads default to 0L.
     */
    private Long siteId;
    private Long selreRoId ;
    private String siteCountry;
    private String title;
    /**
     * When true, hides the header list and ignores the no-car add button, delete requests and row
     * opening.
     */
    private boolean viewOnlyMode;
    private ApplianceListAdapter adapter;

    private RecyclerView carsRecyclerView;
    private FirebaseAnalytics analytics;

    /**
     * Classic analytics tracker, used here only to report failed connect calls.
     */
    private Tracker tracker = AnalyticsTracker.getInstance().getTracker();



    /**
     * Fetches the site's vehicles and rebuilds the list. A null or empty list, or one holding just
     * a Default entry, clears the adapter and shows the empty state. Otherwise showAppliances
     * strips Default entries and the add header is shown. A non-successful HTTP response changes
     * nothing on screen; only a network failure shows the loading error message.
     */
    private  void loadAppliances(){

        Call<AppliancesResponse> response = HomeAutomationClient.getInstance().getApi2().getVehicleAppliances(siteId);
        CallUtils.enqueue(response, new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                if(response.isSuccessful()){
                    AppliancesResponse body = response.body();
                    // Empty lists are turned into null so that the single null check below covers
                    // both the missing and empty cases.
                    appliances = (body.getAppliances() == null || body.getAppliances().isEmpty() ? null :  body.getAppliances());
                    if (appliances != null) {
                        // A single "Default" entry means the site has no real cars
                        if(appliances.size() == 1 && appliances.get(0).getManufacturer().equals("Default")){
                            appliances = null;
                        } else {
                            showAppliances(appliances);
                        }
                    }

                    // Also reached when showAppliances removed every entry; for example, two
                    // Default cars in leaves zero out, so the empty state is shown.
                    if (appliances  == null || appliances.isEmpty()) {
                        if (adapter != null) {
                            // A fresh empty list is handed over because appliances may be null at
                            // this point.
                            adapter.setAppliances(new ArrayList<Appliance>());
                            adapter.notifyDataSetChanged();
                        }
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);

                    }

                }

            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                AppLogger.showMessage(CarsActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));

                Bundle bundle = new Bundle();
                bundle.putString("info", t.getMessage());
            }
        });
    }
    /**
     * Inflates the layout and wires the list, toolbar and add buttons. It then either loads cars
     * from the server or, when a restored list has entries, shows the filled header straight away.
     * The adapter starts with the restored list, possibly null, until a load replaces it.
     */
    private  void setupViews(){
        setContentView(LayoutRes.activity_cars);

        // The adapter gets the same list object that deletions later shrink by index before
        // notifying, so rows and positions stay aligned.
        adapter = new ApplianceListAdapter(appliances, applianceListener);
        adapter.setSelectedAppliance(applianceToConnect);

         carsRecyclerView = findViewById(ViewIds.rvCars);
        addCarMakeUnderline = findViewById(ViewIds.add_car_make_underline);

        RecyclerView.LayoutManager recylerViewLayoutManager = new LinearLayoutManager(getApplicationContext());

        carsRecyclerView.setAdapter(adapter);
        carsRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));

        addCarText=findViewById(ViewIds.add_car_text);
        addCarButton = findViewById(ViewIds.car_add_button);
        addCarButton.setVisibility(viewOnlyMode  ? View.GONE : View.VISIBLE);
        addCarButton.setVisibility(View.VISIBLE);
        headerList = findViewById(ViewIds.header_list);
        headerList.setVisibility(!viewOnlyMode  ? View.VISIBLE : View.GONE);
        noCarAddText = findViewById(ViewIds.no_car_add_text);
        noCarAddButton = findViewById(ViewIds.no_car_add_button);
        addCarButton = findViewById(ViewIds.car_add_button);
        progressBar = findViewById(ViewIds.appliance_progress);

        addCarText.setText(TranslationManager.getInstance().translate("API_Cars_Add_Car__MAX_20"));
        noCarAddText.setText(TranslationManager.getInstance().translate("API_Cars_Add_No_Car__MAX_40"));
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbarCarActivity);
        toolbar.setTitleTextColor(getResources().getColor(ColorResources.primary_blue));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        LayoutInflater li = LayoutInflater.from(this);

        // Opens the car picker under request 12; a RESULT_OK result reloads the list in
        // onActivityResult.
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarsActivity.this, SelectCarActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_country", siteCountry);
                startActivityForResult(intent,12);
            }
        });

        // Same action as the header button, but it does nothing in view-only mode.
        noCarAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewOnlyMode) {
                    return;
                }

                Intent intent = new Intent(CarsActivity.this, SelectCarActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_country", siteCountry);
                startActivityForResult(intent,12);

            }
        });
        // A restored non-empty list is shown without a new request; a null or empty one, which
        // includes every fresh start, triggers a load.
        if (appliances  == null || appliances.isEmpty()) {
            loadAppliances();
        } else {
            setEmptyState(false);
        }
        // In selection mode a tap on a car calls onSelect, which connects it to selreRoId.
        if(fromSelreRoConnection){
            adapter.setSelectionMode(true);
        } else {
            adapter.setSelectionMode(false);
        }
    }
    /**
     * Receives row actions from the adapter. Each index is the row position and is used against
     * appliances directly.
     */
    private ApplianceListAdapter.ApplianceActionListener applianceListener = new ApplianceListAdapter.ApplianceActionListener() {
        // Asks for confirmation, then deletes GLOBAL cars through deleteAppliance and cars of any
        // other origin through removeAppliance; nothing happens in view-only mode. Each call
        // builds a new dialog into the field, so the No and Yes handlers dismiss the one shown for
        // this row.
        @Override
        public void onDelete(final Appliance appliance, final int index) {
            if (!viewOnlyMode){
                dialog = new Dialog(context);
                dialog.requestWindowFeature(1);
                dialog.setContentView(LayoutRes.delete_appliance_dialog);

                dialog.getWindow().getAttributes().windowAnimations = StyleIds.scaleAlphaAnimation;
                TextView dialogTitle = (TextView) dialog.findViewById(ViewIds.dialog_title);
                TextView dialogBody = (TextView) dialog.findViewById(ViewIds.dialog_body);
                dialogTitle.setText(TranslationManager.getInstance().translate("API_Delete_Appliance__MAX_10"));
                dialogBody.setText(TranslationManager.getInstance().translate("API_Delete_Appliance_Are_You_Sure__MAX_60"));

                Button dialogButtonNo = (Button) dialog.findViewById(ViewIds.no_delete_button);
                Button dialogButtonYes = (Button) dialog.findViewById(ViewIds.yes_delete_button);

                dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appliance.getOrigin().equals("GLOBAL")){
                            deleteAppliance(appliance,index);
                        } else {
                            removeAppliance(appliance,index);
                        }
                        dialog.dismiss();
                    }
                });
                // Avoids calling show on a dialog that is already on screen.
                if (!dialog.isShowing()){
                    dialog.show();
                }
            }
        }

        // Connects the row's car to the charger. The car is taken from appliances by index rather
        // than from the passed object.
        @Override
        public void onSelect(Appliance appliance, int index) {
            connectAppliance(appliances.get(index));
        }

        // Closes any open swipe row, then opens the matching editor under request 13. GLOBAL cars
        // go to SelectCarActivity in edit mode and others go to SelectOtherCarActivity. Both get
        // the site, the country, the car as a Parcelable and its position.
        @Override
        public void onOpen(Appliance appliance, int index) {
            if (!viewOnlyMode){
                adapter.closeAllSwipes();
                if (appliance.getOrigin().equals("GLOBAL")){
                    Intent intent = new Intent(CarsActivity.this, SelectCarActivity.class);

                    intent.putExtra("site_id", siteId);
                    intent.putExtra("site_country", siteCountry);
                    intent.putExtra("SITE_APPLIANCE",(Parcelable) appliances.get(index));
                    intent.putExtra("APPLIANCE_POSITION",index);
                    intent.putExtra("is_from_edit_appliance",true);
                    startActivityForResult(intent, 13);
                } else {
                    Intent intent = new Intent(CarsActivity.this, SelectOtherCarActivity.class);

                    intent.putExtra("site_id", siteId);
                    intent.putExtra("site_country", siteCountry);
                    intent.putExtra("SITE_APPLIANCE",(Parcelable) appliances.get(index));
                    intent.putExtra("APPLIANCE_POSITION",index);
                    intent.putExtra("is_from_edit_appliance",true);
                    startActivityForResult(intent, 13);
                }
            }
        }
    };

    /**
     * Result codes 100 and 101 from a child are passed up with setResult and close this screen
     * too, whatever the request. Otherwise only RESULT_OK acts, reloading the list for request 1,
     * 12 or 13; other results and other requests do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 100 || resultCode == 101) {
            setResult(resultCode);
            finish();
        } else if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1: {
                    loadAppliances();
                    break;
                }
                case 12: {
                    adapter.notifyDataSetChanged();
                    loadAppliances();

                    break;
                }
                case 13: {
                    loadAppliances();
                    break;
                }
            }
        }
    }
    /**
     * From API 21 up it finishes with the exit transition, and below that with a plain finish.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAfterTransition();
        }

    }

    /**
     * Reads the connection extras first, then the site data from saved state if present, or else
     * from the intent. On recreation the car list, site, country and view-only flag come from the
     * bundle, while the connection flag, the car to connect and the charger id are read from the
     * intent again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }

        fromSelreRoConnection = getIntent().getBooleanExtra("is_from_ev_charger_connection", false);
        if(fromSelreRoConnection){
            applianceToConnect = getIntent().getParcelableExtra("appliance_to_connect");
            // selreRoId is set only on this path. It stays null otherwise and is the charger
            // passed to connectAppliance.
            selreRoId = this.getIntent().getLongExtra("selrero_id", 0L);
            title= TranslationManager.getInstance().translate("API_Title_Connected_Car__Max_20");
        } else {
            title =TranslationManager.getInstance().translate("API_Title_Cars__Max_20");
        }

        if(savedInstanceState != null){
            // The list saved in onSaveInstanceState comes back here and may be null.
            appliances = savedInstanceState.getParcelableArrayList("SITE_APPLIANCE");
            siteId = savedInstanceState.getLong("site_id", 0L);
            viewOnlyMode = savedInstanceState.getBoolean("VIEW_ONLY_MODE", false);
            siteCountry = savedInstanceState.getString("site_country");
        } else {
            if(this.getIntent() != null){
                viewOnlyMode = this.getIntent().getBooleanExtra("VIEW_ONLY_MODE", false);

                siteId = this.getIntent().getLongExtra("site_id", 0L);
                siteCountry = this.getIntent().getStringExtra("site_country");
            }
        }
        // Must run after every field above is set, because it reads appliances, viewOnlyMode,
        // title and fromSelreRoConnection.
        setupViews();
        // Each delete request in onDelete replaces this dialog with a new one.
        dialog = new Dialog(this);
    }

    /**
     * The toolbar's up arrow behaves like the back button, so it also finishes through
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves exactly what onCreate restores from the bundle. The connection extras are not saved
     * because onCreate reads them from the intent each time.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        savedInstanceState.putParcelableArrayList("SITE_APPLIANCE", (ArrayList<Appliance>) appliances);
        savedInstanceState.putLong("site_id",siteId);
        savedInstanceState.putString("site_country",siteCountry);
        savedInstanceState.putBoolean("VIEW_ONLY_MODE",viewOnlyMode);

    }

    /**
     * Switches between the header with the add button (false) and the no-car prompt (true). In the
     * false branch it reads appliances.size(), so false must only be passed while appliances is
     * non-null.
     */
    private void setEmptyState(boolean emptyState){
        if(emptyState){
            addCarMakeUnderline.setVisibility(View.GONE);
            addCarText.setVisibility(View.GONE);
            addCarButton.setVisibility(View.GONE);
            noCarAddButton.setVisibility(View.VISIBLE);
            noCarAddText.setVisibility(View.VISIBLE);
        } else {
            addCarMakeUnderline.setVisibility(View.VISIBLE);
            addCarText.setVisibility(View.VISIBLE);
            addCarButton.setVisibility(View.VISIBLE);
            noCarAddButton.setVisibility(View.GONE);
            noCarAddText.setVisibility(View.GONE);

            // At ten cars the add button is disabled
            if(appliances.size() == 10){
                // The limit is passed as the text argument so the message shows the same number
                // the check uses.
                addCarText.setText(TranslationManager.getInstance().format("API_Cars_Maximum__MAX_60", "10"));
                addCarButton.setImageResource(DrawableIds.gray_plus);
                addCarButton.setClickable(false);
            } else {
                addCarText.setText(TranslationManager.getInstance().translate("API_Cars_Add_Car__MAX_20"));
                addCarButton.setImageResource(DrawableIds.red_plus);
                addCarButton.setClickable(true);
            }

        }
    }

    /**
     * Deletes a non-GLOBAL car by its id for this site and shows the progress bar while the call
     * runs. On success the row at index is dropped from appliances, the adapter is notified and
     * the empty state is recomputed. A non-successful response only hides the progress bar.
     */
    private void removeAppliance(Appliance appliance , int index){
        progressBar.setVisibility(View.VISIBLE);
        Call<AppliancesResponse> call2 = HomeAutomationClient.getInstance().getApi2().deleteApplianceInventoryModel(siteId,appliance.getId());
        CallUtils.enqueue(call2, new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    // Removes by position, so index must still match appliances when the reply
                    // arrives.
                    appliances.remove(index);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(index);
                    // Shows the no-car prompt once the last row is gone. Otherwise it refreshes
                    // the header, so dropping from 10 cars to 9 makes the add button red and
                    // clickable again.
                    setEmptyState(appliances.isEmpty() ? true : false);
                }
            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                AppLogger.showMessage(CarsActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));

                Bundle bundle = new Bundle();
                bundle.putString("info", t.getMessage());
            }
        });
    }
    /**
     * Links the chosen car to the charger selreRoId for this site, sending its alias, its id, the
     * VEHICLE type and its site appliance UUID. The list is not changed. Success is only logged,
     * and an error response or a failure shows a generic message. A network failure is also
     * reported to both analytics services, with the site id as the value and the label.
     */
    private void connectAppliance( Appliance appliance){
        progressBar.setVisibility(View.VISIBLE);

        Call<AppliancesResponse> call = HomeAutomationClient.getInstance().getApi2().connectAppliance(
                selreRoId,
                new siteApplianceRequest(
                        appliance.getAlias(),
                        appliance.getId(),
                        "VEHICLE",
                        null,
                        appliance.getSiteApplianceUUID(),
                        ""
                ),
                siteId);
        CallUtils.enqueue(call, new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    AppLogger.debug("carListAfterDelete"+ appliances );
                } else {
                    AppLogger.showMessage(CarsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
                }
            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                AppLogger.showMessage(CarsActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Error", "Error_Connect_Car");
                event.setLabel(t.getMessage());
                event.setValue(siteId.longValue());
                tracker.send(event.build());

                Bundle bundle = new Bundle();
                bundle.putString("info", t.getMessage());
                bundle.putString("label", siteId + "");
                analytics.logEvent("Error_Connect_Car", bundle);

            }
        });
    }
    /**
     * Removes every Default entry in place, then hands the same list to the adapter and applies
     * the selection mode again. Because it changes its argument, the caller's list, here the
     * appliances field, loses those entries too.
     */
    public void showAppliances(List<Appliance> appliances){
        for(int i = 0 ; i < appliances.size() ; i++){
            if(appliances.get(i).getManufacturer().equals("Default")){
                appliances.remove(appliances.get(i));
                // Stepping back one keeps the item that shifted into slot i from being skipped.
                // For example, [Default, Default, A] loses both Defaults and A ends up at index 0.
                i--;
            }
        }

        if(adapter != null){
            adapter.setAppliances(appliances);
            adapter.notifyDataSetChanged();
        }
        adapter.setSelectionMode(fromSelreRoConnection);
    }
    /**
     * Deletes a GLOBAL car by sending a site appliance request with its alias, id, VEHICLE type
     * and UUID. On success it updates the list just as removeAppliance does.
     */
    private void   deleteAppliance( Appliance appliance,int index){
        progressBar.setVisibility(View.VISIBLE);
        Call<AppliancesResponse> call = HomeAutomationClient.getInstance().getApi2().deleteAppliance(
                new siteApplianceRequest(
                        appliance.getAlias(),
                        appliance.getId(),
                        "VEHICLE",
                        null,
                        appliance.getSiteApplianceUUID(),
                        ""
                ),
                siteId);
        CallUtils.enqueue(call, new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    appliances.remove(index);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(index);
                    setEmptyState(appliances.isEmpty() ? true : false);
                }
            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                AppLogger.showMessage(CarsActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));

                Bundle bundle = new Bundle();
                bundle.putString("info", t.getMessage());

            }
        });

    }
}
