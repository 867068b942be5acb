/*
 * Shows charging sessions as a vertical list with dividers, through an EvSessionAdapter created
 * once in initView. bindSessions keeps the appliance map and hands the adapter its click listener,
 * time zone, sessions, map and time range. refreshAdapter re-applies the kept map as the adapter's
 * filter and redraws the whole list.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.ApplianceSession;

import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.ui.adapters.EvSessionAdapter;

import java.util.List;
import java.util.Map;

public class ChargingHistorySessionsView extends LinearLayout {

    private RecyclerView recyclerView;
    private Map<String, ApplianceDetail> appliances;

    /**
     * Created in initView, which every constructor runs, so it exists for the whole life of the
     * view.
     */
    private EvSessionAdapter adapter;

    public ChargingHistorySessionsView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutRes.charging_history_sessions_view, this);

        recyclerView = findViewById(ViewIds.ev_history_session_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // With false, the list may change its own size as its content changes.
        recyclerView.setHasFixedSize(false);
        adapter = new EvSessionAdapter(getContext());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the map stored by the last bindSessions, so it should follow a bind, since before one
     * the filter gets null. notifyDataSetChanged redraws every row instead of diffing them.
     */
    public void refreshAdapter() {
        adapter.applyFilter(appliances);
        adapter.notifyDataSetChanged();
    }

    public ChargingHistorySessionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChargingHistorySessionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void bindSessions(ApplianceSessionListener listener, List<ApplianceSession> sessions, Map<String,
                                ApplianceDetail> appliances, long chargingHistoryStartTime, long chargingHistoryEndtime, String siteTimeZone) {

        // Kept for refreshAdapter, which filters with it again later.
        this.appliances = appliances;

        if (adapter != null) {
            adapter.setClickListener(listener);
            adapter.setTimeZone(siteTimeZone);
            adapter.updateSessions(appliances, sessions, chargingHistoryStartTime, chargingHistoryEndtime);
        }

    }
}
