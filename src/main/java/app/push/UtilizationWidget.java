/*
 * Drives a card that shows production and consumption totals, their self-consumption, export and
 * import parts, and two measure bars, with an expand/collapse toggle. bindViews must run before
 * any other method, because it looks up every view the others use and sets the bar colors.
 * updateData fills the text from a map keyed by names such as "production", "consumption",
 * "export" and "import", hides rows whose data is missing, and reapplies the expanded or collapsed
 * state. The expanded flag is static, so all instances share it; onClick toggles the tapped widget
 * and pushes the same state to the neighbouring pager pages through the EnergyGraphController
 * host.
 */
package app.push;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evnelio.common.models.UtilizationElement;
import com.evnelio.common.ui.period.PeriodPagerAdapter;
import com.evnelio.common.views.UtilizationMeasuresBarView;

import app.chart.EnergyGraphController;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.ViewIds;

import java.text.NumberFormat;
import java.util.Map;

public class UtilizationWidget implements View.OnClickListener {
    /**
     * Set by bindViews; when false, the wrapper is disabled, and updateData never attaches the
     * click listener or shows the expand icon.
     */
    public boolean clickable;
    /**
     * Because this flag is static, one toggle decides what every widget shows on its next
     * updateData or toggle.
     */
    public static boolean expanded;

    /**
     * Supplies the pager and adapter used to sync neighbouring pages; when it is null, taps do
     * nothing.
     */
    private final EnergyGraphController host;
    private View widgetWrapper;
    private TextView prodLabel;
    private TextView consLabel;
    private TextView selfConsumptionLabel;
    private TextView exportLabel;
    private TextView consSelfConsumptionLabel;
    private TextView importLabel;
    private TextView prodSelfConsumptionValue;
    private TextView selfConsumptionConsValue;
    private TextView prodValue;
    private TextView consValue;
    private TextView prodExportValue;
    private TextView consExportValue;
    private ImageView expandIcon;

    private LinearLayout productionWrapper;
    private LinearLayout consumptionWrapper;
    private LinearLayout prodSelfConsumptionWrapper;
    private LinearLayout exportWrapper;
    private LinearLayout consSelfConsumptionWrapper;
    private LinearLayout importWrapper;
    private LinearLayout productionUnderBarLayout;
    private LinearLayout consumptionUnderBarLayout;
    private View centerSeparator;
    private LinearLayout consumptionTextLayout;
    private LinearLayout productionTextLayout;

    private UtilizationMeasuresBarView prodProgressBar;
    private UtilizationMeasuresBarView consProgressBar;
    /**
     * A Boolean object, so it can be null; isExpandRequested reads both null and false as not
     * requested, and only true keeps the bars and self-consumption rows visible after updateData.
     */
    public Boolean expandRequested;
    private final Context context;
    private static final View.OnTouchListener swipeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Set by bindViews; in compact mode updateData hides the consumption bar, its self-consumption
     * and import rows, and the center separator.
     */
    private boolean compact;


    public void setExpandRequested(Boolean expandRequested) {
        this.expandRequested = expandRequested;
    }

    public Boolean isExpandRequested() {
        // Null counts as false, so callers never unbox a null.
        return expandRequested != null && expandRequested;
    }

