package com.evnelio.common.models.response;

import com.evnelio.common.models.WeatherForecast;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

/**
 * XML answer of field/{id}/weatherForecast: the daily forecasts in order. null when the answer
 * holds none.
 */
@Root(strict = false)
public class WeatherForecastResponse {

    @ElementList(entry = "DailyWeatherForecastDto", inline = true, required = false)
    private ArrayList<WeatherForecast> forecastList;

    public ArrayList<WeatherForecast> getForecastList() {
        return forecastList;
    }
}
