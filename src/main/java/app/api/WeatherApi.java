/*
 * Retrofit interface for a site's weather forecast and live weather, both keyed by a numeric site
 * id under field/.
 */
package app.api;

import com.evnelio.common.models.WeatherData;
import com.evnelio.common.models.response.WeatherForecastResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface WeatherApi {

    @GET("field/{siteId}/weatherForecast")
    Call<WeatherForecastResponse> getWeatherForecast(@Path("siteId") long siteId);

    @GET("field/{siteId}/liveWeather")
    Call<WeatherData> getLiveWeather(@Path("siteId") long siteId);
}