    /**
     * Only the context and host are kept here; every view field stays null until bindViews runs.
     */
    public UtilizationWidget(Context context, long verityPeriod, EnergyGraphController host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Without a host there is no pager to sync, so the tap is ignored entirely, including the
        // local toggle.
        if(host == null){
            return;
        }
        // A tap toggles only when at least one bar is showing, which matches the condition
        // updateData uses to show the expand icon.
        if(this.prodProgressBar.getVisibility() == View.VISIBLE || this.consProgressBar.getVisibility() == View.VISIBLE) {
            toggle();
            PeriodPagerAdapter adapter = host.getAdapter();
            if(adapter != null) {
                int currentItem = host.getPager().getCurrentItem();
                // Neighbours are clamped to the adapter range. For example, with 3 pages and
                // current item 2, previous is 1 and next clamps to 2, which equals current and is
                // skipped below.
                int previousItem = currentItem - 1;
                int nextItem = currentItem + 1;
                if (previousItem < 0) previousItem = 0;
                if (nextItem >= adapter.getCount()) nextItem = adapter.getCount() - 1;

                // keep the neighbouring pages in the same expanded state
                if (expanded) {
                    // A page whose fragment is null is skipped; it still picks up the shared
                    // static flag when its own updateData runs.
                    if (adapter.getFragmentAt(previousItem) != null) {
                        // Neighbouring pages change without animation, since they are not the page
                        // being tapped.
                        if(previousItem != currentItem) adapter.getFragmentAt(previousItem).getUtilizationWidget().expand(false);
                    }
                    if (adapter.getFragmentAt(nextItem) != null) {
                        if(nextItem != currentItem) adapter.getFragmentAt(nextItem).getUtilizationWidget().expand(false);
                    }
                } else {
                    if (adapter.getFragmentAt(previousItem) != null) {
                        if(previousItem != currentItem) adapter.getFragmentAt(previousItem).getUtilizationWidget().collapse(false);
                    }
                    if (adapter.getFragmentAt(nextItem) != null) {
                        if(nextItem != currentItem) adapter.getFragmentAt(nextItem).getUtilizationWidget().collapse(false);
                    }
                }
            }
        }
    }

    /**
     * Must run after the layout is inflated and before updateData, expand, collapse or onClick,
     * all of which use these fields.
     */
    public void bindViews(View rootView, boolean clickable, boolean compact) {
        this.compact = compact;
        widgetWrapper = rootView.findViewById(ViewIds.um_widget_wrapper);
        productionWrapper = (LinearLayout) rootView.findViewById(ViewIds.production_wrapper);
        consumptionWrapper =  (LinearLayout) rootView.findViewById(ViewIds.consumption_wrapper);
        prodLabel = (TextView) rootView.findViewById(ViewIds.prod_label);
        consLabel = (TextView) rootView.findViewById(ViewIds.cons_label);
        selfConsumptionLabel = (TextView) rootView.findViewById(ViewIds.self_consumption_label);
        exportLabel = (TextView) rootView.findViewById(ViewIds.export_label);
        consSelfConsumptionLabel = (TextView) rootView.findViewById(ViewIds.cons_sc_label);
        importLabel = (TextView) rootView.findViewById(ViewIds.import_label);
        prodSelfConsumptionValue = (TextView) rootView.findViewById(ViewIds.prod_self_consumption_value);
        selfConsumptionConsValue = (TextView) rootView.findViewById(ViewIds.self_consumption_cons_value);
        prodExportValue = (TextView) rootView.findViewById(ViewIds.prod_export_value_prod);
        consExportValue = (TextView) rootView.findViewById(ViewIds.cons_export_value_cons);
        prodValue = (TextView) rootView.findViewById(ViewIds.prod_value);
        consValue = (TextView) rootView.findViewById(ViewIds.cons_value);
        expandIcon = (ImageView) rootView.findViewById(ViewIds.expand_icon);
        prodSelfConsumptionWrapper = (LinearLayout) rootView.findViewById(ViewIds.prod_self_consumption_wrapper);
        exportWrapper = (LinearLayout) rootView.findViewById(ViewIds.export_wrapper);
        importWrapper = (LinearLayout) rootView.findViewById(ViewIds.import_wrapper);
        consSelfConsumptionWrapper = (LinearLayout) rootView.findViewById(ViewIds.cons_self_consumption_wrapper);
        productionUnderBarLayout = (LinearLayout) rootView.findViewById(ViewIds.production_underBar_layout);
        consumptionUnderBarLayout = (LinearLayout) rootView.findViewById(ViewIds.consumption_underBar_layout);
        centerSeparator = rootView.findViewById(ViewIds.un_widget_center_separator);
        rootView.findViewById(ViewIds.un_widget_bottom_separator);
        consumptionTextLayout = (LinearLayout) rootView.findViewById(ViewIds.consumption_text_layout);
        productionTextLayout = (LinearLayout) rootView.findViewById(ViewIds.production_text_layout);
        prodProgressBar = (UtilizationMeasuresBarView) rootView.findViewById(ViewIds.prod_progress_bar);
        consProgressBar = (UtilizationMeasuresBarView) rootView.findViewById(ViewIds.cons_progress_bar);
        this.clickable = clickable;
        // A non-clickable widget has its wrapper disabled, and updateData will also never attach
        // the click listener to it.
        if (!this.clickable && widgetWrapper != null) {
            widgetWrapper.setEnabled(false);
        }
        // Colors are passed as self-consumption, the bar's own series color, then gray; updateData
        // passes weights in the order self-consumption, export or import, then unknown.
        prodProgressBar.setPartColors(context.getResources().getColor(ColorResources.chartSelfConsumption), context.getResources().getColor(ColorResources.chartProduction), context.getResources().getColor(ColorResources.chartUnkownGray));
        consProgressBar.setPartColors(context.getResources().getColor(ColorResources.chartSelfConsumption), context.getResources().getColor(ColorResources.chartConsumption), context.getResources().getColor(ColorResources.chartUnkownGray));
    }

