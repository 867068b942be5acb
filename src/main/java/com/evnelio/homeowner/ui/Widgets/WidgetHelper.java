/*
 * Helpers shared by the widget providers. It builds the PendingIntents that widgets attach to
 * taps, schedules the periodic network-bound update work, and redraws every placed widget of four
 * providers.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.chart.TranslationManager;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.evnelio.homeowner.ui.SplashScreenActivity;

import java.util.concurrent.TimeUnit;

public class WidgetHelper
{
	/**
	 * The action is set to the widget id so each widget gets its own PendingIntent with request
	 * code 0. The activity starts in a new task and clears activities above it, and the "update
	 * Widgets" extra is set to true.
	 */
	public static PendingIntent createLoginIntent(int appWidgetId, Context context)
	{
		//Open login
		Intent loginIntent = new Intent(context, LoginActivityHO.class);
		loginIntent.setAction(Integer.toString(appWidgetId));
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.putExtra("update Widgets", true);

		return PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Opens the splash screen in a new task, clearing activities above it, with the same "update
	 * Widgets" extra as the login intent.
	 */
	public static PendingIntent createSplashIntent(int appWidgetId, Context context)
	{
		//Open splash screen
		Intent loginIntent = new Intent(context, SplashScreenActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.putExtra("update Widgets", true);

		return PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Same as the five-argument form with isShowSmartHome set to false.
	 */
	public static PendingIntent createSiteListIntent(int appWidgetId, Context context, SolarField solarField, Boolean singleSite) {
		return createSiteListIntent(appWidgetId, context, solarField, singleSite, false);
	}

	/**
	 * The action is set to the widget id so site-list PendingIntents from different widgets stay
	 * separate. NEW_TASK together with CLEAR_TASK replaces any existing task with a fresh site
	 * list, which gets the site, the single-site flag and the smart-home flag as extras.
	 */
	public static PendingIntent createSiteListIntent(int appWidgetId, Context context, SolarField solarField, Boolean singleSite, boolean isShowSmartHome)
	{
		Intent siteDetailsIntent = new Intent(context, SiteListActivity.class);
		siteDetailsIntent.setAction(Integer.toString(appWidgetId));
		siteDetailsIntent.putExtra("site", solarField);
		siteDetailsIntent.putExtra("single site", singleSite);
		siteDetailsIntent.putExtra("is_show_smart_home", isShowSmartHome);
		siteDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		siteDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return PendingIntent.getActivity(context, 0, siteDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Work is tagged with workName, and earlier work with that tag is cancelled first, so each
	 * caller keeps one periodic request. The request runs every 15 minutes, the shortest interval
	 * WorkManager allows for periodic work, and only while a network connection is available.
	 */
	public static void scheduleWorker(Context context, String workName, Class<? extends ListenableWorker> worker) {
		AppLogger.debug("WidgetManager runService");

		WorkManager workManager = WorkManager.getInstance();
		WorkManager.getInstance().cancelAllWorkByTag(workName);

		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(worker, 15, TimeUnit.MINUTES).addTag(workName);

		PeriodicWorkRequest workRequest = builder.setConstraints(constraints).build();
		workManager.enqueue(workRequest);
	}


	/**
	 * Uses the application instance as context and loads translations before any text is set. It
	 * then updates every placed widget of each of the four providers in turn. For power-flow
	 * widgets, updateWidget only starts the requests, so their redraw finishes after this returns.
	 */
	public static void refreshAllWidgets()
	{
		AppLogger.debug("Updating all Widgets");

		Context context = HomeOwnerApplication.getInstance();
		TranslationManager.getInstance().ensureLoaded(context);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonitorCurrentPowerWidgetProvider.class));

		for (int widgetId : appWidgetIds)
			MonitorCurrentPowerWidgetProvider.updateWidgetContent(appWidgetManager, widgetId, context);

		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonitorPowerFlowWidgetProvider.class));
		for (int widgetId : appWidgetIds)
			MonitorPowerFlowWidgetProvider.updateWidget(appWidgetManager, widgetId, context);

		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonitorChartWidgetProvider.class));
		for (int widgetId : appWidgetIds)
			MonitorChartWidgetProvider.updateWidget(appWidgetManager, widgetId, context);

		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyEvneLioWidgetProvider.class));
		for (int widgetId : appWidgetIds)
			MyEvneLioWidgetProvider.updateWidget(appWidgetManager, widgetId, context);
	}
}
