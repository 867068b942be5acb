/*
 * Retrofit interface for site statistics. Both methods hit the same v3/sites/{siteId} endpoint,
 * with the stats query choosing the data, and differ only in the response type the body is
 * converted into.
 */
package app.api;

import com.evnelio.common.models.EnergyConsumptionWrapperResponse;
import com.evnelio.common.models.EstimatedProductionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EnergyStatsApi {
    @GET("v3/sites/{siteId}")
    Call<EnergyConsumptionWrapperResponse> getEnergyConsumption(@Path("siteId") Long siteId, @Query("stats") String stats);

    @GET("v3/sites/{siteId}")
    Call<EstimatedProductionResponse> getEstimatedProduction(@Path("siteId") Long siteId, @Query("stats") String stats);
}
