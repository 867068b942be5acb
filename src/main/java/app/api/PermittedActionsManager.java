/*
 * Singleton that fetches the permitted actions for a site id and caches the returned list. Each
 * fetch cancels the previous call, and both result handlers return early for cancelled calls, so
 * only the latest request can update the cache or reach its callback.
 */
package app.api;

import com.evnelio.common.models.response.PermittedActionsResponse;
import com.evnelio.common.utils.AndroidUiUtils;

import java.util.ArrayList;

import app.core.RegistrationState;
import app.chart.AnalyticsTracker;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermittedActionsManager {

    private static PermittedActionsManager instance;
    private Call<PermittedActionsResponse> call;

    private ArrayList<String> permittedActions;

    private PermittedActionsManager() {
        AnalyticsTracker.getInstance().getTracker();
    }

    public static synchronized PermittedActionsManager getInstance() {
        if (instance == null) {
            instance = new PermittedActionsManager();
        }
        return instance;
    }

    /**
     * True both before any successful fetch and after clear.
     */
    public boolean isEmpty() {
        return permittedActions == null || permittedActions.isEmpty();
    }

    /**
     * Empties the list in place, so isEmpty becomes true while the list object is kept.
     */
    public void clear() {
        if (permittedActions != null) {
            permittedActions.clear();
        }
    }

    public void fetchPermittedActions(Long id, final PermittedActionsCallback callback) {
        if (call != null) {
            call.cancel();
        }
        call = ApiServices.getInstance().getPermittedActionsApi().getSitePermittedActions(id);
        CallUtils.enqueue(call, new Callback<PermittedActionsResponse>() {

            @Override
            public void onResponse(Call<PermittedActionsResponse> call, Response<PermittedActionsResponse> response) {
                if (call.isCanceled())
                    return;
                if (response.isSuccessful()) {
                    // A successful response with a null list leaves the cache as it was, and no
                    // callback method runs.
                    if (response.body().getPermittedActions() != null) {
                        permittedActions = response.body().getPermittedActions();
                        callback.onSuccess();
                    }
                } else if (response.code() == 403) {
                    AndroidUiUtils.showNoViewPermission();
                    RegistrationState.getInstance().getListener().onLoginStateChanged(false);
                } else {
                    callback.onHttpError(response);
                }

            }

            @Override
            public void onFailure(Call<PermittedActionsResponse> call, Throwable t) {
                if (call.isCanceled())
                    return;

                t.printStackTrace();
                callback.onError(t);
            }
        });
    }

    /**
     * One method runs for each completed, uncancelled fetch, except in the null-list and 403
     * cases.
     */
    public interface PermittedActionsCallback {

        public void onSuccess();

        public void onError(Throwable t);

        public void onHttpError(Response rawResponse);

    }
}
