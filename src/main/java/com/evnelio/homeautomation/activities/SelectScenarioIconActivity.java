/*
 * Shows the scenario icons in a list and returns the chosen icon key and its label to the caller.
 * The initial icon comes from the launching intent or from saved state, and the adapter reports
 * each selection so the toolbar save button can be enabled or greyed out. Save, back and any
 * result from a child activity all finish this screen, passing on a result code and optional data.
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

import com.evnelio.homeautomation.models.Scenario;

import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.IconPickerAdapter;

public class SelectScenarioIconActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private IconPickerAdapter adapter;
    /**
     * Overwritten in onCreate; without a "selected_icon" extra it becomes null and no icon starts
     * selected.
     */
    private String selectedIcon = "";
    private boolean isEditMode;
    private long siteId;

    private ImageButton backButton;
    private TextView titleView;
    private Button saveButton;

    /**
     * Gives the adapter the starting icon and the fixed Scenario.icons set; each selection calls
     * back into updateSaveButton.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        DividerItemDecoration dd = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.horizontal_scenario_icon_divider);
        dd.setDrawable(drawable);
        recyclerView.addItemDecoration(dd);

        adapter = new IconPickerAdapter(this, selectedIcon, Scenario.icons, new IconPickerAdapter.IconPickerListener() {
            @Override
            public void onIconSelected() {
                updateSaveButton();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupButtons() {
        TranslationManager translationManager = TranslationManager.getInstance();
        titleView.setText(translationManager.translate("API_Scenarios_Icon_Title__MAX_30"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The key is read at click time because the user may have picked a different
                    // icon since the screen opened.
                    selectedIcon = adapter.getSelectedKey();
                    String selectedIconName = adapter.getSelectedLabel();
                    if (selectedIcon != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selected_icon", selectedIcon);
                        returnIntent.putExtra("selected_icon_name", selectedIconName);
                        setResult(RESULT_OK, returnIntent);
                    } else {
                        // Save with no icon selected finishes with RESULT_CANCELED rather than an
                        // empty result.
                        setResult(RESULT_CANCELED);
                    }
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        backButton = findViewById(ViewIds.toolbar_back_button);
        titleView = findViewById(ViewIds.toolbar_title_text_view);
        saveButton = findViewById(ViewIds.toolbar_save_button);
        recyclerView = (RecyclerView) findViewById(ViewIds.actions_recycler_view);

        // The adapter must exist before updateSaveButton reads it, and updateSaveButton must run
        // after setupButtons, because setOnClickListener makes the button clickable again.
        setupRecyclerView();
        setupButtons();
        updateSaveButton();
    }

    /**
     * Greys out and disables the save button while no icon key is selected, and shows it in the
     * accent colour and clickable once one is.
     */
    public void updateSaveButton() {
        if (adapter == null || adapter.getSelectedKey() == null) {
            saveButton.setTextColor(getResources().getColor(ColorResources.very_light_grey));
            saveButton.setClickable(false);
        } else {
            saveButton.setTextColor(getResources().getColor(ColorResources.accent));
            saveButton.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a child activity's result code and data unchanged to this screen's caller and
        // closes, so this screen never stays open under a returning activity.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_select_scenario_icon);

        if (savedInstanceState != null) {
            selectedIcon = savedInstanceState.getString("selected_icon");
            siteId = savedInstanceState.getLong("site_id");
            isEditMode = savedInstanceState.getBoolean("is_edit_mode");
        } else {
            selectedIcon = getIntent().getStringExtra("selected_icon");
            // Edit mode means the caller passed an existing icon; siteId falls back to -1 when no
            // "site_id" extra is given.
            isEditMode = selectedIcon != null;
            siteId = getIntent().getLongExtra("site_id", -1);
        }

        bindViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only written once the adapter exists; restoring a bundle without these keys yields a
        // null icon, site 0 and edit mode off.
        if (adapter != null) {
            outState.putString("selected_icon", adapter.getSelectedKey());
            outState.putLong("site_id", siteId);
            outState.putBoolean("is_edit_mode", isEditMode);
        }
    }
}
