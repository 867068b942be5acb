/*
 * Retrofit interface for a site's component layout: physical and logical layouts for the whole
 * site or for one zone, per-component info and energy keyed by component id, and the optimizer
 * list. Site ids are Strings throughout, and zone ids are Longs.
 */
package app.api;

import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.layout.ComponentInfo;
import com.evnelio.common.models.layout.EnergyTimeSpan;
import com.evnelio.common.models.layout.LayoutEnergyRequest;
import com.evnelio.common.models.layout.LogicalLayoutResponse;
import com.evnelio.common.models.layout.PhysicalLayoutResponse;
import com.evnelio.common.models.response.AdvantageResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LayoutApi {
    @GET("sites/{siteId}/layout/physical.json")
    Call<PhysicalLayoutResponse> getPhysicalLayout(@Path("siteId") String siteId);

    /**
     * A List query parameter is repeated once per element, for example reporters=1&reporters=2,
     * and the result maps each component id to its info.
     */
    @GET("sites/{siteId}/layout/info.json")
    Call<Map<Long, ComponentInfo>> getLayoutInfo(@Path("siteId") String siteId, @Query("reporters") List<Long> reportersList);

    @GET("sites/{siteId}/zones/{zoneId}/layout/physical.json")
    Call<PhysicalLayoutResponse> getZonePhysicalLayout(@Path("siteId") String siteId, @Path("zoneId") Long zoneId);

    /**
     * The zone and whole-site logical layouts take the same reporters list and EnergyTimeSpan
     * unit; the enum goes into the query as text.
     */
    @GET("sites/{siteId}/zones/{zoneId}/layout/logical.json")
    Call<LogicalLayoutResponse> getZoneLogicalLayout(@Path("siteId") String siteId, @Path("zoneId") Long zoneId,
                   @Query("reporters") List<Long> reporters, @Query("timeUnit") EnergyTimeSpan timeUnit);

    @GET("sites/{siteId}/layout/logical.json")
    Call<LogicalLayoutResponse> getLogicalLayout(@Path("siteId") String siteId,
                   @Query("reporters") List<Long> reporters, @Query("timeUnit") EnergyTimeSpan timeUnit);

    /**
     * Energy per component comes from a POST whose body is the request object, while the time unit
     * stays a plain string query.
     */
    @POST("sites/{siteId}/layout/energy.json")
    Call<Map<Long, ComponentEnergy>> postLayoutEnergy(@Path("siteId") String siteId,
                @Query("timeUnit") String timeUnit, @Body LayoutEnergyRequest layoutEnergyRequest);

    /**
     * This path starts with advantedge/site, the segment for which AuthInterceptor skips resetting
     * the rating counter.
     */
    @GET("advantedge/site/{siteId}/optimizers")
    Call<AdvantageResponse> getAdvantageOptimizers(@Path("siteId") Long siteId);
}
