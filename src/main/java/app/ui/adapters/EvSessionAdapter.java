/*
 * Lists EV charging sessions in sorted order. updateSessions stores the full set in allSessions.
 * applyFilter then copies into visibleSessions either every session or, when there are several
 * appliances, only those switched on in ChargingHistoryCache. The RecyclerView reads only
 * visibleSessions. Each bind shows energy in kWh or distance in miles or km, depending on the
 * cache's sort order. It also shows the appliance's color bar when there is more than one
 * appliance, and the billing account when one is set. updateSessions must run before applyFilter
 * is called on its own, because applyFilter reads allSessions.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.ApplianceSession;
import com.evnelio.homeautomation.activities.ApplianceSessionListener;
import com.evnelio.homeautomation.activities.ChargingHistoryAnalyticsView;

import app.core.AppSession;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.chart.TypefaceLoader;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.store.ChargingHistoryCache;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class EvSessionAdapter extends RecyclerView.Adapter<EvSessionAdapter.EvSessionViewHolder> {

    // All sessions from the last update — unfiltered
    private SortedList<ApplianceSession> allSessions;
    // Only sessions passing the appliance filter — what the RecyclerView shows
    private SortedList<ApplianceSession> visibleSessions;
    /**
     * Starts as an empty map, so a bind before the first update hides the color bar.
     */
    private Map<String, ApplianceDetail> detailsByUuid = new androidx.collection.ArrayMap<>();
    private ApplianceSessionListener clickListener;
    private String timeZone;

    public EvSessionAdapter(Context context) {
        // Starts empty, so getItemCount returns 0 until updateSessions runs. sessionCallback is
        // already set here, because field initializers run before the constructor body.
        visibleSessions = new SortedList<ApplianceSession>(ApplianceSession.class, sessionCallback);
    }

    @Override
    public int getItemCount() {
        return visibleSessions.size();
    }

    @Override
    public void onBindViewHolder(EvSessionAdapter.EvSessionViewHolder holder, final int position) {

        NumberFormat numberFormat;
        // A fresh formatter is built on each bind with the app's chosen locale and at most two
        // fraction digits. For example, an energy of 7500 divided by 1000 prints as "7.5" with
        // that locale's decimal separator.
        numberFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        numberFormat.setMaximumFractionDigits(2);

        final ApplianceSession session = visibleSessions.get(position);

        holder.date.setText(session.getDate() != null ? session.getDateAndTimeAsString(timeZone) : "");

        if (ChargingHistoryCache.getInstance().getSortOrder().equals(ChargingHistoryAnalyticsView.MetricType.ENERGY)) {
            holder.totalValue.setText(
                    (session.getEnergy()!=0 ? numberFormat.format(session.getEnergy()/1000f) : "0")
                            +" "+ TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10"));

        } else if (ChargingHistoryCache.getInstance().getSortOrder().equals(ChargingHistoryAnalyticsView.MetricType.DISTANCE)) {
            final String metrics= SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
            // A distance of -1 means none, and the text becomes a single space. With "Imperial"
            // the stored value is shown as miles. Otherwise it is converted to kilometres, for
            // example 10 × 1.609344 prints as "16.09".
            if(metrics != null && metrics.equals("Imperial")){
                holder.totalValue.setText(
                        (session.getDistance()!= -1 ? numberFormat.format(session.getDistance()): "")
                                +" "+ (session.getDistance()!= -1 ? TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10"):"") );
            }else {
                holder.totalValue.setText(
                        (session.getDistance() != -1 ? numberFormat.format(session.getDistance() * 1.609344f) : "")
                                + " " + (session.getDistance() != -1 ? TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10") : ""));
            }
        }

        // Colors are applied only with more than one appliance, and the bar's visibility is set
        // here from the current detailsByUuid.
        holder.colorBar.setVisibility(detailsByUuid != null && detailsByUuid.size() > 1 ? View.VISIBLE : View.GONE);
        // Colors are looked up only with more than one appliance. A session whose UUID is null or
        // missing from the map keeps whatever color the view already had. Color.parseColor accepts
        // forms such as "#RRGGBB". A null or malformed value is caught and also leaves the color
        // unchanged.
        if (detailsByUuid.size() > 1) {
            String appUuid = session.getSiteApplianceUUID();
            if (appUuid != null) {
                ApplianceDetail detail = detailsByUuid.get(appUuid);
                if (detail != null) {
                    try {
                        holder.colorBar.setBackgroundColor(Color.parseColor(detail.getColor()));
                    } catch (IllegalArgumentException | NullPointerException e) { /* invalid color format */ }
                }
            }
        }

        // The billing row depends only on the account UUID. When the UUID exists but the name is
        // null, the text falls back to "Unknown Account".
        boolean hasBilling = session.getSiteBillingAccountUUID() != null;
        holder.billingWrapper.setVisibility(hasBilling ? View.VISIBLE : View.GONE);
        holder.billingName.setText(hasBilling && session.getSiteBillingAccountName() != null
                ? session.getSiteBillingAccountName() : "Unknown Account");

        // The listener is read at click time, so setting it after binding still takes effect.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onApplianceSession(session);
                }
            }
        });
    }

    @Override
    public EvSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.ev_history_session_item_layout, parent, false);
        final EvSessionViewHolder viewHolder = new EvSessionViewHolder(view);
        // Visibility is first set when the holder is created, using whatever detailsByUuid holds at
        // that moment. Bind updates it and sets the color.
        viewHolder.colorBar.setVisibility(detailsByUuid != null && detailsByUuid.size() > 1 ? View.VISIBLE : View.GONE);
        return viewHolder;
    }

    /**
     * Rebuilds allSessions from the list, replaces the detail map, filters, and then redraws the
     * whole list. The list adapter is refreshed only through notifyDataSetChanged, which is why
     * the SortedList callbacks are empty.
     */
    public void updateSessions(Map<String, ApplianceDetail> applianceDetails, List<ApplianceSession> sessions, long startTime, long endTime) {
        allSessions = new SortedList<ApplianceSession>(ApplianceSession.class, sessionCallback);
        allSessions.addAll(sessions);
        detailsByUuid = applianceDetails;
        applyFilter(applianceDetails);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds visibleSessions from allSessions based on the current appliance selections.
     */
    public void applyFilter(Map<String, ApplianceDetail> applianceDetails) {
        // With one appliance or none, every session is shown and the cache selections are not
        // consulted. Either branch replaces visibleSessions with a new list. When applyFilter is
        // called directly, the caller must notify the adapter afterwards.
        if (applianceDetails.size() <= 1) {
            visibleSessions = new SortedList<ApplianceSession>(ApplianceSession.class, sessionCallback);
            for (int i = 0; i < allSessions.size(); i++) {
                visibleSessions.add(allSessions.get(i));
            }
            return;
        }
        visibleSessions = new SortedList<ApplianceSession>(ApplianceSession.class, sessionCallback);
        for (int i = 0; i < allSessions.size(); i++) {
            ApplianceSession session = allSessions.get(i);
            // A session is shown only when its appliance UUID maps to true. A missing entry or
            // false hides it.
            Boolean visible = ChargingHistoryCache.getInstance().getApplianceSelections().get(session.getSiteApplianceUUID());
            if (visible != null && visible) {
                visibleSessions.add(session);
            }
        }
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Orders sessions by ApplianceSession.compareTo. Items count as the same when their hashCodes
     * match. When SortedList adds an item that compares equal to one it already holds and has the
     * same hashCode, it replaces the existing item, so such duplicates appear once.
     */
    private SortedList.Callback<ApplianceSession> sessionCallback = new SortedList.Callback<ApplianceSession>() {
        @Override
        public int compare(ApplianceSession o1, ApplianceSession o2) {
            return o1.compareTo(o2);
        }

        @Override
        public void onInserted(int position, int count) {
        }

        @Override
        public void onRemoved(int position, int count) {
        }

        @Override
        public void onChanged(int position, int count) {
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public boolean areContentsTheSame(ApplianceSession item1, ApplianceSession item2) {
            return item1.hashCode() == item2.hashCode();
        }

        @Override
        public boolean areItemsTheSame(ApplianceSession item1, ApplianceSession item2) {
            return item1.hashCode() == item2.hashCode();
        }
    };

    public void setClickListener(ApplianceSessionListener _clickListener) {
        this.clickListener = _clickListener;
    }

    class EvSessionViewHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private TextView totalValue;
        private LinearLayout wrapper;
        private LinearLayout billingWrapper;
        private TextView billingName;
        private TextView arrow;
        private View colorBar;

        EvSessionViewHolder(View view) {
            super(view);
            wrapper = (LinearLayout) view.findViewById(ViewIds.ev_history_wrapper);
            date = (TextView) view.findViewById(ViewIds.ev_history_date);
            totalValue = (TextView) view.findViewById(ViewIds.ev_history_total_value);
            arrow = (TextView) view.findViewById(ViewIds.ev_history_arrow);
            billingWrapper = (LinearLayout) view.findViewById(ViewIds.ev_history_billing_session_wrapper);
            billingName = (TextView) view.findViewById(ViewIds.ev_history_billing_session_name);
            colorBar = view.findViewById(ViewIds.ev_history_color);

            // The arrow is drawn as a glyph from a font asset loaded into the arrow's TextView.
            arrow.setTypeface(TypefaceLoader.loadTypeface(AppSession.getInstance().getContext(), "fonts/fontawesome-webfont.ttf"));
        }
    }
}
