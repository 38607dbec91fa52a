/*
 * Static getters and setters over the default shared preferences, one key per value. Each setter
 * commits at once, so a getter called right after, from anywhere in the app, reads the new value.
 * Missing keys fall back to defaults: true for first launch, 0 for the two long timestamps, false
 * for is-latest, and an empty string for the store date, what's-new and latest version.
 */
package com.solvefen.whatsapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the versions, dates and flags of the checks in the default shared preferences. A version
 * that is not stored reads "-1".
 */
public class HandleSharePref {

	private static final String FIRST_TIME_LAUNCHED = "first_time_launched";
	private static final String LOCAL_VERSION = "whatsapp_local_version";
	private static final String LOCAL_UPDATED_DATE = "whatsapp_local_updated_date";
	private static final String GOOGLE_PLAY_VERSION = "whatsapp_google_play_version";
	private static final String GOOGLE_PLAY_UPDATED_DATE = "whatsapp_google_play_updated_date";
	private static final String GOOGLE_PLAY_WHATS_NEW = "whatsapp_google_play_whats_new";
	private static final String WHATSAPP_COM_VERSION = "whatsapp_com_version";
	private static final String LAST_CHECK = "whatsapp_last_check";
	private static final String GOOGLE_PLAY_IS_LATEST = "google_play_is_latest";
	private static final String LATEST_VERSION_AVAILABLE = "latest_version_available";
	private static final String LOCAL_VS_GOOGLE_PLAY = "local_vs_google_play";
	private static final String LOCAL_VS_WHATSAPP_COM = "local_vs_whatsapp_com";

	/**
	 * Fetched on every call; the class holds no state of its own, which is why every method can be
	 * static.
	 */
	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * commit() finishes the write before returning, unlike apply(), so it blocks the calling
	 * thread for the disk write.
	 */
	private static void save(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	/**
	 * Same as the String overload for long values; Java picks the overload from the argument's
	 * type.
	 */
	private static void save(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).commit();
	}

	private static void save(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * Defaults to true, so an install that has never saved this flag counts as a first launch.
	 */
	public static boolean getFirsTimeLaunched(Context ctx) {
		return prefs(ctx).getBoolean(FIRST_TIME_LAUNCHED, true);
	}

	public static void saveFirsTimeLaunched(Context ctx, boolean firstTime) {
		save(ctx, FIRST_TIME_LAUNCHED, firstTime);
	}

	public static String getWhatsAppLocalVersion(Context ctx) {
		return prefs(ctx).getString(LOCAL_VERSION, "-1");
	}

	public static void saveWhatsAppLocalVersion(Context ctx, String version) {
		save(ctx, LOCAL_VERSION, version);
	}

	/**
	 * Kept as a long with default 0, while the store's updated date below is kept as the text read
	 * from the page.
	 */
	public static long getWhatsAppLocalUpdatedDate(Context ctx) {
		return prefs(ctx).getLong(LOCAL_UPDATED_DATE, 0);
	}

	public static void saveWhatsAppLocalUpdatedDate(Context ctx, long date) {
		save(ctx, LOCAL_UPDATED_DATE, date);
	}

	public static String getWhatsAppGooglePlayVersion(Context ctx) {
		return prefs(ctx).getString(GOOGLE_PLAY_VERSION, "-1");
	}

	public static void saveWhatsAppGooplePlayVersion(Context ctx, String version) {
		save(ctx, GOOGLE_PLAY_VERSION, version);
	}

	public static String getWhatsAppGooglePlayUpdatedDate(Context ctx) {
		return prefs(ctx).getString(GOOGLE_PLAY_UPDATED_DATE, "");
	}

	public static void saveWhatsAppGooglePlayUpdatedDate(Context ctx, String date) {
		save(ctx, GOOGLE_PLAY_UPDATED_DATE, date);
	}

	/**
	 * Holds a JSON array of strings as text; the tests store and expect values such as ["Bug
	 * fixes"].
	 */
	public static String getGooglePlayWhatsNew(Context ctx) {
		return prefs(ctx).getString(GOOGLE_PLAY_WHATS_NEW, "");
	}

	public static void saveWhatsAppGooplePlayWhatsNew(Context ctx, String whatsNew) {
		save(ctx, GOOGLE_PLAY_WHATS_NEW, whatsNew);
	}

	/**
	 * Holds the whole text read from the site; the tests show it may carry a prefix, as in
	 * "Version 2.11.1".
	 */
	public static String getWhatsAppWhatsAppComVersion(Context ctx) {
		return prefs(ctx).getString(WHATSAPP_COM_VERSION, "-1");
	}

	public static void saveWhatsAppWhatsAppComVersion(Context ctx, String version) {
		save(ctx, WHATSAPP_COM_VERSION, version);
	}

	/**
	 * 0 until a check saves a time; the tests only require a saved value to be above 0.
	 */
	public static long getWhatsAppLastCheck(Context ctx) {
		return prefs(ctx).getLong(LAST_CHECK, 0);
	}

	public static void saveWhatsAppLastCheck(Context ctx, long time) {
		save(ctx, LAST_CHECK, time);
	}

	public static boolean getGooglePlayIsLatest(Context ctx) {
		return prefs(ctx).getBoolean(GOOGLE_PLAY_IS_LATEST, false);
	}

	public static void saveGooglePlayIsLatest(Context ctx, boolean latest) {
		save(ctx, GOOGLE_PLAY_IS_LATEST, latest);
	}

	public static String getLatestVersionAvailable(Context ctx) {
		return prefs(ctx).getString(LATEST_VERSION_AVAILABLE, "");
	}

	public static void saveLatestVersionAvailable(Context ctx, String version) {
		save(ctx, LATEST_VERSION_AVAILABLE, version);
	}

	public static void saveLocalVsGooglePlay(Context ctx, boolean newer) {
		save(ctx, LOCAL_VS_GOOGLE_PLAY, newer);
	}

	public static void saveLocalVsWhatsAppCom(Context ctx, boolean newer) {
		save(ctx, LOCAL_VS_WHATSAPP_COM, newer);
	}
}
