/*
 * Holds the current user's home-automation permission strings for one site in a single
 * process-wide instance and lets UI code test them through hasPermission. loadPermissions fetches
 * the list from the server and reports the outcome to one registered listener. clear drops the
 * list, cancels any pending fetch and detaches the listener, so setListener must be called again
 * after clear.
 */
package app.api.homeautomation;

import com.evnelio.homeautomation.models.response.HomeAutomationPermittedActionsResponse;

import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.core.RegistrationState;
import app.resources.HomeAutomationClient;

import com.evnelio.common.utils.AndroidUiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionManager {

    private static PermissionManager instance;
    private PermissionListener listener;
    private ArrayList<String> permissions;
    private boolean enabled = false;
    private Call<HomeAutomationPermittedActionsResponse> permissionsCall;

    private PermissionManager() {
        AnalyticsTracker.getInstance().getTracker();
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false before a successful load, after clear, and for any string that is not in the
     * list.
     */
    public boolean hasPermission(String permission) {
        return permissions != null && permissions.contains(permission);
    }

    public void clear() {
        if (permissions != null) {
            // The list is emptied in place, and that list object is the one taken from the last
            // response body.
            permissions.clear();
        }

        if (permissionsCall != null) {
            permissionsCall.cancel();
            permissionsCall = null;
        }

        listener = null;
        enabled = false;
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void loadPermissions(Long siteId) {

        // Only the latest request may deliver a result: the earlier call is cancelled, and its
        // callbacks return early on isCanceled.
        if (permissionsCall != null) {
            permissionsCall.cancel();
        }

        permissionsCall = HomeAutomationClient.getInstance().getApi2().getUserPermissions(siteId);
        CallUtils.enqueue(permissionsCall, new Callback<HomeAutomationPermittedActionsResponse>() {
			
			@Override
			public void onResponse(Call<HomeAutomationPermittedActionsResponse> call, Response<HomeAutomationPermittedActionsResponse> response) {
				if (call.isCanceled()) {
                    return;
                }

				if (response.isSuccessful()) {
					// A successful HTTP response whose status is not PASSED, or that has no
					// permission list, keeps the old list and calls no listener method.
					if (response.body().getStatus() != null && response.body().getStatus().equals("PASSED") && response.body().getPermissions() != null) {
						permissions = response.body().getPermissions();
						if (listener != null) {
							listener.onSuccess();
						}
					}
				} else if (response.code() == 403 ){
					AndroidUiUtils.showNoViewPermission();
					RegistrationState.getInstance().getListener().onAccessChanged(false);
				} else {
					if (listener != null) {
						listener.onErrorResponse(response);
					}
				}
			}
			
			@Override
			public void onFailure(Call<HomeAutomationPermittedActionsResponse> call, Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }

				throwable.printStackTrace();
				if (listener != null) {
					listener.onError(throwable);
				}
			}
		});
    }

    public interface PermissionListener {
		void onSuccess();

		void onError(Throwable error);

		void onErrorResponse(Response response);
	}

}
