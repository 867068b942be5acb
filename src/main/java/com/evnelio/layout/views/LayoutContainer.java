/*
 * Shows a solar site as a zoomable map in two modes, a physical map of where inverters and panel
 * groups sit and a logical tree of meters, inverters and string sections, and keeps both filled
 * from server data. setup supplies the site, zones and error listener. refreshLayout then fetches
 * the site overview if needed, loads the logical layout and, when the site reports a physical
 * layout and the mode is not logical, loads the physical one. The physical layout is drawn at its
 * stored coordinates, while the logical tree is positioned by layoutRow, layoutInverter and
 * layoutModule, which accumulate x positions in LayoutMetrics. Spinners switch mode, energy period
 * and zone, and map taps expand groups or inverters and load details into AdditionalInfoView. The
 * LayoutManager singleton holds the selection, time span, content size and registered components
 * shared by views and requests, and each Retrofit call field is cancelled before it is reused.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.layout.ComponentInfo;
import com.evnelio.common.models.layout.EnergyTimeSpan;
import com.evnelio.common.models.layout.LayoutEnergyRequest;
import com.evnelio.common.models.layout.LogicalLayoutResponse;
import com.evnelio.common.models.layout.PhysicalLayoutResponse;
import com.evnelio.common.models.response.FieldOverviewResponse;
import com.evnelio.common.models.response.Zone;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.layout.utils.EnergyUnitUtils;
import com.evnelio.layout.utils.LayoutSpinner;

import app.core.AppSession;
import app.api.ApiServices;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.chart.ToastHelper;
import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources2.StringRes;
import app.resources.ViewIds;
import app.layout.builders.ColumnBuilder;
import app.layout.builders.GridModuleBuilder;
import app.layout.builders.InverterBuilder;
import app.layout.builders.LayoutManager;
import app.layout.builders.MeterBuilder;
import app.layout.builders.SelectionListener;
import app.layout.builders.StateListener;
import app.layout.model.InverterGroup;
import app.layout.model.LayoutBuilder;
import app.layout.model.LogicalGroup;
import app.layout.model.LogicalSection;
import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalInverter;
import app.layout.model.PhysicalLayout;
import app.layout.model.PhysicalModule;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts both map views and acts as the map, gesture, selection and additional-info callback for
 * them, so every tap or selection on either map comes back through the onItem and onStart/onEnd
 * methods here.
 */
