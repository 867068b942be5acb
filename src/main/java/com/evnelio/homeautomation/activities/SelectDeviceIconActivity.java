/*
 * Shows a grid of device icons and returns the key of the tapped icon to the caller. onCreate
 * reads the Device_Details extra and gives its configured icon name to IconAdapter, which makes
 * one cell per entry of the LoadDeviceResponse.icons map. Each cell loads its image through
 * Picasso from the server URL plus the entry's path and is highlighted when its key matches the
 * configured name. onItemClick returns the tapped key under image_tag with RESULT_OK, while back
 * and Cancel return RESULT_CANCELED with an empty intent.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.Map;

public class SelectDeviceIconActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private GridView iconGrid;
    private IconAdapter adapter;
    /**
     * The ImageView currently drawn as selected; getView sets it for the matching icon and
     * onItemClick for the tapped one, so the old highlight can be cleared.
     */
    ImageView selectedView;
    Button cancelButton;
    LoadControlElement deviceDetails;
    private TextView titleView;

    @Override
    public void onBackPressed() {

        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_select_device_icon);
        // Device_Details must carry a config, because getConfig().getIconName() is read below to
        // preselect an icon.
        deviceDetails = (LoadControlElement) getIntent().getSerializableExtra("Device_Details");
        iconGrid = findViewById(ViewIds.select_icon_icons_grid);

        titleView = findViewById(ViewIds.select_icon_device_title);
        titleView.setText(TranslationManager.getInstance()
                .translate("API_LoacControl_Device_Select_Device_Icon"));

        cancelButton = findViewById(ViewIds.load_selectPic_cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new IconAdapter(deviceDetails.getConfig().getIconName());

        iconGrid.setAdapter(adapter);
        iconGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tag is the icon's map key set in getView, and it is the value the caller receives.
        String selectedIconTag = (String) view.getTag();
        Intent intent = new Intent();
        // The highlight moves to the tapped view just before the result is set and the activity
        // finishes.
        if (selectedView != null) {
            selectedView.setBackground(null);
        }
        view.setBackground(getResources().getDrawable(DrawableIds.load_control_icon_shape_selected));
        selectedView = (ImageView) view;
        intent.putExtra("image_tag", selectedIconTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class IconAdapter extends BaseAdapter {
        /**
         * Entries of the icon map, copied into an array when the adapter is built; position
         * indexes this array in the map's iteration order.
         */
        public final Object[] items = LoadDeviceResponse.icons.entrySet().toArray();
        private String selectedIconName;

        public IconAdapter(String selectedIconName) {

            this.selectedIconName = selectedIconName;
        }

        public int getCount() {

            return items.length;
        }

        public Object getItem(int position) {

            return items[position];
        }

        public long getItemId(int position) {

            return position;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // The entry key is the icon's identifier, used as the view tag and as the result; the
            // value is a path appended to the server URL after it passes through
            // replaceLastOccurrence.
            final String url = (String) ((Map.Entry) getItem(position)).getKey();
            String path = (String) ((Map.Entry) getItem(position)).getValue();
            String iconIconUrl = AndroidUiUtils.replaceLastOccurrence(HomeAutomationClient.getInstance().serverUrl, "/", "") + path;

            ImageView imageView;
            // Recycled views keep their size and padding, so only new ones get the 70 dp square
            // and 25 px padding.
            if (convertView == null) { // if it's not recycled, initialize some attributes
                imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams((int)AndroidUiUtils.dpToPx(70,parent.getContext()), (int)AndroidUiUtils.dpToPx(70,parent.getContext())));
                imageView.setPadding(25, 25, 25, 25);
            } else {
                imageView = (ImageView) convertView;
            }
            // The background is set on every call, and cleared for non-matching keys, because a
            // recycled view may still carry an earlier highlight; the match ignores case.
            if (url.equalsIgnoreCase(selectedIconName)) {
                selectedView = imageView;
                imageView.setBackground(getResources().getDrawable(DrawableIds.load_control_icon_shape_selected));
            } else {
                imageView.setBackground(null);
            }
            imageView.setTag(url);
            // fit sizes the image to the view's bounds, and centerInside keeps the whole image
            // visible within them.
            RequestCreator creator = ApiServices.getPicasso().load(iconIconUrl);
            creator.fit();
            creator.centerInside();
            creator.into(imageView);
            return imageView;
        }
    }
}
