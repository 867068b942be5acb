/*
 * Shows appliances in swipeable RecyclerView rows. Tapping a row either opens the appliance or
 * marks it selected, depending on selectionMode. Swiping left reveals a delete button, and
 * onDelete fires only after the swipe has closed. The adapter keeps sets of every swipe layout,
 * checkbox and highlight row it has seen. It uses these sets to close or clear rows other than the
 * one being touched, which also reaches recycled views that are not rebound. setSelectionMode
 * triggers a full rebind, while setAppliances and setSelectedAppliance only store their value.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.evnelio.common.models.Appliance;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplianceListAdapter extends RecyclerView.Adapter<ApplianceListAdapter.ApplianceViewHolder> {

    private List<Appliance> appliances;
    private final ApplianceActionListener listener;
    private boolean selectionMode;
    private Appliance selectedAppliance;
    /**
     * Despite its name, this holds every SwipeLayout created by a view holder, open or closed.
     * Layouts are added in the holder constructor and never removed.
     */
    private Set<SwipeLayout> openSwipeLayouts = new HashSet<>();
    /**
     * These are filled on each bind. Because they are sets, rebinding a recycled holder does not
     * add its views twice, so each set grows only with the number of holders created.
     */
    private Set<ImageView> checkboxes = new HashSet<>();
    private Set<LinearLayout> highlightRows = new HashSet<>();

    public interface ApplianceActionListener {
        void onOpen(Appliance appliance, int position);
        void onSelect(Appliance appliance, int position);
        void onDelete(Appliance appliance, int position);
    }

    public ApplianceListAdapter(List<Appliance> appliances, ApplianceActionListener listener) {
        this.appliances = appliances;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return appliances!= null ? appliances.size() : 0;
    }

    @Override
    public ApplianceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_cars_row, parent, false);
        return new ApplianceViewHolder(view);
    }
    /**
     * Only replaces the reference; the caller must notify the adapter for the rows to change.
     */
    public void setAppliances(List<Appliance> appliances) {
        this.appliances = appliances;
    }

    /**
     * Closes every tracked layout except the one passed in, so at most one row stays swiped open.
     * It is called from each holder's onStartOpen.
     */
    private void closeOtherSwipes(SwipeLayout currentLayout) {
        for (SwipeLayout layout : openSwipeLayouts) {
            if (!layout.equals(currentLayout)) {
                layout.close();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ApplianceViewHolder holder, final int position) {
        final Appliance appliance = appliances.get(position);

        holder.name.setText(appliance.getAlias());
        // Builds the description as year, manufacturer and model separated by single spaces.
        holder.description.setText(appliance.getManufacturerYear().toString()+ " " + appliance.getManufacturer() + " " + appliance.getModel());
        String userDefinedCar = TranslationManager.getInstance().translate("API_Cars_User_Defined__MAX_30");
        holder.userDefinedLabel.setText("("+userDefinedCar+")");

        checkboxes.add(holder.checkbox);
        highlightRows.add(holder.highlight);

        // A row is marked only when selection mode is on and its appliance equals
        // selectedAppliance. Every other row gets a hidden checkbox and a white background, which
        // also resets recycled views.
        holder.checkbox.setVisibility(selectionMode && appliance.equals(selectedAppliance) ? View.VISIBLE : View.GONE);
        // The user-defined label is hidden when origin is null or "GLOBAL", and shown for any
        // other origin.
        holder.userDefinedLabel.setVisibility(appliance.getOrigin() == null || appliance.getOrigin().equals("GLOBAL") ? View.GONE : View.VISIBLE);
        holder.highlight.setBackgroundColor(selectionMode && appliance.equals(selectedAppliance) ?
        AppSession.getInstance().getContext().getResources().getColor(ColorResources.blue_light_selected_car) : Color.WHITE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionMode){
                    // Clears every other row and then marks this one directly on its views.
                    // selectedAppliance is not changed here, so a later rebind shows whatever
                    // setSelectedAppliance last stored.
                    clearSelectionViews(holder.checkbox,holder.highlight);
                    // The index passed is the position captured when this row was bound, not the
                    // holder's current adapter position.
                    listener.onSelect(appliances.get(position), position);
                    holder.highlight.setBackgroundColor(AppSession.getInstance().getContext().getResources().getColor(ColorResources.blue_light_selected_car));
                    holder.checkbox.setVisibility(View.VISIBLE);
                }
                else{
                    holder.checkbox.setVisibility(View.GONE);
                    listener.onOpen(appliances.get(position), position);
                }
            }
        });

        // The arrow always opens the appliance, even in selection mode.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpen(appliances.get(position), position);
            }
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete does not fire at once. It attaches a one-shot listener and then closes
                // the swipe. When the close finishes, onClose reports the deletion and removes
                // itself, so repeated closes do not delete again. The appliance comes from the
                // bind-time position, but the index comes from getAdapterPosition().
                holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        listener.onDelete(appliances.get(position), holder.getAdapterPosition());
                        holder.swipeLayout.removeSwipeListener(this);
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }
                });
                holder.swipeLayout.close();
            }
        });
    }
    /**
     * Hides every tracked checkbox and sets every tracked row to white, skipping the pair passed
     * in. The sets hold views from all created holders, so all on-screen rows are reset.
     */
    private void clearSelectionViews(ImageView currentCheckbox, LinearLayout currentRow) {
        for (ImageView checkbox : checkboxes) {
            if (!checkbox.equals(currentCheckbox)) {
                checkbox.setVisibility(View.GONE);
            }
        }

        for (LinearLayout highlightRow : highlightRows) {
            if (!highlightRow.equals(currentRow)) {
                highlightRow.setBackgroundColor(Color.WHITE);
            }
        }
    }
    /**
     * Stores the selection without notifying; setSelectionMode or another notify call is needed to
     * redraw.
     */
    public void setSelectedAppliance(Appliance selectedAppliance) {
        this.selectedAppliance = selectedAppliance;
    }
    public void closeAllSwipes() {
        for(SwipeLayout swipeLayout : openSwipeLayouts){
            swipeLayout.close();
        }
    }

    /**
     * Triggers a full rebind so that each row recomputes its checkbox and highlight.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public class ApplianceViewHolder extends RecyclerView.ViewHolder {
        public TextView name, description, userDefinedLabel;
        public ImageView checkbox;
        public  FrameLayout arrow;
        public SwipeLayout swipeLayout;
        public LinearLayout bottomWrapper, container, highlight;
        public TextView deleteButton;

        public ApplianceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.car_container);
            name = itemView.findViewById(ViewIds.car_name);
            description = itemView.findViewById(ViewIds.car_description);
            userDefinedLabel = itemView.findViewById(ViewIds.user_defined_car);
            checkbox = itemView.findViewById(ViewIds.checkbox_car);
            arrow = itemView.findViewById(ViewIds.arrow_image);
            swipeLayout = itemView.findViewById(ViewIds.swipe);
            bottomWrapper = itemView.findViewById(ViewIds.bottom_wrapper);
            deleteButton = itemView.findViewById(ViewIds.delete);
            // highlight and container use the same id, so the selection background is painted on
            // the clickable container itself.
            highlight = itemView.findViewById(ViewIds.car_container);

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging from the left reveals bottomWrapper, which holds the delete button. The
            // right edge has no view attached.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomWrapper);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);

            openSwipeLayouts.add(swipeLayout);

            // Only onStartOpen acts. Closing the other rows as soon as this one starts opening
            // keeps a single row revealed at a time.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Close other open swipe layouts
                    closeOtherSwipes(swipeLayout);
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }
            });
        }
    }
}
