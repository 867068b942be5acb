/*
 * Shows a collapsible details panel for the item selected on the layout map. bindSummary stores
 * the selected view and its group and fills in name, serial, group geometry and counts.
 * setMeasurements fills striped key/value rows and a per-phase table, and setExpandedWithMode
 * picks which sections show for a given mode. Two content sections, general information and phase
 * measurements, are open one at a time and animate their height from zero, capped by maxHeight.
 * Showing or hiding the panel slides innerLayout through a GroupLayoutListener on the next layout
 * pass, and a finished slide-out ends in hideSections. Call bindSummary before
 * setExpandedWithMode, since the mode branches read the view and group it stores.
 */
package com.evnelio.layout.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evnelio.common.models.layout.ComponentInfo;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.utils.EnergyUnitUtils;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.layout.builders.LayoutManager;
import app.layout.builders.StateListener;
import app.layout.model.PhysicalGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdditionalInfoView extends LinearLayout {

    /**
     * Kept from init for drawable and color lookups; it is the context this view was built with.
     */
    private Context context = null;
    /**
     * True while the panel is shown. Only setExpandedWithMode sets it, and setExpanded does
     * nothing unless it is true.
     */
    private boolean expanded = false;
    /**
     * Starts true, so the group expand/collapse control stays hidden in modes 0 and 2 until
     * setGroupFlags clears it.
     */
    private boolean expandGroupHidden = true;
    private boolean showGroupInfo = true;
    /**
     * Package-private because GroupLayoutListener reads its height and animates it.
     */
    LinearLayout innerLayout;
    private LayoutInflater inflater;

    private StateListener handler;

    private LinearLayout closeLayout;
    /**
     * A section counts as closed when its laid-out height is zero or less, which holds after
     * resetHeights. A tap then opens it; otherwise the tap closes it.
     */
    private View.OnClickListener moreInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleMoreInformation(moreInformationContent.getHeight() <= 0);
        }
    };

    /**
     * Uses the same height test as the general section, so both the title row and the expand-icon
     * row toggle the phase section.
     */
    private View.OnClickListener phaseInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePhaseInformation(phaseInformationContent.getHeight() <= 0);
        }
    };

    private LinearLayout expandCollapseGroupLayout;
    private ImageView expandCollapseGroupImage;
    /**
     * Set by bindSummary. The mode branches and the group toggle test its runtime type before
     * acting on it.
     */
    private View selectedView;
    /**
     * Set by bindSummary and may be null; when null, the group texts keep their previous values.
     */
    private PhysicalGroup currentGroup;

    private LinearLayout groupInfo;
    private TextView groupAzimuth;
    private TextView groupTilt;

    private View groupInfoBottomDivider;
    private View advantedgeBottomDivider;
    private View advantedgeWrapper;
    private TextView advantedgeIcon;
    private TextView advantedgeText;


    private LinearLayout groupComponentsInfo;
    private TextView groupOptimizersText;
    private TextView groupModulesText;
    private TextView groupInvertersText;

    private LinearLayout moreInformationTitle;
    private TextView moreInformationTitleText;
    private ImageView moreInformationExpandCollapse;
    private ScrollView moreInformationContent;
    private LinearLayout moreInformationContentInner;

    private LinearLayout phaseMeasurementsTitle;
    private TextView phaseMeasurementsTitleText;
    private ImageView phaseMeasurementsExpandImage;
    private ScrollView phaseInformationContent;
    private LinearLayout phaseInformationInner;
    private LinearLayout phaseMeasurementsExpandLayout;

    private View moreInformationBottomDivider;

    private AdditionalInfoLineView displayNameLine;
    private AdditionalInfoLineView serialLine;
    private AdditionalInfoLineView manufactureLine;
    private AdditionalInfoLineView modelLine;
    private View topDividerLine;

    private LinearLayout topInfoLayout;
    private TextView topInfo;
    private TextView topModel;

    /**
     * Upper bound in pixels for innerLayout and for an opened section. It stays 0 until
     * setMaxHeight is called.
     */
    private int maxHeight;
    /**
     * Set in init to 2dp in pixels. GroupLayoutListener slides the panel in only once innerLayout
     * is taller than this.
     */
    float minExpandHeight = 0;

    private LinearLayout topInfoNameAndModelContainer;

    public AdditionalInfoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * True shows the expand drawable, false the collapse drawable.
     */
    private void setExpandIcon(boolean expand) {
        expandCollapseGroupImage.setImageDrawable(expand ? ContextCompat.getDrawable(context, DrawableIds.ic_additional_info_group_expand) : ContextCompat.getDrawable(context, DrawableIds.ic_additional_info_group_collapse));
    }

    /**
     * Even indices get the second background color and odd ones the first, so three rows color as
     * second, first, second. Parity counts every child, including ones set to GONE.
     */
    private void setStripesBackgroundLines(LinearLayout container) {
        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                int colorId = i % 2 == 0 ? ColorResources.additional_info_second_background : ColorResources.additional_info_first_background;
                int color = ContextCompat.getColor(context, colorId);

                child.setBackgroundColor(color);
            }

        }
    }

    public void setHandler(StateListener handler) {
        this.handler = handler;
    }

    /**
     * Stores the smaller of the given value and the max-height dimension; for example, 900 given
     * with a 600 dimension stores 600. Both sections are then closed to zero height.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        this.maxHeight = Math.min((int) (AppSession.getInstance().getContext().getResources().getDimension(DimenRes.additional_info_expanded_max_height)), this.maxHeight);

        resetHeights();
    }

    /**
     * The top model text joins manufacturer and model with one space, so "A" and "B" give "A B",
     * and a model alone gives "B". A null field hides its line.
     */
    public void setMeasurements(ComponentInfo componentInfo) {
        String text = "";
        if (componentInfo.manufacturer != null) {
            manufactureLine.setVisibility(VISIBLE);
            manufactureLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_MANUFACTURER"), componentInfo.manufacturer);
            text += componentInfo.manufacturer;
        } else {
            manufactureLine.setVisibility(GONE);
        }

        if (componentInfo.model != null) {
            modelLine.setVisibility(VISIBLE);
            modelLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_MODEL"), componentInfo.model);
            text += text.isEmpty() ? componentInfo.model : String.format(" %s", componentInfo.model);
        } else {
            modelLine.setVisibility(GONE);
        }

        if (topModel != null) {
            topModel.setText(text);
        }

        // Rebuilt from scratch on each call so rows from an earlier component do not remain.
        LinearLayout localizedContainer = innerLayout.findViewById(ViewIds.additional_info_localized_measurements);
        localizedContainer.removeAllViews();
        if (componentInfo.localizedMeasurements != null) {
            for (Map.Entry<String, String> entry : componentInfo.localizedMeasurements.entrySet()) {
                AdditionalInfoLineView lineView = new AdditionalInfoLineView(getContext());
                lineView.setKeyAndValue(entry.getKey(), entry.getValue());
                localizedContainer.addView(lineView);
            }
        }

        setStripesBackgroundLines(localizedContainer);
        // The general section's fixed lines are restriped on every call with the same even/odd
        // rule.
        setStripesBackgroundLines(moreInformationContentInner);

        populatePhaseMeasurements(componentInfo);
    }

    /**
     * Opening measures the content's natural height, closes the phase section if it is open, and
     * caps the target so innerLayout stays within maxHeight. Closing animates from the current
     * height down to zero.
     */
    private void toggleMoreInformation(boolean toExpand) {
        moreInformationContent.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int height = moreInformationContent.getMeasuredHeight();
        if (toExpand) {

            int phaseHeight = 0;
            // Only one section is open at a time, and the phase height is subtracted below because
            // closing it frees that space. The closing call does not call back here, since only
            // the opening branch touches the other section.
            if (phaseInformationContent.getHeight() > 0) {
                phaseHeight = phaseInformationContent.getHeight();
                togglePhaseInformation(!toExpand);
            }

            // Example: maxHeight 600, innerLayout 400 after the subtraction and content 300 give
            // 700 > 600, so the section opens to 200 and scrolls inside.
            int innerLayoutHeight = innerLayout.getHeight() - phaseHeight;
            if (innerLayoutHeight + height > maxHeight) {
                height = maxHeight - innerLayoutHeight;
            }
        }

        // Each frame writes the animated value into the layout height and requests layout, over
        // 200 ms with deceleration.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(toExpand ? 0 : moreInformationContent.getHeight(), toExpand ? height : 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moreInformationContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                moreInformationContent.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.start();

        moreInformationExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, toExpand ? DrawableIds.ic_collapse : DrawableIds.ic_expand));
        // Scrolled back to the top so reopening never shows a leftover scroll offset.
        moreInformationContent.scrollTo(0, 0);

        // Runs right after the animation starts, so it sees innerLayout's height from the last
        // layout pass, not the target height.
        clampInnerHeight();
    }

    /**
     * Mirrors toggleMoreInformation with the two sections swapped: opening closes the general
     * section, subtracts its height and caps the target at maxHeight.
     */
    private void togglePhaseInformation(boolean toExpand) {
        phaseInformationContent.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int height = phaseInformationContent.getMeasuredHeight();

        if (toExpand) {
            int moreInformationHeight = 0;
            if (moreInformationContent.getHeight() > 0) {
                moreInformationHeight = moreInformationContent.getHeight();

                toggleMoreInformation(!toExpand);
            }

            int innerLayoutHeight = innerLayout.getHeight() - moreInformationHeight;
            if (innerLayoutHeight + height > maxHeight) {
                height = maxHeight - innerLayoutHeight;
            }
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(toExpand ? 0 : phaseInformationContent.getHeight(), toExpand ? height : 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseInformationContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                phaseInformationContent.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.start();

        phaseMeasurementsExpandImage.setImageDrawable(ContextCompat.getDrawable(context, toExpand ? DrawableIds.ic_collapse : DrawableIds.ic_expand));
        phaseInformationContent.scrollTo(0, 0);

        clampInnerHeight();
    }

    private void updateExpandIcon(boolean expand) {
        setExpandIcon(expand);
    }

    private void init(Context context) {
        this.context = context;

        // Two dp converted to pixels, the threshold GroupLayoutListener checks before sliding in.
        minExpandHeight = 2 * AndroidUiUtils.dpToPx(1, getContext());

        this.setOrientation(VERTICAL);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this view as root, so every lookup below finds children of this view.
        View layout = inflater.inflate(LayoutRes.map_additional_info_layout, this);

        innerLayout = layout.findViewById(ViewIds.additional_info_inner_layout);

        closeLayout = layout.findViewById(ViewIds.additional_info_close_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here also clears the map selection: the selected view loses its selected
                // state and LayoutManager is told that nothing is selected.
                setExpanded(false);

                View selectedView = LayoutManager.getInstance().getSelectedView();
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    LayoutManager.getInstance().select((View) null, -1);
                }
            }
        });

        expandCollapseGroupLayout = layout.findViewById(ViewIds.additional_info_expand_collapse_group_layout);
        expandCollapseGroupImage = layout.findViewById(ViewIds.additional_info_expand_collapse_group_image);
        expandCollapseGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the tap as a double tap to the selected group or inverter; any other
                // view type is ignored.
                if (selectedView != null && selectedView instanceof PanelGroupLayout) {
                    ((PanelGroupLayout) selectedView).triggerDoubleTap();
                } else {
                    if (selectedView != null && selectedView instanceof InverterView) {
                        ((InverterView) selectedView).simulateDoubleTap();
                    }
                }
            }
        });

        groupInfo = layout.findViewById(ViewIds.additional_info_group_info);
        groupAzimuth = layout.findViewById(ViewIds.additional_info_group_azimuth);
        groupTilt = layout.findViewById(ViewIds.additional_info_group_tilt);
        groupInfoBottomDivider = layout.findViewById(ViewIds.additional_info_group_info_bottom_divider);

        advantedgeWrapper = layout.findViewById(ViewIds.advantedge_wrapper);
        advantedgeIcon = layout.findViewById(ViewIds.advantedge_icon);
        advantedgeText = layout.findViewById(ViewIds.advantedge_text_view);
        advantedgeBottomDivider = layout.findViewById(ViewIds.advantedge_bottom_divider);

        groupComponentsInfo = layout.findViewById(ViewIds.additional_info_group_components_info);
        groupOptimizersText = layout.findViewById(ViewIds.additional_info_group_components_optimizers_text);
        groupModulesText = layout.findViewById(ViewIds.additional_info_group_components_modules_text);
        groupInvertersText = layout.findViewById(ViewIds.additional_info_group_components_inverters_text);

        moreInformationTitle = layout.findViewById(ViewIds.additional_info_more_information_title);
        moreInformationTitleText = layout.findViewById(ViewIds.additional_info_more_information_title_text);
        moreInformationContent = layout.findViewById(ViewIds.additional_info_more_information_content);
        moreInformationContentInner = layout.findViewById(ViewIds.additional_info_more_information_content_inner_layout);
        moreInformationExpandCollapse = layout.findViewById(ViewIds.additional_info_more_information_expand_collapse);

        phaseMeasurementsTitle = layout.findViewById(ViewIds.additional_info_phase_measurements_title);
        phaseMeasurementsTitleText = layout.findViewById(ViewIds.additional_info_phase_measurements_title_text);
        phaseInformationContent = layout.findViewById(ViewIds.additional_info_phase_information_content);
        phaseInformationInner = layout.findViewById(ViewIds.additional_info_phase_information_inner_layout);
        phaseMeasurementsExpandImage = layout.findViewById(ViewIds.additional_info_phase_measurements_expand_image);
        phaseMeasurementsExpandLayout = layout.findViewById(ViewIds.additional_info_phase_measurements_expand_layout);

        moreInformationBottomDivider = layout.findViewById(ViewIds.additional_info_more_information_bottom_divider);
        displayNameLine = layout.findViewById(ViewIds.additional_info_display_name);
        serialLine = layout.findViewById(ViewIds.additional_info_serial);
        manufactureLine = layout.findViewById(ViewIds.additional_info_manufacture);
        modelLine = layout.findViewById(ViewIds.additional_info_model);

        topDividerLine = layout.findViewById(ViewIds.additional_info_top_divider_line);
        topInfoLayout = layout.findViewById(ViewIds.additional_info_top_info_layout);
        topInfo = layout.findViewById(ViewIds.additional_info_top_info);
        topModel = layout.findViewById(ViewIds.additional_info_top_model);
        topInfoNameAndModelContainer = layout.findViewById(ViewIds.additional_info_top_info_name_and_model_container);

        moreInformationTitle.setOnClickListener(moreInfoClickListener);
        phaseMeasurementsTitle.setOnClickListener(phaseInfoClickListener);
        phaseMeasurementsExpandLayout.setOnClickListener(phaseInfoClickListener);

        setLabels();
        advantedgeIcon.setTextColor(Color.parseColor("#" + EnergyUnitUtils.getValidColorHex()));
    }

    /**
     * Puts the panel in its baseline state. Every optional section is hidden, the name/model
     * container becomes INVISIBLE so it keeps its space, all icons return to expand, and both
     * sections go to zero height. Runs at the start of each show and after a slide-out ends.
     */
    final void hideSections() {
        topDividerLine.setVisibility(GONE);
        phaseMeasurementsTitle.setVisibility(GONE);
        moreInformationTitle.setVisibility(GONE);
        moreInformationBottomDivider.setVisibility(GONE);
        groupInfo.setVisibility(GONE);
        groupInfoBottomDivider.setVisibility(GONE);
        advantedgeBottomDivider.setVisibility(GONE);
        expandCollapseGroupLayout.setVisibility(GONE);
        groupComponentsInfo.setVisibility(GONE);
        groupInvertersText.setVisibility(GONE);
        topInfoLayout.setVisibility(GONE);
        topInfoNameAndModelContainer.setVisibility(INVISIBLE);

        moreInformationExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_expand));
        phaseMeasurementsExpandImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_expand));
        expandCollapseGroupImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_additional_info_group_expand));

        resetHeights();
    }

    public AdditionalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Zero height is what the click listeners read as closed, so this also resets the toggle state
     * of both sections.
     */
    private void resetHeights() {
        moreInformationContent.getLayoutParams().height = 0;
        phaseInformationContent.getLayoutParams().height = 0;
        moreInformationContent.requestLayout();
        phaseInformationContent.requestLayout();
    }

    /**
     * Builds fresh params on each call. innerLayout wraps its content unless its last laid-out
     * height exceeds maxHeight, in which case it is fixed at maxHeight.
     */
    private void clampInnerHeight() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        if (innerLayout.getHeight() > maxHeight) {
            params.height = maxHeight;
        }

        innerLayout.setLayoutParams(params);
        innerLayout.requestLayout();
    }

    public AdditionalInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only switches the group expand/collapse icon; true shows the expand drawable.
     */
    public void setGroupExpanded(boolean expanded) {
        updateExpandIcon(expanded);
    }

    /**
     * Merges the three phase maps into one row per measurement title, with values in phase order;
     * a title present in phases 1 and 2 gives a row with two values. If any title has more than
     * one value, rows are built with that flag, and a bold header with the three phase labels is
     * inserted at index 0 before striping. Rows follow HashMap iteration order.
     */
    private void populatePhaseMeasurements(ComponentInfo componentInfo) {
        Map<String, List<String>> rowsMap = new HashMap<>();

        collectPhaseValues(componentInfo.localizedPhase1Measurements, rowsMap);
        collectPhaseValues(componentInfo.localizedPhase2Measurements, rowsMap);
        collectPhaseValues(componentInfo.localizedPhase3Measurements, rowsMap);

        phaseInformationInner.removeAllViews();
        boolean hasAnyValue = hasMultiPhaseValues(rowsMap);

        for (Map.Entry<String, List<String>> entry : rowsMap.entrySet()) {
            String title = entry.getKey();
            List<String> texts = rowsMap.get(title);

            PhaseView phaseView = new PhaseView(getContext(), hasAnyValue);
            phaseView.setTitle(title);
            for (int i = 0; i < texts.size(); i++) {
                if (i == 0) {
                    phaseView.setPhase1Text(texts.get(i));
                } else if (i == 1) {
                    phaseView.setPhase2Text(texts.get(i));
                } else if (i == 2) {
                    phaseView.setPhase3Text(texts.get(i));
                } else {
                    phaseView.setPhase1Text(texts.get(i));
                }
            }

            phaseInformationInner.addView(phaseView);
        }

        if (hasAnyValue) {
            PhaseView phaseView = new PhaseView(getContext());
            phaseView.applyBoldTypeface();
            phaseView.setPhase1Text(TranslationManager.getInstance().translate("API_LAYOUT_INFO_PHASE_LINE_1"));
            phaseView.setPhase2Text(TranslationManager.getInstance().translate("API_LAYOUT_INFO_PHASE_LINE_2"));
            phaseView.setPhase3Text(TranslationManager.getInstance().translate("API_LAYOUT_INFO_PHASE_LINE_3"));
            phaseInformationInner.addView(phaseView, 0);
        }

        setStripesBackgroundLines(phaseInformationInner);
    }

    /**
     * Returns true as soon as one title has more than one value. An empty map, or one where every
     * title has a single value, gives false.
     */
    private boolean hasMultiPhaseValues(Map<String, List<String>> rowsMap) {
        for (Map.Entry<String, List<String>> entry : rowsMap.entrySet()) {
            String title = entry.getKey();
            List<String> texts = rowsMap.get(title);

            if (texts.size() > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends each value to the list for its key, creating the list the first time the key
     * appears, and returns the same map it was given.
     */
    private Map<String, List<String>> collectPhaseValues(Map<String, String> measurements, Map<String, List<String>> rowsMap) {
        for (Map.Entry<String, String> entry : measurements.entrySet()) {
            List<String> phaseValues = rowsMap.get(entry.getKey());
            if (phaseValues == null) {
                phaseValues = new ArrayList<>();
                rowsMap.put(entry.getKey(), phaseValues);
            }
            phaseValues.add(entry.getValue());
        }
        return rowsMap;
    }

    /**
     * Manufacturer and model values are blanked here and filled in later by setMeasurements. The
     * top line reads "name (serial)", such as "Roof (123)", or just the name when the serial is
     * empty. With no name it stays empty even if a serial exists.
     */
    public void bindSummary(String displayName, String serial, PhysicalGroup physicalGroup, View selected) {
        displayNameLine.setVisibility(displayName != null ? VISIBLE : GONE);
        displayNameLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_NAME"), displayName);
        serialLine.setVisibility(serial != null ? VISIBLE : GONE);
        serialLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_SN"), serial);

        manufactureLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_MANUFACTURER"), "");
        modelLine.setKeyAndValue(TranslationManager.getInstance().translate("API_LAYOUT_INFO_MODEL"), "");

        topInfo.setText("");
        topModel.setText("");

        this.selectedView = selected;

        if (!TextUtils.isEmpty(displayName)) {
            if (!TextUtils.isEmpty(serial)) {
                topInfo.setText(String.format("%s (%s)", displayName, serial));
            } else {
                topInfo.setText(displayName);
            }
        }

        currentGroup = physicalGroup;
        if (currentGroup != null) {
            currentGroup.getModuleOrientation();
            // Azimuth and tilt use one decimal with the default locale's separator.
            groupAzimuth.setText(String.format("%.1f", currentGroup.getRectangle().getAzimuth()));
            groupTilt.setText(String.format("%.1f", currentGroup.getModuleTilt()));

            groupOptimizersText.setText(String.format("%s %s", TranslationManager.getInstance().translate("API_LAYOUT_GROUP_OPTIMIZERS"), String.valueOf(currentGroup.getOptimizerCount())));
            groupModulesText.setText(String.format("%s %s", TranslationManager.getInstance().translate("API_LAYOUT_GROUP_MODULES"), String.valueOf(currentGroup.getPlacedCount())));
            groupInvertersText.setText(String.format("%s %s", TranslationManager.getInstance().translate("API_LAYOUT_GROUP_RELATED_INVERTERS"), String.valueOf(currentGroup.getInverterIds().size())));
        }

        // The unit row shows only when the serial is in EnergyUnitUtils' unit name list; a null
        // list hides it.
        if (EnergyUnitUtils.getUnitNames() == null || !EnergyUnitUtils.getUnitNames().contains(serial)) {
            advantedgeWrapper.setVisibility(GONE);
            advantedgeBottomDivider.setVisibility(GONE);
        } else {
            advantedgeWrapper.setVisibility(VISIBLE);
            advantedgeBottomDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only while the panel is shown. Mode -1 matches no case, so a show through here leaves
     * just the top divider and top info, while false hides the panel.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded) {
            setExpandedWithMode(expanded, -1);
        }
    }

    public void setExpandedWithMode(boolean expanded, int mode) {
        // True when the panel is already shown and stays shown; the sections are then rebuilt but
        // no slide runs.
        boolean alreadyShow = this.expanded && expanded;

        this.expanded = expanded;
        if (this.expanded) {
            // Each show starts from the baseline and then turns on only what the mode needs;
            // handler.onEnd is told on every show.
            hideSections();
            topDividerLine.setVisibility(VISIBLE);
            topInfoLayout.setVisibility(VISIBLE);
            if (handler != null) {
                handler.onEnd();
            }

            // Mode 3 shows general information, plus group geometry when showGroupInfo is set and
            // the view is not a logical view. Mode 0 adds the phase section and, for an
            // interactive inverter with the group control enabled, that control. Mode 4 shows only
            // general information, and mode 2 shows group counts. Any other mode shows only the
            // top info.
            switch (mode) {
                case 3:
                    topInfoNameAndModelContainer.setVisibility(VISIBLE);
                    if (selectedView == null || (((ModuleView) selectedView).isStringView() == false)) {
                        moreInformationTitle.setVisibility(VISIBLE);
                        groupInfoBottomDivider.setVisibility(VISIBLE);

                        if (showGroupInfo && selectedView != null && !((ModuleView) selectedView).isLogicalView()) {
                            groupInfo.setVisibility(VISIBLE);
                            groupInfoBottomDivider.setVisibility(VISIBLE);
                            if (advantedgeWrapper.getVisibility() == VISIBLE) {
                                advantedgeBottomDivider.setVisibility(VISIBLE);
                            }
                        }
                    }

                    break;
                case 0:
                    moreInformationTitle.setVisibility(VISIBLE);
                    groupInfoBottomDivider.setVisibility(VISIBLE);

                    phaseMeasurementsTitle.setVisibility(VISIBLE);
                    moreInformationBottomDivider.setVisibility(VISIBLE);
                    topInfoNameAndModelContainer.setVisibility(VISIBLE);
                    if (!expandGroupHidden && selectedView != null && selectedView instanceof InverterView && ((InverterView) selectedView).isInteractive()) {
                        expandCollapseGroupLayout.setVisibility(VISIBLE);
                        // The icon shows expand while the inverter is not expanded.
                        setExpandIcon(!((InverterView) selectedView).isExpanded());
                    }

                    break;
                case 4:
                    moreInformationTitle.setVisibility(VISIBLE);
                    groupInfoBottomDivider.setVisibility(VISIBLE);
                    topInfoNameAndModelContainer.setVisibility(VISIBLE);
                    break;
                case 2:
                    if (!expandGroupHidden) {
                        expandCollapseGroupLayout.setVisibility(VISIBLE);
                    }

                    groupComponentsInfo.setVisibility(VISIBLE);
                    // With more than one related inverter, the inverter count shows and the
                    // name/model container is hidden but keeps its space. Otherwise mode 2 gets
                    // the same sections as mode 0.
                    if (currentGroup.getInverterIds().size() > 1) {
                        groupInvertersText.setVisibility(VISIBLE);
                        topInfoNameAndModelContainer.setVisibility(INVISIBLE);
                    } else {
                        moreInformationTitle.setVisibility(VISIBLE);
                        groupInfoBottomDivider.setVisibility(VISIBLE);

                        phaseMeasurementsTitle.setVisibility(VISIBLE);
                        moreInformationBottomDivider.setVisibility(VISIBLE);
                        topInfoNameAndModelContainer.setVisibility(VISIBLE);
                    }

                    break;
            }
        }

        // Applied before the slide listener is added, so the next layout pass, which fires that
        // listener, uses the new height rule.
        clampInnerHeight();
        // Slide in or out only when the visible state actually changes
        if (!alreadyShow) {
            GroupLayoutListener groupLayoutListener = new GroupLayoutListener(this, expanded);
            innerLayout.getViewTreeObserver().addOnGlobalLayoutListener(groupLayoutListener);
        }
    }

    /**
     * Both flags take effect on the next setExpandedWithMode call and do not change what is
     * already on screen.
     */
    public void setGroupFlags(Boolean expandGroupHidden, boolean showGroupInfo) {
        this.expandGroupHidden = expandGroupHidden;
        this.showGroupInfo = showGroupInfo;
    }

    /**
     * Called from init; calling it again rereads the current translations.
     */
    public void setLabels() {
        moreInformationTitleText.setText(TranslationManager.getInstance().translate("API_LAYOUT_INFO_GENERAL"));
        phaseMeasurementsTitleText.setText(TranslationManager.getInstance().translate("API_LAYOUT_INFO_PHASE_MEASUREMENTS"));
        advantedgeText.setText(TranslationManager.getInstance().translate("API_Layout_Info_Advantedge__MAX_70"));
    }
}
