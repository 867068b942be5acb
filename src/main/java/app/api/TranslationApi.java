/*
 * Retrofit interface for the translation strings of one locale code and for the list of locales,
 * each offered in a default form and in a WithTimeout form.
 */
package app.api;

import com.evnelio.common.models.response.LocalesListResponse;
import com.evnelio.common.models.response.TranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface TranslationApi {

    @GET("i18n/fetchtranslations/{localeCode}/API")
    Call<TranslationResponse> getTranslations(@Path(value = "localeCode") String localeCode);

    @GET("i18n/localelist")
    Call<LocalesListResponse> getLocaleList();

    /**
     * Same endpoint as getTranslations, but the pseudo headers cut all three timeouts to 5000 ms
     * through TimeoutInterceptor.
     */
    @GET("i18n/fetchtranslations/{localeCode}/API")
    @Headers({"CONNECT_TIMEOUT:5000", "READ_TIMEOUT:5000", "WRITE_TIMEOUT:5000"})
    Call<TranslationResponse> getTranslationsWithTimeout(@Path(value = "localeCode") String localeCode);

    @GET("i18n/localelist")
    @Headers({"CONNECT_TIMEOUT:5000", "READ_TIMEOUT:5000", "WRITE_TIMEOUT:5000"})
    Call<LocalesListResponse> getLocaleListWithTimeout();
}
