package com.solvefen.whatsapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language, the actions that the settings screen leaves for the main screen, and the
 * app's store link. Every value lives in the default shared preferences.
 */
public class SystemConfiguration {

	private static final String LANGUAGE = "language";
	private static final String PENDING_LANGUAGE_CHANGE = "pending_language_change";
	private static final String PENDING_UPDATE_ACTION = "pending_update_action";
	private static final String PENDING_CLOSE_ACTION = "pending_close_action";
	private static final String UPDATE_AVAILABLE = "update_available";

	private final Context context;
	private final SharedPreferences prefs;

	private SystemConfiguration(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SystemConfiguration getInstance(Context context) {
		return new SystemConfiguration(context);
	}

	/**
	 * The stored language, or the device's while none is stored.
	 */
	public String getLanguage() {
		return prefs.getString(LANGUAGE, Locale.getDefault().getLanguage());
	}

	/**
	 * Stores the language and leaves a language change pending for the main screen.
	 */
	public void setLanguage(String language) {
		prefs.edit().putString(LANGUAGE, language).putBoolean(PENDING_LANGUAGE_CHANGE, true).commit();
	}

	public void changeApplicationLanguage() {
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = new Locale(getLanguage());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public boolean isPendingLanguageChange() {
		return prefs.getBoolean(PENDING_LANGUAGE_CHANGE, false);
	}

	public void setPendingLanguageChange(boolean pending) {
		prefs.edit().putBoolean(PENDING_LANGUAGE_CHANGE, pending).commit();
	}

	public boolean isPendingUpdateAction() {
		return prefs.getBoolean(PENDING_UPDATE_ACTION, false);
	}

	public void setPendingUpdateAction(boolean pending) {
		prefs.edit().putBoolean(PENDING_UPDATE_ACTION, pending).commit();
	}

	public boolean isPendingCloseAction() {
		return prefs.getBoolean(PENDING_CLOSE_ACTION, false);
	}

	public void setPendingCloseAction(boolean pending) {
		prefs.edit().putBoolean(PENDING_CLOSE_ACTION, pending).commit();
	}

	public void setUpdateAvailable(boolean available) {
		prefs.edit().putBoolean(UPDATE_AVAILABLE, available).commit();
	}

	/**
	 * This app's page in the Play Store.
	 */
	public String getMarketLink() {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
}
