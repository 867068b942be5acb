/*
 * Retrofit interface for session calls: a form-encoded login that posts the credentials as
 * j_username and j_password, a logout, and two demo logins that take a locale query and return the
 * same user response as login.
 */
package app.api;

import com.evnelio.common.models.response.UserResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthApi {

    @FormUrlEncoded
    @POST("login")
    Call<UserResponse> login(@Field("j_username") final String username, @Field("j_password") final String password);

    @GET("logout")
    Call<Void> logout();

    @GET("mapperdemologin")
    Call<UserResponse> mapperDemoLogin(@Query("locale") String locale);

    @GET("demologin")
    Call<UserResponse> demoLogin(@Query("locale") String locale);
}