public class LayoutContainer extends FrameLayout implements ZoomableMapLayout.MapCallbacks, SelectionListener,
		StateListener {

	/**
	 * Chosen by physicalLogicalSpinner, where position 0 is PHYSICAL and 1 is LOGICAL; it is also
	 * passed to LayoutManager.setMode and decides which map getLayoutView returns.
	 */
	public enum ViewMode {
		PHYSICAL, LOGICAL
	}

	private Tracker analytics;
	private FirebaseAnalytics firebaseAnalytics;
	private LayoutInflater inflater;
	private LayoutErrorListener errorListener;

	private FrameLayout mapWrapper;
	private PhysicalLayoutView physicalMap;
	private LogicalLayoutView logicalMap;
	private ImageButton fitButton, hierarchyButton;
	private ImageView siteImageView;
	private ImageView northIcon;

	private LayoutSpinner energySpinner;
	private LayoutSpinner physicalLogicalSpinner;
	private LayoutSpinner siteMapSpinner;
	private LinearLayout siteMapSpinnerLayout;

	private LinearLayout energySpinnerLayout, physicalLogicalSpinnerLayout;
	/**
	 * Stays null until the mode spinner first reports a selection; while null, getLayoutView
	 * returns the logical map and loadLogicalLayout treats the mode as not logical.
	 */
	private ViewMode viewMode;
	private FrameLayout progressLayout;
	private View progressDimmedBackground;
	private View mapViewCover;
	private AdditionalInfoView additionalInfo;

	/**
	 * Built from each logical layout response and cleared on a zone change; applyMapBounds,
	 * updateTotalEnergy, applyGroupColors, drawGroup and the tap handlers read it without a null
	 * check, so they depend on a logical layout having arrived.
	 */
	private LayoutBuilder logicalLayoutData;
	/**
	 * Set only when a physical layout response arrives while logical data exists; when non-null,
	 * applyMapBounds moves the physical inverters and groups instead of the logical ones.
	 */
	private PhysicalLayout physicalLayoutData;
	/**
	 * Height of the map wrapper minus the spinner bar, measured after the wrapper is laid out, and
	 * used to cap the additional info panel.
	 */
	private int mapMaxHeight = 0;
	/**
	 * bottomPadding comes from a dimension resource in init; bottomInset starts at -1 so the first
	 * setMapBottomInset call with any other value applies a margin.
	 */
	private float bottomPadding = 0, bottomInset = -1;

	private SolarField solarField;
	/**
	 * A zoneId of -1 marks an unzoned site and null means the site-map entry is chosen;
	 * physicalZoneId is the zone of the last physical layout loaded, compared with zoneId so a
	 * mode switch refetches only for a different zone.
	 */
	private Long siteId, zoneId, physicalZoneId;
	/**
	 * Site id in the form used as the path id for every device API call; loadLogicalLayout
	 * overwrites it with the site id in the response.
	 */
	private String siteIdText;
	private Zone[] zones;
	/**
	 * zoned is unboxed in refreshLayout and loadLogicalLayout, so setup must give it a value;
	 * expanded is set from each logical layout response and read by onItemTouched.
	 */
	private Boolean zoned, expanded;

	/**
	 * Each call is kept so a newer request of the same kind can cancel it; the onFailure handlers
	 * return early for cancelled calls so a replaced request reports no error.
	 */
	private Call<LogicalLayoutResponse> logicalLayoutCall;
	private Call<PhysicalLayoutResponse> physicalLayoutCall;
	private Call<Map<Long, ComponentEnergy>> energyCall;
	private Call<Map<Long, ComponentInfo>> infoCall;
	private Call<FieldOverviewResponse> fieldOverviewCall;

	/**
	 * Category and action names sent with the Google Analytics events built below.
	 */
	private String nativeLayoutLabel = "Native Layout";

	private String changeLayoutLabel = "Change Layout";
	private String changePeriodLabel = "Change Period";
	private String expandGroupLabel = "Expand Group";
	private String expandInverterLabel = "Expand Inverter";
	private String collapseInverterLabel = "Collapse Inverter";
	private String getLogicalLayoutLabel = "Get Logical Layout";
	private String logicalWithReportersAction = "Get Logical Layout With Reporters";
	private String physicalLayoutAction = "Get Physical Layout";
	private String layoutEnergyAction = "Get Layout Energy";
	private String layoutInfoAction = "Get Layout Info";

	// set before a programmatic energy spinner selection so its callback is ignored once
	private boolean suppressSpinnerEvent = false;

	/**
	 * init resets the LayoutManager singleton, so constructing a container also clears selection
	 * and layout state left by an earlier one.
	 */
	public LayoutContainer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Gets the bounding rect of the drawn children from LayoutManager; an empty width or height
	 * falls back to 250dp, otherwise the right and bottom edges are used so the size is measured
	 * from the origin. It then pads 200px above and below. Example: rect (10,50,800,600) becomes
	 * (10,-150,800,800), so applyMapBounds moves items by (-10,150) and stores 790 by 950 as the
	 * content size before zooming to fit.
	 */
	private void fitMap(ZoomableMapLayout mapLayout) {
		Rect rect = LayoutManager.getInstance().getBoundingRect(mapLayout);
		int width = (int) (rect.width() == 0 ? AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext())
				: rect.right);
		int height = (int) (rect.height() == 0 ? AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext())
				: rect.bottom);
		rect.set(rect.left, rect.top - 200, width, height + 200);
		applyMapBounds(rect.left, rect.top, rect.width(), rect.height(), mapLayout);
		mapLayout.setContentBounds(0, 0, rect.width(), rect.height());
		mapLayout.zoomToFit();
	}

	/**
	 * Only acts in physical mode, flipping LayoutManager's changed flag and asking the physical
	 * map to lay its children out again; in logical mode a tap does nothing.
	 */
	private View.OnClickListener hierarchyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (viewMode == ViewMode.PHYSICAL) {
				LayoutManager.getInstance().setChanged(!LayoutManager.getInstance().isChanged());
				physicalMap.requestChildrenLayout();
			}
		}
	};

	/**
	 * Centres on the current selection, or zooms to fit when nothing is selected, on whichever map
	 * the mode shows.
	 */
	private View.OnClickListener fitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			anchorTo(getLayoutView());
		}
	};

	/**
	 * Uses the physical collections whenever physical data exists, otherwise the logical ones. A
	 * nonzero left or top is subtracted from every item so content starts at the origin. The width
	 * goes into the row count and the height into the column count; setContentBounds calls later
	 * read them back in that same order as width and height.
	 */
	private void applyMapBounds(int left, int top, int width, int height, ZoomableMapLayout mapLayout) {
		Collection<PhysicalInverter> inverters = physicalLayoutData != null ? physicalLayoutData.getInverters()
				: logicalLayoutData.getInverters();
		Collection<PhysicalGroup> groups = (physicalLayoutData != null) ? physicalLayoutData.getGroups()
				: logicalLayoutData.getGroups();

		if (left != 0 || top != 0) {
			LayoutManager.getInstance().moveSelection(left * -1, top * -1, mapLayout, inverters, groups);
		}
		LayoutManager.getInstance().setRowCount(width);
		LayoutManager.getInstance().setColumnCount(height);
	}

	/**
	 * Inflates map_view with this container as its parent and binds the child views. Every mode
	 * and period control collapses the info panel via onStart before its drop-down opens, while
	 * the site-map control does not. The spinners are filled last because their adapters need the
	 * views found above.
	 */
	private void initViews(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = inflater.inflate(LayoutRes.map_view, this);

		mapWrapper = (FrameLayout) parent.findViewById(ViewIds.map_wrapper);
		physicalMap = (PhysicalLayoutView) parent.findViewById(ViewIds.field_physical_map);
		logicalMap = (LogicalLayoutView) parent.findViewById(ViewIds.field_logical_map);
		fitButton = (ImageButton) parent.findViewById(ViewIds.menu_bar_fit);
		hierarchyButton = (ImageButton) parent.findViewById(ViewIds.menu_bar_hierarchy);
		northIcon = (ImageView) parent.findViewById(ViewIds.ic_north);
		physicalLogicalSpinner = (LayoutSpinner) parent.findViewById(ViewIds.physical_logical_spinner);
		energySpinner = (LayoutSpinner) parent.findViewById(ViewIds.energy_time_span_spinner);
		siteMapSpinner = (LayoutSpinner) parent.findViewById(ViewIds.site_map_spinner);
		siteImageView = (ImageView) parent.findViewById(ViewIds.site_image_utility_scale);

		energySpinnerLayout = (LinearLayout) parent.findViewById(ViewIds.map_energy_spinner_layout);
		energySpinnerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onStart();
				energySpinner.performClick();
			}
		});

		physicalLogicalSpinnerLayout = (LinearLayout) parent.findViewById(ViewIds.map_physical_logical_spinner_layout);
		physicalLogicalSpinnerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onStart();
				physicalLogicalSpinner.performClick();
			}
		});

		// Returning false leaves the touch to the spinner so its drop-down still opens; only the
		// finger lift collapses the info panel.
		energySpinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onStart();
				}
				return false;
			}
		});

		physicalLogicalSpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onStart();
				}
				return false;
			}
		});

		siteMapSpinnerLayout = (LinearLayout) parent.findViewById(ViewIds.site_map_spinner_layout);
		siteMapSpinnerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				siteMapSpinner.performClick();
			}
		});

		progressLayout = (FrameLayout) parent.findViewById(ViewIds.map_progress_layout);
		progressDimmedBackground = parent.findViewById(ViewIds.map_progress_dimmed_background);
		mapViewCover = parent.findViewById(ViewIds.map_view_cover);
		additionalInfo = (AdditionalInfoView) parent.findViewById(ViewIds.map_additional_info_view);
		// The panel reports its own events back to this container.
		additionalInfo.setHandler(this);
		initEnergySpinner();
		initLayoutSpinner();
	}

	/**
	 * Enables or disables the mode and period spinners together with their clickable wrappers and
	 * dims them to half opacity when off; the site-map spinner is left untouched so a zone can
	 * still be picked.
	 */
	private void setSpinnersState(boolean isOn) {
		physicalLogicalSpinner.setEnabled(isOn);
		energySpinner.setEnabled(isOn);
		energySpinnerLayout.setClickable(isOn);
		physicalLogicalSpinnerLayout.setClickable(isOn);
		physicalLogicalSpinner.setAlpha(isOn ? 1f : .5f);
		energySpinner.setAlpha(!isOn ? .5f : 1);
	}

	/**
	 * A rotation changes the wrapper height, so the panel's maximum height is measured again after
	 * the next layout pass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateAdditionalInfoHeight();
	}

	/**
	 * Order matters here: LayoutManager is reset and its selection cleared before any view exists,
	 * translations are loaded before initViews because fillLayoutSpinner translates its labels,
	 * and bottomPadding is read before any setMapBottomInset call. Only the physical map gets its
	 * callbacks now; the logical map receives them when the logical view is first shown.
	 */
	private void init(Context context) {
		LayoutManager.getInstance().reset();
		analytics = AnalyticsTracker.getInstance().getTracker();
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		LayoutManager.getInstance().select((View) null, -1);

		TranslationManager.getInstance().ensureLoaded(AppSession.getInstance().getContext());

		bottomPadding = AppSession.getInstance().getContext().getResources().getDimension(DimenRes.map_bottom_padding);
		initViews(context);

		fitButton.setOnClickListener(fitClickListener);

		hierarchyButton.setOnClickListener(hierarchyClickListener);

		physicalMap.setMapCallbacks(this);
		physicalMap.setGestureCallbacks(this);

		physicalMap.setAdditionalInfoHandler(this);
	}

	@Override
	public void onInteractionStart() {
	}

	/**
	 * Collapses the info panel; most UI changes call this first, and it does nothing before
	 * initViews has bound the panel.
	 */
	@Override
	public void onStart() {
		if (additionalInfo != null) {
			additionalInfo.setExpanded(false);
		}
	}

	/**
	 * Restores the map to the height recorded after its last fit; a height of 0 means none was
	 * recorded, so nothing changes.
	 */
	@Override
	public void onEnd() {
		if (getLayoutView().getOriginalMapHeight() > 0) {
			getLayoutView().growMapHeight(getLayoutView().getOriginalMapHeight());
		}
	}

	/**
	 * Only the solar field is saved; layout data is fetched again after a restore.
	 */
	public void saveState(Bundle outState) {
		if (solarField != null) {
			outState.putParcelable("solar_field", solarField);
		}
	}

	/**
	 * The wrapper's bottom margin is bottomPadding minus the inset, e.g. 48px padding and a 20px
	 * inset give a 28px margin; layout params are only replaced when the inset changes.
	 */
	public void setMapBottomInset(int extraPaddingBottom) {
		if (bottomInset != extraPaddingBottom) {
			bottomInset = extraPaddingBottom;
			float paddingBottom = bottomPadding - bottomInset;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapWrapper.getLayoutParams();
			params.setMargins(0, 0, 0, (int) paddingBottom);
			mapWrapper.setLayoutParams(params);
		}
	}

	/**
	 * Restores the solar field and derives siteId and siteIdText from it only where setup has not
	 * already provided them.
	 */
	public void restoreState(Bundle inState) {
		if (inState.containsKey("solar_field")) {
			solarField = (SolarField) inState.getParcelable("solar_field");
			if (solarField != null) {
				if (siteId == null) {
					siteId = solarField.getSiteId();
				}

				if (TextUtils.isEmpty(siteIdText)) {
					siteIdText = String.valueOf(siteId);
				}
			}

		}
	}

	/**
	 * Must run before refreshLayout: zoned is unboxed there, and setProgressVisible does nothing
	 * and error callbacks cannot be delivered until errorListener is set.
	 */
	public void setup(Long siteId, SolarField solarField, LayoutErrorListener errorListener, Boolean zoned,
			Zone[] zones, Bitmap bitmap) {
		this.siteId = siteId;
		this.siteIdText = String.valueOf(siteId);
		this.solarField = solarField;
		this.zoned = zoned;
		this.zones = zones;
		this.errorListener = errorListener;
	}

	/**
	 * Refreshes the layout; loads the site first when no solar field is set.
	 */
	public void refreshLayout() {
		// Without a solar field the overview request supplies it and then starts the layout load
		// itself.
		if (solarField == null) {
			fetchSiteOverview();
		}

		else if (physicalLayoutData == null && logicalLayoutData == null) {
			LayoutManager.getInstance().reset();

			// An unzoned site has no site-map choice; zoneId -1 makes loadLogicalLayout use the
			// whole-site endpoint.
			if (!zoned) {
				siteMapSpinner.setVisibility(View.GONE);
				zoneId = -1L;
				loadLogicalLayout(siteIdText, zoneId);
			} else {
				// On a zoned site nothing is loaded until a zone is picked, so mode and period
				// stay disabled and the site image is shown instead.
				physicalLogicalSpinner.setEnabled(false);
				energySpinner.setEnabled(false);

				if (solarField.getImageName() != null) {
					String path = solarField.getImageName();
					try {
						// Without a context the URL format string cannot be read, so the whole
						// refresh ends here, including the site-map spinner setup, the info height
						// update and onStart.
						if (getContext() == null)
							return;
						// The image size is bounded by the current view width and twice its
						// height; if encoding throws, the raw image name is loaded as is.
						path = String.format(getContext().getString(StringRes.image_url),
								ApiServices.getInstance().baseUrl, solarField.getSiteId(),
								URLEncoder.encode(path, "UTF-8") + "?maxWidth=" + getWidth() + "&maxHeight="
										+ getHeight() * 2);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ApiServices.getInstance().getPicasso().load(path).into(siteImageView);
				}

				initSiteMapSpinner();

				// No layout is pending yet, so the progress overlay and map cover are removed.
				setProgressVisible(false);
				mapViewCover.setVisibility(GONE);
			}
		}

		updateAdditionalInfoHeight();
		onStart();
	}

	/**
	 * Clears the shared selection and collapses the info panel without reloading anything.
	 */
	public void clearSelection() {
		LayoutManager.getInstance().select((View) null, -1);
		onStart();
	}

	/**
	 * Setting new adapters resets the spinners, so the current mode and period are selected again
	 * afterwards; the period index relies on EnergyTimeSpan ordinals matching the adapter order
	 * built in fillEnergySpinner.
	 */
	public void reloadLayout() {
		fillLayoutSpinner();
		physicalLogicalSpinner.setSelection(viewMode == LayoutContainer.ViewMode.PHYSICAL ? 0 : 1);
		fillEnergySpinner();
		energySpinner.setSelection(LayoutManager.getInstance().getTimeSpan().ordinal());
		if (zones != null) {
			fillSiteMapSpinner();
		}
		AndroidUiUtils.numberFormat = null;
		getLayoutView().requestChildrenLayout();

		if (additionalInfo != null) {
			additionalInfo.setLabels();
		}
	}

	/**
	 * Position 0 is the translated site-map entry and zone i sits at position i+1, which is why
	 * the selection listener reads zones[position - 1].
	 */
	private void fillSiteMapSpinner() {
		List<String> data = new ArrayList<String>();
		data.add(TranslationManager.getInstance().translate("API_Layout_Site_Map__MAX_20"));

		for (Zone zone : zones) {
			data.add(zone.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				LayoutRes.site_map_layout_spinner_layout, data);
		adapter.setDropDownViewResource(LayoutRes.site_map_layout_spinner_drop_down_item);
		siteMapSpinner.setAdapter(adapter);
	}

	/**
	 * Cancels any overview request still running, then on success stores the solar field and fills
	 * missing ids. It takes the same unzoned/zoned branch as refreshLayout, but without loading
	 * the site image or hiding the site-map spinner. A successful body without a solar field
	 * changes nothing and leaves the progress state as it was.
	 */
	private void fetchSiteOverview() {
		if (fieldOverviewCall != null) {
			fieldOverviewCall.cancel();
		}
		fieldOverviewCall = ApiServices.getInstance().getTokenApi().getFieldOverview(siteId);
		fieldOverviewCall.enqueue(new Callback<FieldOverviewResponse>() {
			@Override
			public void onResponse(Call<FieldOverviewResponse> call, Response<FieldOverviewResponse> response) {
				if (response.isSuccessful() && response.body() != null) {
					solarField = response.body().getSolarField();
					if (solarField != null) {
						if (siteId == null) {
							siteId = solarField.getSiteId();
						}

						if (TextUtils.isEmpty(siteIdText)) {
							siteIdText = String.valueOf(siteId);
						}

						if (!zoned) {
							zoneId = -1L;
							loadLogicalLayout(siteIdText, zoneId);
						} else {
							initSiteMapSpinner();

							setProgressVisible(false);
							mapViewCover.setVisibility(GONE);
						}
					}
				}

				else {
					Log.e("LayoutFragment", "getSiteById unsuccessfull");
					setProgressVisible(false);
					errorListener.onSiteLoadFailed();
				}
			}

			@Override
			public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {
				Log.e("LayoutFragment", "getSiteById failure");

				// A cancelled call was replaced by a newer request, so it is not reported as a
				// failure.
				if (call.isCanceled()) {
					return;
				}
				t.printStackTrace();
				setProgressVisible(false);
				errorListener.onSiteLoadFailed();
			}
		});

	}

	/**
	 * Only acts when zones were given. Picking a zone clears LayoutManager and both layout fields
	 * so that zone's logical layout, and through it the physical one, is loaded from scratch.
	 * Picking position 0 returns to the site image, empties both maps and sets zoneId to null,
	 * which stops a later mode switch from requesting a physical layout.
	 */
	private void initSiteMapSpinner() {
		if (zones != null) {
			fillSiteMapSpinner();

			siteMapSpinner.setSelection(0);
			siteMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The logical map is marked uninitialized on every pick, so it is rebuilt
					// before it is shown again.
					logicalMap.setInitialized(false);

					if (position > 0) {
						setSpinnersState(true);
						siteImageView.setVisibility(View.GONE);
						LayoutManager.getInstance().reset();
						setProgressVisible(true);
						logicalLayoutData = null;
						physicalLayoutData = null;
						loadLogicalLayout(siteIdText, zones[position - 1].getId());
						fitButton.setVisibility(View.VISIBLE);
						northIcon.setVisibility(viewMode == ViewMode.PHYSICAL ? View.VISIBLE : View.GONE);
					}

					else {
						setSpinnersState(false);

						// Reset so that, after returning to the site map, the next zone never
						// matches the zone of a stale physical layout.
						physicalZoneId = -1L;
						physicalMap.removeAllViewsInLayout();

						logicalMap.removeAllViewsInLayout();

						siteImageView.setVisibility(View.VISIBLE);
						fitButton.setVisibility(View.GONE);
						northIcon.setVisibility(GONE);

						zoneId = null;

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * On each mode pick: clears the selection, collapses the panel, hides progress unless this is
	 * the first pick, shows the matching map and north arrow, records the change in both analytics
	 * services and then loads what the mode needs.
	 */
	private void initLayoutSpinner() {
		fillLayoutSpinner();

		physicalLogicalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LayoutManager.getInstance().select((View) null, -1);
				LayoutContainer.this.onStart();
				if (LayoutContainer.this.viewMode != null) {
					setProgressVisible(false);
				}

				LayoutContainer.this.viewMode = (position == 0) ? ViewMode.PHYSICAL : ViewMode.LOGICAL;
				LayoutContainer.this.logicalMap
						.setVisibility((LayoutContainer.this.viewMode == ViewMode.LOGICAL) ? VISIBLE : GONE);
				physicalMap.setVisibility((LayoutContainer.this.viewMode == ViewMode.PHYSICAL) ? VISIBLE : GONE);
				northIcon.setVisibility(LayoutContainer.this.viewMode == ViewMode.PHYSICAL ? View.VISIBLE : View.GONE);
				LayoutManager.getInstance().setMode(LayoutContainer.this.viewMode);
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, changeLayoutLabel);
				event.setLabel(LayoutContainer.this.viewMode == ViewMode.PHYSICAL ? "Physical" : "Logical");
				analytics.send(event.build());

				Bundle bundle = new Bundle();
				bundle.putString("action", LayoutContainer.this.viewMode != ViewMode.PHYSICAL ? "Logical"
						: "Physical");
				firebaseAnalytics.logEvent("Layout_Change_Layout", bundle);

				// Physical mode, or logical mode when clampScale returns true, takes this branch.
				// A physical layout is requested only on a zoned site with a zone chosen whose id
				// differs from physicalZoneId: zone 7 after zone 7 sends nothing, zone 7 after -1
				// refetches. On unzoned sites the physical layout is loaded from loadLogicalLayout
				// instead.
				if (!(LayoutContainer.this.viewMode == ViewMode.LOGICAL) || logicalMap.clampScale()) {
					if (LayoutContainer.this.zoned) {
						if (!(LayoutContainer.this.zoneId == null || LayoutContainer.this.zoneId.equals(physicalZoneId))) {
							physicalMap.removeAllViewsInLayout();
							setProgressVisible(true);
							loadPhysicalLayout(siteIdText, zoneId);
						}
					}
				}

				else {
					// Logical mode wires the logical map's callbacks here on its first use and
					// builds the tree with zoom-to-fit.
					if (!TextUtils.isEmpty(siteIdText)) {
						logicalMap.setMapCallbacks(LayoutContainer.this);
						logicalMap.setGestureCallbacks(LayoutContainer.this);
						logicalMap.setAdditionalInfoHandler(LayoutContainer.this);
						logicalMap.setInitialized(true);
						loadLogicalLayoutView(true);
					}

					else {
						Toast.makeText(AppSession.getInstance().getContext(),
								"ERROR!!! NO physical layout!!! can't display logic layout", Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The listener also fires when the same period is picked again. A set suppressSpinnerEvent or
	 * an empty layout skips the request and clears the flag, so one programmatic selection is
	 * swallowed. Offline, the spinner is put back to the current span with the flag set so that
	 * echo is ignored. Otherwise the new span is stored before the request is built, and the old
	 * span is kept for rolling back on failure.
	 */
	private void initEnergySpinner() {
		fillEnergySpinner();
		energySpinner.setSelection(0);
		energySpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!suppressSpinnerEvent && !isLayoutEmpty()) {
					if (AndroidUiUtils.notifyNoInternetDefault()) {
						EnergyTimeSpan timeSpan = LayoutManager.getInstance().getTimeSpan();
						suppressSpinnerEvent = true;
						energySpinner.setSelection(timeSpan.ordinal());
						return;
					}
					final EnergyTimeSpan oldTimeSpan = LayoutManager.getInstance().getTimeSpan();

					setProgressVisible(true);
					LayoutManager.getInstance().setTimeSpanIndex(position);
					LayoutEnergyRequest layoutEnergyRequest = new LayoutEnergyRequest(
							LayoutManager.getInstance().getComponentIds());
					loadEnergy(layoutEnergyRequest, oldTimeSpan);
				} else {
					suppressSpinnerEvent = false;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * True when no logical data, no inverter list or an empty one is held; it blocks period
	 * requests and logical view building.
	 */
	private boolean isLayoutEmpty() {
		return logicalLayoutData == null || logicalLayoutData.getInverters() == null
				|| logicalLayoutData.getInverters().isEmpty();
	}

	/**
	 * Starts from a 250dp square content size, which fitMap replaces with the measured bounds.
	 * Drawing needs the solar field too, since drawNode and drawGroup read its latitude.
	 */
	public void drawIfReady() {
		LayoutManager.getInstance()
				.setColumnCount((int) AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext()));
		LayoutManager.getInstance().setRowCount((int) AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext()));

		if (physicalLayoutData != null && solarField != null) {
			drawPhysicalLayout();
		}
	}

	/**
	 * Builds inverter views first, then group views at their stored origins, with the total module
	 * count passed to each group builder.
	 */
	private void drawPhysicalLayout() {
		for (final PhysicalInverter inverter : physicalLayoutData.getInverters()) {
			drawNode(inverter, inverter.getRectangle().getOriginX(), inverter.getRectangle().getOriginY(), physicalMap);
		}

		int totalModules = physicalLayoutData.getModuleCount();
		for (PhysicalGroup group : physicalLayoutData.getGroups()) {
			drawGroup(group, group.getRectangle().getOriginX(), group.getRectangle().getOriginY(), false, totalModules,
					physicalMap);
		}

		physicalMap.setContentBounds(0, 0, LayoutManager.getInstance().getRowCount(),
				LayoutManager.getInstance().getColumnCount());

		// One-shot: fits the map on the first frame after the views are added, before all of them
		// have been measured.
		physicalMap.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				physicalMap.getViewTreeObserver().removeOnPreDrawListener(this);
				fitMap(physicalMap);
				return true;
			}
		});

		// The global layout listener below stays registered, and progress stays visible, until the
		// map reports as many drawn groups as the data holds and exactly this many inverters; only
		// then does the final fit, original height record and zoom happen.
		final int invertersExpected = physicalLayoutData.getInverterCount();

		// waits until every group and inverter view has been laid out
		physicalMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (physicalLayoutData != null && physicalLayoutData.getGroups() != null
						&& physicalMap.getGroupsDrawn() == physicalLayoutData.getGroups().size()
						&& physicalMap.getInvertersDrawn() == invertersExpected) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						physicalMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						physicalMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					fitMap(physicalMap);
					physicalMap.setOriginalMapHeight(LayoutManager.getInstance().getColumnCount());
					physicalMap.animateZoomToFit();
					showDimmedBackground();
				}
			}
		});
	}

	/**
	 * Marks loading finished: the dim background is shown while the progress overlay and the map
	 * cover are removed.
	 */
	private void showDimmedBackground() {
		progressDimmedBackground.setVisibility(VISIBLE);
		setProgressVisible(false);
		mapViewCover.setVisibility(GONE);
	}

	/**
	 * Positions are DAY, WEEK, MONTH, YEAR, ALL; setTimeSpanIndex receives these positions and
	 * setSelection uses ordinal(), so this order must follow EnergyTimeSpan's declaration order.
	 */
	private void fillEnergySpinner() {
		ArrayAdapter<String> spinnerArrayAdapter;
		String[] spinnerData = new String[] { EnergyTimeSpan.DAY.toPrettyString(),
				EnergyTimeSpan.WEEK.toPrettyString(), EnergyTimeSpan.MONTH.toPrettyString(),
				EnergyTimeSpan.YEAR.toPrettyString(), EnergyTimeSpan.ALL.toPrettyString() };
		spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), LayoutRes.native_layout_spinner_layout,
				spinnerData);

		spinnerArrayAdapter.setDropDownViewResource(LayoutRes.native_layout_spinner_drop_down_item);
		energySpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Position 0 is physical and 1 logical, matching the mode listener and reloadLayout.
	 */
	private void fillLayoutSpinner() {
		ArrayAdapter<String> spinnerArrayAdapter;
		String[] spinnerData = new String[] { TranslationManager.getInstance().translate("API_LAYOUT_PHYSICAL_LAYOUT"),
				TranslationManager.getInstance().translate("API_LAYOUT_LOGICAL_LAYOUT") };
		spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), LayoutRes.native_layout_spinner_layout,
				spinnerData);

		spinnerArrayAdapter.setDropDownViewResource(LayoutRes.native_layout_spinner_drop_down_item);
		physicalLogicalSpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Deals hierarchy colours round robin to inverters that have a logical group; inverters
	 * without one don't advance the index. Example: three colours over five grouped inverters give
	 * colours 0, 1, 2, 0, 1.
	 */
	private void applyGroupColors() {
		Collection<PhysicalInverter> inverters = logicalLayoutData.getInverters();
		if (inverters != null) {
			List<String> colors = logicalLayoutData.getHierarchyColors();
			int index = 0;
			for (PhysicalInverter inverter : inverters) {
				if (inverter.getGroup() != null) {
					inverter.getGroup().setColor(colors.get(index % colors.size()));
					index++;
				}
			}
		}
	}

	/**
	 * The listener ignores layout passes while the wrapper has no height and unregisters on the
	 * first pass with a positive one. Example: a 1200px wrapper and 96px spinner bar cap the panel
	 * at 1104px; the current map's translation is then clamped to the new space.
	 */
	private void updateAdditionalInfoHeight() {
		mapWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if ((mapWrapper == null) || (mapWrapper.getHeight() <= 0)) {
					return;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mapWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mapWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				mapMaxHeight = (int) (mapWrapper.getHeight() - getResources().getDimension(DimenRes.map_spinners_height));
				additionalInfo.setMaxHeight(mapMaxHeight);
				getLayoutView().clampTranslation();
			}
		});
	}

	/**
	 * When the layout has inverter groups, their energies are summed; otherwise each inverter's
	 * logical group energy is. Each value goes through EnergyUnitUtils.toWattHours with its own
	 * unit before adding, and components without energy are skipped. The formatted label and
	 * number are stored with the site name, so solarField must be set.
	 */
	private void updateTotalEnergy() {
		Collection<InverterGroup> inverterGroups = logicalLayoutData.getInverterGroups();
		float totalWattHours = 0;
		if (inverterGroups == null || logicalLayoutData.getInverterGroups().isEmpty()) {
			Collection<PhysicalInverter> inverters = logicalLayoutData.getInverters();
			if ((inverters != null) && (!logicalLayoutData.getInverters().isEmpty())) {
				if (inverters != null) {
					for (PhysicalInverter inverter : inverters) {
						BaseComponent group = inverter.getGroup();
						if (group != null && group.getComponentEnergy() != null) {
							totalWattHours += EnergyUnitUtils.toWattHours(group.getComponentEnergy().getUnits(), group
									.getComponentEnergy().getEnergy());
						}
					}
				}
			}
		} else {
			Collection<InverterGroup> groups = logicalLayoutData.getInverterGroups();
			if (groups != null) {
				for (InverterGroup inverterGroup : groups) {
					BaseComponent component = inverterGroup;
					if (component != null && component.getComponentEnergy() != null) {
						totalWattHours += EnergyUnitUtils.toWattHours(component.getComponentEnergy().getUnits(),
								component.getComponentEnergy().getEnergy());
					}
				}
			}
		}

		Pair formattedEnergy = EnergyUnitUtils.formatEnergy(totalWattHours);
		logicalLayoutData.updateTotal((String) formattedEnergy.first, ((Float) formattedEnergy.second).floatValue(),
				solarField.getName());
	}

	/**
	 * Appends the tapped item's module ids to the component id list from LayoutManager and
	 * requests their energy for the current span. On success the energy is applied, the total
	 * recomputed and the item registered as expanded; an inverter also rebuilds the logical tree
	 * without zooming. Progress is hidden after any response.
	 */
	private void loadGroupEnergy(final View item, final List<PhysicalModule> modules, final MotionEvent event) {
		List<Long> componentIds = LayoutManager.getInstance().getComponentIds();
		for (PhysicalModule module : modules) {
			componentIds.add(module.getId());
		}

		setProgressVisible(true);
		LayoutEnergyRequest layoutEnergyRequest = new LayoutEnergyRequest(componentIds);
		energyCall = ApiServices.getInstance().getDeviceApi()
				.postLayoutEnergy(siteIdText, LayoutManager.getInstance().getTimeSpan().toString(), layoutEnergyRequest);
		energyCall.enqueue(new Callback<Map<Long, ComponentEnergy>>() {
			@Override
			public void onResponse(Call<Map<Long, ComponentEnergy>> call, Response<Map<Long, ComponentEnergy>> response) {
				if (response.isSuccessful() && response.body() != null) {
					Map<Long, ComponentEnergy> layoutEnergy = response.body();
					applyComponentEnergy(layoutEnergy);
					updateTotalEnergy();

					additionalInfo.setGroupExpanded(false);
					// This is the builders-package LayoutBuilder, not the imported model class of
					// the same name; only such views can be registered as expanded.
					if (item instanceof app.layout.builders.LayoutBuilder) {
						LayoutManager.getInstance().addItem((app.layout.builders.LayoutBuilder) item);
						// Request latency in milliseconds from the HTTP response timestamps, sent
						// as the event value.
						long value = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
						String eventName;

						if (item instanceof InverterView) {
							loadLogicalLayoutView(false);

							eventName = expandInverterLabel;

							Bundle bundle = new Bundle();
							// A null MotionEvent means the expand came from a single tap and a
							// present one from a double tap.
							bundle.putString("action", event == null ? "Single Tap" : "Double Tap");
							bundle.putString("value", "" + value);
							firebaseAnalytics.logEvent("Layout_Expand_Inverter", bundle);

						}

						else {
							eventName = expandGroupLabel;

							Bundle bundle = new Bundle();
							bundle.putString("action", event == null ? "Single Tap" : "Double Tap");
							bundle.putString("value", "" + value);
							firebaseAnalytics.logEvent("Layout_Expand_Group", bundle);
						}
						HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel, eventName);
						_event.setLabel(event != null ? "Double Tap" : "Single Tap");
						_event.setValue(value);
						analytics.send(_event.build());

					}

				}

				setProgressVisible(false);
			}

			@Override
			public void onFailure(Call<Map<Long, ComponentEnergy>> call, Throwable t) {
				if (call.isCanceled()) {
					return;
				}
				t.printStackTrace();

				setProgressVisible(false);

				HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel, layoutEnergyAction);
				_event.setLabel(t.getMessage());
				analytics.send(_event.build());

				Bundle bundle = new Bundle();
				bundle.putString("info", t.getMessage());
				firebaseAnalytics.logEvent("Error_Get_Layout_Energy", bundle);
			}
		});
	}

	/**
	 * A selected ModuleView is measured in window coordinates, with y taken relative to the
	 * physical map's top and x kept absolute; other views use their own x and y. With no selection
	 * the map zooms to fit instead.
	 */
	private void anchorTo(ZoomableMapLayout mapLayout) {
		View anchor = LayoutManager.getInstance().getSelectedView();
		if (anchor != null) {
			int mapX;
			int mapY;
			if (anchor instanceof ModuleView) {
				int location[] = new int[2];
				anchor.getLocationInWindow(location);

				int mapPosition[] = new int[2];
				physicalMap.getLocationInWindow(mapPosition);

				mapX = location[0];
				mapY = location[1] - mapPosition[1];

			} else {
				mapX = (int) anchor.getX();
				mapY = (int) anchor.getY();
			}
			mapLayout.centerOn(mapX, mapY);
		} else {
			mapLayout.animateZoomToFit();
		}
	}

	/**
	 * Returns the physical map only in physical mode; a null mode counts as logical.
	 */
	private ZoomableMapLayout getLayoutView() {
		return (viewMode == ViewMode.PHYSICAL) ? physicalMap : logicalMap;
	}

	/**
	 * Cancels the previous period request first. On success the energy is applied, the total
	 * recomputed and the change logged under the old span. Any other status except 498 rolls the
	 * span and spinner back to oldTimeSpan, with the flag set so the spinner's echo sends nothing;
	 * a 498 keeps the new span. Progress is hidden after any response.
	 */
	private void loadEnergy(final LayoutEnergyRequest layoutEnergyRequest, final EnergyTimeSpan oldTimeSpan) {
		if (energyCall != null) {
			energyCall.cancel();
		}
		energyCall = ApiServices.getInstance().getDeviceApi()
				.postLayoutEnergy(siteIdText, LayoutManager.getInstance().getTimeSpan().toString(), layoutEnergyRequest);
		energyCall.enqueue(new Callback<Map<Long, ComponentEnergy>>() {
			@Override
			public void onResponse(Call<Map<Long, ComponentEnergy>> call, Response<Map<Long, ComponentEnergy>> response) {
				if (response.isSuccessful() && response.body() != null) {
					Map<Long, ComponentEnergy> layoutEnergy = response.body();

					applyComponentEnergy(layoutEnergy);
					updateTotalEnergy();

					long value = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();

					HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, changePeriodLabel);
					event.setLabel(oldTimeSpan.toString());
					event.setValue(value);
					analytics.send(event.build());

					Bundle bundle = new Bundle();
					bundle.putString("action", oldTimeSpan.toString());
					bundle.putString("value", "" + value);
					firebaseAnalytics.logEvent("Layout_Change_Period", bundle);
				}

				else if (response.code() != 498) {
					// restore the previous period; as in onFailure, the flag keeps the re-selection
					// from requesting it again
					suppressSpinnerEvent = true;
					LayoutManager.getInstance().setTimeSpanIndex(oldTimeSpan.ordinal());
					energySpinner.setSelection(oldTimeSpan.ordinal());
				}

				setProgressVisible(false);
			}

			@Override
			public void onFailure(Call<Map<Long, ComponentEnergy>> call, Throwable t) {

				if (call.isCanceled()) {
					return;
				}
				t.printStackTrace();

				setProgressVisible(false);

				// Same rollback as for an error status; the flag makes the spinner listener ignore
				// the selection it triggers.
				suppressSpinnerEvent = true;
				LayoutManager.getInstance().setTimeSpanIndex(oldTimeSpan.ordinal());
				energySpinner.setSelection(oldTimeSpan.ordinal());

				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, layoutEnergyAction);
				event.setLabel(t.getMessage());
				analytics.send(event.build());

				Bundle bundle = new Bundle();
				bundle.putString("info", t.getMessage());
				firebaseAnalytics.logEvent("Error_Get_Layout_Energy", bundle);

			}
		});
	}

	/**
	 * Map keys are component ids; ids LayoutManager does not know are skipped, and both maps are
	 * laid out again only if at least one component got new energy. A null map does nothing.
	 */
	private void applyComponentEnergy(Map<Long, ComponentEnergy> layoutEnergy) {
		if (layoutEnergy != null) {
			boolean changed = false;
			for (Map.Entry<Long, ComponentEnergy> componentEnergy : layoutEnergy.entrySet()) {
				BaseComponent component = LayoutManager.getInstance().getComponent(componentEnergy.getKey());
				if (component != null) {
					changed = true;
					component.setComponentEnergy(componentEnergy.getValue());
				}
			}

			if (changed) {
				physicalMap.requestChildrenLayout();
				logicalMap.requestChildrenLayout();
			}
		}
	}

	/**
	 * Clears the selection and panel, then toggles the group directly if its modules are known to
	 * be loaded. Otherwise each inverter id of the group is checked in LayoutManager: a logical
	 * group counts as loaded when its section count equals its level, e.g. level 3 with 3 sections
	 * is loaded but with 2 is not. If all are loaded, the group is marked and toggled; if not,
	 * those inverters' logical subtrees are fetched first.
	 */
	private void expandGroup(final View view, final MotionEvent event) {
		onStart();

		LayoutManager.getInstance().select((View) null, -1);

		final PanelGroupLayout panelGroupLayout = (PanelGroupLayout) view;
		final PhysicalGroup group = panelGroupLayout.getGroup();
		if (group != null) {

			if (panelGroupLayout.isAllModulesInitialized()) {
				onGroupTapped(panelGroupLayout, event);
			} else {
				// An empty inverter id list leaves this true, so such a group is treated as
				// loaded.
				boolean yes = true;
				for (Long logicalGroupId : group.getInverterIds()) {
					final LogicalGroup logicalGroup = (LogicalGroup) LayoutManager.getInstance().getComponent(
							logicalGroupId);
					if ((logicalGroup == null) || (logicalGroup.getSections().size() != logicalGroup.getLevel())) {
						yes = false;
						break;
					}
				}

				if (yes) {
					panelGroupLayout.setAllModulesInitialized(true);
					onGroupTapped(panelGroupLayout, event);
				}

				else {
					if (AndroidUiUtils.notifyNoInternetDefault()) {
						return;
					}

					final EnergyTimeSpan timeSpan = LayoutManager.getInstance().getTimeSpan();

					setProgressVisible(true);
					logicalLayoutCall = ApiServices.getInstance().getDeviceApi()
							.getLogicalLayout(siteIdText, group.getInverterIds(), timeSpan);
					logicalLayoutCall.enqueue(new Callback<LogicalLayoutResponse>() {
						@Override
						public void onResponse(Call<LogicalLayoutResponse> call, Response<LogicalLayoutResponse> response) {
							setProgressVisible(false);

							if ((response != null) && response.isSuccessful()) {
								final LogicalLayoutResponse logicalLayout = response.body();
								if (logicalLayout != null) {
									// The fetched subtree is merged into the existing logical data
									// and the group is registered as expanded directly, without
									// the module energy request that onGroupTapped makes.
									final LayoutBuilder newLayout = new LayoutBuilder(logicalLayout);
									logicalLayoutData.buildTree(newLayout);
									applyComponentEnergy(logicalLayout.getReportersData());

									panelGroupLayout.setAllModulesInitialized(true);

									LayoutManager.getInstance().addItem(panelGroupLayout);

									additionalInfo.setGroupExpanded(false);

									long value = response.raw().receivedResponseAtMillis()
											- response.raw().sentRequestAtMillis();

									HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel,
											expandGroupLabel);
									_event.setLabel(event == null ? "Single Tap" : "Double Tap");
									_event.setValue(value);
									analytics.send(_event.build());

									Bundle bundle = new Bundle();
									bundle.putString("action", event != null ? "Double Tap" : "Single Tap");
									bundle.putString("value", "" + value);
									firebaseAnalytics.logEvent("Layout_Expand_Group", bundle);
								}
							}
						}

						@Override
						public void onFailure(Call<LogicalLayoutResponse> call, Throwable t) {
							if (call.isCanceled()) {
								return;
							}
							setProgressVisible(false);
							t.printStackTrace();

							HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel,
									logicalWithReportersAction);
							_event.setLabel(t.getMessage());
							analytics.send(_event.build());

							Bundle bundle = new Bundle();
							bundle.putString("info", t.getMessage());
							firebaseAnalytics.logEvent("Error_Get_Logical_Layout_With_Reporters", bundle);

							// The helper's result decides the message: offline it returns here,
							// otherwise a generic translated error is shown.
							if (AndroidUiUtils.notifyNoInternetDefault()) {
								return;
							} else {
								Toast.makeText(
										getContext(),
										TranslationManager.getInstance().translate("API_Unknown_Error"),
										Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Expanding needs the network and registers the group only after its module energy arrives;
	 * collapsing unregisters it at once with no request. A group without a module list is ignored.
	 */
	private void onGroupTapped(PanelGroupLayout panelGroupLayout, MotionEvent event) {
		final boolean expand = !panelGroupLayout.isExpanded();
		final PhysicalGroup group = panelGroupLayout.getGroup();
		if (group != null) {
			final List<PhysicalModule> modules = group.getModules();
			if (modules != null) {
				if (expand) {
					if (AndroidUiUtils.notifyNoInternetDefault()) {
						return;
					}

					loadGroupEnergy(panelGroupLayout, modules, event);

				}

				else {
					onStart();
					LayoutManager.getInstance().removeItem(panelGroupLayout);
					additionalInfo.setGroupExpanded(true);
				}
			}
		}
	}

	/**
	 * A zone id other than -1 sets zoned for good and selects the zone endpoint; -1 uses the
	 * whole-site endpoint unless zoned was already true. The period sent is the span currently
	 * held in LayoutManager.
	 */
	private void loadLogicalLayout(final String siteId, final long zoneId) {
		if (logicalLayoutCall != null) {
			logicalLayoutCall.cancel();
		}
		AppLogger.debug("getServerMap");
		if (zoneId != -1) {
			zoned = true;
		}

		final EnergyTimeSpan timeSpan = LayoutManager.getInstance().getTimeSpan();
		if (zoned) {
			logicalLayoutCall = ApiServices.getInstance().getDeviceApi()
					.getZoneLogicalLayout(siteId, Long.valueOf(zoneId), null, timeSpan);
		}

		else {
			logicalLayoutCall = ApiServices.getInstance().getDeviceApi().getLogicalLayout(siteId, null, timeSpan);
		}

		logicalLayoutCall.enqueue(new Callback<LogicalLayoutResponse>() {
			@Override
			public void onResponse(Call<LogicalLayoutResponse> call, Response<LogicalLayoutResponse> response) {
				if ((response != null) && response.isSuccessful()) {
					AppLogger.debug("getServerMap on successful response");
					final LogicalLayoutResponse logicalLayout = response.body();
					if (logicalLayout != null) {
						// The new data replaces the old tree; rebuild, energy, total and colours
						// run in that order because the total reads the energies just applied.
						logicalLayoutData = new LayoutBuilder(logicalLayout);
						LayoutContainer.this.siteIdText = String.valueOf(logicalLayout.getSiteId());
						LayoutContainer.this.zoneId = zoneId;
						LayoutContainer.this.expanded = logicalLayout.isExpanded();

						Boolean hasPhysical = logicalLayout.getHasPhysical();
						// A missing hasPhysical flag is reported to Crashlytics and treated as
						// false, so the site is shown as logical only.
						if (hasPhysical == null) {
							Crashlytics.logException(new Exception("Layout Exception: hasPhysical is null: "
									+ logicalLayout.toString()));
							hasPhysical = false;
						}
						LayoutContainer.this.additionalInfo.setGroupFlags(expanded, hasPhysical.booleanValue());

						logicalLayoutData.rebuild();
						applyComponentEnergy(logicalLayout.getReportersData());
						updateTotalEnergy();

						applyGroupColors();

						// Initially the mode is null, which counts as not logical, so a site with
						// a physical layout opens on it and clears any physical views already
						// drawn.
						if (hasPhysical && (viewMode != ViewMode.LOGICAL)) {
							physicalMap.removeAllViewsInLayout();
							loadPhysicalLayout(siteId, Long.valueOf(zoneId));
						}

						else {
							// For a site with no physical layout the spinner is switched to
							// logical once; removing its background keeps this from repeating, and
							// the selection change runs the mode listener, which builds the
							// logical tree.
							if ((physicalLogicalSpinner.getBackground() != null) && !hasPhysical) {

								physicalLogicalSpinner.setSelection(1);
								physicalLogicalSpinner.setBackground(null);
							}

							else {
								if ((viewMode == ViewMode.LOGICAL) && !logicalMap.clampScale()) {
									if (!TextUtils.isEmpty(siteIdText)) {
										logicalMap.removeAllViewsInLayout();
										logicalMap.setMapCallbacks(LayoutContainer.this);
										logicalMap.setGestureCallbacks(LayoutContainer.this);
										logicalMap.setAdditionalInfoHandler(LayoutContainer.this);
										logicalMap.setInitialized(true);
										loadLogicalLayoutView(true);
									}

									else {
										Toast.makeText(
												AppSession.getInstance().getContext(),
												"ERROR!!! NO physical layout!!! can't display logic layout",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}

						// Hides progress and the cover as soon as logical data is in place, even
						// while a physical request is still running.
						showDimmedBackground();
					}

					else {
						Log.e("TESTTTTT", "getLogicalLayout -> response.body() null");
						errorListener.onLayoutError();
						setProgressVisible(false);
					}
				} else {
					setProgressVisible(false);
					// A 404 is reported as layout-not-found; every other error status as a general
					// layout error.
					if (response.code() == 404) {
						errorListener.onLayoutNotFound();
						Log.e("TESTTTTT", "getLogicalLayout -> unsuccessful 404 layout not found");

					} else {
						errorListener.onLayoutError();
						Log.e("TESTTTTT", "getLogicalLayout -> unsuccessful");
					}
				}
			}

			@Override
			public void onFailure(Call<LogicalLayoutResponse> call, Throwable t) {
				if (call.isCanceled()) {
					AppLogger.debug("getServerMap - getLogicalLayout -> canceled");
					return;
				}
				AppLogger.debug("getServerMap - getLogicalLayout -> onFailure");
				t.printStackTrace();
				setProgressVisible(false);
				errorListener.onLayoutError();

				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, getLogicalLayoutLabel);
				event.setLabel(t.getMessage());
				analytics.send(event.build());

				Bundle bundle = new Bundle();
				bundle.putString("info", t.getMessage());
				firebaseAnalytics.logEvent("Error_Get_Logical_Layout", bundle);
			}
		});
	}

	/**
	 * Cancels any running physical request and picks the zone or whole-site endpoint from zoned. A
	 * response arriving while no logical data is held is dropped. Otherwise the zone is recorded
	 * in physicalZoneId, energies from the logical data are applied to the physical inverters and
	 * used to place modules, and the map is drawn.
	 */
	private void loadPhysicalLayout(final String siteId, final Long zoneId) {

		AppLogger.debug("getPhysicalLayout");
		if (physicalLayoutCall != null) {
			physicalLayoutCall.cancel();
		}

		if (zoned) {
			physicalLayoutCall = ApiServices.getInstance().getDeviceApi().getZonePhysicalLayout(siteId, zoneId);
		} else {
			physicalLayoutCall = ApiServices.getInstance().getDeviceApi().getPhysicalLayout(siteId);
		}

		physicalLayoutCall.enqueue(new Callback<PhysicalLayoutResponse>() {
			@Override
			public void onResponse(Call<PhysicalLayoutResponse> call, Response<PhysicalLayoutResponse> response) {
				if ((response != null) && response.isSuccessful()) {
					if (logicalLayoutData == null) {
						return;
					}
					final PhysicalLayoutResponse physicalLayout = response.body();
					if (physicalLayout != null) {

						physicalLayoutData = new PhysicalLayout(physicalLayout);
						physicalZoneId = zoneId;
						if (TextUtils.isEmpty(siteIdText)) {
							siteIdText = String.valueOf(physicalLayoutData.getResponse().getSiteId());
						}

						Map<Long, ComponentEnergy> groupPhysicalIds = logicalLayoutData.getEnergyData();
						if (groupPhysicalIds != null) {
							physicalLayoutData.applyInverterEnergy(groupPhysicalIds);
							physicalLayoutData.placeModules(groupPhysicalIds);
						}
						drawIfReady();
						setProgressVisible(false);
					}

					else {
						Log.e("TESTTTTT", "getPhysicalLayout -> response.body() null");
						errorListener.onLayoutError();
						setProgressVisible(false);
					}
				} else {
					setProgressVisible(false);
					if (response.code() == 404) {
						errorListener.onLayoutNotFound();
						Log.e("TESTTTTT", "getPhysicalLayout -> unsuccessful 404 layout not found");

					} else {
						errorListener.onLayoutError();
						Log.e("TESTTTTT", "getPhysicalLayout -> unsuccessful");
					}
				}
			}

			@Override
			public void onFailure(Call<PhysicalLayoutResponse> call, Throwable t) {
				Log.e("TESTTTTT", "getPhysicalLayout -> onFailure");
				if (call.isCanceled()) {
					return;
				}
				t.printStackTrace();
				setProgressVisible(false);
				errorListener.onLayoutError();

				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, physicalLayoutAction);
				event.setLabel(t.getMessage());
				analytics.send(event.build());

				Bundle bundle = new Bundle();
				bundle.putString("info", t.getMessage());
				firebaseAnalytics.logEvent("Error_Get_Physical_Layout", bundle);
			}
		});
	}

	/**
	 * Positions the whole logical tree and builds any views not created yet. With inverter groups
	 * there are three rows: meters, inverters, sections. Without them, inverters and sections use
	 * the column positions. The site inverter is centred over the first and last child: centres 38
	 * and 438 put it at 200+38-60=178 with a half-width of 200. The group branch halves with
	 * integers, so odd spans round down.
	 */
	private void loadLogicalLayoutView(final boolean zoomToFit) {
		AppLogger.debug("loadLogicalLayout start");
		if (isLayoutEmpty()) {
			return;
		}
		AppLogger.debug("loadLogicalLayout layout isn't empty");

		LayoutManager.getInstance().setColumnCount(
				(int) AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext()));
		LayoutManager.getInstance().setRowCount(
				(int) AndroidUiUtils.dpToPx(250, AppSession.getInstance().getContext()));

		float stringXOffset = LogicalLayoutView.columnGap1 / 2f;

		final int inverterCount = logicalLayoutData.getInverterCount();
		final int inverterGroupCount = logicalLayoutData.getInverterGroupCount();
		float inverterX;
		float stringWidth;
		int modules;
		if (inverterGroupCount > 0) {
			LayoutMetrics metrics = new LayoutMetrics();
			for (InverterGroup inverterGroup : logicalLayoutData.getInverterGroups()) {
				layoutRow(inverterGroup, metrics);
			}

			int firstCenterX = metrics.firstCenterX;
			int lastCenterX = metrics.lastCenterX;
			// site inverter is centred above the first and last child
			inverterX = (lastCenterX - firstCenterX) / 2 + firstCenterX - 60;
			stringWidth = (lastCenterX - firstCenterX) / 2;
			modules = metrics.totalModules;
		}

		else {
			LayoutMetrics metrics = new LayoutMetrics();
			for (PhysicalInverter inverter : logicalLayoutData.getInverters()) {
				layoutInverter(inverter, metrics, null);
			}

			int lastCenterX = metrics.lastCenterX;
			int firstCenterX = metrics.firstCenterX;
			inverterX = firstCenterX + (lastCenterX - firstCenterX) / 2f - 60f;
			modules = metrics.totalModules;
			stringWidth = (lastCenterX - firstCenterX) / 2f;
		}

		// The site inverter is drawn unrotated and reports every inverter as a child; an existing
		// view is only repositioned, otherwise it is built with isPhysical true.
		PhysicalInverter defaultInverter = logicalLayoutData.getDefaultInverter();
		defaultInverter.getRectangle().setAzimuth(0.0);

		InverterView view = defaultInverter.getView();
		if (view != null) {
			view.setX(inverterX);
			view.setLogicalStringWidth(stringWidth);
			view.setNumOfVisibleChildren(inverterCount);
			view.setNumOfChildren(inverterCount);
			view.setInverter(999L);
		} else {
			drawInverter(defaultInverter, 0, inverterX, LogicalLayoutView.baseSpacing, logicalMap, stringWidth,
					stringXOffset, 0f, 0, inverterCount, true, true);
		}

		logicalMap.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				logicalMap.getViewTreeObserver().removeOnPreDrawListener(this);
				fitMap(logicalMap);
				return true;
			}
		});

		logicalMap.setContentBounds(0, 0, LayoutManager.getInstance().getRowCount(), LayoutManager.getInstance()
				.getColumnCount());

		// The listener fits once the map reports as many drawn sections as counted, one more
		// inverter than the data holds for the site inverter, and one meter per inverter group.
		// zoomToFit is false after an expand or collapse so the viewport stays put.
		final int finalModules = modules;
		// waits until all sections, inverters (plus the site inverter) and meters are laid out
		logicalMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if ((logicalMap != null)
						&& (logicalMap.getLogicalGroupsDrawn() == finalModules)
						&& (logicalMap.getLogicalInvertersDrawn() == inverterCount + 1)
						&& (logicalMap.getProductionMetersDrawn() == inverterGroupCount)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						logicalMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						logicalMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					fitMap(logicalMap);
					logicalMap.setOriginalMapHeight(LayoutManager.getInstance().getColumnCount());
					if (zoomToFit) {
						logicalMap.animateZoomToFit();
					}
				}
			}
		});
	}

	/**
	 * Lays out one meter and its inverters. The inverters go into a fresh metrics object starting
	 * at the row cursor; the row's width is the larger of the section span plus one 90px section
	 * and the inverter span plus one 76px block. Example: inverters at 0 and 400 give an inverter
	 * width of 476, so the meter starts at 0+238-38=200, centred over them. The cursor then moves
	 * by that width plus an 80px gap, or by 156 when nothing was laid out.
	 */
	private void layoutRow(final InverterGroup inverterGroup, LayoutMetrics metrics) {
		metrics.nodeCount++;
		metrics.moduleCount = inverterGroup.getModuleCount();

		metrics.moduleWidth = 76;
		metrics.blockWidth = 76;
		final int groupOrder = (int) inverterGroup.getRelativeOrder();

		int stringOffsets = 0;

		LayoutMetrics stringMetrics = new LayoutMetrics();
		List<PhysicalInverter> inverters = inverterGroup.getInverters();
		if (inverters != null) {
			int lastChildX = -1;
			int firstChildX = -1;
			for (final PhysicalInverter inverter : inverters) {
				// The row cursor is used only by the first inverter, since stringMetrics starts
				// with a node count of zero.
				layoutInverter(inverter, stringMetrics, metrics.cursorX);
				if (firstChildX == -1) {
					firstChildX = stringMetrics.childFirstX;
				}
				lastChildX = stringMetrics.childLastX;
			}

			metrics.stringCount = inverters.size();
			if ((lastChildX >= 0) && (firstChildX >= 0)) {
				final int stringsWidth = lastChildX - firstChildX + 90;
				final int inverterWidth = stringMetrics.lastX - stringMetrics.firstX + stringMetrics.blockWidth;

				stringOffsets = Math.max(stringsWidth, inverterWidth);
			}
		}

		final int inverterWidth = stringMetrics.lastX - stringMetrics.firstX + stringMetrics.blockWidth;

		metrics.totalModules += stringMetrics.totalModules;

		if (metrics.stringCount > 0 && stringOffsets > 0) {
			// 38 is half the 76px block, so the meter's centre lands on the inverters' centre; the
			// result is clamped at 0.
			metrics.startX = Math.max(stringMetrics.firstX + inverterWidth / 2 - 38, 0);
		} else {
			metrics.startX = metrics.cursorX;
		}

		metrics.baseY = (int) LogicalLayoutView.rowY1;

		if (metrics.nodeCount == 1) {
			metrics.firstX = metrics.startX;
			metrics.firstCenterX = metrics.firstX + 38;
		}

		metrics.lastX = metrics.startX;
		metrics.lastCenterX = metrics.lastX + 38;

		int stringWidth = stringMetrics.lastX - stringMetrics.firstX;
		float stringOffset = LogicalLayoutView.columnGap3 / 2f;
		ProductionMeterView productionMeterView = inverterGroup.getView();
		if (productionMeterView != null) {
			productionMeterView.setX(metrics.startX);
			productionMeterView.setConnectorGeometry(stringWidth / 2f, metrics.stringCount, metrics.moduleCount,
					stringOffset, stringOffset, groupOrder);
		} else {
			drawRow(inverterGroup, groupOrder, metrics.startX, LogicalLayoutView.rowY1, logicalMap, stringWidth / 2f,
					stringOffset, stringOffset, metrics.stringCount, metrics.moduleCount);
		}

		if (stringOffsets == 0) {
			metrics.cursorX += metrics.blockWidth + 80;
		} else {
			metrics.cursorX += stringOffsets + 80;
		}
	}

	/**
	 * Inverters without a logical group are skipped entirely, without moving the cursor. All
	 * sections are placed from the cursor via layoutModule and counted in totalModules, but only
	 * expanded ones count as strings. With n strings the width is 90n + 80(n-1): three strings
	 * give 430, and the 76px inverter starts at cursor+177 to sit centred above them. With no
	 * expanded string it starts at the cursor and the cursor moves 156.
	 */
	private void layoutInverter(final PhysicalInverter inverter, LayoutMetrics metrics, Integer parentStartingX) {
		final LogicalGroup group = inverter.getGroup();
		if (group != null) {

			metrics.nodeCount++;

			metrics.moduleCount = group.getLevel();
			metrics.stringCount = 0;
			metrics.moduleWidth = 90;
			metrics.blockWidth = 76;

			// Inside a meter row the first inverter starts where the row's cursor is.
			if (parentStartingX != null && metrics.nodeCount == 1) {
				metrics.cursorX = parentStartingX;
				Log.d("TESTT", "drawInverter count: " + metrics.nodeCount + " startingX=parentStartingX=" + metrics.cursorX);
			}
			final int inverterOrder = (int) group.getRelativeOrder();

			LayoutMetrics moduleLayoutMetrics = new LayoutMetrics();
			moduleLayoutMetrics.blockWidth = 90;
			moduleLayoutMetrics.startX = metrics.cursorX;
			// Sections sit on the third row when meters exist, otherwise on the second column.
			moduleLayoutMetrics.baseY = (int) (logicalLayoutData.getInverterGroupCount() > 0
					? LogicalLayoutView.rowY3 : LogicalLayoutView.columnX2);

			List<LogicalSection> sections = group.getSections();
			if (sections != null) {
				for (LogicalSection section : sections) {
					layoutModule(section, moduleLayoutMetrics);
					if (section.isExpanded()) {
						metrics.stringCount += 1;
					}
				}

				metrics.totalModules += sections.size();
			}

			metrics.childFirstX = moduleLayoutMetrics.firstX;
			metrics.childLastX = moduleLayoutMetrics.lastX;

			final int stringsWidth = metrics.moduleWidth * metrics.stringCount + Math.max(metrics.stringCount - 1, 0)
					* 80;

			if (metrics.stringCount > 0) {
				metrics.startX = metrics.cursorX + stringsWidth / 2 - 38;
			} else {
				metrics.startX = metrics.cursorX;
			}

			metrics.baseY = (int) (logicalLayoutData.getInverterGroupCount() > 0 ? LogicalLayoutView.rowY2
					: LogicalLayoutView.columnX1);

			if (metrics.nodeCount == 1) {
				metrics.firstX = metrics.startX;
				metrics.firstCenterX = metrics.firstX + 38;
			}

			metrics.lastX = metrics.startX;
			metrics.lastCenterX = metrics.lastX + 38;

			int stringWidth = moduleLayoutMetrics.lastX - moduleLayoutMetrics.firstX;
			float stringYOffset = LogicalLayoutView.columnGap2 / 2f;
			float stringXOffset = LogicalLayoutView.columnGap1 / 2f;

			// An existing view is only moved and reconfigured, so re-layout after an expand or
			// collapse reuses the views built the first time.
			InverterView view = inverter.getView();
			if (view != null) {
				view.setX(metrics.startX);
				view.configure(stringWidth / 2f, metrics.stringCount, group.getLevel(), stringYOffset, stringXOffset,
						inverterOrder, logicalLayoutData.isExpanded().booleanValue());
			} else {
				drawInverter(inverter, inverterOrder, metrics.startX, metrics.baseY, logicalMap, stringWidth / 2f,
						stringYOffset, stringXOffset, metrics.stringCount, group.getLevel(), false,
						logicalLayoutData.isExpanded().booleanValue());
			}

			if (metrics.stringCount == 0) {
				metrics.cursorX += metrics.blockWidth + 80;
			} else {
				metrics.cursorX += stringsWidth + 80;
			}
		}
	}

	/**
	 * Places one section at the current x and advances by its block width plus an 80px gap; with
	 * the 90px block sections land at 0, 170, 340 from a cursor of 0.
	 */
	private void layoutModule(LogicalSection section, LayoutMetrics metrics) {
		metrics.nodeCount++;

		PanelGroupLayout panelGroup = section.getView();
		if (panelGroup != null) {
			panelGroup.setPosition(metrics.startX, section.isExpanded());
		} else {
			drawModule(section, metrics.startX, metrics.baseY, logicalMap, (int) section.getRelativeOrder(),
					section.getId());
		}

		if (metrics.nodeCount == 1) {
			metrics.firstX = metrics.startX;
		}

		metrics.lastX = metrics.startX;
		metrics.startX = metrics.lastX + metrics.blockWidth + 80;
	}

	/**
	 * touchEventCount tells the view type: 3 module, 0 inverter, 4 meter, 2 group. A module
	 * without info or the site (master) inverter returns early; the other cases bind the panel
	 * summary, request details, and finally suppress further taps on the current map.
	 */
	private void showItemInfo(View item, int touchEventCount) {
		if (touchEventCount == 3) { // Module
			ModuleView moduleView = (ModuleView) item;

			final PhysicalModule physicalModule = moduleView.getModule();
			if (physicalModule == null || !physicalModule.hasInfo()) {
				return;
			}
			if (physicalModule != null) {
				BaseComponent info = physicalModule.getComponent();

				if (info != null) {
					PhysicalGroup group = LayoutManager.getInstance().getPhysicalGroup(info.getId());

					additionalInfo.bindSummary(info.getName(), info.getSerialNumber(), group, item);

					if (infoCall != null) {
						infoCall.cancel();
					}
					List<Long> componentIds = new ArrayList<Long>();
					componentIds.add(info.getId());

					// Measurements already held by the module view are shown by opening the panel
					// without a request.
					if (moduleView.hasMeasurements()) {
						additionalInfo.setExpandedWithMode(true, touchEventCount);
					} else {
						loadComponentInfo(componentIds, touchEventCount);
					}
				}
			}
		} else if (touchEventCount == 0) { // Inverter
			InverterView inverterView = (InverterView) item;
			if (inverterView.isMaster()) {
				return;
			}
			BaseComponent inverter = inverterView.getInverter();

			additionalInfo.bindSummary(inverter.getName(), inverter.getSerialNumber(), null, item);
			List<Long> componentIds = new ArrayList<Long>();
			componentIds.add(inverter.getId());
			loadComponentInfo(componentIds, touchEventCount);

		}

		else if (touchEventCount == 4) { // ProductionMeter
			ProductionMeterView productionMeterView = (ProductionMeterView) item;
			BaseComponent productionMeter = productionMeterView.getProductionMeter();

			additionalInfo.bindSummary(productionMeter.getDisplayName(), productionMeter.getSerialNumber(), null, item);

			List<Long> componentIds = new ArrayList<Long>();
			componentIds.add(productionMeter.getId());
			loadComponentInfo(componentIds, touchEventCount);

		} else if (touchEventCount == 2) { // Group
			final PanelGroupLayout panelGroupLayout = (PanelGroupLayout) item;
			final PhysicalGroup group = panelGroupLayout.getGroup();

			// Group details exist only in physical mode; a group with one inverter shows that
			// inverter's name and serial, several show blank ones, and all the group's inverter
			// ids are requested.
			if ((group != null) && (this.viewMode == ViewMode.PHYSICAL)) {
				List<Long> componentIds = group.getInverterIds();
				if ((componentIds != null) && (!componentIds.isEmpty())) {
					if (componentIds.size() == 1) {
						LogicalGroup info = (LogicalGroup) LayoutManager.getInstance().getComponent(componentIds.get(0));
						if (info != null) {
							additionalInfo.bindSummary(info.getName(), info.getSerialNumber(), group, item);
						}
					} else {
						additionalInfo.bindSummary("", "", group, item);
					}

					loadComponentInfo(componentIds, touchEventCount);
				}
			}
		}

		getLayoutView().suppressTaps();
	}

	/**
	 * Offline, the panel is collapsed and nothing is sent. Otherwise the panel opens before the
	 * request so it shows while loading, any running info request is cancelled, and only the entry
	 * for the first requested id is shown.
	 */
	private void loadComponentInfo(final List<Long> componentIds, int touchEventCount) {

		if (AndroidUiUtils.notifyNoInternetDefault()) {
			onStart();
			return;
		}

		additionalInfo.setExpandedWithMode(true, touchEventCount);

		if (infoCall != null) {
			infoCall.cancel();
		}

		infoCall = ApiServices.getInstance().getDeviceApi().getLayoutInfo(siteIdText, componentIds);
		infoCall.enqueue(new Callback<Map<Long, ComponentInfo>>() {
			@Override
			public void onResponse(Call<Map<Long, ComponentInfo>> call, Response<Map<Long, ComponentInfo>> response) {
				if (response.isSuccessful() && response.body() != null) {
					Map<Long, ComponentInfo> deviceData = response.body();
					if (deviceData != null && deviceData.size() > 0) {
						additionalInfo.setMeasurements(deviceData.get(componentIds.get(0)));
					}

				}
			}

			@Override
			public void onFailure(Call<Map<Long, ComponentInfo>> call, Throwable t) {
				if (call.isCanceled()) {
					return;
				}

				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(nativeLayoutLabel, layoutInfoAction);
				event.setLabel(t.getMessage());
				analytics.send(event.build());

				Bundle bundle = new Bundle();
				bundle.putString("info", t.getMessage());
				firebaseAnalytics.logEvent("Error_Get_Layout_Info", bundle);

				if (AndroidUiUtils.notifyNoInternetDefault()) {
					onStart();
					return;
				}

				else {
					Log.e("TESTTTTT", "getInfo -> onFailure");
					t.printStackTrace();

					ToastHelper.getInstance().showToast(
							TranslationManager.getInstance().translate("API_Unknown_Error"), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Level 0 means the inverter has no strings, so only a message appears. Empty sections mean
	 * its strings are not loaded yet: the subtree is fetched, merged, registered as expanded and
	 * the tree redrawn without zooming. With strings loaded, expanding loads module energy while
	 * collapsing unregisters it and redraws locally.
	 */
	private void toggleInverter(View item, final MotionEvent event) {
		final InverterView inverterView = (InverterView) item;
		LogicalGroup inverter = inverterView.getInverter();
		if (inverter != null) {

			if (inverter.getLevel() == 0) {
				ToastHelper.getInstance().showToast(
						TranslationManager.getInstance().translate("API_LAYOUT_ERROR_INVERTER_HAS_NO_STRINGS"),
						Toast.LENGTH_SHORT);
			}
			/* LOAD THE INVERTER'S STRINGS */
			else if (inverter.getSections().isEmpty()) {
				if (AndroidUiUtils.notifyNoInternetDefault()) {
					return;
				}

				setProgressVisible(true);
				List<Long> inverterIds = new ArrayList<Long>();
				inverterIds.add(inverter.getId());

				final EnergyTimeSpan timeSpan = LayoutManager.getInstance().getTimeSpan();
				if (logicalLayoutCall != null) {
					logicalLayoutCall.cancel();
				}
				logicalLayoutCall = ApiServices.getInstance().getDeviceApi()
						.getLogicalLayout(siteIdText, inverterIds, timeSpan);

				logicalLayoutCall.enqueue(new Callback<LogicalLayoutResponse>() {
					@Override
					public void onResponse(Call<LogicalLayoutResponse> call, Response<LogicalLayoutResponse> response) {
						setProgressVisible(false);

						if ((response != null) && response.isSuccessful()) {
							final LogicalLayoutResponse logicalLayout = response.body();
							if (logicalLayout != null) {
								final LayoutBuilder newLayout = new LayoutBuilder(logicalLayout);
								logicalLayoutData.buildTree(newLayout);
								applyComponentEnergy(logicalLayout.getReportersData());

								LayoutManager.getInstance().addItem(inverterView);

								loadLogicalLayoutView(false);

								additionalInfo.setGroupExpanded(false);

								long value = response.raw().receivedResponseAtMillis()
										- response.raw().sentRequestAtMillis();

								HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel,
										expandInverterLabel);
								_event.setLabel(event == null ? "Single Tap" : "Double Tap");
								_event.setValue(value);
								analytics.send(_event.build());

								Bundle bundle = new Bundle();
								bundle.putString("action", event != null ? "Double Tap" : "Single Tap");
								bundle.putString("value", "" + value);
								firebaseAnalytics.logEvent("Layout_Expand_Inverter", bundle);
							}
						}
					}

					@Override
					public void onFailure(Call<LogicalLayoutResponse> call, Throwable t) {
						if (call.isCanceled()) {
							return;
						}
						setProgressVisible(false);
						t.printStackTrace();

						HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel,
								logicalWithReportersAction);
						_event.setLabel(t.getMessage());
						analytics.send(_event.build());

						Bundle bundle = new Bundle();
						bundle.putString("info", t.getMessage());
						firebaseAnalytics.logEvent("Error_Get_Logical_Layout_With_Reporters", bundle);

						if (AndroidUiUtils.notifyNoInternetDefault()) {
							return;
						} else {
							ToastHelper.getInstance().showToast(
									TranslationManager.getInstance().translate("API_Unknown_Error"), Toast.LENGTH_SHORT);
						}
					}
				});
			}

			else {
				/* EXPAND INVERTER */
				if (!inverterView.isExpanded()) {
					if (AndroidUiUtils.notifyNoInternetDefault()) {
						return;
					}

					loadGroupEnergy(inverterView, inverter.getModules(), event);
				}

				/* COLLAPSE INVERTER */
				else {
					LayoutManager.getInstance().removeItem(inverterView);
					loadLogicalLayoutView(false);
					additionalInfo.setGroupExpanded(true);

					HitBuilders.EventBuilder _event = new HitBuilders.EventBuilder(nativeLayoutLabel,
							collapseInverterLabel);
					_event.setLabel(event == null ? "Single Tap" : "Double Tap");
					analytics.send(_event.build());

					Bundle bundle = new Bundle();
					bundle.putString("action", event != null ? "Double Tap" : "Single Tap");
					firebaseAnalytics.logEvent("Layout_Collapse_Inverter", bundle);
				}
			}
		}
	}

	@Override
	public void onItemSelected(View item, int touchEventCount) {
		showItemInfo(item, touchEventCount);
	}

	/**
	 * Only the first selected view is shown in the panel.
	 */
	@Override
	public void onItemsSelected(List<View> items, int touchEventCount) {
		View item = items.get(0);
		showItemInfo(item, touchEventCount);
	}

	@Override
	public void onItemTouched(View item, int touchEventCount, MotionEvent event) {
		// Inverter taps toggle strings only in logical mode and only when neither the layout data
		// nor the last response reports an expanded layout.
		if (((LayoutContainer.ViewMode.LOGICAL == this.viewMode) && !logicalLayoutData.isExpanded() && (touchEventCount == 0))
				&& !expanded) {
			toggleInverter(item, event);
		}

		else if ((LayoutContainer.ViewMode.PHYSICAL == this.viewMode) && (touchEventCount == 2)
				&& !((PanelGroupLayout) item).isLogical() && !expanded) {
			expandGroup(item, event);
		}
	}

	/**
	 * Does nothing until setup has provided an error listener.
	 */
	private void setProgressVisible(boolean visible) {
		if (progressLayout != null && errorListener != null) {
			progressLayout.setVisibility((visible) ? VISIBLE : GONE);
		}
	}

	/**
	 * The child count is the section's module count, 0 when it has none, and the section's
	 * relative order is also passed as its section id.
	 */
	private void drawModule(LogicalSection section, float xPosition, float yPosition, LogicalLayoutView map,
			int orderOffset, long id) {
		long sectionId = section.getRelativeOrder();
		int numOfChildren = section.getModules() != null ? section.getModules().size() : 0;
		ColumnBuilder builder = new ColumnBuilder(getContext(), xPosition, yPosition, map, section, numOfChildren,
				orderOffset, id, sectionId, logicalLayoutData.isExpanded());
		builder.onSelectionChanged(false);
		builder.build();
	}

	/**
	 * A coordinate of -1 means unplaced: x defaults to 11dp and y to 76dp, and both are written
	 * back to the group rectangle. The builder is told the site is in the northern hemisphere when
	 * latitude is at least 0.
	 */
	private void drawGroup(PhysicalGroup group, double xPosition, double yPosition, boolean isAnimated, int totalModules,
			ZoomableMapLayout map) {

		double xOffset = AndroidUiUtils.dpToPx(11, AppSession.getInstance().getContext());
		double yOffset = AndroidUiUtils.dpToPx(76, AppSession.getInstance().getContext());
		if (xPosition == -1) {
			xPosition = xOffset;
		}
		group.getRectangle().setOriginX(xPosition);
		if (yPosition == -1) {
			group.getRectangle().setOriginY(yOffset);
			yPosition = yOffset;
		}

		GridModuleBuilder moduleBuilder;
		moduleBuilder = new GridModuleBuilder(getContext(), xPosition, yPosition, map, group, solarField.getLocation()
				.getLatitude() >= 0, totalModules, logicalLayoutData.isExpanded());
		moduleBuilder.setAnimated(isAnimated);
		moduleBuilder.build();
	}

	/**
	 * Same -1 defaults as drawGroup with 9dp and 8dp, written to the rectangle; the builder itself
	 * gets the raw coordinates. Here latitude must be strictly above 0, so a site on the equator
	 * counts as southern, unlike in drawGroup.
	 */
	private void drawNode(PhysicalInverter inverter, double xPosition, double yPosition, final ZoomableMapLayout map) {
		double xOffset = AndroidUiUtils.dpToPx(9, AppSession.getInstance().getContext());
		double yOffset = AndroidUiUtils.dpToPx(8, AppSession.getInstance().getContext());

		double resolvedX = (xPosition != -1) ? xPosition : xOffset;
		inverter.getRectangle().setOriginX(resolvedX);
		if (yPosition == -1) {
			inverter.getRectangle().setOriginY(yOffset);
		}

		InverterBuilder inverterBuilder;
		inverterBuilder = new InverterBuilder(getContext(), xPosition, yPosition, map, inverter, solarField
				.getLocation().getLatitude() > 0);
		inverterBuilder.build();
	}

	/**
	 * Resolves the -1 defaults like drawNode and builds the inverter with its logical string
	 * geometry; only the site inverter is built with isPhysical true.
	 */
	private void drawInverter(PhysicalInverter inverter, int orderOffset, double xPosition, double yPosition,
			final ZoomableMapLayout map, float stringYOffset, float middleWidth, float stringXOffset, int numOfStrings,
			int totalModules, boolean isPhysical, boolean isExpanded) {

		double xOffset = AndroidUiUtils.dpToPx(9, AppSession.getInstance().getContext());
		double yOffset = AndroidUiUtils.dpToPx(8, AppSession.getInstance().getContext());

		double resolvedX = (xPosition != -1) ? xPosition : xOffset;
		inverter.getRectangle().setOriginX(resolvedX);
		if (yPosition == -1) {
			inverter.getRectangle().setOriginY(yOffset);
		}

		new InverterBuilder(getContext(), xPosition, yPosition, map, inverter, orderOffset,
				stringYOffset, middleWidth, stringXOffset, numOfStrings, totalModules, isPhysical, isExpanded)
				.build();
	}

	/**
	 * Resolves the -1 defaults like drawNode for a meter and builds it with the string geometry of
	 * its inverters.
	 */
	private void drawRow(InverterGroup inverterGroup, int order, double xPosition, double yPosition,
			final ZoomableMapLayout map, float stringYOffset, float middleWidth, float stringXOffset, int numOfStrings,
			int totalModules) {

		double xOffset = AndroidUiUtils.dpToPx(9, AppSession.getInstance().getContext());
		double yOffset = AndroidUiUtils.dpToPx(8, AppSession.getInstance().getContext());

		double resolvedX = (xPosition != -1) ? xPosition : xOffset;
		inverterGroup.getRectangle().setOriginX(resolvedX);
		if (yPosition == -1) {
			inverterGroup.getRectangle().setOriginY(yOffset);
		}

		new MeterBuilder(getContext(), xPosition, yPosition, map, inverterGroup, order, stringYOffset,
				middleWidth, stringXOffset, numOfStrings, totalModules).build();
	}

	/**
	 * onLayoutNotFound is raised for a 404 from either layout endpoint, onSiteLoadFailed when the
	 * overview fails, and onLayoutError for every other layout failure.
	 */
	public interface LayoutErrorListener {
		void onLayoutNotFound();

		void onSiteLoadFailed();

		void onLayoutError();
	}

	/**
	 * Mutable pixel accumulator for one layout pass: firstX and lastX hold the first and last
	 * placed node, the centre fields add half a 76px block, cursorX is the next free x,
	 * childFirstX and childLastX span the latest inverter's sections, and totalModules counts
	 * sections.
	 */
	private class LayoutMetrics {
		public int nodeCount = 0;
		public int moduleCount = 0;
		public int stringCount = 0;
		public int moduleWidth = 0;
		public int lastX = 0;
		public int firstX = 0;
		public int startX = 0;
		public int baseY = 0;
		public int blockWidth = 0;
		public int cursorX = 0;
		public int firstCenterX = 0;
		public int lastCenterX = 0;
		public int totalModules = 0;
		public int childFirstX = 0;
		public int childLastX = 0;
	}
}
