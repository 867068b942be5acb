package app.chart;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import app.core.AppSession;

/**
 * Set the tracking id once with setTrackingId, and then anywhere else use the
 * AnalyticsTracker.getInstance().getTracker() to report tracking
 */
public class AnalyticsTracker {

	private static AnalyticsTracker instance;

	private Tracker tracker;//google tracker

	/**
	 * Must be set before the first getTracker call.
	 */
	private static String trackingId;

    public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	/**
	 * The tracker is created once, using trackingId as it is at the first call. Later
	 * setTrackingId calls do not affect it.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(AppSession.getInstance().getContext()).newTracker(trackingId);
			tracker.enableExceptionReporting(true);
		}

		return tracker;
	}

	public static void setTrackingId(String newTrackingId) {
		trackingId = newTrackingId;
	}
}
