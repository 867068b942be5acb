/*
 * Shows text toasts through one shared helper, by default only while a session cookie exists, so
 * messages are dropped when no session is active. Each new toast cancels the one still on screen,
 * and its text is set to 14 dip where the toast view allows it.
 */
package app.chart;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.common.utils.AppLogger;

import app.core.AppSession;

public class ToastHelper {

	private static ToastHelper instance;   
	private Toast toast;

	/**
	 * Get single instance.
	 *
	 */
    public static synchronized ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}
	
	public void showToast(String message, int length) {
		showToastIfActive(message, length, true);
	}

	/**
	 * With checkIfActive true nothing is shown without a session cookie; showToast always passes
	 * true.
	 */
	public void showToastIfActive(String message, int length, boolean checkIfActive) {
		if (checkIfActive) {
			if (!CookieStore.getInstance().hasSessionCookie())
				return;
		}
		if(toast != null)
			toast.cancel();
		toast = Toast.makeText(AppSession.getInstance().getContext(), message, length);

		// If the view is null or its first child is not a TextView, the exception is logged and
		// the toast is still shown at its default text size.
		try {
			ViewGroup group = (ViewGroup) toast.getView();
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} catch (Exception ex) {
			AppLogger.debug("failed to set toast text size");
		}

		toast.show();
	}
}
