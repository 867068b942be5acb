package com.evnelio.homeowner.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

/**
 * Home screen of an account with no site yet: hosts WelcomeFragment, handing on the "site_id" and
 * "site_name" extras as its arguments. The menu offers support and log-out.
 */
public class WelcomeActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_action);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            WelcomeFragment fragment = new WelcomeFragment();
            Bundle args = new Bundle();
            if (getIntent().hasExtra("site_id")) {
                args.putLong("site_id", getIntent().getLongExtra("site_id", -999L));
                args.putString("site_name", getIntent().getStringExtra("site_name"));
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.welcome_action_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_welcome_action, menu);
        menu.findItem(R.id.menu_support).setTitle(AndroidUiUtils.parseHtml(TranslationManager.getInstance().translate("API_Support")));
        menu.findItem(R.id.menu_logout).setTitle(TranslationManager.getInstance().translate("API_Configuration_Logout"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_support) {
            AndroidUiUtils.openSupportLink(this);
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            HomeOwnerApplication.getInstance().logout(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
