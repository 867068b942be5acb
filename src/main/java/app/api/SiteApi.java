/*
 * Retrofit interface for creating a homeowner site and for adding a selreRo to an existing site;
 * both post JSON bodies with explicit JSON content type and accept headers.
 */
package app.api;

import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.models.CreateHOSiteRequest;
import com.evnelio.common.models.PostSelreRoToSiteRequest;
import com.evnelio.common.models.SolarSite2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SiteApi {
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("sites/createHomeOwnerSite")
    Call<SolarSite2> createHomeOwnerSite(@Body CreateHOSiteRequest createHOSiteRequest);

    /**
     * The target site is named by the fieldId path value, given as a Long.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("sites/{fieldId}/selreRo")
    Call<ActivationResponse> addSelreRo(@Path("fieldId") Long fieldId, @Body PostSelreRoToSiteRequest selreRoRequest);
}