    /**
     * Returns to the summary view by turning the icon back to 0°, showing the center separator and
     * growing both total rows back; with animated false the icon and label moves take 0 ms.
     */
    public void collapse(boolean animated) {
        expanded = false;
        expandIcon.animate().rotation(0).setDuration(animated ? 300 : 0L);
        centerSeparator.setVisibility(View.VISIBLE);
        expandView(consumptionWrapper);
        expandView(productionWrapper);
        // Resets any horizontal offset so the labels and the consumption text sit at their layout
        // positions.
        prodLabel.animate().translationX(0).setDuration(animated ? 300 : 0);
        prodValue.animate().translationX(0).setDuration(animated ? 300 : 0);
        consumptionTextLayout.animate().translationX(0).setDuration(animated ? 300 : 0);
    }

    public static void expandView(final View v) {
        // Measures at the parent's exact width with unbounded height to learn the full
        // wrap-content height; the parent must already be laid out, or its width reads as 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The height drops to 1 px before the view becomes visible, so it grows from almost
        // nothing instead of appearing at full size first.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly with time, so a 120 px target at 0.5 gives 60 px; at the end it
                // switches to WRAP_CONTENT so later content changes can resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's bounds change on every frame.
                return true;
            }
        };

        v.startAnimation(a);
    }

    /**
     * Decides by the shared static flag, so it follows the last state set by any widget, not only
     * this one.
     */
    public void toggle() {
        if(!expanded) expand(true);
        else collapse(true);
    }

    /**
     * Switches to the detail view by rotating the icon to 180°, removing the center separator and
     * shrinking both total rows away; animated affects only the icon, because collapseView always
     * animates.
     */
    public void expand(boolean animated) {
        expanded = true;
        expandIcon.animate().rotation(180).setDuration(animated ? 300 : 0L);
        centerSeparator.setVisibility(View.GONE);
        collapseView(consumptionWrapper);
        collapseView(productionWrapper);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metricsB = new DisplayMetrics();
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(metricsB);
        int width = metricsB.widthPixels;
    }

    public static void collapseView(final View v) {
        // Starts from the last measured height, so the view must have been laid out; a height of 0
        // gives a zero-length animation.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE, and its layout height stays at the last
                // interpolated value; expandView resets the height to 1 px before showing it
                // again.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks linearly, so 120 px at 0.25 gives 120 - 30 = 90 px.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration is the height in px divided by density, so 300 px at density 2.0 collapses
        // in 150 ms.
        v.startAnimation(a);
    }

    /**
     * A key absent from the map is treated as missing data, and its rows are hidden. This method
     * must run after bindViews.
     */
    public void updateData(Map<String, UtilizationElement> utilizationElementMap) {

        // Numbers use the app's chosen locale rather than the device default, with at most two
        // decimals; in an English locale 1234.567 prints as "1,234.57".
        NumberFormat nf = java.text.NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        nf.setMaximumFractionDigits(2);

        // Units default to empty, so a value without a unit prints as "12.5 " with a trailing
        // space.
        String prodUnit = "";
        String consUnit= "";
        if(utilizationElementMap.get("production") != null && utilizationElementMap.get("production").getUnit() != null) prodUnit = utilizationElementMap.get("production").getUnit();
        if(utilizationElementMap.get("consumption") != null && utilizationElementMap.get("consumption").getUnit() != null) consUnit = utilizationElementMap.get("consumption").getUnit();

        // Reapplies the shared state: the icon rotation and row visibility are set at once, while
        // the collapseView animations started by expand(false) run on.
        if(expanded){
            expand(false);
            expandIcon.setRotation(180);
            productionWrapper.setVisibility(View.GONE);
            consumptionWrapper.setVisibility(View.GONE);
        } else {
            productionWrapper.setVisibility(View.VISIBLE);
            consumptionWrapper.setVisibility(View.VISIBLE);
        }

        // The listener is attached only when both totals exist, so a widget showing a single total
        // never toggles.
        if(clickable && utilizationElementMap.get("production") != null && utilizationElementMap.get("consumption") != null) widgetWrapper.setOnClickListener(this);

        if (utilizationElementMap.get("production") != null) {

            widgetWrapper.setVisibility(View.VISIBLE);
            productionTextLayout.setVisibility(View.VISIBLE);
            productionWrapper.setVisibility(View.VISIBLE);
            prodLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_System_Production") + ": ");
            prodValue.setText(nf.format(utilizationElementMap.get("production").getValue()) + " " + prodUnit);
            prodValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(),
                    ColorResources.chartProduction));

            // A missing or negative self-consumption value hides the whole production breakdown:
            // the under-bar layout, both rows and the bar.
            if (utilizationElementMap.get("selfConsumptionForProduction") != null && utilizationElementMap.get("selfConsumptionForProduction").getValue() >= 0) {
                selfConsumptionLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Production_Consumption") + ": ");
                prodSelfConsumptionValue.setText(nf.format(utilizationElementMap.get("selfConsumptionForProduction").getValue()) + " " + prodUnit);
                exportLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Production_Import") + ": ");
                // The export text is written only when an export entry exists; otherwise the view
                // keeps whatever text it had before.
                if (utilizationElementMap.get("export") != null) prodExportValue.setText(nf.format(utilizationElementMap.get("export").getValue()) + " " + prodUnit);
            } else {
                productionUnderBarLayout.setVisibility(View.GONE);
                selfConsumptionLabel.setVisibility(View.GONE);
                prodSelfConsumptionValue.setVisibility(View.GONE);
                exportLabel.setVisibility(View.GONE);
                prodExportValue.setVisibility(View.GONE);
                prodProgressBar.setVisibility(View.GONE);
            }

            // If either part is missing or has a percentage of -1, the bar is disabled and both
            // values are painted black instead of the chart colors.
            if (((utilizationElementMap.get("export") != null && utilizationElementMap.get("export").getPercentage() == -1) ||
                    (utilizationElementMap.get("selfConsumptionForProduction") != null && utilizationElementMap.get("selfConsumptionForProduction").getPercentage() == -1)) ||
                    utilizationElementMap.get("export") == null
                    || utilizationElementMap.get("selfConsumptionForProduction") == null) {
                prodSelfConsumptionValue.setTextColor(Color.BLACK);
                prodExportValue.setTextColor(Color.BLACK);
                prodProgressBar.setEnabled(false);
            } else {
                prodProgressBar.setEnabled(true);
                prodProgressBar.setVisibility(View.VISIBLE);
                selfConsumptionLabel.setVisibility(View.VISIBLE);
                exportLabel.setVisibility(View.VISIBLE);
                // Percentages are scaled by 100, so 0.62 self-consumption and 0.38 export give
                // weights 62 and 38; the three-part form is used only when a non-negative unknown
                // share exists, and other negative values leave the previous weights.
                if (utilizationElementMap.get("selfConsumptionForProduction") != null && utilizationElementMap.get("selfConsumptionForProduction").getPercentage() >= 0 && utilizationElementMap.get("export") != null && utilizationElementMap.get("export").getPercentage() >= 0) {
                    if (utilizationElementMap.get("unknownProductionPercentage") != null && utilizationElementMap.get("unknownProductionPercentage").getPercentage() >= 0) {
                        prodProgressBar.setWeights(utilizationElementMap.get("selfConsumptionForProduction").getPercentage() * 100, utilizationElementMap.get("export").getPercentage() * 100, utilizationElementMap.get("unknownProductionPercentage").getPercentage() * 100);
                    } else {
                        prodProgressBar.setLeftRightWeights(utilizationElementMap.get("selfConsumptionForProduction").getPercentage() * 100, utilizationElementMap.get("export").getPercentage() * 100);
                    }
                }
                prodSelfConsumptionValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSelfConsumption));
                prodExportValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartExport));
            }

        } else {
            // With no production entry, every production view is hidden, so the card shows
            // consumption only.
            productionTextLayout.setVisibility(View.GONE);
            productionUnderBarLayout.setVisibility(View.GONE);
            productionWrapper.setVisibility(View.GONE);
            prodProgressBar.setVisibility(View.GONE);
            prodLabel.setVisibility(View.GONE);
            prodValue.setVisibility(View.GONE);
            selfConsumptionLabel.setVisibility(View.GONE);
            prodSelfConsumptionValue.setVisibility(View.GONE);
            exportLabel.setVisibility(View.GONE);
            prodExportValue.setVisibility(View.GONE);
        }

        // Mirrors the production branch for consumption, using the
        // "selfConsumptionForConsumption", "import" and "unknownConsumptionPercentage" entries.
        if (utilizationElementMap.get("consumption") != null) {

            widgetWrapper.setVisibility(View.VISIBLE);
            consumptionTextLayout.setVisibility(View.VISIBLE);
            consumptionWrapper.setVisibility(View.VISIBLE);
            consLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Consumption_Title") + ": ");
            consValue.setText(nf.format(utilizationElementMap.get("consumption").getValue()) + " " + consUnit);
            consValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartConsumptionColor));

            // A missing or negative self-consumption value hides the consumption breakdown and its
            // bar.
            if (utilizationElementMap.get("selfConsumptionForConsumption") != null && utilizationElementMap.get("selfConsumptionForConsumption").getValue() >= 0) {
                consSelfConsumptionLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Consumption_Consumption") + ": ");
                selfConsumptionConsValue.setText(nf.format(utilizationElementMap.get("selfConsumptionForConsumption").getValue()) + " " + consUnit);
                importLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Consumption_Export") + ": ");
                // The import text is written only when an import entry exists; otherwise the view
                // keeps its earlier text.
                if (utilizationElementMap.get("import") != null) consExportValue.setText(nf.format(utilizationElementMap.get("import").getValue()) + " " + consUnit);
            } else {
                consumptionUnderBarLayout.setVisibility(View.GONE);
                consProgressBar.setVisibility(View.GONE);
                consSelfConsumptionLabel.setVisibility(View.GONE);
                selfConsumptionConsValue.setVisibility(View.GONE);
                importLabel.setVisibility(View.GONE);
                consExportValue.setVisibility(View.GONE);
            }

            // The same rule as for production applies: a -1 percentage or a missing part disables
            // the bar and paints both values black.
            if ((utilizationElementMap.get("selfConsumptionForConsumption") != null && utilizationElementMap.get("selfConsumptionForConsumption").getPercentage() == -1) ||
                    (utilizationElementMap.get("import") != null && utilizationElementMap.get("import").getPercentage() == -1) ||
                    utilizationElementMap.get("selfConsumptionForConsumption") == null
                    || utilizationElementMap.get("import") == null) {
                selfConsumptionConsValue.setTextColor(Color.BLACK);
                consExportValue.setTextColor(Color.BLACK);
                consProgressBar.setEnabled(false);
            } else {
                consProgressBar.setEnabled(true);
                consProgressBar.setVisibility(View.VISIBLE);
                consSelfConsumptionLabel.setVisibility(View.VISIBLE);
                importLabel.setVisibility(View.VISIBLE);
                if (utilizationElementMap.get("selfConsumptionForConsumption") != null && utilizationElementMap.get("selfConsumptionForConsumption").getPercentage() >= 0 && utilizationElementMap.get("import") != null && utilizationElementMap.get("import").getPercentage() >= 0) {
                    if (utilizationElementMap.get("unknownConsumptionPercentage") != null && utilizationElementMap.get("unknownConsumptionPercentage").getPercentage() >= 0) {
                        consProgressBar.setWeights(utilizationElementMap.get("selfConsumptionForConsumption").getPercentage() * 100, utilizationElementMap.get("import").getPercentage() * 100, utilizationElementMap.get("unknownConsumptionPercentage").getPercentage() * 100);
                    } else {
                        consProgressBar.setLeftRightWeights(utilizationElementMap.get("selfConsumptionForConsumption").getPercentage() * 100, utilizationElementMap.get("import").getPercentage() * 100);
                    }
                }
                selfConsumptionConsValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSelfConsumption));
                consExportValue.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartConsumption));
            }

            // Compact mode applies after the data checks, so it hides these views even when the
            // data would have shown them.
            if (compact) {
                consProgressBar.setVisibility(View.GONE);
                consSelfConsumptionWrapper.setVisibility(View.GONE);
                importWrapper.setVisibility(View.GONE);
                centerSeparator.setVisibility(View.GONE);
            }

        } else {
            // With no consumption entry, the center separator goes too, since there is no second
            // column to divide from production.
            consumptionTextLayout.setVisibility(View.GONE);
            centerSeparator.setVisibility(View.GONE);
            consumptionUnderBarLayout.setVisibility(View.GONE);
            consumptionWrapper.setVisibility(View.GONE);
            consProgressBar.setVisibility(View.GONE);
            consLabel.setVisibility(View.GONE);
            consValue.setVisibility(View.GONE);
            consSelfConsumptionLabel.setVisibility(View.GONE);
            selfConsumptionConsValue.setVisibility(View.GONE);
            importLabel.setVisibility(View.GONE);
            consExportValue.setVisibility(View.GONE);
        }

        // Unless expansion was requested, both bars and both self-consumption rows are hidden, and
        // the export and import rows are centered; this runs after the branches above, so it
        // overrides their visibility choices.
        if (!isExpandRequested()) {
            prodProgressBar.setVisibility(View.GONE);
            prodSelfConsumptionWrapper.setVisibility(View.GONE);
            exportWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            consProgressBar.setVisibility(View.GONE);
            consSelfConsumptionWrapper.setVisibility(View.GONE);
            importWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The expand icon appears only for a clickable widget with both totals and at least one
        // visible bar, which is the same condition onClick checks before it toggles.
        if(clickable && utilizationElementMap.get("production") != null && utilizationElementMap.get("consumption") != null && (this.prodProgressBar.getVisibility() == View.VISIBLE || this.consProgressBar.getVisibility() == View.VISIBLE)) expandIcon.setVisibility(View.VISIBLE);

        // The wrapper is shown in every case, even when both totals are missing and every inner
        // section is hidden.
        widgetWrapper.setVisibility(View.VISIBLE);

    }
}
