/*
 * Lets the user pick one location automation from a list and returns it to the caller in the
 * "selected_location_automation" extra, or cancels. The list lives in a static field that the
 * RecyclerView adapter reads; item taps open AddLocationAutomationActivity, and onActivityResult
 * writes the added, edited or deleted automation back into that list before refreshing the
 * adapter. selectedPosition carries the tapped adapter position from the click to the result.
 * onCreate restores the list and selection from the saved state when present, and otherwise takes
 * the initial selection from the launching intent, before any views are bound.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evnelio.homeautomation.models.LocationAutomation;

import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.LocationAutomationAdapter;

import java.util.ArrayList;

public class SelectLocationAutomationActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares one list and it outlives a recreated
     * activity within the same process; it is also saved to and restored from the instance state.
     */
    private static ArrayList<LocationAutomation> locations = new ArrayList<>();
    private LocationAutomationAdapter adapter;
    private LocationAutomation selectedAutomation;
    /**
     * Adapter position of the item sent for editing; 0 once a result for it has been applied.
     */
    private int selectedPosition;

    private TextView toolbarTitleView;
    private Button saveButton;
    private ImageButton cancelButton;
    private RecyclerView recyclerView;

    /**
     * Builds a vertical list with custom dividers and hands the adapter the shared list and the
     * selection known at creation time, so the adapter must be created after onCreate has restored
     * selectedAutomation.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        DividerItemDecoration dd = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.horizontal_scenario_icon_divider);
        dd.setDrawable(drawable);
        recyclerView.addItemDecoration(dd);

        // Adapter positions are offset by one from indices in the locations list
        adapter = new LocationAutomationAdapter(this, locations, selectedAutomation, new LocationAutomationAdapter.OnLocationActionListener() {
            @Override
            public void onItemSwipeDeleted(LocationAutomation automation, int position) {
                // Example: a swipe on adapter position 3 removes index 2 of the list, then
                // position 3 is animated out.
                locations.remove(position - 1);
                adapter.setAutomations(locations);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemDeleteClicked(LocationAutomation automation, int position) {
                // Remembered so onActivityResult knows which entry to replace or remove; it only
                // holds while one edit is in flight.
                selectedPosition = position;
                Intent intent = new Intent(SelectLocationAutomationActivity.this, AddLocationAutomationActivity.class);
                if (automation != null) {
                    intent.putExtra("selected_location_automation", automation);
                }

                // 144: add a new automation, 145: edit an existing one
                startActivityForResult(intent, automation == null ? 144 : 145);
            }
        });

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        // Turning off change animations makes notifyItemChanged after an edit redraw the row in
        // place instead of cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        recyclerView.setAdapter(adapter);
    }

    private void setupButtons() {
        TranslationManager translationManager = TranslationManager.getInstance();
        toolbarTitleView.setText(translationManager.translate("API_Select_Location_Automation_Title__MAX_30"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until an item is selected, so the screen stays open rather than
                // returning an empty result.
                if (adapter != null) {
                    LocationAutomation selectedAutomation = adapter.getSelectedAutomation();
                    if (selectedAutomation == null) {
                        return;
                    }

                    Intent data = new Intent();
                    data.putExtra("selected_location_automation", adapter.getSelectedAutomation());

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbarTitleView = findViewById(ViewIds.toolbar_title_text_view);
        saveButton = findViewById(ViewIds.toolbar_save_button);
        cancelButton = findViewById(ViewIds.toolbar_cancel_button);
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);

        // The save listener reads the adapter only when clicked, so it can be set up before
        // setupRecyclerView creates the adapter.
        setupButtons();
        setupRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of adding: the returned automation is appended and the whole list redrawn.
        if (requestCode == 144) {
            if (resultCode == RESULT_OK) {
                LocationAutomation automation = data.getParcelableExtra("added_location");
                locations.add(automation);
                adapter.setAutomations(locations);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 145) {
            if (resultCode == RESULT_OK) {
                LocationAutomation automation = data.getParcelableExtra("added_location");
                // Edit result: the entry at selectedPosition - 1 is replaced in place, e.g.
                // position 2 replaces index 1, and only row 2 is refreshed.
                locations.remove(selectedPosition - 1);
                locations.add(selectedPosition - 1, automation);
                adapter.setAutomations(locations);
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = 0;
            } else if (resultCode == 126) {
                // The edited automation was deleted
                locations.remove(selectedPosition - 1);
                adapter.setAutomations(locations);
                adapter.notifyItemRemoved(selectedPosition);
                selectedPosition = 0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_select_location_automation);

        // Both keys are needed; the selection key is only written while an adapter exists, so
        // otherwise the static list is kept and the intent extra is not read either.
        if (savedInstanceState != null && savedInstanceState.containsKey("locations_automations") && savedInstanceState.containsKey("selected_location_automation")) {
            locations = savedInstanceState.getParcelableArrayList("locations_automations");
            selectedAutomation = savedInstanceState.getParcelable("selected_location_automation");
            selectedPosition = savedInstanceState.getInt("selected_position");
        } else if (getIntent().hasExtra("selected_location_automation")) {
            selectedAutomation = getIntent().getParcelableExtra("selected_location_automation");
        }

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onMapResume();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (adapter != null) {
            adapter.onMapPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onMapStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onMapDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("locations_automations", locations);
        outState.putInt("selected_position", selectedPosition);
        if (adapter != null) {
            adapter.onMapCreate(outState);
            // Stores the adapter's current selection, not the one the screen opened with, so a
            // recreated screen shows the user's latest choice.
            outState.putParcelable("selected_location_automation", adapter.getSelectedAutomation());
        }
    }
}
