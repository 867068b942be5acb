/*
 * Shows one site's details from the extras it was started with: onCreate reads solar_field and the
 * optional photo file, then fills the photo, name, address, peak power and last-update views once.
 * The photo file is kept in a field so that openPreview can pass the same file on when the photo
 * is tapped. The address is built from up to four optional parts joined by address() and append().
 */
package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.SolarField;
import com.evnelio.homeowner.R;

import java.io.File;

import app.chart.TranslationManager;

/**
 * The site's information, opened from the dashboard header's photo (extras solar_field and, once
 * the header has saved the loaded photo, image_bitmap_file): the photo, name, address, peak power
 * and last update. Tapping the photo opens it full screen in ImagePreviewActivity, from the saved
 * file or, without one, by the site's image name.
 */
public class SiteInfoActivity extends AppCompatActivity {

    private SolarField solarField;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        solarField = getIntent().getParcelableExtra("solar_field");
        // This extra may be absent; imageFile then stays null, and both the photo view and the
        // preview fall back.
        imageFile = (File) getIntent().getSerializableExtra("image_bitmap_file");
        // Without a site the screen closes before any view is filled, because every later step
        // reads solarField.
        if (solarField == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(solarField.getName());

        ImageView image = (ImageView) findViewById(R.id.site_info_image);
        // The file must exist as a plain file before decoding; otherwise the layout's own image
        // stays.
        if (imageFile != null && imageFile.isFile()) {
            image.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });

        ((TextView) findViewById(R.id.site_info_name)).setText(solarField.getName());
        ((TextView) findViewById(R.id.site_info_address)).setText(address());
        ((TextView) findViewById(R.id.site_info_peak_power)).setText(solarField.getPeakPower() + " kWp");
        TextView lastUpdate = (TextView) findViewById(R.id.site_info_last_update);
        // A last update time of 0 hides the row instead of formatting 0 as a date.
        if (solarField.getLastUpdateTime() == 0) {
            lastUpdate.setVisibility(View.GONE);
        } else {
            // The translated label, one space, then the update time formatted with date, time and
            // year.
            lastUpdate.setText(TranslationManager.getInstance().translate("API_Dashboard_LastUpdate") + " "
                    + DateUtils.formatDateTime(this, solarField.getLastUpdateTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
    }

    /** Street, zip and city, state (when given) and country, each on its own line. */
    private String address() {
        StringBuilder text = new StringBuilder();
        // Example: street "Main St 1", city empty, state null, country "US" gives "Main St 1\nUS".
        append(text, solarField.getAddressDetailed());
        append(text, solarField.getAddressCity());
        append(text, solarField.getAddressState());
        append(text, solarField.getAddressCountry());
        return text.toString();
    }

    private static void append(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            // A line break goes only before the second and later parts, so the text never starts
            // or ends with one; null and empty parts are skipped.
            text.append(text.length() == 0 ? "" : "\n").append(line);
        }
    }

    private void openPreview() {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        // The saved file wins; otherwise the image name goes with the site id; with neither, the
        // tap does nothing.
        if (imageFile != null) {
            intent.putExtra("image_bitmap_file", imageFile);
        } else if (!TextUtils.isEmpty(solarField.getImageName())) {
            intent.putExtra("arg_image_name", solarField.getImageName());
            intent.putExtra("arg_field_id", solarField.getSiteId());
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, playing its shared-element return transition when one was
            // set.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
