/*
 * Retrofit interface that fetches the user's details and updates the locale or the SI units
 * setting through query values on PUT calls.
 */
package app.api;

import com.evnelio.common.models.User;
import com.evnelio.common.models.response.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserApi {
    @GET("user/details")
    Call<UserResponse> getUserDetails();

    @PUT("user/updatelocale")
    Call<Void> updateLocale(@Query("locale") String locale, @Body String body);

    @PUT("user/updateSI")
    Call<User> updateSiUnits(@Query("isu") String isu, @Body String body);
}
