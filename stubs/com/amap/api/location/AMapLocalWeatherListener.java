package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's weather callbacks.
 */
public interface AMapLocalWeatherListener {

	void onWeatherLiveSearched(AMapLocalWeatherLive live);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast);
}
