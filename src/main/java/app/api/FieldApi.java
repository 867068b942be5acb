/*
 * Retrofit interface for per-field data: a paged, sortable, text-filtered field list and, for one
 * site, its data time span, details, current power and overview.
 */
package app.api;

import com.evnelio.common.models.SolarSite;
import com.evnelio.common.models.response.CurrentPowerResponse;
import com.evnelio.common.models.response.EnergySpanResponse;
import com.evnelio.common.models.response.FieldOverviewResponse;
import com.evnelio.common.models.response.SiteListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FieldApi {
    /**
     * Paging is set by size and startIndex, while the sort property and sort order are passed as
     * plain strings.
     */
    @GET("fields/list")
    Call<SiteListResponse> searchFields(@Query("size") int size, @Query("startIndex") int startIndex, @Query("searchText") String searchText, @Query("sortProperty") String sortProperty, @Query("sortOrder") String sortOrder);

    @GET("field/{siteId}/dataTimeSpan" )
    Call<EnergySpanResponse> getDataTimeSpan(@Path("siteId") long siteId);

    /**
     * Unlike the other calls here, this one takes the site id as a String and uses a site/ path
     * rather than field/.
     */
    @GET("site/{siteId}/details")
    Call<SolarSite> getSiteDetails(@Path("siteId") String siteId);

    @GET("field/{siteId}/currentPower")
    Call<CurrentPowerResponse> getCurrentPower(@Path("siteId") long siteId);

    @GET("field/{siteId}/fieldOverview")
    Call<FieldOverviewResponse> getFieldOverview(@Path("siteId") long siteId);
}
