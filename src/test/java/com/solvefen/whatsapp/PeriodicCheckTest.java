/*
 * Runs the periodic check end to end against served pages: the site page carries a version
 * paragraph, and the store page carries version, date and what's-new elements, each found by its
 * attribute or class. After the alarm and the service run, the tests read the stored preferences,
 * the main screen rows and the posted notifications.
 */
package com.solvefen.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solvefen.whatsapp.preferences.HandleSharePref;

import java.util.List;

import org.junit.Test;

import whatsapp.update.actualizar.R;

public class PeriodicCheckTest extends AppTestBase {

	/**
	 * Only the markup the check looks for; each test joins these pieces to build a store page.
	 */
	private static final String WHATSAPP_COM = "<p class=\"version\">Version 2.11.1</p>";
	private static final String VERSION = "<div itemprop=\"softwareVersion\">2.11.2</div>";
	private static final String DATE = "<div itemprop=\"datePublished\">May 5, 2026</div>";
	private static final String WHATS_NEW = "<div class=\"recent-change\">Bug fixes</div>";

	@Test
	public void aNewerVersionIsStoredShownAndNotified() throws Exception {
		site("android/index.html", WHATSAPP_COM, "store/apps/details/com.whatsapp", VERSION + DATE + WHATS_NEW);
		installWhatsApp("2.11.0", 0);
		MainActivity activity = launch();
		runPeriodicCheck();

		// The site's text is stored whole, prefix included.
		assertEquals("Version 2.11.1", HandleSharePref.getWhatsAppWhatsAppComVersion(app));
		assertEquals("May 5, 2026", HandleSharePref.getWhatsAppGooglePlayUpdatedDate(app));
		assertEquals("[\"Bug fixes\"]", HandleSharePref.getGooglePlayWhatsNew(app));
		assertTrue(HandleSharePref.getWhatsAppLastCheck(app) > 0);
		assertEquals("2.11.2", row(activity, R.id.fr_status_play_store));
		assertEquals("Version 2.11.1", row(activity, R.id.fr_status_whatsapp));
		// The installed 2.11.0 is below both remote versions, so the banner reports an update.
		assertEquals("New version available", text(activity, R.id.txt_main_version_status));

		Notification notification = notifications().get(0);
		// The notification names the store version, 2.11.2, the newest of the three.
		assertEquals("WhatsApp 2.11.2 is available on Google Play", shadowOf(notification).getContentText());
		// Sending the notification's pending intent must open MainActivity.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void noNotificationWhenTheInstalledVersionIsTheNewest() throws Exception {
		site("android/index.html", WHATSAPP_COM, "store/apps/details/com.whatsapp", VERSION + DATE + WHATS_NEW);
		// With 2.11.2 installed, equal to the store and above the site's 2.11.1, the version is
		// still stored but no notification is posted.
		installWhatsApp("2.11.2", 0);
		launch();
		runPeriodicCheck();
		assertEquals("2.11.2", HandleSharePref.getWhatsAppGooglePlayVersion(app));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aPlayStorePageWithoutItsDateStoresNothing() throws Exception {
		// Without the date element none of the store results are stored: the version keeps its -1
		// default and what's-new stays empty, while the site's result is stored on its own.
		site("android/index.html", WHATSAPP_COM, "store/apps/details/com.whatsapp", VERSION + WHATS_NEW);
		installWhatsApp("2.11.0", 0);
		launch();
		runPeriodicCheck();
		assertEquals("-1", HandleSharePref.getWhatsAppGooglePlayVersion(app));
		assertEquals("", HandleSharePref.getGooglePlayWhatsNew(app));
		assertEquals("Version 2.11.1", HandleSharePref.getWhatsAppWhatsAppComVersion(app));
	}

	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}
}
