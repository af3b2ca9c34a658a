package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapException;

/**
 * Stand-in for the AMap SDK's location manager. No location service is reachable here, so there
 * is never a position fix: each weather request answers on the main thread with a result whose
 * error code says "no fix" (never 0), so the caller keeps what it had.
 */
public class LocationManagerProxy {
	/** Weather types for requestWeatherUpdates. */
	public static final int WEATHER_TYPE_LIVE = 1;
	public static final int WEATHER_TYPE_FORECAST = 2;

	private static LocationManagerProxy sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mGpsEnable = true;

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestWeatherUpdates(final int weatherType, final AMapLocalWeatherListener listener) {
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AMapException noFix = new AMapException(AMapException.ERROR_CODE_NO_FIX, "no location fix");
				if (weatherType == WEATHER_TYPE_FORECAST) {
					listener.onWeatherForecaseSearched(new AMapLocalWeatherForecast(noFix));
				} else {
					listener.onWeatherLiveSearched(new AMapLocalWeatherLive(noFix));
				}
			}
		});
	}
}
