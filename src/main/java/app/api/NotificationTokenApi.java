/*
 * Retrofit interface that registers and removes a push device token at the same relative path. The
 * delete uses @HTTP with hasBody because Retrofit's @DELETE does not accept a @Body.
 */
package app.api;

import com.evnelio.common.models.FCMDeleteTokenInfoRequest;
import com.evnelio.common.models.FCMPostTokenInfoRequest;
import com.evnelio.common.models.HAValidationResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public interface NotificationTokenApi {

    @POST("v1.0/notification/channel/user/deviceToken")
    Call<HAValidationResult> postDeviceToken(@Body FCMPostTokenInfoRequest fcmPostTokenInfoRequest);

    @HTTP(method = "DELETE", path = "v1.0/notification/channel/user/deviceToken", hasBody = true)
    Call<HAValidationResult> deleteDeviceToken(@Body FCMDeleteTokenInfoRequest fcmDeleteTokenInfoRequest);
}
