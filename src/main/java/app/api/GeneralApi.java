/*
 * Retrofit interface for assorted site, account and registration calls: global properties,
 * permissions, power flow, dashboard charts, terms acknowledgement, registration and geo-IP
 * lookups. Calls that must fail fast carry timeout pseudo headers, which TimeoutInterceptor turns
 * into 5000 ms per-request limits and strips. Calls that send or expect JSON declare their content
 * type and accept headers explicitly. Chart and compare calls return a raw JsonObject, leaving
 * parsing to the caller.
 */
package app.api;

import com.google.gson.JsonObject;
import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.models.CurrentPowerFlowResponse;
import com.evnelio.common.models.EnvironmentBenefitsResponse;
import com.evnelio.common.models.GlobalPropertiesResponse;
import com.evnelio.common.models.SiteLowCostResponse;
import com.evnelio.common.models.TermsAndConditionsResponse;
import com.evnelio.common.models.fieldOverview.BillingPeriodFieldOverview;
import com.evnelio.common.models.fieldOverview.FieldOverviewResponse;
import com.evnelio.common.models.response.CountryResponse;
import com.evnelio.common.models.response.PermittedActionsResponse;
import com.evnelio.common.models.response.UserLimitations;
import com.evnelio.common.registration.SignUpModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GeneralApi {
    /**
     * The three timeout pseudo headers cut every limit to 5000 ms for this call, in place of the
     * client's default.
     */
    @GET("GlobalProperties.json")
    @Headers({"CONNECT_TIMEOUT:5000", "READ_TIMEOUT:5000", "WRITE_TIMEOUT:5000"})
    Call<GlobalPropertiesResponse> getGlobalProperties();

    @GET("permissions/sitePermittedActions.json")
    Call<PermittedActionsResponse> getSitePermittedActions(@Query("siteId") long siteId);

    /**
     * getLoadType is a boxed Boolean, and Retrofit leaves a null query value out of the URL.
     */
    @GET("site/{siteId}/currentPowerFlow.json")
    Call<CurrentPowerFlowResponse> getCurrentPowerFlow(@Path("siteId") long siteId, @Query("getLoadType") Boolean getLoadType);

    /**
     * Sends the sign-up model as the request body, with the JSON content type and accept headers
     * fixed on the call.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("registration/systemOwner/selfRegistration")
    Call<ActivationResponse> selfRegister(@Body SignUpModel signUpModel);

    /**
     * Shares the v3/sites/{siteId} path with EnergyStatsApi but sends no stats query.
     */
    @GET("v3/sites/{siteId}")
    Call<FieldOverviewResponse> getSiteOverview(@Path("siteId") Long siteId);

    /**
     * Posts the billing period under the site's billingPeriod path; with a Void result, only the
     * status matters.
     */
    @POST("v3/sites/{siteId}/billingPeriod")
    Call<Void> postBillingPeriod(@Path("siteId") Long siteId, @Body BillingPeriodFieldOverview belongPeriod);

    /**
     * chartField and endDate are plain strings, so their format is up to the caller.
     */
    @GET("site/{siteId}/energyDashboardChart")
    Call<JsonObject> getEnergyDashboardChart(@Path("siteId") Long siteId, @Query("chartField") String chartField, @Query("endDate") String endDate);

    /**
     * The custom chart takes an explicit start and end time, a time unit and a foldUp flag.
     */
    @GET("site/{siteId}/customEnergyDashboardChart")
    Call<JsonObject> getCustomEnergyDashboardChart(@Path("siteId") Long siteId, @Query("timeUnit") String timeUnit, @Query("foldUp") boolean foldUp,
                                                  @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * tcVersionTS is boxed, so a null timestamp is left out of the query.
     */
    @GET("users/ackTnC")
    Call<Void> acknowledgeTerms(@Query("tcVersion") String tcVersion, @Query("tcVersionTS") Long tcVersionTS);

    /**
     * The email comes already encoded by the caller and is sent as a query parameter, not in a
     * body.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("registration/resendOwnerEmail")
    Call<ActivationResponse> resendOwnerEmail(@Query("encodedEmail") String encodedEmail, @Query("locale") String locale);

    @GET("registration/registrationState.json")
    Call<UserLimitations> getRegistrationState();

    @GET("site/{siteId}/isLowCostSiteForUser.json")
    Call<SiteLowCostResponse> isLowCostSite(@Path("siteId") long siteId);

    @GET("site/{siteId}/energyCompare.json")
    Call<JsonObject> getEnergyCompare(@Path("siteId") Long siteId);

    @GET("site/{siteId}/powerDashboardChart")
    Call<JsonObject> getPowerDashboardChart(@Path("siteId") Long siteId, @Query("chartField") String chartField, @Query("endDate") String endDate);

    @GET("users/getTnCInfo")
    Call<TermsAndConditionsResponse> getTermsAndConditions();

    @GET("site/{siteId}/envBenefits.json")
    Call<EnvironmentBenefitsResponse> getEnvironmentBenefits(@Path("siteId") Long siteId);

    /**
     * Carries JSON headers even though it is a GET with no body.
     */
    @GET("geoIp/isEuropeanCountry")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Call<JsonObject> isEuropeanCountry();

    @POST("registration/resendEmail.json")
    Call<JsonObject> resendEmail();

    /**
     * The geo-IP lookup uses the same 5000 ms pseudo-header limits as the global properties call.
     */
    @GET("geoIp/data")
    @Headers({"CONNECT_TIMEOUT:5000", "READ_TIMEOUT:5000", "WRITE_TIMEOUT:5000"})
    Call<CountryResponse> getCountryData();
}
