/*
 * Backs a RecyclerView with a header row, one row per LocationAutomation and a footer row, and
 * lets the user pick one automation with a radio image, which is kept in selectedAutomation. Each
 * item row shows the name, the address and a formatted radius, and loads its MapView
 * asynchronously with a marker and an overlay image fitted to the radius circle. Each item holder
 * adds its MapView and SwipeLayout to shared sets when it is created, so the onMap* methods reach
 * every map view and a row that starts opening closes the others. Clicks leave through
 * OnLocationActionListener: the edit wrapper and the footer call onItemDeleteClicked, and a tap on
 * a row's delete layout registers a SwipeCompletionListener that calls onItemSwipeDeleted once the
 * row has closed.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeautomation.models.LocationAutomation;

import app.chart.TranslationManager;
import app.geo.GeoDestination;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationAutomationAdapter extends RecyclerView.Adapter<LocationAutomationAdapter.BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * header sits at position 0 and the footer at the last position.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
    private static final int FOOTER_TYPE = 2;

    private final Context context;
    private List<LocationAutomation> automations;
    final OnLocationActionListener listener;
    /**
     * The automation drawn with the selected radio image; it is replaced when a row's radio button
     * is tapped and is read back through getSelectedAutomation.
     */
    private LocationAutomation selectedAutomation;
    /**
     * Filled by each ItemViewHolder constructor, whether or not that holder is currently bound;
     * the onMap* loops forward their calls to every map view in it.
     */
    private Set<MapView> mapViews = new HashSet<>();
    /**
     * Filled by each ItemViewHolder constructor and walked by closeOtherSwipeLayouts.
     */
    private Set<SwipeLayout> swipeLayouts = new HashSet<>();

    public LocationAutomationAdapter(Context context, List<LocationAutomation> automations, LocationAutomation selectedAutomation, OnLocationActionListener listener) {
        this.context = context;
        this.automations = automations;
        this.listener = listener;
        this.selectedAutomation = selectedAutomation;
    }

    public void onMapStop() {
        for (MapView mapView : mapViews) {
            mapView.onPause();
        }
    }

    public void onMapResume() {
        for (MapView mapView : mapViews) {
            mapView.onDestroy();
        }
    }

    public void onMapPause() {
        for (MapView mapView : mapViews) {
            mapView.onLowMemory();
        }
    }

    public void onMapDestroy() {
        for (MapView mapView : mapViews) {
            mapView.onResume();
        }
    }

    public void onMapCreate(Bundle mapViewSavedInstanceState) {
        for (MapView mapView : mapViews) {
            mapView.onSaveInstanceState(mapViewSavedInstanceState);
        }
    }

    /**
     * Example: 3 automations give 5 rows at positions 0 to 4, and an empty list still gives 2
     * rows.
     */
    @Override
    public int getItemCount() {
        // one header row and one footer row around the automations
        return automations.size() + 2;
    }

    /**
     * Position 0 is tested first, so it is always the header. With an empty list the count is 2,
     * so position 1 is the footer and no item row exists.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return HEADER_TYPE;
            default:
                return position == getItemCount() - 1 ? FOOTER_TYPE : ITEM_TYPE;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_TYPE: return createHeaderViewHolder(parent);
            case ITEM_TYPE: return createItemViewHolder(parent);
            case FOOTER_TYPE: return createFooterViewHolder(parent);
            // An unknown view type falls back to a header holder.
            default: return createHeaderViewHolder(parent);
        }
    }

    private HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.header_location_automation, parent, false);
        return new HeaderViewHolder(view);
    }

    private ItemViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_location_automation, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        // The MapView needs onCreate before getMapAsync in loadItemMap can deliver a map; the null
        // bundle means no saved map state is restored.
        itemViewHolder.onMapCreate(null);
        return itemViewHolder;
    }

    private FooterViewHolder createFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.footer_location_automation, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER_TYPE) {
            bindHeaderViewHolder((HeaderViewHolder) holder);
        } else if (getItemViewType(position) == ITEM_TYPE) {
            // The header takes position 0, so an item at position p shows automations.get(p - 1);
            // with 3 automations, positions 1 to 3 map to indices 0 to 2.
            final LocationAutomation automation = automations.get(position - 1);
            bindItemViewHolder((ItemViewHolder) holder, automation, position);

        } else if (getItemViewType(position) == FOOTER_TYPE) {
            bindFooterViewHolder((FooterViewHolder) holder);
        }
    }

    /**
     * The header text is set once in the HeaderViewHolder constructor, so nothing has to be
     * refreshed on each bind.
     */
    private void bindHeaderViewHolder(HeaderViewHolder viewHolder) {

    }

    private void bindItemViewHolder(final ItemViewHolder viewHolder, final LocationAutomation automation, final int position) {
        viewHolder.nameText.setText(automation.getName());
        viewHolder.addressText.setText(automation.getAddress());

        // A radius up to 1000 is cast to int and shown with the long meter label, e.g. 750.9
        // becomes "750 " plus the label. A larger radius is divided by 1000 and formatted with at
        // most two fraction digits plus the short kilometer label, e.g. a quotient of 1.2345
        // prints as "1.23".
        if (automation.getRadius() <= 1000) {
            viewHolder.radiusText.setText((int) automation.getRadius() + " " + TranslationManager.getInstance().translate("API_Meter_Long__MAX_15"));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            viewHolder.radiusText.setText(decimalFormat.format(automation.getRadius() / 1000) + " " + TranslationManager.getInstance().translate("API_Kilometer_Short__MAX_5"));
        }

        // The map view's tag records the automation it was last loaded for, so rebinding the same
        // automation into the same holder skips the reload. The tag is set only inside the
        // map-ready callback, so a rebind that comes before the map is ready loads again. The view
        // is paused before each new load.
        if (viewHolder.mapView.getTag() == null || !automation.equals(viewHolder.mapView.getTag())) {
            viewHolder.onMapStop();
            loadItemMap(viewHolder, automation);
        }

        viewHolder.radioButton.setImageResource(automation.equals(selectedAutomation) ? DrawableIds.circle_radio_button_selected : DrawableIds.circle_radio_button_unselected);
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, so the previously selected row's image
                // switches back to unselected.
                selectedAutomation = automation;
                notifyDataSetChanged();
            }
        });

        // Reports this row's automation and its adapter position through onItemDeleteClicked; the
        // position counts the header, so the first automation is 1. Nothing is reported when no
        // listener was given.
        viewHolder.editButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDeleteClicked(automation, position);
                }
            }
        });

        // The listener captures this bind's automation and position; they are reported only after
        // the swipe layout closes.
        viewHolder.deleteLayout.setOnClickListener(new ItemSwipeOpenListener(this, viewHolder, automation, position));
    }

    /**
     * The ready callback redraws the map for this automation, then waits until the view is laid
     * out to fit the camera to the radius circle and to size the overlay image to match it.
     */
    private void loadItemMap(final ItemViewHolder viewHolder, final LocationAutomation automation) {
        viewHolder.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // Recycled holders reuse the same map, so markers left by a previous automation
                // are cleared first.
                googleMap.clear();
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(automation.getLatLng().latitude, automation.getLatLng().longitude), 16);
                googleMap.moveCamera(cameraUpdate);

                MarkerOptions LatLngOptions = new MarkerOptions();
                LatLngOptions.position(automation.getLatLng());
                LatLngOptions.title(automation.getName());
                // Anchor (0.5, 1.0) puts the bottom centre of the pin icon on the location, so the
                // tip of the pin marks the point.
                LatLngOptions.anchor(0.5f, 1.0f);
                LatLngOptions.icon(BitmapDescriptorFactory.fromResource(DrawableIds.location_mid));
                googleMap.addMarker(LatLngOptions);

                // The four points lie at the radius distance from the centre in the directions 0,
                // 90, 180 and 270 degrees, so the bounds built from them enclose the circle.
                final LatLng north = GeoDestination.destination(automation.getLatLng(), automation.getRadius(), 0);
                final LatLng east = GeoDestination.destination(automation.getLatLng(), automation.getRadius(), 90);
                final LatLng south = GeoDestination.destination(automation.getLatLng(), automation.getRadius(), 180);
                final LatLng west = GeoDestination.destination(automation.getLatLng(), automation.getRadius(), 270);

                final LatLngBounds bounds;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(north);
                builder.include(east);
                builder.include(south);
                builder.include(west);
                bounds = builder.build();

                // newLatLngBounds with only a padding needs a map view that has already been laid
                // out, so the camera fit and the overlay sizing are posted to run after the view's
                // pending layout.
                viewHolder.mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        int padding = (int) AndroidUiUtils.dpToPx(20, context);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        googleMap.moveCamera(cameraUpdate);

                        // size and place the radius overlay over the projected circle
                        Projection projection = googleMap.getProjection();
                        Point northPoint = projection.toScreenLocation(north);
                        Point eastPoint = projection.toScreenLocation(east);
                        Point southPoint = projection.toScreenLocation(south);
                        Point westPoint = projection.toScreenLocation(west);

                        // The overlay covers the circle's bounding box on screen: e.g. west at x
                        // 40 and east at x 280 give width 240, north at y 30 and south at y 270
                        // give height 240, and the image is placed with its top-left corner at
                        // (40, 30).
                        final float width = eastPoint.x - westPoint.x;
                        final float height = southPoint.y - northPoint.y;

                        viewHolder.mapRadius.getLayoutParams().width = (int) width;
                        viewHolder.mapRadius.getLayoutParams().height = (int) height;
                        viewHolder.mapRadius.requestLayout();

                        viewHolder.mapRadius.setX(westPoint.x);
                        viewHolder.mapRadius.setY(northPoint.y);
                    }
                });
                // Recording the automation here lets bindItemViewHolder skip reloading it on a
                // later bind.
                viewHolder.mapView.setTag(automation);
            }
        });
    }

    private void bindFooterViewHolder(FooterViewHolder viewHolder) {
        viewHolder.footerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer reports a null automation and position 0 through the same callback
                // that the edit wrapper uses.
                listener.onItemDeleteClicked(null, 0);
            }
        });
    }

    /**
     * Only swaps the list reference and calls no notify method, so the caller must trigger one for
     * the rows to change.
     */
    public void setAutomations(List<LocationAutomation> automations) {
        this.automations = automations;
    }

    /**
     * Applies close() to every registered swipe layout except the given one. Comparison is by View
     * identity.
     */
    private void closeOtherSwipeLayouts(SwipeLayout currentLayout) {
        for (SwipeLayout swipeLayout : swipeLayouts) {
            if (!swipeLayout.equals(currentLayout)) {
                swipeLayout.close();
            }
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View view) {
            super(view);
        }
    }

    class HeaderViewHolder extends BaseViewHolder {

        private TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(ViewIds.header_text_view);
            headerText.setText(TranslationManager.getInstance().translate("API_Select_Location_Automation_Header__MAX_50"));
        }
    }

    /**
     * Looks up the row views once and registers the row's map view and swipe layout in the
     * adapter's shared sets.
     */
    class ItemViewHolder extends BaseViewHolder {

        SwipeLayout swipeLayout;
        private LinearLayout deleteLayout;
        private TextView deleteText;
        private ImageView radioButton;
        private MapView mapView;
        private ImageView mapRadius;
        private TextView nameText;
        private TextView addressText;
        private TextView radiusText;
        private TextView aroundText;
        private FrameLayout editButtonWrapper;

        ItemViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(ViewIds.swipe_reveal_layout);
            LinearLayout slidingLayout = (LinearLayout) itemView.findViewById(ViewIds.sliding_layout);
            deleteLayout = (LinearLayout) itemView.findViewById(ViewIds.delete_layout);
            deleteText = (TextView) itemView.findViewById(ViewIds.delete_text_view);
            radioButton = (ImageView) itemView.findViewById(ViewIds.radio_button);
            mapView = (MapView) itemView.findViewById(ViewIds.map);
            mapRadius = (ImageView) itemView.findViewById(ViewIds.map_radius);
            nameText = (TextView) itemView.findViewById(ViewIds.name_text_view);
            addressText = (TextView) itemView.findViewById(ViewIds.address_text_view);
            radiusText = (TextView) itemView.findViewById(ViewIds.radius_text_view);
            aroundText = (TextView) itemView.findViewById(ViewIds.around_location_text_view);
            editButtonWrapper = (FrameLayout) itemView.findViewById(ViewIds.edit_button_wrapper);
            AppCompatImageView editButton = (AppCompatImageView) itemView.findViewById(ViewIds.edit_button);

            // Registered here so that the adapter's onMap* loops reach this map view.
            mapViews.add(mapView);

            aroundText.setText(TranslationManager.getInstance().translate("API_Select_Location_Automation_Around_Location__MAX_30"));
            deleteText.setText(TranslationManager.getInstance().translate("API_Delete"));

            // LayDown keeps the revealed view still while the surface slides over it; only the
            // left edge is given a view to reveal, the sliding layout.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(ViewIds.sliding_layout));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);
            // Registered so that another row starting to open can close this one through
            // closeOtherSwipeLayouts.
            swipeLayouts.add(swipeLayout);

            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Any swipe layout that starts to open causes close() to be applied to every other
                    // registered layout.
                    closeOtherSwipeLayouts(swipeLayout);
                }

                // The remaining callbacks are required by SwipeListener and do nothing here.
                @Override
                public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int oldEdge, int newEdge) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                }
            });
        }

        public void onMapCreate(Bundle mapViewSavedInstanceState) {
            if (mapView != null) {
                mapView.onCreate(mapViewSavedInstanceState);
            }
        }

        /**
         * Pauses the map before a different automation is loaded into it.
         */
        public void onMapStop() {
            if (mapView != null) {
                mapView.onPause();
            }
        }
    }

    class FooterViewHolder extends BaseViewHolder {

        View footerWrapper;
        TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(ViewIds.footer_text_view);
            footerWrapper = itemView.findViewById(ViewIds.footer_wrapper);

            footerText.setText(TranslationManager.getInstance().translate("API_Select_Location_Automation_Add_Location_Button__MAX_30"));
        }
    }

    /**
     * Positions passed to both callbacks count the header row, so the first automation arrives as
     * 1; onItemDeleteClicked also comes from the footer with a null automation.
     */
    public interface OnLocationActionListener {

        void onItemDeleteClicked(LocationAutomation automation, int position);
        void onItemSwipeDeleted(LocationAutomation automation, int position);
    }

    /**
     * Returns the last radio selection, or the automation given to the constructor if no radio
     * button has been tapped.
     */
    public LocationAutomation getSelectedAutomation() {
        return selectedAutomation;
    }
}
