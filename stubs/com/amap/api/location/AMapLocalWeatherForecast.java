package com.amap.api.location;

import com.amap.api.location.core.AMapException;

/**
 * Stand-in for the AMap SDK's weather forecast result, valid only when its error code is 0.
 */
public class AMapLocalWeatherForecast {
	private final AMapException mException;

	public AMapLocalWeatherForecast(AMapException exception) {
		mException = exception;
	}

	public AMapException getAMapException() {
		return mException;
	}
}
