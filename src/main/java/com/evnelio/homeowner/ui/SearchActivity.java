/*
 * Search screen on top of a SiteListFragment: the text field drives the fragment's search, and a
 * clear button empties it. When the stored is_evnelio_user flag is set, a query of the form
 * id:<digits> fetches that site through the API and opens it directly. A selected site is either
 * returned to the caller, when launched for a widget selection, or opened in site detail. Results
 * coming back from request code 2 can open site detail, and every returned result resets several
 * shared singletons.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnelio.common.models.LowCostSingleton;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.SolarSite;
import com.evnelio.homeowner.R;

import app.api.PermittedActionsManager;
import app.api.ApiServices;
import app.layout.builders.LayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity implements SiteListFragment.SiteListCallbacks {

    private SiteListFragment siteListFragment;
    private EditText searchInput;
    private ImageView clearButton;
    private Toolbar toolbar;
    private boolean isEvneLioUser = false;

    private void tintClearIcon() {
        // Wrapping the drawable lets the tint apply through DrawableCompat before it is set on the
        // clear button.
        Drawable wrapped = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_clear));
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.text_secondary));
        clearButton.setImageDrawable(wrapped);
    }


    private void setupSearchInput() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the button's layout space; an empty field also clears the
                // fragment's current search.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                if (s.length() == 0) {
                    siteListFragment.clearSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed text is used: whitespace only counts as empty, so the field is cleared;
                // one or two characters consume the action without searching and keep the keyboard
                // open.
                String query = v.getText().toString().trim();
                if (query.isEmpty()) {
                    siteListFragment.clearSearch();
                    searchInput.setText(null);
                    return true;
                } else if (query.length() < 3) {
                    return true;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only once a real search or lookup runs.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Privileged users can open a site directly by typing "id:<siteId>"
                if (isEvneLioUser && query.matches("^id:[0-9]+")) {
                    // matches() needs the whole string to fit, so "id:123" qualifies and "id:12a"
                    // does not; substring(3) drops the prefix, giving 123. A digit run beyond the
                    // long range makes parseLong throw.
                    final Long siteId = Long.parseLong(query.substring(3));
                    ApiServices.getInstance().getTokenApi().getSiteDetails(query.substring(3)).enqueue(new Callback<SolarSite>() {
                        @Override
                        public void onResponse(Call<SolarSite> call, Response<SolarSite> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                SolarSite solarSite = response.body();
                                // Builds a SolarField from the fetched site with an empty first
                                // argument and the site's location fields, then selects it with no
                                // hint.
                                SolarField solarField = new SolarField("", solarSite.getName(), solarSite.getPeakPower(), solarSite.getFieldImageUrl(),
                                        solarSite.getLocation().getCountry(), solarSite.getLocation().getState(), solarSite.getLocation().getCity(),
                                        solarSite.getLocation().getZipCode(), solarSite.getLocation().getAddressLine1());
                                solarField.setSiteId(siteId);
                                onSiteSelected(siteId, solarField, false);
                            }
                        }

                        // Failures are ignored, so the query simply has no visible effect.
                        @Override
                        public void onFailure(Call<SolarSite> call, Throwable t) {

                        }
                    });

                } else {
                    // Any other query of at least three characters goes to the fragment's search.
                    siteListFragment.applySearchQuery(query);
                }
                return true;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text triggers onTextChanged with length 0, which hides the button
                // and clears the search; the keyboard is then shown again.
                searchInput.setText(null);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        });

        tintClearIcon();
        searchInput.requestFocus();
        // The keyboard opens together with the screen, matching the focus request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void showSiteList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        // A new fragment replaces whatever is in the site_list container on each call.
        siteListFragment = SiteListFragment.newInstance(true);
        t.replace(R.id.site_list, siteListFragment);
        t.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2, result code 100 or 101 with data opens site detail for the returned
        // solar_field.
        if (requestCode == 2) {
            if ((resultCode == 100 || resultCode == 101) && data != null) {
                SiteListActivity.startSiteDetail(this, (SolarField) data.getParcelableExtra("solar_field"));
            }
        }

        // These resets run for every returned result, whatever the request code or result.
        LowCostSingleton.getInstance().init(null);
        PermittedActionsManager.getInstance().clear();
        LayoutManager.getInstance().reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = (ImageView) findViewById(R.id.search_clear_input);

        SharedPreferences sharedPref = getSharedPreferences("user_type", Context.MODE_PRIVATE);
        // Defaults to false, which turns off the id:<digits> lookup.
        isEvneLioUser = sharedPref.getBoolean("is_evnelio_user", false);


        setupSearchInput();

        showSiteList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the empty menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSiteSelected(long siteId, SolarField solarField, boolean shouldShowHint) {
        // A null selection does nothing.
        if (solarField == null) {
            return;
        }
        // When the launching intent carries "is widget selection", that same intent is returned as
        // the result with the solar_field added and RESULT_OK; otherwise site detail opens and
        // this screen stays.
        if (getIntent().hasExtra("is widget selection")) {
            Intent data = getIntent();
            data.putExtra("solar_field", solarField);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            SiteListActivity.startSiteDetail(this, solarField);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }
}
