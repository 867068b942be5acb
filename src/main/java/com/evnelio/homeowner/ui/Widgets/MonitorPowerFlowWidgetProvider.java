/*
 * Keeps the home-screen power-flow widgets current. Periodic work, a service, a job service or a
 * tap on a widget's refresh button each lead to updateWidget. updateWidget reads that widget's
 * preferences and either shows a login or not-supported message, or starts an asynchronous
 * power-flow request. The request's callbacks end in renderWidget, which draws the flow
 * off-screen, snapshots it as a bitmap and passes it to bindWidgetViews to push to the launcher.
 * The static loadTypes map is shared between these steps.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import app.core.AppSession;
import app.api.ApiServices;
import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.chart.TranslationManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.util.concurrent.ListenableFuture;
import com.evnelio.common.models.CurrentPowerFlowResponse;
import com.evnelio.common.models.SiteCurrentPowerFlow;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.powerflow.PowerFlowWidget;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MonitorPowerFlowWidgetProvider extends AppWidgetProvider
{
	/**
	 * Maps each widget id to the first load type received for it. renderWidget fills an entry only
	 * when it is missing, fetchPowerFlow asks the server for types only while it is missing, and
	 * onDeleted removes it. The map lives only in memory, so a new process starts empty and asks
	 * for types again.
	 */
	private static Map<Integer, SiteCurrentPowerFlow.LoadType> loadTypes   = new HashMap<>();

	/**
	 * Written by every updateWidget call from that widget's preferences. It holds the flag of the
	 * widget most recently passed to updateWidget.
	 */
	public static  boolean                                     singleSite  = false;

	/**
	 * Started-service entry point that redraws every widget on each start command and returns the
	 * start mode chosen by the superclass; binding is not supported, since onBind returns null.
	 */
	public static class PowerFlowWidgetUpdateService extends Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			updateAllWidgets(this);

			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * JobIntentService entry point; onHandleWork runs on the service's background thread, so the
	 * synchronous part of updateAllWidgets runs off the main thread.
	 */
	public static class PowerFlowWidgetUpdateJobService extends JobIntentService
	{
		@Override
		protected void onHandleWork(Intent intent)
		{
			updateAllWidgets(this);
		}
	}

	public static class PowerFlowWidgetUpdateWorkService extends ListenableWorker
	{
		public PowerFlowWidgetUpdateWorkService(Context context, WorkerParameters params)
		{
			super(context, params);
		}


		/**
		 * The entry point used by scheduleUpdate. updateAllWidgets only starts network calls, so
		 * success here means the requests were enqueued, not that the widgets were drawn.
		 */
		@Override
		public ListenableFuture<Result> startWork() {
			AppLogger.debug("PowerFlowWidgetUpdateWorkService onStartWork");

			// The future is completed before it is returned, so WorkManager sees the result at
			// once; only exceptions thrown synchronously turn into failure.
			final SettableFuture<Result> future = SettableFuture.create();
			try
			{
				updateAllWidgets(getApplicationContext());

				future.set(Result.success());
			}
			catch (Exception e)
			{
				future.set(Result.failure());
			}

			return future;

		}
	}


	/**
	 * Translations are loaded before any widget text is set. Each widget of this provider is then
	 * updated with the application context from AppSession rather than the context passed in.
	 */
	public static void updateAllWidgets(Context context)
	{
		AppLogger.debug("Updating PowerFlow Widgets");

		TranslationManager.getInstance().ensureLoaded(context);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonitorPowerFlowWidgetProvider.class));

		for (int widgetId : appWidgetIds)
			updateWidget(appWidgetManager, widgetId, AppSession.getInstance().getContext());
	}

	/**
	 * Drops each removed widget's cached load type so the map keeps no entries for widgets that no
	 * longer exist, then records a delete event in analytics.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);

		for (int appWidgetId : appWidgetIds)
			loadTypes.remove(appWidgetId);


		Tracker tracker = AnalyticsTracker.getInstance().getTracker();
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Widget", "Delete Widget");
		eventBuilder.setLabel("Power Flow Widget");
		tracker.send(eventBuilder.build());
	}


	/**
	 * Called when the first widget of this provider is placed; it starts the periodic update work.
	 */
	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);

		scheduleUpdate(context);
	}

	/**
	 * super runs first so standard widget broadcasts still reach onUpdate and onDeleted. The
	 * refresh action is matched by prefix because bindWidgetViews appends the widget id, for
	 * example "...powerflow.refresh42" for widget 42.
	 */
	@Override public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		String action = intent.getAction();

		if(action.startsWith("com.evnelio.homeowner.widgets.powerflow.refresh"))
		{
			TranslationManager.getInstance().ensureLoaded(context);

			// A partial update changes only the timestamp text to the "updating" message and
			// leaves the current image in place until updateWidget finishes.
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			RemoteViews          views   = new RemoteViews(context.getPackageName(), R.layout.powerflow_widget_layout);
			views.setTextViewText(R.id.power_flow_widget_refresh_date, TranslationManager.getInstance().translate("API_Updating"));
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			manager.partiallyUpdateAppWidget(appWidgetId, views);

			updateWidget(manager, appWidgetId, context);
		}
	}

	/**
	 * The given ids are ignored. This only reschedules the periodic work, and the redraw happens
	 * when the worker runs.
	 */
	@Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		scheduleUpdate(context);
	}

	/**
	 * scheduleWorker cancels earlier work with the same tag before enqueueing, so repeated calls
	 * leave one periodic request.
	 */
	public void scheduleUpdate(Context context)
	{
		WidgetHelper.scheduleWorker(context, "MonitorPowerFlowWidgetProviderWork", PowerFlowWidgetUpdateWorkService.class);
	}

	/**
	 * Each widget has its own preferences file named after its id, so widget 42 reads file "42". A
	 * site_id of 0 means the widget is not configured, and nothing is drawn. This method also
	 * overwrites the static singleSite flag.
	 */
	public static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context applicationContext) {
		SharedPreferences  widgetPrefs = applicationContext.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
		long    siteId      = widgetPrefs.getLong("site_id", 0);
		singleSite = widgetPrefs.getBoolean("single site", false);

		RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.powerflow_widget_layout);
		if (siteId != 0)
		{

			// The session is checked before the site is parsed. Without a session cookie the image
			// and title are hidden, a login prompt is shown, and a tap opens login for this
			// widget.
			if (!CookieStore.getInstance().hasSessionCookie())
			{
				views.setViewVisibility(R.id.powerflow_widget_image, View.GONE);

				views.setViewVisibility(R.id.powerflow_widget_error_message, View.VISIBLE);
				views.setTextViewText(R.id.powerflow_widget_error_message, TranslationManager.getInstance().translate("API_Widget_Login_Required"));
				views.setViewVisibility(R.id.powerflow_widget_title, View.GONE);

				views.setOnClickPendingIntent(R.id.powerflow_widget_wrapper, WidgetHelper.createLoginIntent(appWidgetId, applicationContext));

				appWidgetManager.updateAppWidget(appWidgetId, views);

				return;
			}

			// The site is stored in the preferences as Gson JSON of a SolarField.
			String solarFieldStr = widgetPrefs.getString("site", "");
			SolarField solarField = new com.google.gson.Gson().fromJson(solarFieldStr, SolarField.class);

			// Sites without a power-flow URL, and low-cost sites, get their name and a
			// not-supported message, and no network request is made.
			if (TextUtils.isEmpty(solarField.getPowerFlowUrl()) || solarField.isLowCost()) {
				views.setViewVisibility(R.id.powerflow_widget_image, View.GONE);

				views.setViewVisibility(R.id.powerflow_widget_error_message, View.VISIBLE);
				views.setViewVisibility(R.id.powerflow_widget_title, View.VISIBLE);
				views.setTextViewText(R.id.powerflow_widget_title, solarField.getName());

				views.setTextViewText(R.id.powerflow_widget_error_message, TranslationManager.getInstance().translate("API_Widget_Power_Flow_Not_Supported"));

				appWidgetManager.updateAppWidget(appWidgetId, views);

				return;
			}
			// Returns at once; drawing continues in PowerFlowResponseCallback once the response
			// arrives.
			fetchPowerFlow(appWidgetManager, appWidgetId, applicationContext, solarField);
		}
	}

	/**
	 * Returns without touching the widget when there is no power-flow data, so the previous image
	 * stays. Otherwise it builds a fresh RemoteViews with the image shown and the error message
	 * hidden.
	 */
	static void renderWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context, SolarField solarField, Response<CurrentPowerFlowResponse> powerFlowResponse, Response<Storage> storageResponse)
	{
		if ((powerFlowResponse == null) || (powerFlowResponse.body() == null) || (powerFlowResponse.body().getSiteCurrentPowerFlow() == null))
		{
			return;
		}


		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.powerflow_widget_layout);

		views.setViewVisibility(R.id.powerflow_widget_image, View.VISIBLE);
		views.setViewVisibility(R.id.powerflow_widget_error_message, View.GONE);

		PowerFlowWidget powerFlow = new PowerFlowWidget();
		SiteCurrentPowerFlow siteCurrentPowerFlow = powerFlowResponse.body().getSiteCurrentPowerFlow();

		// Keep the first load type reported for this widget
		if (null == loadTypes.get(appWidgetId))
			loadTypes.put(appWidgetId, siteCurrentPowerFlow.getLoadType());

		// Binds the cached load type for this widget, which may differ from the one in this
		// response. Storage data is passed only when a storage response exists.
		powerFlow.bind(
			siteCurrentPowerFlow,
				storageResponse != null ? storageResponse.body() : null,
			loadTypes.get(appWidgetId)
		);

		// The layout is never attached to a window, so it is sized, measured and laid out by hand
		// here; the drawing cache would have nothing to capture otherwise.
		LinearLayout layout = new LinearLayout(context);

		// Height is 220 dp when the flow has a storage or charger element, otherwise 130 dp, and
		// width is fixed at 350 dp. Both are converted to pixels for the device density.
		int height = powerFlow.getPowerFlow().getStorageElement() != null || powerFlow.getPowerFlow().getPowerFLowCharger() != null ? 220 : 130;
		int width = 350;
		layout.setLayoutParams(new ViewGroup.LayoutParams((int) AndroidUiUtils.dpToPx(width, context), (int) AndroidUiUtils.dpToPx(height, context)));
		View powerFlowView = powerFlow.createView(context, true, solarField.getSiteId());
		layout.addView(powerFlowView, new ViewGroup.LayoutParams((int) AndroidUiUtils.dpToPx(width, context), (int) AndroidUiUtils.dpToPx(height, context)));
		layout.measure((int) AndroidUiUtils.dpToPx(width, context), (int) AndroidUiUtils.dpToPx(height, context));
		layout.layout(0, 0, (int) AndroidUiUtils.dpToPx(width, context), (int) AndroidUiUtils.dpToPx(height, context));
		layout.setDrawingCacheEnabled(true);

		// If the snapshot fails, an analytics error event is sent and the widget is left
		// unchanged.
		Bitmap bitmap = null;
		try {
			bitmap = layout.getDrawingCache();
			views.setImageViewBitmap(R.id.powerflow_widget_image, bitmap);
		} catch (Exception e) {
			Tracker            tracker   = AnalyticsTracker.getInstance().getTracker();
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Widget", "Error Widget");
			eventBuilder.setLabel("Failed to get bitmap power flow widget");
			tracker.send(eventBuilder.build());
			return;
		}

		// Shows the render time, with seconds, in the device's date-time pattern.
		String now = DateUtils2.formatDate(context, Calendar.getInstance(), DateUtils2.getDateTimeSecondsPattern(context));
		views.setTextViewText(R.id.power_flow_widget_refresh_date, now);
		bindWidgetViews(views, solarField, context, appWidgetId, appWidgetManager);
	}

	/**
	 * Passes null rather than false when a load type is already cached, so types are requested
	 * only for a widget that has none yet.
	 */
	public static void fetchPowerFlow(final AppWidgetManager appWidgetManager, final int appWidgetId, final Context context, final SolarField solarField)
	{
		// Load types are only requested while none is known for this widget
		Boolean withTypes = null;
		if (null == loadTypes.get(appWidgetId))
			withTypes = true;
		Call<CurrentPowerFlowResponse> powerFlowCall = ApiServices.getInstance().getPermittedActionsApi().getCurrentPowerFlow(solarField.getSiteId(), withTypes);

		// The callback keeps the widget id, manager, context and site so the rest of the render
		// can run when the response arrives.
		powerFlowCall.enqueue(new PowerFlowResponseCallback(solarField, appWidgetManager, appWidgetId, context));
	}

	/**
	 * The single-site flag is read again from this widget's own preferences because the static
	 * field may hold another widget's flag. A single-site widget hides its title.
	 */
	public static void bindWidgetViews(RemoteViews views, SolarField solarField, Context context, int appWidgetId, AppWidgetManager appWidgetManager)
	{

		boolean singleSite = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE).getBoolean("single site", false);
		if (singleSite)
			views.setViewVisibility(R.id.powerflow_widget_title, View.GONE);
		else
			views.setTextViewText(R.id.powerflow_widget_title, solarField.getName());

		views.setOnClickPendingIntent(R.id.powerflow_widget_wrapper, WidgetHelper.createSiteListIntent(appWidgetId, context, solarField, singleSite));

		// Intent equality ignores extras, so the widget id is also put in the action. This keeps
		// each widget's refresh PendingIntent separate even though every one uses request code 0
		// with FLAG_UPDATE_CURRENT.
		Intent refresh = new Intent(context, MonitorPowerFlowWidgetProvider.class);
		refresh.setAction("com.evnelio.homeowner.widgets.powerflow.refresh" + appWidgetId);
		refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.power_flow_widget_refresh, refreshPendingIntent);

		// A full update replaces the whole widget, including the "updating" text set by onReceive.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
