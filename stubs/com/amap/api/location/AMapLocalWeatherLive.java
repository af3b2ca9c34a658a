package com.amap.api.location;

import com.amap.api.location.core.AMapException;

/**
 * Stand-in for the AMap SDK's current weather result: temperature and weather text, valid only
 * when getAMapException().getErrorCode() is 0.
 */
public class AMapLocalWeatherLive {
	private final AMapException mException;
	private String mTemperature;
	private String mWeather;

	public AMapLocalWeatherLive(AMapException exception) {
		mException = exception;
	}

	public AMapException getAMapException() {
		return mException;
	}

	public String getTemperature() {
		return mTemperature;
	}

	public String getWeather() {
		return mWeather;
	}
}
