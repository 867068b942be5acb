/*
 * Declares the Retrofit endpoints for the home-automation service; each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. Paths have no leading slash, so
 * Retrofit resolves them against the base URL of whichever Retrofit instance creates the
 * implementation. @Path arguments fill the braces in the template, @Query arguments are appended
 * to the URL, and @Body objects are serialized by the converter registered on that instance. Most
 * calls are keyed by a site id and many also by a device id, and several device routes use the
 * prefix without the sites segment.
 */
package app.api.homeautomation;

import com.google.gson.JsonObject;
import com.evnelio.common.models.AccessLevelRequest;
import com.evnelio.common.models.AccessLevelResponse;
import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.models.AllowedDevicesResponse;
import com.evnelio.common.models.AppliancesResponse;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.ExcessPvPriorities;
import com.evnelio.common.models.ExcessPvPrioritiesRequest;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.IsShowSmartHomeResponse;
import com.evnelio.common.models.LoadActivationStateRequestBody;
import com.evnelio.common.models.LoadDeviceConfig;
import com.evnelio.common.models.LoadDeviceExcessPVConfiguration;
import com.evnelio.common.models.LoadDeviceIcon;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.SaveApplianceDetailsResult;
import com.evnelio.common.models.ValidationResult;
import com.evnelio.common.models.selreRo.ChargingHistoryNew;
import com.evnelio.common.models.selreRo.EVActivationDetails;
import com.evnelio.homeautomation.models.BackupReserveRequest;
import com.evnelio.homeautomation.models.BatteryNameRequest;
import com.evnelio.homeautomation.models.ConnectEVSAToHAServerRequest;
import com.evnelio.homeautomation.models.DurationLimit;
import com.evnelio.homeautomation.models.EVExcessPVRequest;
import com.evnelio.homeautomation.models.EVTriggersRequest;
import com.evnelio.homeautomation.models.Scenario;
import com.evnelio.homeautomation.models.SiteBillingSettingsRequest;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeautomation.models.TriggersRequest;
import com.evnelio.homeautomation.models.definedSiteApplianceRequest;
import com.evnelio.homeautomation.models.response.BillingAccountsResponse;
import com.evnelio.homeautomation.models.response.CreateScenarioResponse;
import com.evnelio.homeautomation.models.response.ExpenseReportResponse;
import com.evnelio.homeautomation.models.response.HomeAutomationPermittedActionsResponse;
import com.evnelio.homeautomation.models.response.ScenariosResponse;
import com.evnelio.homeautomation.models.siteApplianceRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HomeAutomationApi {
	/**
	 * lastupdatetime is a boxed Long, and Retrofit omits a query parameter whose value is null, so
	 * passing null sends the request without that parameter.
	 */
	@GET("v1.0/sites/{siteId}/devices")
	Call<LoadDeviceResponse> getDevices(@Path("siteId") Long siteId, @Query("lastupdatetime") Long updatetimeloadcontrol);

	/**
	 * startTime and endTime are primitive longs and are always sent, while a null timeRange is
	 * left out of the URL.
	 */
	@GET("v1.0/{siteId}/devices/{deviceId}/applianceSessionsHistory")
	Call<ChargingHistoryNew> getChargingHistory(@Path("siteId") long siteId, @Path("deviceId") long loadDeviceId, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("timeRange") String timeRange);

	@GET("v1.0/storage/duration/limit")
	Call<DurationLimit> getStorageDurationLimit();

	@GET("v1.0/sites/{siteId}/userPermissions")
	Call<HomeAutomationPermittedActionsResponse> getUserPermissions(@Path("siteId") long siteId);

	/**
	 * Arguments are bound to the template by annotation name, not by position, so the body can sit
	 * between deviceId and siteId.
	 */
	@POST("v1.0/{siteId}/devices/{deviceId}/connectAppliance")
	Call<AppliancesResponse> connectAppliance(@Path("deviceId") long deviceId, @Body siteApplianceRequest applianceRequest, @Path("siteId") Long siteId);

	@PUT("v1.0/storage/battery/name")
	Call<Storage> updateBatteryName(@Body BatteryNameRequest request);

	@PUT("v1.0/sites/{siteId}/appliancesInventoryModel")
	Call<SaveApplianceDetailsResult> saveApplianceInventoryModel(@Body definedSiteApplianceRequest appliance, @Path("siteId") Long siteId);

	/**
	 * This is a POST to the model's UUID, while saveApplianceInventoryModel is a PUT on the
	 * collection path; the two also parse different result types.
	 */
	@POST("v1.0/sites/{siteId}/appliancesInventoryModel/{applianceInventoryModelUUID}")
	Call<HAValidationResult> updateApplianceInventoryModel(@Body definedSiteApplianceRequest appliance, @Path("siteId") Long siteId,
			@Path("applianceInventoryModelUUID") String applianceInventoryModelUUID);

	@PUT("v1.0/sites/{siteId}/appliance")
	Call<HAValidationResult> updateAppliance(@Body siteApplianceRequest siteApplianceRequest, @Path("siteId") Long siteId);

	@GET("v1.0/sites/{siteId}/allowedDevices")
	Call<AllowedDevicesResponse> getAllowedDevices(@Path("siteId") Long siteId);

	/**
	 * With Call<Void> the response body is not converted, so only the status and headers reach the
	 * caller.
	 */
	@PUT("v1.0/sites/{siteId}/updateAccessLevel")
	Call<Void> updateAccessLevel(@Path("siteId") Long siteId, @Body AccessLevelRequest accessLevelRequest);

	@PUT("v1.0/sites/{siteId}/billing-account")
	Call<HAValidationResult> updateBillingAccount(@Path("siteId") Long siteId, @Body BillingAccount billingAccount);

	@PUT("v1.0/sites/{siteId}/excessPvPriorities")
	Call<ActivationResponse> updateExcessPvPriorities(@Path("siteId") Long siteId, @Body ExcessPvPrioritiesRequest excessPvPrioritiesRequest);

	@PUT("v1.0/storage/{siteId}/backupReserve")
	Call<Storage> updateBackupReserve(@Path("siteId") Long siteId, @Body BackupReserveRequest request);

	/**
	 * The explicit JSON Content-Type and Accept headers are added to this request only; other
	 * methods rely on the headers set by the converter and client.
	 */
	@Headers({"Content-Type:application/json", "Accept:application/json"})
	@POST("v1.0/sites/{siteId}/standalone/selrero")
	Call<ActivationResponse> connectSelreRoStandalone(@Path("siteId") Long siteId, @Body ConnectEVSAToHAServerRequest request);

	@PUT("v1.0/sites/{siteId}/scenario")
	Call<CreateScenarioResponse> createScenario(@Path("siteId") Long siteId, @Body Scenario scenario);

	@POST("v1.0/sites/{siteId}/appliance")
	Call<SaveApplianceDetailsResult> saveAppliance(@Path("siteId") Long siteId, @Body siteApplianceRequest applianceRequest);

	/**
	 * The template ends with a slash, so the built URL keeps it.
	 */
	@DELETE("v1.0/sites/{siteId}/devices/{deviceId}/billing-account/current-session/")
	Call<HAValidationResult> deleteCurrentBillingSession(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId);

	/**
	 * sessionStartTime is a primitive long written as text into the path, so a historic session is
	 * named by the same number here and in setHistoricBillingSession.
	 */
	@DELETE("v1.0/sites/{siteId}/devices/{deviceId}/billing-account/historic-session/{sessionStartTime}")
	Call<HAValidationResult> deleteHistoricBillingSession(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Path("sessionStartTime") long sessionStartTime);

	@PUT("v1.0/{siteId}/devices/{deviceId}/activationState")
	Call<ValidationResult> updateLoadActivationState(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body LoadActivationStateRequestBody requestBody);

	@PUT("v1.0/{siteId}/devices/{deviceId}/settings")
	Call<ValidationResult> updateLoadDeviceSettings(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body LoadDeviceConfig body);

	/**
	 * This has the same URL and verb as updateEvExcessPvConfiguration; the two differ only in the
	 * body type serialized and in the response type parsed (ValidationResult here,
	 * HAValidationResult there).
	 */
	@PUT("v1.0/{siteId}/devices/{deviceId}/excessPVConfiguration")
	Call<ValidationResult> updateLoadExcessPvConfiguration(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body LoadDeviceExcessPVConfiguration body);

	@PUT("v1.0/{siteId}/devices/{deviceId}/activate")
	Call<HAValidationResult> activateSelreRo(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body EVActivationDetails evActivationDetails);

	@PUT("v1.0/{siteId}/devices/{deviceId}/excessPVConfiguration")
	Call<HAValidationResult> updateEvExcessPvConfiguration(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body EVExcessPVRequest evExcessPVRequest);

	/**
	 * This shares its URL and verb with updateLoadSchedulerTriggers but sends EVTriggersRequest
	 * and parses HAValidationResult.
	 */
	@PUT("v1.0/{siteId}/devices/{deviceId}/schedulerTriggers")
	Call<HAValidationResult> updateEvSchedulerTriggers(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body EVTriggersRequest evTriggersRequest);

	@PUT("v1.0/sites/{siteId}/devices/{deviceId}/billing-settings")
	Call<HAValidationResult> updateBillingSettings(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body SiteBillingSettingsRequest billingSettings);

	@PUT("v1.0/{siteId}/devices/{deviceId}/schedulerTriggers")
	Call<ValidationResult> updateLoadSchedulerTriggers(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Body TriggersRequest triggersRequest);

	/**
	 * A null startTime or endTime drops that parameter, and the lang argument is sent as
	 * userLocale.
	 */
	@GET("v1.0/{siteId}/devices/{deviceId}/expenseReport")
	Call<ExpenseReportResponse> getExpenseReport(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Query("startTime") Long startTime, @Query("endTime") Long endTime, @Query("userLocale") String lang);

	/**
	 * The template ends with a slash, as the matching delete route does, and the account UUID is a
	 * path segment.
	 */
	@PUT("v1.0/sites/{siteId}/devices/{deviceId}/billing-account/{siteBillingAccountUuid}/current-session/")
	Call<HAValidationResult> setCurrentBillingSession(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Path("siteBillingAccountUuid") String siteBillingAccountUuid);

	@PUT("v1.0/sites/{siteId}/devices/{deviceId}/billing-account/{siteBillingAccountUuid}/historic-session/{sessionStartTime}")
	Call<HAValidationResult> setHistoricBillingSession(@Path("siteId") Long siteId, @Path("deviceId") Long deviceId, @Path("siteBillingAccountUuid") String siteBillingAccountUuid, @Path("sessionStartTime") long sessionStartTime);

	@DELETE("v1.0/sites/{siteId}/billing-account/{siteBillingAccountUuid}")
	Call<HAValidationResult> deleteBillingAccount(@Path("siteId") Long siteId, @Path("siteBillingAccountUuid") String siteBillingAccountUuid);

	/**
	 * The response is parsed as a JSON array of icons, and path goes into the query string rather
	 * than into the URL path.
	 */
	@GET("v1.0/resources/icons/")
	Call<List<LoadDeviceIcon>> getDeviceIcons(@Query("path") String path);

	@HTTP(method = "DELETE", path = "v1.0/sites/{siteId}/appliance", hasBody = true)
	Call<AppliancesResponse> deleteAppliance(@Body siteApplianceRequest applianceRequest, @Path("siteId") Long siteId);

	@GET("v1.0/storage/{siteId}/getBatteries")
	Call<Storage> getBatteries(@Path("siteId") Long siteId);

	/**
	 * The argument named oneMobile is sent as the userType query parameter.
	 */
	@GET("v1.0/sites/{siteId}/accessLevel")
	Call<AccessLevelResponse> getAccessLevel(@Path("siteId") Long siteId, @Query("userType") String oneMobile);

	/**
	 * ResponseBody is handed back without conversion, so the caller reads the report bytes itself
	 * and must close the body.
	 */
	@GET("v1.0/resources/downloadReport/{filename}")
	Call<ResponseBody> downloadReport(@Path("filename") String fileName);

	/**
	 * The type filter is fixed in the template, so this call always asks for VEHICLE appliances.
	 */
	@GET("v1.0/sites/{siteId}/appliances?type=VEHICLE")
	Call<AppliancesResponse> getVehicleAppliances(@Path("siteId") Long siteId);

	/**
	 * This PUT carries no body; the scenario is named only by scenarioId in the path.
	 */
	@PUT("v1.0/sites/{siteId}/scenario/{scenarioId}")
	Call<HAValidationResult> updateScenario(@Path("siteId") Long siteId, @Path("scenarioId") String scenarioId);

	/**
	 * The result stays a raw Gson JsonObject rather than a model class, so the caller picks fields
	 * out itself; applianceInventoryName becomes the type query value.
	 */
	@GET("v1.0/appliances")
	Call<JsonObject> getAppliances(@Query("type") String applianceInventoryName);

	@GET("v1.0/sites/{siteId}/isShowSmartHome")
	Call<IsShowSmartHomeResponse> isShowSmartHome(@Path("siteId") Long siteId);

	@DELETE("v1.0/sites/{siteId}/scenario/{scenarioId}")
	Call<HAValidationResult> deleteScenario(@Path("siteId") Long siteId, @Path("scenarioId") String scenarioId);

	@GET("v1.0/sites/{siteId}/excessPvPriorities")
	Call<ExcessPvPriorities> getExcessPvPriorities(@Path("siteId") Long siteId);

	@HTTP(method = "DELETE", path = "v1.0/sites/{siteId}/appliancesInventoryModel/{applianceInventoryModelUUID}")
	Call<AppliancesResponse> deleteApplianceInventoryModel(@Path("siteId") Long siteId, @Path("applianceInventoryModelUUID") String applianceInventoryModelUUID);

	@GET("v1.0/sites/{siteId}/billing-account")
	Call<BillingAccountsResponse> getBillingAccounts(@Path("siteId") Long siteId);

	@GET("v1.0/sites/{siteId}/scenarios")
	Call<ScenariosResponse> getScenarios(@Path("siteId") Long siteId);

}
