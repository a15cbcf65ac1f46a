package com.lorratra.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.controllers.Controller;
import com.injections.Inject;
import com.lorratra.Constants;

/**
 * The library's settings in SharedPreferences. Provider settings are keyed by the provider id.
 */
public class StorageController extends Controller {
	private static final String PREFERENCES = Constants.getNamespace("storage");
	private static final String PROVIDER_ENABLE = "providerEnable.";
	private static final String PROVIDER_DISABLED_WHEN_SCREEN_IS_ON = "providerDisabledWhenScreenIsOn.";
	private static final String PROVIDER_PRIORITY = "providerPriority.";
	private static final String PROVIDER_WEIGHT = "providerWeight.";
	private static final String ALARM_DELAY_SECONDS = "alarmDelaySeconds";
	private static final String ALARM_DELAY_SECONDS_OFFLINE = "alarmDelaySecondsOffline";
	private static final String FETCH_INTERVAL_SECONDS = "fetchIntervalSeconds";
	private static final String WATCH_DOG_INTERVAL_SECONDS = "watchDogIntervalSeconds";
	private static final String FETCH_REMOTE_INTERVAL_SECONDS = "fetchRemoteIntervalSeconds";
	/**
	 * WorkManager's shortest periodic interval.
	 */
	private static final long MIN_INTERVAL_SECONDS = 15 * 60;

	@Inject
	private Context _context;

	private SharedPreferences preferences() {
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean getProviderEnable(String providerId, boolean defaultValue) {
		return preferences().getBoolean(PROVIDER_ENABLE + providerId, defaultValue);
	}

	public void setProviderEnable(String providerId, boolean value) {
		preferences().edit().putBoolean(PROVIDER_ENABLE + providerId, value).apply();
	}

	public boolean getProviderDisabledWhenScreenIsOn(String providerId, boolean defaultValue) {
		return preferences().getBoolean(PROVIDER_DISABLED_WHEN_SCREEN_IS_ON + providerId, defaultValue);
	}

	public void setProviderDisabledWhenScreenIsOn(String providerId, boolean value) {
		preferences().edit().putBoolean(PROVIDER_DISABLED_WHEN_SCREEN_IS_ON + providerId, value).apply();
	}

	public int getProviderPriority(String providerId, int defaultValue) {
		return preferences().getInt(PROVIDER_PRIORITY + providerId, defaultValue);
	}

	public void setProviderPriority(String providerId, int value) {
		preferences().edit().putInt(PROVIDER_PRIORITY + providerId, value).apply();
	}

	public int getProviderWeight(String providerId, int defaultValue) {
		return preferences().getInt(PROVIDER_WEIGHT + providerId, defaultValue);
	}

	public void setProviderWeight(String providerId, int value) {
		preferences().edit().putInt(PROVIDER_WEIGHT + providerId, value).apply();
	}

	/**
	 * The wait until the next alarm: offline it is shorter, so a show is tried again soon.
	 */
	public long getAlarmDelaySeconds(boolean hasInternet) {
		return hasInternet
				? preferences().getLong(ALARM_DELAY_SECONDS, 60 * 60)
				: preferences().getLong(ALARM_DELAY_SECONDS_OFFLINE, 10 * 60);
	}

	public long getFetchIntervalSeconds() {
		return Math.max(MIN_INTERVAL_SECONDS, preferences().getLong(FETCH_INTERVAL_SECONDS, 60 * 60));
	}

	public long getWatchDogIntervalSeconds() {
		return Math.max(MIN_INTERVAL_SECONDS, preferences().getLong(WATCH_DOG_INTERVAL_SECONDS, MIN_INTERVAL_SECONDS));
	}

	public long getFetchRemoteIntervalSeconds() {
		return Math.max(MIN_INTERVAL_SECONDS, preferences().getLong(FETCH_REMOTE_INTERVAL_SECONDS, 6 * 60 * 60));
	}
}
