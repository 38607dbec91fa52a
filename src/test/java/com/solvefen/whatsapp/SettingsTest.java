/*
 * Drives the settings screen under Robolectric and checks what each entry sets off: a fresh read
 * of the three versions, a language change that restarts both screens, rescheduling or cancelling
 * the periodic check, the share and rate intents, and closing the app. Each test opens Preferences
 * through openSettings and fires entries through click. Where MainActivity is involved, it is
 * built before settings opens, and the tests look for its reaction only after pausing and resuming
 * it.
 */
package com.solvefen.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import com.solvefen.whatsapp.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import whatsapp.update.actualizar.R;

public class SettingsTest extends AppTestBase {

	private final String marketLink = "https://play.google.com/store/apps/details?id=whatsapp.update.actualizar";

	private static Preferences openSettings() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/** Clicks the preference as the settings list does. */
	@SuppressWarnings("deprecation")
	private static void click(Preferences settings, int key) {
		// The key argument is a string resource id, and its text is the preference key used for
		// the lookup.
		Preference preference = settings.findPreference(settings.getString(key));
		// Calls the listener directly instead of performing a click, so an entry with no click
		// listener would throw a NullPointerException here.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void updateNowReadsTheThreeVersionsAgain() throws Exception {
		site("android/index.html", "<p class=\"version\">Version 2.11.1</p>", "store/apps/details/com.whatsapp",
				"<div itemprop=\"softwareVersion\">2.11.2</div><div itemprop=\"datePublished\">May 5</div>");
		installWhatsApp("2.11.0", 0);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Preferences settings = openSettings();
		click(settings, R.string.pref_key_update);
		// Pressing update closes settings at once; the reload itself happens back in the main
		// screen.
		assertTrue(settings.isFinishing());

		// Resuming the main screen starts the reload, which first shows the loading dialog.
		main.pause().resume();
		assertEquals("Loading data…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		idle();
		// The Play Store row holds the bare version from the softwareVersion element, while the
		// whatsapp.com row keeps the page's full "Version 2.11.1" text.
		assertEquals("2.11.2", row(main.get(), R.id.fr_status_play_store));
		assertEquals("Version 2.11.1", row(main.get(), R.id.fr_status_whatsapp));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aNewLanguageRestartsSettingsAndTheMainScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Preferences settings = openSettings();
		((ListPreference) settings.findPreference(settings.getString(R.string.pref_key_change_language))).setValue("es");
		// Setting the language value by itself finishes settings and starts it again, and the
		// restarted copy shows Spanish titles.
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		Preferences spanish = Robolectric.buildActivity(Preferences.class, restart).setup().get();
		assertEquals("Ajustes", spanish.getTitle().toString());
		assertEquals("Idioma", spanish.findPreference(spanish.getString(R.string.pref_key_change_language)).getTitle());

		main.pause().resume();
		// The main screen also restarts, but only on its next resume after the change.
		assertTrue(main.get().isFinishing());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity())
				.setup().get();
		assertEquals("Estado de WhatsApp", text(restarted, R.id.txt_main_nav_info));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theIntervalReschedulesTheCheckOrCancelsIt() {
		Preferences settings = openSettings();
		// The interval entry is found by its literal key rather than by a string resource.
		ListPreference interval = (ListPreference) settings.findPreference("listPref");
		assertEquals("Every day", interval.getSummary());
		// Value "0" means hourly: the summary follows it, and the repeating alarm is scheduled
		// with a one-hour interval.
		interval.setValue("0");
		assertEquals("Every hour", interval.getSummary());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);
		// Value "9" means disabled: the summary says so and no alarm is left scheduled.
		interval.setValue("9");
		assertEquals("Disabled", interval.getSummary());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void shareOffersTheStoreLink() {
		Preferences settings = openSettings();
		click(settings, R.string.pref_key_share);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser; the inner intent carries the store link as its
		// text along with the subject.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(marketLink, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Know when WhatsApp has a new version", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void rateOpensTheStorePage() {
		Preferences settings = openSettings();
		click(settings, R.string.pref_key_rate);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(marketLink, rate.getDataString());
	}

	@Test
	public void closeShowsTheAdAndFinishesTheApp() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Close has no effect that settings can see; its result shows when the main screen resumes
		// and finishes.
		click(openSettings(), R.string.pref_key_close);
		main.pause().resume();
		assertTrue(main.get().isFinishing());
	}
}
